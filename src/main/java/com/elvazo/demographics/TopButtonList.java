/*
 * Holds the three option buttons for adding, editing and deleting a demographic, with each command
 * text matching its label.
 */
package com.elvazo.demographics;

import com.elvazo.gui.ImportOptionButton;
import java.util.ArrayList;

/**
 * The option buttons above the demographics table, in display order.
 */
final class TopButtonList extends ArrayList {
	private DemographicsPanel panel;

	TopButtonList(DemographicsPanel panel) {
		this.panel = panel;
		// Add and delete load grey and orange icons at size 20, while edit reuses the panel's
		// shared edit icons.
		this.add(new ImportOptionButton("Add a Demographic", AnalyticsPanel.loadIcon("/add grey.png", 20), AnalyticsPanel.loadIcon("/add orange.png", 20), "Add a Demographic"));
		this.add(new ImportOptionButton("Edit a Demographic", AnalyticsPanel.editIcon, AnalyticsPanel.editIconHover, "Edit a Demographic"));
		this.add(new ImportOptionButton("Delete a Demographic", AnalyticsPanel.loadIcon("/remove grey.png", 20), AnalyticsPanel.loadIcon("/remove orange.png", 20), "Delete a Demographic"));
	}
}
