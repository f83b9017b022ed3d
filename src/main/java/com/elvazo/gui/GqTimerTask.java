package com.elvazo.gui;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** Each tick shows the time since the GQ recording started. */
class GqTimerTask extends TimerTask {

	private final ConsensysMainPanel main;

	GqTimerTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				main.setElapsedTime(System.currentTimeMillis() - main.gqStartTime);
			}
		});
	}
}
