package com.elvazo.managers.plotPanelManager;

import com.elvazo.algorithms.orientation.OrientationAlgorithmInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

/** Choosing an accelerometer records it on the algorithm's entry, and shows it if ticked. */
final class AccelSourceListener implements ActionListener {

	private final PlotWindowManager manager;
	private final JCheckBox checkBox;

	AccelSourceListener(PlotWindowManager manager, JCheckBox checkBox) {
		this.manager = manager;
		this.checkBox = checkBox;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		OrientationAlgorithmInfo info = manager.algorithmInfos.get(checkBox.getName());
		if (info != null) {
			info.accelSource = AccelSource.valueOf(((AbstractButton) e.getSource()).getText()).channelPrefix;
			if (checkBox.isSelected()) {
				manager.setAlgorithmSettings(info);
			}
		}
	}
}
