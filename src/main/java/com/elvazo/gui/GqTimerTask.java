package com.elvazo.gui;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** Each tick shows the time since the GQ recording started. */
final class GqTimerTask extends TimerTask {
	private ConsensysMainPanel main;

	GqTimerTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void run() {
		long elapsed = System.currentTimeMillis() - main.gqStartTime;
		SwingUtilities.invokeLater(() -> main.setElapsedTime(elapsed));
	}
}
