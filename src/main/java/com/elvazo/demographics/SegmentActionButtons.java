/*
 * Holds the option buttons of the segments header in the order they are added: add, edit, delete,
 * then the empty-segment warning. Each button takes a label, two icons and a command text equal to
 * its label.
 */
package com.elvazo.demographics;

import com.elvazo.gui.ImportOptionButton;
import java.util.ArrayList;

/**
 * The option buttons of the segments header. "Empty Segment" is shown only while a segment has no
 * respondents (SegmentPanel.updateButtonStates).
 */
final class SegmentActionButtons extends ArrayList {
	private SegmentPanel panel;

	SegmentActionButtons(SegmentPanel panel) {
		this.panel = panel;
		this.add(new ImportOptionButton("Add a Segment", AnalyticsPanel.loadIcon("/add grey.png", 20), AnalyticsPanel.loadIcon("/add orange.png", 20), "Add a Segment"));
		this.add(new ImportOptionButton("Edit a Segment", AnalyticsPanel.editIcon, AnalyticsPanel.editIconHover, "Edit a Segment"));
		this.add(new ImportOptionButton("Delete a Segment", AnalyticsPanel.loadIcon("/remove grey.png", 20), AnalyticsPanel.loadIcon("/remove orange.png", 20), "Delete a Segment"));
		// The same orange warning icon is passed for both icon arguments, so this button looks the
		// same in either state.
		this.add(new ImportOptionButton("Empty Segment", AnalyticsPanel.loadIcon("/warning orange.png", 20), AnalyticsPanel.loadIcon("/warning orange.png", 20), "Empty Segment"));
	}
}
