/*
 * Shows and changes the event markers of one session in one trial database. populateEventMarkers
 * reads the trial through DatabaseManager and fills the markers list and the table rows in the
 * same order, so a selected row index picks its EventMarker. ADD, EDIT and DELETE each open a
 * DatabaseHandler on the trial folder, change the events tables, close it and then reread the
 * list. APPLY hands a copy of the listed markers to a DataProcessor registered with the API, and
 * updateProgress shows the percentages reported back.
 */
package com.elvazo.gui;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensysApi.Abstract.ConsensysApi;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.dataprocessing.DataProcessor;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ProcessResult;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.EventMarker;
import com.elvazo.session.Trial;
import com.elvazo.session.TriggerMode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The event markers of one session of a trial (tagName, the trial's key): add a marker (a new
 * event with its start and end time), edit a marker's event name and description, delete a marker
 * from the session, and apply the session's markers to its data (progress through updateProgress).
 */
final class DialogAddEditDeleteEventMarkersPlayback extends JDialog {

	private final ConsensysApi consensysApi;
	private final String trialKey;
	private final ConnectionType source;
	private final int sessionId;
	/**
	 * All cells are read-only; changes go through the EDIT prompts and the database, not the
	 * table.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "CODE", "NAME", "DESCRIPTION", "START (ms)", "END (ms)" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private final JLabel statusLabel = new JLabel(" ");
	/**
	 * Holds the EventMarker of each table row at the same index; only populateEventMarkers fills
	 * it.
	 */
	private final List markers = new ArrayList();

	DialogAddEditDeleteEventMarkersPlayback(String title, ConsensysApi consensysApi, String tagName, ConnectionType source, int sessionId) {
		// An empty title gives a default such as "Event Markers - " followed by the source's
		// display name and " Session 3".
		super(ConsensysMainPanel.mainFrame, title.isEmpty() ? "Event Markers - " + source.getDisplayName() + " Session " + sessionId : title);
		this.consensysApi = consensysApi;
		this.trialKey = tagName;
		this.source = source;
		this.sessionId = sessionId;
		// Single selection, because onButton acts on one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttons = new JPanel();
		for (String label : new String[] { "ADD", "EDIT", "DELETE", "APPLY", "CLOSE" }) {
			JButton button = new JButton(label);
			button.setActionCommand(label);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onButton(e.getActionCommand());
				}
			});
			buttons.add(button);
		}
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(new JScrollPane(table), BorderLayout.CENTER);
		content.add(statusLabel, BorderLayout.NORTH);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(700, 400);
		setLocationRelativeTo(ConsensysMainPanel.mainFrame);
	}

	/** Lists the session's markers as the trial database holds them now. */
	void populateEventMarkers() {
		// getTrialMap is keyed by trial key; if it has no entry, trial is null and the table is
		// left empty.
		Trial trial = (Trial) DatabaseManager.getInstance().getTrialMap(trialKey).get(trialKey);
		markers.clear();
		// The list and the rows are cleared together so their indexes stay aligned.
		model.setRowCount(0);
		// eventsBySource maps a source to a map of session id to marker list; a missing level at
		// any step leaves the table empty.
		LinkedHashMap bySession = trial == null ? null : (LinkedHashMap) trial.eventsBySource.get(source);
		List list = bySession == null ? null : (List) bySession.get(Integer.valueOf(sessionId));
		if (list == null) return;
		for (Object m : list) {
			EventMarker marker = (EventMarker) m;
			markers.add(marker);
			// The CODE column is the marker's id, which EDIT and DELETE also use as the event
			// code.
			model.addRow(new Object[] { Long.valueOf(marker.getId()), marker.name, marker.description, Double.valueOf(marker.getStartTime()), Double.valueOf(marker.getEndTime()) });
		}
	}

	private void onButton(String command) {
		// CLOSE and APPLY need neither a selected row nor a database connection.
		if (command.equals("CLOSE")) {
			dispose();
			return;
		}
		if (command.equals("APPLY")) {
			apply();
			return;
		}
		int row = table.getSelectedRow();
		EventMarker marker = row < 0 ? null : (EventMarker) markers.get(row);
		// Only ADD works without a selection; EDIT and DELETE stop here with a message.
		if (!command.equals("ADD") && marker == null) {
			JOptionPane.showMessageDialog(this, "Select an event marker first.", "No event marker selected", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		DatabaseHandler h = new DatabaseHandler(trialKey, DatabaseManager.getInstance().getTrialFolderPath(trialKey));
		try {
			try {
			h.openConnection();
			if (command.equals("ADD")) {
				// Cancelling a prompt returns null and skips every later prompt, so a cancel at
				// any step writes nothing.
				String name = JOptionPane.showInputDialog(this, "Name of the event marker");
				String start = name == null ? null : JOptionPane.showInputDialog(this, "Start time (ms)");
				// The end prompt starts filled with the start time, so accepting it as it is makes
				// a pulse.
				String end = start == null ? null : JOptionPane.showInputDialog(this, "End time (ms); the start time for a pulse", start);
				if (end != null) {
					long code = h.findFreeEventCode(new ArrayList());
					// Both times are parsed before anything is written, so text that is not a
					// number raises NumberFormatException, shows the error dialog and inserts
					// nothing.
					double startTime = Double.parseDouble(start);
					double endTime = Double.parseDouble(end);
					h.createEventsTable();
					h.createEventsPerSessionTable();
					// Equal times make a pulse and different ones a toggle: start 1500 and end
					// 1500 give PULSE, start 1500 and end 2300 give TOGGLE. The new definition is
					// enabled and has an empty description.
					h.insertEventDefinition(code, name, "", 1, startTime == endTime ? TriggerMode.PULSE.getCode() : TriggerMode.TOGGLE.getCode());
					// SD sessions and Bluetooth sessions are written by separate handler methods.
					if (source == ConnectionType.SD) h.insertSessionEventWithSd(sessionId, code, startTime, endTime);
					else h.insertDefaultSessionEvent(sessionId, code, startTime, endTime);
				}
			} else if (command.equals("EDIT")) {
				String name = JOptionPane.showInputDialog(this, "Name of the event marker", marker.name);
				String description = name == null ? null : JOptionPane.showInputDialog(this, "Description", marker.description);
				if (description != null) {
					// The enabled state and the trigger mode are written back unchanged, so only
					// the name and the description change.
					h.updateEventDefinition(marker.getId(), name, description, marker.isEnabled() ? 1 : 0, marker.getTriggerMode().getCode());
				}
			} else if (command.equals("DELETE")) {
				// Removes this session's occurrences matching the code and the start time, using
				// the session column of the dialog's source. The event definition itself stays,
				// and all rows sharing the three values go together.
				h.database.exec("DELETE FROM Events_Per_Session WHERE Code = ? AND " + (source == ConnectionType.SD ? "Id_Session_SD" : "Id_Session_BT")
						+ " = ? AND TimestampStart = ?", Long.valueOf(marker.getId()), Integer.valueOf(sessionId), Double.valueOf(marker.getStartTime()));
			}
			} finally {
				// The handler is closed whether the change succeeded or threw.
				h.close();
			}
		} catch (SQLiteException | NumberFormatException e) {
			// Only SQLite and number format errors are caught here; other exceptions pass to the
			// caller and skip the reread below.
			JOptionPane.showMessageDialog(this, "The event markers could not be changed: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The table is read again after a success or a handled error, so it matches the database.
		populateEventMarkers();
	}

	/** Tags the session's data with its markers; progress comes back through updateProgress. */
	private void apply() {
		// Builds the nesting trial key, source, session id, marker list, the same shape as the
		// trial's eventsBySource. The list is copied, so a later repopulate does not change what
		// is being applied.
		LinkedHashMap bySession = new LinkedHashMap();
		bySession.put(Integer.valueOf(sessionId), new ArrayList(markers));
		LinkedHashMap bySource = new LinkedHashMap();
		bySource.put(source, bySession);
		LinkedHashMap pending = new LinkedHashMap();
		pending.put(trialKey, bySource);
		DataProcessor processor = new DataProcessor();
		// The processor is registered with the API before the markers are applied.
		consensysApi.setWaitForData(processor);
		processor.applyEventMarkers(pending);
	}

	void updateProgress(ProcessResult result) {
		for (Object p : result.fileProgress.values()) {
			FileProgress progress = (FileProgress) p;
			// Each file's progress overwrites the label, so the last entry of fileProgress is what
			// stays shown, for example "Applying event markers: 42% (...)".
			statusLabel.setText("Applying event markers: " + (int) progress.getPercent() + "% (" + progress.status.label + ")");
		}
	}
}
