/*
 * Fills a six-column table from the nested map of pending markers and keeps, for each row, a key
 * in the same order that matches entries of a result's file progress. Each updateProgress call
 * copies the matching progress into the row's cell and status. It then averages the capped
 * percentages into the overall bar. Once every row reaches 100, it clears busy, retitles the
 * heading and enables DONE. setEventMarkers must run before updateProgress, since rows and keys
 * share their indexes.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.guiComponents.ProgressCell;
import com.elvazo.guiComponents.ProgressCellRenderer;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.ProcessResult;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Progress of applying the pending event markers: one row per trial, source and session with the
 * number of markers, its status and progress. DONE is enabled when every row is finished; it has
 * Manage Data read the trials again.
 */
final class ApplyEventMarkersDialog extends BasePanel {

	private static final String[] columnNames = { "TRIAL", "SOURCE", "SESSION", "EVENT MARKERS", "STATUS", "PROGRESS" };
	private final TreeMap trials;
	private final ArrayTableModel tableModel = new ArrayTableModel();
	/**
	 * One key per table row, in row order; updateProgress uses row i's key to find that row's
	 * progress.
	 */
	private final List rowKeys = new ArrayList();
	private JButton doneButton;

	ApplyEventMarkersDialog(TreeMap trials) {
		super("Apply Events Panel", "Applying Event Markers", "This operation may take a few moments..", null);
		this.trials = trials;
		tableModel.setColumnNames(columnNames);
		table.setModel(tableModel);
		table.getColumn("PROGRESS").setCellRenderer(new ProgressCellRenderer());
		setSize(800, 500);
	}

	@Override
	public void initButtons() {
		doneButton = new JButton("DONE");
		doneButton.setEnabled(false);
		doneButton.setBackground(Color.white);
		doneButton.setMaximumSize(AppConfig.smallButtonSize);
		doneButton.setPreferredSize(AppConfig.smallButtonSize);
		doneButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				closePanel();
				// Manage Data reads the trials again, with the Event channel the markers added
				ConsensysMainPanel.dataManager.refreshData();
			}
		});
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(doneButton);
	}

	/** One row per trial, source and session of the pending markers (trial -> source -> session -> markers). */
	void setEventMarkers(LinkedHashMap pending) {
		List rows = new ArrayList();
		rowKeys.clear();
		for (Object trialKey : pending.keySet()) {
			// A trial key missing from the trials map still gives a row, which shows the raw key
			// in place of a display name.
			Trial trial = (Trial) trials.get(trialKey);
			Map bySource = (Map) pending.get(trialKey);
			for (Object source : bySource.keySet()) {
				Map bySession = (Map) bySource.get(source);
				for (Object id : bySession.keySet()) {
					rows.add(new Object[] { trial == null ? trialKey : trial.displayName, ((ConnectionType) source).getDisplayName(), id,
							Integer.valueOf(((List) bySession.get(id)).size()), ItemStatus.PENDING.label, new ProgressCell() });
					// The key order is trial, session, source, unlike the map's nesting; trial T1,
					// session S2 and source label X give T1.S2.X.
					rowKeys.add(trialKey + "." + id + "." + ((ConnectionType) source).getLabel());
				}
			}
		}
		tableModel.setData((Object[][]) rows.toArray(new Object[rows.size()][]));
		tableModel.fireTableDataChanged();
		busy = Boolean.TRUE;
	}

	void updateProgress(ProcessResult result) {
		boolean finished = true;
		double total = 0;
		for (int i = 0; i < rowKeys.size(); i++) {
			FileProgress progress = (FileProgress) result.fileProgress.get(rowKeys.get(i));
			// Column 5 holds the ProgressCell made in setEventMarkers and is changed in place, so
			// a row with no progress in this result keeps its last value.
			ProgressCell cell = (ProgressCell) table.getValueAt(i, 5);
			if (progress != null) {
				cell.progress = progress.getPercent();
				cell.color = progress.status == ItemStatus.FAIL ? AppConfig.coralColor : AppConfig.sageColor;
				table.setValueAt(progress.status.label, i, 4);
			}
			// Capping at 100 keeps one row from lifting the average; a failed row below 100 keeps
			// finished false, so DONE stays disabled.
			total += Math.min(100, cell.progress);
			finished &= cell.progress >= 100;
		}
		tableModel.fireTableDataChanged();
		// Rows at 100 and 50 give (100 + 50) / 2 = 75; with no rows the overall is 100 and DONE
		// enables at once.
		int percent = rowKeys.isEmpty() ? 100 : (int) (total / rowKeys.size());
		progressBar.setValue(percent);
		statusLabel.setText("Overall Status: " + percent + "% Complete");
		if (finished) {
			busy = Boolean.FALSE;
			headingLabel.setText("Event Markers Applied");
			doneButton.setEnabled(true);
		}
	}
}
