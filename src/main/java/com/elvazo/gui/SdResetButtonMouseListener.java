package com.elvazo.gui;

/** The reset button of the SD description card: it lights up as the PC card's does. */
final class SdResetButtonMouseListener extends PcResetButtonMouseListener {

	SdResetButtonMouseListener(ExportDataPanel panel) {
		super(panel);
	}
}
