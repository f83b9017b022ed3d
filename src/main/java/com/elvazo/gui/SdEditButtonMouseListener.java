package com.elvazo.gui;

/** The edit button of the SD description card: it lights up as the PC card's does. */
final class SdEditButtonMouseListener extends PcEditButtonMouseListener {

	SdEditButtonMouseListener(ExportDataPanel panel) {
		super(panel);
	}
}
