package com.elvazo.gui.progressImport;

import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.gui.CardHolderPanel;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.PanelType;
import com.elvazo.progress.DeviceEntry;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.JobType;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The first card of the import dialog ("SCANNING SD CARDS"): lists the docked devices whose SD
 * cards are read, with the dock job's progress. NEXT hands the trials found on the cards to the
 * sessions card.
 */
public final class ScanSdPanel extends ImportPanelBase {
	// Set by onInitialize, which the base's constructor calls before this class's initializers.
	private DefaultListModel itemRows;
	private List items = new ArrayList();

	public ScanSdPanel(ConsensysMainPanel mainPanel, CardHolderPanel progressDialog, TreeMap stages) {
		super("Scan SD Panel", mainPanel, progressDialog, PanelType.SCAN, stages);
	}

	@Override
	public void onInitialize() {
		itemRows = new DefaultListModel();
		JList list = new JList(itemRows);
		list.setForeground(Color.gray);
		contentPanel.add(new JScrollPane(list));
		headerLabel.setText("Scanning SD cards..");
		subheaderLabel.setText("Do not remove or power off the Shimmers while this dialog is open!");
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
	}

	@Override
	public void addNavigationButtons() {
		JButton close = new JButton("CLOSE");
		close.setBackground(buttonBackground);
		close.addActionListener(e -> {
			if (progressDialog.confirmClose()) {
				closeDialog();
			}
		});
		JButton next = new JButton("NEXT");
		next.setBackground(buttonBackground);
		next.addActionListener(e -> showSessions());
		buttonPanel.add(close);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(next);
	}

	public void updateJob(DockJob job) {
		if (job.jobType == JobType.NONE) { // the dock manager's idle job, reported after the scan
			return;
		}
		progressBar.setValue((int) job.getPercent());
		headerLabel.setText(job.getPercent() < 100 ? "Scanning SD cards.." : "Scan finished");
		spinner.setVisible(job.getPercent() < 100);
		if (job.details != null && !job.details.isEmpty()) {
			subheaderLabel.setText(job.details);
		}
	}

	/** The devices (DeviceEntry) of the scan. */
	public void setItems(List items) {
		this.items = items;
		refreshItems();
	}

	public void refreshItems() {
		itemRows.clear();
		for (Object item : items) {
			itemRows.addElement(item instanceof DeviceEntry ? ((DeviceEntry) item).info.deviceName + ": " + ((DeviceEntry) item).status : String.valueOf(item));
		}
	}

	/** Loads the trials on the docked devices' SD cards into the sessions card and shows it. */
	private void showSessions() {
		List trials = buildTrials(ConsensysSessionManager.getDockManager().getAllFiles());
		if (trials.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No data found on SD cards");
			return;
		}
		sessionsPanel.setCardName("Import Data Card");
		progressDialog.showCard("Add Sessions Card");
		sessionsPanel.loadSessions(trials, false);
	}

	/**
	 * The trials of the SD log files (LogRecords), in the order found: one DeviceSession per trial
	 * name, with one FileRecord per device's session folder. A trial's database is named after the
	 * last '_' part of its name, as the import names it.
	 */
	static List buildTrials(List records) {
		LinkedHashMap trials = new LinkedHashMap();
		LinkedHashMap sessions = new LinkedHashMap();
		for (Object o : records) {
			LogRecord r = (LogRecord) o;
			DeviceSession trial = (DeviceSession) trials.get(r.trialName);
			if (trial == null) {
				trial = new DeviceSession();
				trial.trialName = r.trialName;
				trial.sessionName = r.trialName;
				trial.databaseName = r.trialName.substring(r.trialName.lastIndexOf('_') + 1);
				trial.startTime = r.startTime;
				trials.put(r.trialName, trial);
			}
			if (r.startTime != 0 && (trial.startTime == 0 || r.startTime < trial.startTime)) {
				trial.startTime = r.startTime;
			}
			if (!trial.deviceIds.contains(r.deviceId)) {
				trial.deviceIds.add(r.deviceId);
				trial.expectedCount = trial.deviceIds.size();
			}
			String sessionKey = r.trialName + "/" + r.macId + "/" + r.folderId;
			FileRecord session = (FileRecord) sessions.get(sessionKey);
			if (session == null) {
				session = new FileRecord(r.fileLocation, 0, 0L, r.deviceAddress, r.fileNumber, r.experimentId, r.samplingRate, r.samplePeriod, r.deviceId);
				session.key = r.macId;
				session.macId = r.macId;
				session.folderId = r.folderId;
				session.deviceName = r.deviceName;
				session.sessionName = r.sessionName;
				session.configTime = r.configTime;
				session.enabledSensors = r.enabledSensors;
				session.derivedSensors = r.derivedSensors;
				session.shimmerVersion = r.shimmerVersion;
				session.firmwareId = r.firmwareId;
				session.firmwareVersionMajor = r.firmwareVersionMajor;
				session.firmwareVersionMinor = r.firmwareVersionMinor;
				session.sessionId = r.sessionId;
				session.startTimeValue = r.startTime;
				session.rangeValue = r.upperBound - r.lowerBound;
				session.dateText = r.startTime == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new Date(r.startTime));
				sessions.put(sessionKey, session);
				trial.sessions.add(session);
			}
			session.numberOfSamples += r.numberOfSamples;
			session.duration += (int) r.duration;
			session.byteSize += r.byteSize;
			session.fileSize += r.fileSize;
		}
		return new ArrayList(trials.values());
	}
}
