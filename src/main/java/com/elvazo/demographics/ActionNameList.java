package com.elvazo.demographics;

import java.util.ArrayList;

/**
 * The bottom-row action commands of the Define Demographics panel.
 */
final class ActionNameList extends ArrayList {
	private DemographicsPanel panel;

	ActionNameList(DemographicsPanel panel) {
		this.panel = panel;
		this.add("Manage Segments");
	}
}
