package com.elvazo.gui;

import com.elvazo.database.DatabaseCallback;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Deletes the selection of the Manage Data tab: a selected trial loses its database file; otherwise
 * each selected device loses the session's data (all of it when all its channels are selected, else
 * the selected channels), and the database is compacted. The tab is read again at the end. Runs on its own thread.
 */
final class DeleteTask implements Runnable {

	private final ExportDataPanel panel;

	DeleteTask(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		final ProgressDialog progress = panel.progressDialog;
		String trialKey = panel.selectedTrialName;
		try {
			if (panel.trialLevelSelected) {
				progress.setCurrentItem("Deleting " + trialKey);
				ExportDataPanel.deleteTrialFolder(trialKey);
				progress.taskDone();
			} else {
				deleteSessions(trialKey, progress);
			}
			progress.finish("Deletion complete", false);
		} catch (Exception e) {
			e.printStackTrace();
			progress.finish("Deletion failed: " + e.getMessage(), true);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panel.refreshData();
			}
		});
	}

	private void deleteSessions(String trialKey, final ProgressDialog progress) throws Exception {
		Trial trial = panel.getSelectedTrial();
		DatabaseHandler h = new DatabaseHandler(trialKey, panel.databaseManager.getTrialFolderPath(trialKey));
		h.openConnection();
		try {
		h.setProgressCallback(new DatabaseCallback() {
			public void startProgress() {
			}

			public void onProgress(int percent) {
				progress.setStatusText(percent + " %");
			}
		});
		HashMap bySource = panel.trialSelection.getSelection(trialKey);
		for (Object s : bySource.keySet()) {
			ConnectionType source = (ConnectionType) s;
			HashMap sessions = (HashMap) bySource.get(source);
			for (Object id : sessions.keySet()) {
				int sessionId = ((Integer) id).intValue();
				Session2 session = (Session2) trial.getMapForSource(source).get(id);
				HashMap devices = (HashMap) sessions.get(id);
				for (Object k : devices.keySet()) {
					DeviceInfo device = session == null ? null : (DeviceInfo) session.devices.get(k);
					if (device != null) {
						progress.setCurrentItem(device.deviceName + " - Session " + sessionId);
						List selected = (List) devices.get(k);
						boolean uncalibrated = source == ConnectionType.SD ? h.hasUncalibratedSd(device.deviceId) : h.hasUncalibratedBt(device.deviceId);
						if (selected.size() == device.getChannels().size()) {
							if (source == ConnectionType.SD) h.deleteSessionData(device.deviceId, sessionId, uncalibrated);
							else h.deleteSessionDataBt(device.deviceId, sessionId, uncalibrated);
						} else {
							List names = new ArrayList();
							for (Object c : selected) {
								names.add(((ChannelInfo) c).channelName);
							}
							h.deleteChannelData(device.deviceId, sessionId, names, source, uncalibrated);
						}
					}
					progress.taskDone();
				}
			}
		}
		// The deleted rows leave free pages; the panel compacts the database with this handler.
		panel.databaseHandler = h;
		panel.compactDatabaseNow();
		} finally {
			h.closeConnection();
		}
		// The root folder's task
		progress.taskDone();
	}
}
