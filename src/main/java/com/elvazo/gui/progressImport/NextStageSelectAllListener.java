package com.elvazo.gui.progressImport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * "Select All" of the TRIALS FOR NEXT STAGE table: selects every row, or none.
 */
final class NextStageSelectAllListener implements ItemListener {
	private final SessionProgressPanel panel;
	private final JCheckBox checkBox;

	NextStageSelectAllListener(SessionProgressPanel panel, JCheckBox checkBox) {
		this.panel = panel;
		this.checkBox = checkBox;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		SessionProgressPanel.selectAllRows(panel.nextStageTable, checkBox.isSelected());
	}
}
