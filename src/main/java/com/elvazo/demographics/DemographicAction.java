package com.elvazo.demographics;

/** What a demographic menu item does: the sourceAction of DemographicsPanel's Edit and Delete menus. */
final class DemographicAction {

	static final int EDIT = 0;
	static final int DELETE = 1;

	private DemographicAction() {
	}
}
