package com.elvazo.managers.plotPanelManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/** Ticking an algorithm's box unticks the others and shows that algorithm; unticking shows none. */
final class AlgorithmItemListener implements ItemListener {

	private final PlotWindowManager manager;
	private final JCheckBox checkBox;

	AlgorithmItemListener(PlotWindowManager manager, JCheckBox checkBox) {
		this.manager = manager;
		this.checkBox = checkBox;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (checkBox.isSelected()) {
			manager.setSelectedCheckBox(checkBox.getName());
			manager.setAlgorithmSettings(manager.algorithmInfos.get(checkBox.getName()));
		} else {
			manager.setAlgorithmSettings(null);
		}
	}
}
