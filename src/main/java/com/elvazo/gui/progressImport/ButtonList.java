package com.elvazo.gui.progressImport;

import com.elvazo.gui.ImportOptionButton;

import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * The stage buttons of the sessions card, in order: their tooltip, grey and orange icons and the
 * action they apply to the selected rows.
 */
final class ButtonList extends ArrayList {
	private SessionProgressPanel panel;

	ButtonList(SessionProgressPanel panel) {
		this.panel = panel;
		add("Import", "add");
		add("Add session", "add session");
		add("Import to Existing Session", "edit");
		add("One row per session (Boston University)", "quick");
		add("Delete without importing", "remove session");
		add("Remove", "remove");
	}

	private void add(String action, String icon) {
		add(new ImportOptionButton(action, new ImageIcon(getClass().getResource("/" + icon + " grey.png")),
				new ImageIcon(getClass().getResource("/" + icon + " orange.png")), action));
	}
}
