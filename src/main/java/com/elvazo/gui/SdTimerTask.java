/*
 * On each timer tick, formats the time elapsed since main.lastUpdateTwo. It then sets that text on
 * LiveDataCard.sdTimerLabel on the event dispatch thread, doing nothing while that label is null.
 */
package com.elvazo.gui;

import com.elvazo.driverUtilities.DebugLogger;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** Each tick shows the time since the SD recording started. */
class SdTimerTask extends TimerTask {

	private final ConsensysMainPanel main;

	SdTimerTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void run() {
		final String elapsed = DebugLogger.formatElapsedTime(System.currentTimeMillis() - main.lastUpdateTwo);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (LiveDataCard.sdTimerLabel != null) LiveDataCard.sdTimerLabel.setText(elapsed);
			}
		});
	}
}
