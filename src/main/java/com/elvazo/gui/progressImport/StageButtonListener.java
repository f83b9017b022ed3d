/*
 * Routes a released stage button by its option's action command. The command strings must match
 * the options' commands exactly, since any other command falls through to handleAction on the
 * sessions panel.
 */
package com.elvazo.gui.progressImport;

import com.elvazo.gui.ImportOptionButton;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A stage button: applies its action to the selected rows ("Remove" sends next-stage rows back),
 * then shows the button released again.
 */
final class StageButtonListener extends MouseAdapter {
	private final SessionProgressPanel panel;
	private final ImportOptionButton option;
	private final JPanel buttonPanel;
	private final JToggleButton button;

	StageButtonListener(SessionProgressPanel panel, ImportOptionButton option, JPanel buttonPanel, JToggleButton button) {
		this.panel = panel;
		this.option = option;
		this.buttonPanel = buttonPanel;
		this.button = button;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// clearSelections reports whether any row was selected. Only then is the table redrawn and
		// the import groups assigned again; otherwise the user is asked to pick a row.
		if (option.actionCommand.equals("Remove")) {
			if (panel.clearSelections()) {
				panel.refreshPanel();
				panel.assignImportGroups();
			} else {
				JOptionPane.showMessageDialog(buttonPanel, "Select at least one row of the TRIALS FOR NEXT STAGE table", "No session selected",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (option.actionCommand.equals("One row per session (Boston University)")) {
			panel.selectAddedSessionRows();
		} else {
			panel.handleAction(option.actionCommand);
		}
		// Runs on every path, the message path included, so the toggle never stays pressed.
		button.setSelected(false);
	}
}
