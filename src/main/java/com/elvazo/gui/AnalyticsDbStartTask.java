package com.elvazo.gui;

/** The analytics database is up: the analytics tab reads its studies. */
class AnalyticsDbStartTask implements Runnable {

	private final ConsensysMainPanel main;

	AnalyticsDbStartTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void run() {
		main.analyticsPanel.reloadStudies();
	}
}
