package com.elvazo.gui;

/** The analytics (study) database has started: opens it and lists its studies on the Analytics tab. */
final class AnalyticsDbStartTask implements Runnable {
	private ConsensysMainPanel main;

	AnalyticsDbStartTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void run() {
		main.getStudyDatabase();
		if (main.analyticsPanel != null) {
			main.analyticsPanel.reloadStudies();
		}
	}
}
