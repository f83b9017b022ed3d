package com.elvazo.demographics;

import java.util.ArrayList;

/**
 * The navigation buttons at the bottom of the Manage Segments panel; each label is also the view
 * it opens.
 */
final class SegmentNavButtonLabels extends ArrayList {
	private SegmentPanel panel;

	SegmentNavButtonLabels(SegmentPanel panel) {
		this.panel = panel;
		this.add("Define Demographics");
		this.add("Analyse Segments");
	}
}
