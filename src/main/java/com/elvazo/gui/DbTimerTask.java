/*
 * Runs on a java.util.Timer thread and shows the elapsed recording time in the Live Data card's
 * timer label.
 */
package com.elvazo.gui;

import com.elvazo.driverUtilities.DebugLogger;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** Each tick shows the time since the database recording started. */
class DbTimerTask extends TimerTask {

	private final ConsensysMainPanel main;

	DbTimerTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void run() {
		// The elapsed time is worked out on the timer thread, but the label is set through
		// invokeLater because Swing components belong to the event thread.
		final String elapsed = DebugLogger.formatElapsedTime(System.currentTimeMillis() - main.dbStartTime);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The label is null until the Live Data card has built it, and those ticks are
				// skipped.
				if (LiveDataCard.dbTimerLabel != null) LiveDataCard.dbTimerLabel.setText(elapsed);
			}
		});
	}
}
