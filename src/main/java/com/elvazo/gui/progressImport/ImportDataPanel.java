package com.elvazo.gui.progressImport;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.MessageCallback;
import com.elvazo.gui.CardHolderPanel;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.PanelType;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.progress.TransferProgress;
import com.elvazo.progress.TransferState;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The last card of the import dialog ("IMPORTING/DELETING SESSIONS"): runs the import that the
 * sessions card queues, deletes the SD files of the sessions not imported once it is done, and
 * lists each transfer (copy, parse, sync, delete) with its progress. DONE closes the dialog once
 * nothing is running.
 */
public final class ImportDataPanel extends ImportPanelBase {
	// Set by onInitialize, which the base's constructor calls before this class's initializers.
	private DefaultListModel transferRows;
	private final LinkedHashMap transfers = new LinkedHashMap();
	private List pendingDeletes = new ArrayList();
	private boolean importing;
	// The import waiting for the docks to copy its SD files, and its skipDelete.
	private TreeMap copyingImport;
	private boolean copyingSkipDelete;
	private JButton doneButton;

	public ImportDataPanel(ConsensysMainPanel mainPanel, CardHolderPanel progressDialog, TreeMap stages) {
		super("Import Data Panel", mainPanel, progressDialog, PanelType.IMPORT, stages);
	}

	@Override
	public void onInitialize() {
		transferRows = new DefaultListModel();
		JList list = new JList(transferRows);
		list.setForeground(Color.gray);
		contentPanel.add(new JScrollPane(list));
		progressBar.setMaximum(100);
		importManager.passCallback(new MessageCallback() {
			@Override
			public void sendMessage(CallbackMessage2 msg) {
				sendEvent(msg.msgId, msg.payload);
			}

			@Override
			public void sendEvent(int event, Object payload) {
				if (payload instanceof TransferProgress) {
					SwingUtilities.invokeLater(() -> onImportProgress(event, (TransferProgress) payload));
				}
			}
		});
	}

	@Override
	public void addNavigationButtons() {
		doneButton = new JButton("DONE");
		doneButton.setName("DONE");
		doneButton.setBackground(buttonBackground);
		doneButton.setFocusPainted(false);
		doneButton.addActionListener(e -> closeDialog());
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(doneButton);
	}

	/** Shows this card for the sessions being imported (or only deleted). */
	public void startCardImport(String cardName, List sessions) {
		transfers.clear();
		refreshRows();
		progressBar.setValue(0);
		headerLabel.setText("Importing/Deleting Sessions..");
		subheaderLabel.setText(sessions.size() + " session file(s) to import. Do not remove or power off the Shimmers!");
		// The import may be queued (and even done) before the card is shown.
		spinner.setVisible(importing);
		progressDialog.busy = importing;
		doneButton.setEnabled(!importing);
		progressDialog.showCard(cardName);
	}

	/**
	 * Imports the SD files (files, LogRecords) of the assigned sessions under their session numbers:
	 * the docks first copy them to a new folder of the backup folder, and the import starts when
	 * they report the copy done (completeTransfer). Once the import is done, the files of the
	 * pending sessions are deleted from the SD cards.
	 */
	public void queueImport(List files, boolean skipDelete, List assigned, List pending) {
		pendingDeletes = ImportManager.matchFiles(pending, files);
		importing = true;
		List importFiles = ImportManager.matchFiles(assigned, files);
		copyingImport = ImportManager.groupByTrial(importFiles);
		copyingSkipDelete = skipDelete;
		ConsensysSessionManager.getDockManager().copySdFiles(importFiles, AppConfig.backupDir + AppConfig.fileSeparator + ImportManager.createTimestamp());
	}

	/** 300: the import's progress; 301: a stage done, the last when parsing is complete. */
	private void onImportProgress(int event, TransferProgress progress) {
		boolean parsed = event == 301 && progress.isParsingComplete();
		if (parsed) {
			// the stage's weighted percent stops at its share of the steps; parsed, its row reads 100%
			progress.setPercentComplete(100);
		}
		updateProgress(progress);
		if (parsed) {
			if (!pendingDeletes.isEmpty()) {
				ConsensysSessionManager.getDockManager().deleteSdFiles(pendingDeletes);
				pendingDeletes = new ArrayList();
			} else {
				finish();
			}
		}
	}

	public void updateProgress(TransferProgress progress) {
		transfers.put(progress.state, progress);
		progressBar.setValue((int) progress.getPercent());
		refreshRows();
		if (progress.getPercent() >= 100 && pendingDeletes.isEmpty() && !ImportManager.parseInProgress && copyingImport == null) {
			finish();
		}
	}

	public void setTransfers(List list) {
		transfers.clear();
		for (Object progress : list) {
			transfers.put(((TransferProgress) progress).state, progress);
		}
		refreshRows();
	}

	public void addTransfer(TransferProgress progress) {
		transfers.put(progress.state, progress);
		refreshRows();
	}

	public void completeTransfer(TransferProgress progress) {
		progress.markAllDone();
		transfers.put(progress.state, progress);
		refreshRows();
		if (progress.state == TransferState.SD_COPY && copyingImport != null) {
			TreeMap trialDetails = copyingImport;
			copyingImport = null;
			importManager.startImport(trialDetails, copyingSkipDelete);
		}
	}

	public void setDevices(TreeMap deviceMap) {
		devices.clear();
		devices.putAll(deviceMap);
	}

	private void finish() {
		importing = false;
		// Manage Data reads the workspace's trials again, the imported one among them.
		ConsensysSessionManager.getDatabaseManager().refreshTrials();
		headerLabel.setText("Import finished");
		spinner.setVisible(false);
		progressDialog.busy = false;
		doneButton.setEnabled(true);
	}

	private void refreshRows() {
		transferRows.clear();
		for (Iterator it = transfers.values().iterator(); it.hasNext();) {
			TransferProgress progress = (TransferProgress) it.next();
			transferRows.addElement(progress.state + ": " + Math.round(progress.getPercent()) + "%");
		}
	}
}
