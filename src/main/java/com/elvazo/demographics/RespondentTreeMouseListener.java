package com.elvazo.demographics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A click on the respondent tree stores the selected respondents as the segment's respondents. */
final class RespondentTreeMouseListener extends MouseAdapter {
	private SegmentPanel panel;

	RespondentTreeMouseListener(SegmentPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.panel.saveSegmentRespondents();
		this.panel.updateSelectedCount();
		this.panel.updateButtonStates();
	}
}
