package com.elvazo.demographics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A click on the demographic tree stores the selected values as the segment's demographics. */
final class DemographicTreeMouseListener extends MouseAdapter {
	private SegmentPanel panel;

	DemographicTreeMouseListener(SegmentPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.panel.saveSegmentDemographics();
	}
}
