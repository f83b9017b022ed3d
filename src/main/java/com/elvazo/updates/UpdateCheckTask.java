/*
 * Fetches the update list from the configured server into DriverInitializer.availableUpdates and
 * the manager's initialUpdates, and reports the check to analytics when that is enabled; the
 * result "1" tells UpdateCallback that a check ended.
 */
package com.elvazo.updates;

import java.util.concurrent.Callable;

/**
 * Update check task: lists the updates the update server offers. Its result is "1".
 */
final class UpdateCheckTask implements Callable {

	private UpdateManager manager;

	UpdateCheckTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final Object call() throws Exception {
		manager.log.log("Checking for updates...");
		try {
			DriverInitializer.availableUpdates = manager.initializer.checkForUpdates(UpdateManager.updateServerUrl);
		} catch (com.elvazo.updates.model.UpdateException e) {
			// Any code but "2" makes UpdateCallback report FAILED rather than move the download
			// queue on.
			e.errorCode = "1";
			throw e;
		}
		manager.initialUpdates.files.clear();
		manager.initialUpdates.files.putAll(DriverInitializer.availableUpdates);
		if (UpdateManager.analyticsEnabled) {
			AnalyticsReporter.reportUpdateCheck(UpdateManager.appName, UpdateManager.appVersion);
		}
		return "1";
	}
}
