package com.elvazo.gui;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import com.elvazo.updates.DriverInitializer;
import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import com.elvazo.updates.model.UpdateFile;
import com.elvazo.updates.model.UpdateStage;

/**
 * Receives the update check's progress. When a check or a download set ends, the main window's
 * update list (sortedMap, kept state in sensorDeviceDriver) and the notifications are refreshed;
 * a failed check shows its error in the notifications. Download progress goes to the update list.
 */
public final class UpdateCheckHandler implements com.elvazo.updates.model.UpdateListener {

	private final ConsensysMainPanel mainPanel;

	public UpdateCheckHandler(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	@Override
	public void onProgress(final ProgressEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (event.stage != UpdateStage.CHECKED - 1) {
					mainPanel.deviceListPanel.showProgress(event);
				}
				if (event.stage == UpdateStage.FAILED - 1) {
					// The check ended without a list: its error takes the placeholder's place.
					ConsensysMainPanel.componentMap.put(0, new NotificationItem("Update check failed", ConsensysMainPanel.noDataGreyImage, event.text, null));
					mainPanel.dockTimer.statusLabel.setText(event.text);
					endCheck();
				}
				if (event.stage != UpdateStage.CHECKED - 1 && event.stage != UpdateStage.FINISHED - 1) {
					return;
				}
				if (mainPanel.sensorDeviceDriver == null) {
					mainPanel.sensorDeviceDriver = new UpdateCatalog();
				}
				TreeMap sorted = new TreeMap();
				for (Map.Entry<String, UpdateFile> file : DriverInitializer.availableUpdates.entrySet()) {
					UpdateEntry entry = mainPanel.sensorDeviceDriver.entries.get(file.getKey());
					if (entry == null) {
						entry = new UpdateEntry();
						entry.ignored = file.getValue().skipped;
					}
					entry.webLink = file.getValue().url;
					sorted.put(file.getKey(), entry);
				}
				mainPanel.sortedMap = sorted;
				if (event.stage == UpdateStage.CHECKED - 1) {
					SettingsPanel.lastUpdateCheckSetting.value = Long.toString(System.currentTimeMillis());
					SettingsPanel.save();
					// the "still running" placeholder
					ConsensysMainPanel.componentMap.remove(0);
					endCheck();
				}
				mainPanel.refreshUpdateNotifications();
			}
		});
	}

	/** The title's "Checking" ends; the settings show the last check that ran. */
	private void endCheck() {
		ConsensysMainPanel.setTitleText("");
		mainPanel.dockTimer.lastUpdateCheckLabel.setText("<html> <font style= color:#464646;'>Last Update Check:  </font>"
				+ com.elvazo.driverUtilities.DebugLogger.formatTimestamp(SettingsPanel.lastUpdateCheckSetting.value, false, 0) + "</html>");
	}
}
