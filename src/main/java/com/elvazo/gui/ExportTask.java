/*
 * The selection map is walked as source, then session ID, then device key, then the list of
 * selected channels. For each session, progress rows are set up first; then each device's data is
 * written through one database handler opened for the trial folder. Session IDs are collected per
 * source into sorted sets, and these feed the description file written near the end. Every step
 * reports to the panel's progress dialog. Any exception stops the export, closes the handler and
 * finishes the dialog with a failure message.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseCallback;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.export.DelimitedExport;
import com.elvazo.database.export.ExportDescription;
import com.elvazo.database.export.MatExport;
import com.elvazo.dataprocessing.DataProcessor;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.EventMarker;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.database.export.ExportDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Exports the filtered selection of the Manage Data tab into the export folder: one delimited file
 * per device and session (the sensor data; MAT files for .mat), the response data of the sessions' aggregator when that
 * option is on, the chosen videos and a description of the trial. With an event marker chosen only
 * the rows tagged with it are exported. Runs on its own thread.
 */
final class ExportTask implements Runnable {

	private final ExportDataPanel panel;

	ExportTask(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		final ProgressDialog progress = panel.progressDialog;
		String path = panel.getExportPath();
		String trialKey = panel.selectedTrialName;
		Trial trial = panel.getSelectedTrial();
		// One handler is used for the whole trial. It is opened inside the try so that a failure
		// still reaches the close and the failure report.
		DatabaseHandler h = new DatabaseHandler(trialKey, panel.databaseManager.getTrialFolderPath(trialKey));
		try {
			new File(path).mkdirs();
			h.openConnection();
			h.setProgressCallback(new DatabaseCallback() {
				public void startProgress() {
				}

				// Database progress shows only as a percentage, for example "40 %".
				public void onProgress(int percent) {
					progress.setStatusText(percent + " %");
				}
			});
			boolean sensorData = panel.isOptionChecked(ExportOption.SENSOR_DATA.getLabel());
			boolean responseData = panel.isOptionChecked(ExportOption.RESPONSE_DATA.getLabel());
			String chunk = (String) ExportDataPanel.chunkSizeSelector.comboBox.getSelectedItem();
			// Index 0 of the chunk selector means no split (0). Any other item is read as whole
			// megabytes, so "100" gives 100.
			int sizeMb = ExportDataPanel.chunkSizeSelector.comboBox.getSelectedIndex() <= 0 ? 0 : Integer.parseInt(chunk);
			// The TreeSets keep session IDs unique and in ascending order for the description.
			TreeSet sdSessions = new TreeSet();
			TreeSet btSessions = new TreeSet();
			HashMap bySource = panel.getSelectedSessionMap();
			for (Object s : bySource.keySet()) {
				ConnectionType source = (ConnectionType) s;
				HashMap sessions = (HashMap) bySource.get(source);
				for (Object id : sessions.keySet()) {
					int sessionId = ((Integer) id).intValue();
					(source == ConnectionType.SD ? sdSessions : btSessions).add(id);
					HashMap devices = (HashMap) sessions.get(id);
					Set channels = panel.getValidChannels(sessionId, devices.keySet(), source);
					Set deviceNames = new HashSet(devices.keySet());
					// Device keys returned by getValidChannels are passed as their own progress
					// rows; the rest are passed as plain device names. Response rows are added
					// only when response data is on and at least one key is valid.
					deviceNames.removeAll(channels);
					panel.setProgressRows(sessionId, source.getDisplayName() + " - Session " + sessionId, deviceNames,
							channels.isEmpty() ? null : channels, responseData && !channels.isEmpty() ? channels : null, source);
					Session2 session = (Session2) trial.getMapForSource(source).get(id);
					for (Object k : devices.keySet()) {
						DeviceInfo device = (DeviceInfo) session.devices.get(k);
						// The aggregator device holds the response data, so it is exported only
						// with that option on. Every other device needs the sensor option.
						boolean response = device.deviceId.equals(DataProcessor.AGGREGATOR);
						if (response ? responseData : sensorData) {
							export(h, device, sessionId, source, (List) devices.get(k), path, sizeMb, response, markerCode(trial, source, id));
						}
						// Every device is counted as done even when it is skipped, so the progress
						// total is still reached.
						progress.taskDone();
					}
				}
			}
			// Videos are copied after all data files, and an existing file with the same name is
			// replaced.
			if (panel.videoCheckBox != null && panel.videoCheckBox.isSelected()) {
				for (Object f : panel.getVideoFiles().values()) {
					progress.setStatusText("Copying " + ((File) f).getName());
					Files.copy(((File) f).toPath(), new File(path, ((File) f).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			new ExportDescription(h).export(path + AppConfig.fileSeparator + trialKey + "_Description.txt", trial,
					new ArrayList(sdSessions), new ArrayList(btSessions));
			// The handler is closed before the dialog reports success.
			h.close();
			progress.finish("Export complete: " + path, false);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				h.close();
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
			progress.finish("Export failed: " + e.getMessage(), true);
		}
	}

	/**
	 * With an event marker chosen, its code (one bit) is the mask of the rows exported: those the
	 * marker was applied to. -1 exports every row.
	 */
	private long markerCode(Trial trial, ConnectionType source, Object sessionId) {
		// An eventMarkerTime of -1 means no marker was chosen, and every row is exported.
		Map bySession = panel.eventMarkerTime == -1 ? null : (Map) trial.eventsBySource.get(source);
		List markers = bySession == null ? null : (List) bySession.get(sessionId);
		if (markers != null) {
			for (Object m : markers) {
				// The first marker of this session whose time equals the chosen time supplies the
				// mask. For example, a choice of 5000 ms and a marker at 5000 with id 4 give 4. A
				// session without such a marker exports all rows.
				if (((EventMarker) m).getTime() == panel.eventMarkerTime) return ((EventMarker) m).getId();
			}
		}
		return -1;
	}

	private void export(DatabaseHandler h, DeviceInfo device, int sessionId, ConnectionType source, List selected, String path, int sizeMb,
			boolean response, long eventMask) throws Exception {
		List channels = new ArrayList();
		// Timestamp fields are left out of the channel list; the timestamp format is passed
		// separately as exportTimestampType.
		for (Object c : selected) {
			if (!DatabaseHandler.isTimestampField(((ChannelInfo) c).channelName)) channels.add(c);
		}
		// For example, session 3 of a response device gives name_Session3_label_Response_Data plus
		// the chosen extension.
		String fileName = h.getExportFileName(device.deviceName) + "_Session" + sessionId + "_" + source.getLabel()
				+ (response ? "_Response_Data" : "") + panel.exportFileExtension;
		ExportDetails details = new ExportDetails(device.deviceId, sessionId, channels, fileName, path, panel.exportTimestampType, source,
				panel.getDataFormatValue(), sizeMb, eventMask);
		if (details.isMatFile()) new MatExport(h).export(details);
		else new DelimitedExport(h).export(details, ExportDataPanel.delimiter);
		String header = panel.getCsvHeaderText();
		// The header is inserted as the first line by reading the whole file into memory and
		// writing it back. An empty header leaves the file unchanged.
		if (response && !header.isEmpty()) {
			File file = new File(path, fileName);
			List lines = new ArrayList(Files.readAllLines(file.toPath()));
			lines.add(0, header);
			Files.write(file.toPath(), lines);
		}
	}
}
