package com.elvazo.demographics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A click on the segments table shows the clicked segment. */
final class SegmentTableMouseListener extends MouseAdapter {
	private SegmentPanel panel;

	SegmentTableMouseListener(SegmentPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.panel.showSelectedSegment();
		this.panel.updateButtonStates();
	}
}
