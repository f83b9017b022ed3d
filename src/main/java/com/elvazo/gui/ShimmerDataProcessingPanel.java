/*
 * Shows one table row per chosen device value of a trial and tracks SD card data processing for
 * those rows. loadEvents fills the table and the lookup maps sessionDevices and sessionValues.
 * updateProgress later reads those maps to find the rows that a ProcessResult refers to, so
 * loadEvents must run before any progress update. Each update averages all progress cells into the
 * progress bar. Once that average reaches 100, the panel clears busy, reports success or failure
 * and enables the DONE button.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.guiComponents.ProgressCell;
import com.elvazo.guiComponents.ProgressCellRenderer;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.ProcessResult;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;
import com.elvazo.session.Session2;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;

/**
 * Panel that shows the progress of processing Shimmer SD Card data.
 * It shows details of the trial/session and devices, and the processing
 * status of each of them.
 */
public final class ShimmerDataProcessingPanel extends BasePanel {

	/**
	 * Columns are looked up as a ColumnIndex value minus one, so this order must match those
	 * values.
	 */
	private static String[] columnNames = new String[]{"TRIAL",
			"CONFIG TIME", 
			"SOURCE", 
			"SESSION",
			"DEVICE", 
			"STATUS", 
			"PROGRESS"};

	// the order of buttons as they will be displayed
	// INCORRECT ORDER BREAKS CODE!!!!
	public static final String[] buttonLabels = new String[]{"DONE"};

	private ArrayTableModel tableModel;

	/**
	 * Rebuilt on each load. Column 5 holds the status label and column 6 holds the ProgressCell.
	 */
	private Object[][] rowData;
	/**
	 * Each entry holds five strings: trial name, config time, source display name, device ID and
	 * device value.
	 */
	private ArrayList rows= new ArrayList();

	/**
	 * Must contain every host key passed to loadEvents, because each key is looked up here and
	 * cast to Trial.
	 */
	private TreeMap configsByName;

	private double overallProgress;
	private int totalRowCount;
	private int failedRowCount;

	/**
	 * Maps host key to ConnectionType, then to device ID, then to the list of chosen values.
	 */
	private LinkedHashMap sessionEvents;
	/**
	 * Maps host key to the trial's start date text, which updateProgress compares with the CONFIG
	 * TIME column.
	 */
	private HashMap sessionDevices = new HashMap();

	/**
	 * Maps host key to a map from chosen value to its display value, which may be empty.
	 */
	private HashMap sessionValues = new HashMap();

	private static boolean verbose = true;

	private DebugLogger aggregator = new DebugLogger("DialogProgressProcessResultAggregator", verbose);

	public ShimmerDataProcessingPanel(TreeMap configsByName) {
		super("Apply Events Panel", null);

		String headerStr = "SD Card Data Processing";
		setTitle(headerStr);
		this.setHeading(headerStr);
		this.infoLabel.setText("This operation may take a few moments..");
		this.setSize(925, 600);

		this.configsByName = configsByName;

		panelTitle = "Apply Events Panel";

		//initialize tablemodel with custom cell renderers
		this.tableModel = new ArrayTableModel();
		this.tableModel.setColumnNames(columnNames);
		this.table.setModel(tableModel);
		this.table.setPreferredScrollableViewportSize(new Dimension(600,700));

		// The last column is PROGRESS, drawn by ProgressCellRenderer from ProgressCell objects.
		this.table.getColumn(columnNames[columnNames.length-1]).setCellRenderer(new ProgressCellRenderer());

		this.table.getColumnModel().getColumn(ColumnIndex.TRIAL-1).setPreferredWidth(135);
		this.table.getColumnModel().getColumn(ColumnIndex.CONFIG_TIME-1).setPreferredWidth(140);
		this.table.getColumnModel().getColumn(ColumnIndex.SOURCE-1).setPreferredWidth(50);
		this.table.getColumnModel().getColumn(ColumnIndex.SESSION-1).setPreferredWidth(50);
		this.table.getColumnModel().getColumn(ColumnIndex.DEVICE-1).setPreferredWidth(180);
		this.table.getColumnModel().getColumn(ColumnIndex.STATUS-1).setPreferredWidth(80);
		this.table.getColumnModel().getColumn(ColumnIndex.PROGRESS-1).setPreferredWidth(80);

		// Counters and the bar start at zero; updateProgress is the only place that changes them
		// afterwards.
		totalRowCount = 0;
		failedRowCount = 0;

		overallProgress = 0.0;
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
		progressBar.setString(0 + " %");

	}

	/**
	 * Creates one button per label and attaches a DoneButtonListener to each; DONE starts
	 * disabled.
	 */
	@Override
	public void initButtons() {
		// Add buttons
		for (int i = 0; i < buttonLabels.length; i++) {
			JButton button = new JButton(buttonLabels[i]);
			// The name, not the text, is what DoneButtonListener and updateProgress compare
			// against buttonLabels[0].
			button.setName(buttonLabels[i]);

			if (buttonLabels[i].equals("DONE")) { // DONE is disabled until processing completes
				button.setEnabled(false);
			}
			button.setFocusPainted(false);
			button.setBackground(Color.white);
			button.setHorizontalAlignment(AbstractButton.CENTER);
			button.setMaximumSize(AppConfig.smallButtonSize);
			button.setPreferredSize(AppConfig.smallButtonSize); 

			button.addMouseListener(ButtonMouseListeners.getHandCursorListener());

			// Add button listeners
			button.addActionListener(new DoneButtonListener(this));

			if (i == 0) {
				buttonPanel.add(Box.createHorizontalGlue());
			}
			buttonPanel.add(button);
		}
	}

	/**
	 * Sets the Heading at the top of the Panel
	 */
	private void setHeading(String heading) {
		this.headingLabel.setText(heading);
	}

	private void setOverallStatus(String status) {
		this.statusLabel.setText(status);		
	}

	/**
	 * This is used to pass parameters to this panel and trigger the load.
	 * @param hostID 
	 * @param listOfValuesToPrint
	 * @param trialsToActuallyProcess
	 */
	public void loadEvents(String hostID, List listOfValuesToPrint, TreeMap trialsToActuallyProcess) {
		// Wraps the flat arguments into the nested host, SD, device ID shape. Every device key
		// gets the same value list, so keys 3 and 5 with values "a" and "b" give four rows. Only
		// the keys of trialsToActuallyProcess are used, and they must be Integers.
		LinkedHashMap sessionEvents = new LinkedHashMap();
		LinkedHashMap eventsByType = new LinkedHashMap();
		LinkedHashMap deviceKeys = new LinkedHashMap();

		Iterator deviceIdIter=trialsToActuallyProcess.keySet().iterator();
		while(deviceIdIter.hasNext()){
			Integer fileName = (Integer)deviceIdIter.next();
			deviceKeys.put(fileName, listOfValuesToPrint);
		}
		eventsByType.put(ConnectionType.SD, deviceKeys);
		sessionEvents.put(hostID, eventsByType);
		
		// Set before loading and cleared in updateProgress once the average reaches 100.
		this.busy = true;
		loadEvents(sessionEvents);
	}

	private void loadEvents(LinkedHashMap sessionEvents) {
		this.sessionEvents = sessionEvents;

		// Rows are cleared so a new load replaces the table, but sessionDevices and sessionValues
		// keep their earlier entries and are only overwritten per key.
		this.rows.clear();
		for(Iterator k=this.sessionEvents.keySet().iterator(); k.hasNext();){
			String key = (String) k.next();
			LinkedHashMap event = (LinkedHashMap) this.sessionEvents.get(key);
			Trial sh = (Trial)configsByName.get(key);
			String lstDate = sh.startDateText;
			sessionDevices.put(key, lstDate);

			for(Iterator v =event.keySet().iterator(); v.hasNext();){
				ConnectionType type = (ConnectionType) v.next();
				LinkedHashMap val = (LinkedHashMap) event.get(type);

				for(Iterator w =val.keySet().iterator(); w.hasNext();){
					Integer deviceID = (Integer) w.next();
					List deviceValues = (List)val.get(deviceID);

					for(int i=0; i<deviceValues.size();i++){
						String chosenRow = (String)deviceValues.get(i);
						// Gets the display text from the Session2 stored under this device ID in
						// the trial's map for this source.
						String displayValue = ((Session2) sh.getMapForSource(type).get(deviceID)).getRecordingValue(chosenRow);
						ArrayList list = new ArrayList();
						list.add(sh.name);
						list.add(lstDate);
						list.add(type.getDisplayName());
						// The device ID goes in the SESSION column, which updateProgress parses
						// back to an int and compares with FileProgress.number.
						list.add(String.valueOf(deviceID));


						// With no display text, the chosen value itself fills the DEVICE column.
						if(displayValue.isEmpty()){
							list.add(chosenRow);
						}else{
							list.add(displayValue);
						}

						this.rows.add(list);
						
						
						String k1 =key;
						String value = displayValue;
						String iNew = chosenRow;
						// Keyed by chosen value only, so the same value chosen for two devices of
						// one host keeps just the last display value.
						HashMap deviceValueCol = (HashMap) this.sessionValues.get(k1);
						if (deviceValueCol == null) {
							deviceValueCol = new HashMap();
						}

						deviceValueCol.put(iNew, value);
						this.sessionValues.put(k1, deviceValueCol);
					}
				}
			}
		}

		// Used as the divisor for the average. With zero rows it is 0.0/0, which gives NaN, so
		// completion is never reached.
		this.totalRowCount = rows.size();

		rowData = new Object[rows.size()][this.columnNames.length];
		for (int i = 0; i < rows.size(); i++) {
			ProgressCell cell = new ProgressCell();
			rowData[i][0]= ((ArrayList) rows.get(i)).get(ColumnIndex.TRIAL-1);
			rowData[i][1]= ((ArrayList) rows.get(i)).get(ColumnIndex.CONFIG_TIME-1);
			rowData[i][2]= ((ArrayList) rows.get(i)).get(ColumnIndex.SOURCE-1);
			rowData[i][3]= ((ArrayList) rows.get(i)).get(ColumnIndex.SESSION-1);
			rowData[i][4]= ((ArrayList) rows.get(i)).get(ColumnIndex.DEVICE-1);
			rowData[i][5]= ItemStatus.PENDING.label;
			rowData[i][6]= cell;
		}
		// The new array replaces the model's data, and firing the change makes the table redraw
		// every row.
		tableModel.setData(rowData);
		tableModel.fireTableDataChanged();
	}

	/**
	 * Matches a ProcessResult to table rows, updates their status and progress, then recomputes
	 * the overall progress.
	 */
	public void updateProgress(ProcessResult result) {

		// Read source, name and session of the reported file progress entries
		String key = result.key;

		String lstDate = (String) this.sessionDevices.get(key);
		ConnectionType type = null;
		String name = null;
		String session = null;
		int s = 0;
		FileProgress fpp = null;
		Map fppMap = result.fileProgress;
		// Each entry overwrites type, name, number and session, so only the last entry iterated is
		// used for matching below.
		for (Iterator i = fppMap.keySet().iterator(); i.hasNext();) {
			String IDs = (String) i.next();
			fpp = (FileProgress) fppMap.get(IDs);
			type = fpp.source;
			name = fpp.name;
			s = fpp.number;
			// Finds the display value for the reported name, because a row's DEVICE column holds
			// either that display value or the name itself.
			session = (String) ((HashMap)this.sessionValues.get(key)).get(name);
		}

		// Update each matching row with the latest status
		for (int i=0; i < this.table.getRowCount(); i++) {
			String date = (String) table.getValueAt(i, ColumnIndex.CONFIG_TIME-1);
			String t = (String) table.getValueAt(i, ColumnIndex.SOURCE-1);
			int ses = Integer.valueOf((String) table.getValueAt(i, ColumnIndex.SESSION-1));
			String val = (String) table.getValueAt(i, ColumnIndex.DEVICE-1);
			// A row matches on config date, source display name and device ID, plus a DEVICE value
			// equal to either the display value or the reported name.
			if (date.equals(lstDate) && t.equals(type.getDisplayName()) && ses == s && (val.equals(session) || val.equals(name))) {
				ProgressCell cell = (ProgressCell) table.getValueAt(i, ColumnIndex.PROGRESS-1);

				// A failed row counts as 100 so it still counts as finished in the average, and it
				// is colored coral.
				if (fpp.status == ItemStatus.FAIL) {
					this.failedRowCount++;
					cell.progress=100;
					cell.color=AppConfig.coralColor;
				} else {
					cell.progress=fpp.getPercent();
					cell.color=AppConfig.sageColor;
				}
				this.table.setValueAt(fpp.status.label, i, ColumnIndex.STATUS-1);
				this.table.setValueAt(cell, i, ColumnIndex.PROGRESS-1);
			}
		}
		tableModel.fireTableDataChanged();

		// Average the progress of all rows to calculate the progressBar value
		double percent = 0.0;
		for (int i=0; i<this.table.getRowCount();i++) {
			ProgressCell p = (ProgressCell) this.table.getValueAt(i, ColumnIndex.PROGRESS-1);
			// Progress above 100 is capped so one row cannot pull the average past completion.
			if (p.progress > 100) {
				percent += 100.0;
			} else {
				percent += p.progress;
			}
		}
		// For rows at 100, 50, 0 and 100 this gives 250 / 4 = 62.5, and the bar value becomes 62.
		percent = percent / this.totalRowCount;
		// Rounds to one decimal, for example 66.666 becomes 666.66, then 667, then 66.7.
		this.overallProgress = Math.round(percent*10.0)/10.0;
		this.progressBar.setValue((int) this.overallProgress);
		this.progressBar.setString(this.overallProgress + " %");

		setOverallStatus("Overall Status: " + this.overallProgress + "% Complete");

		// Tests the unrounded average, so the rounded display can show 100.0 a step before this
		// holds.
		if (percent >= 100) {
			this.busy = false;
			setHeading("SD Card Data Processing Complete");			
			// processing is reported as failed only when every row failed
			if (failedRowCount == totalRowCount) {
				this.progressBar.setForeground(AppConfig.coralColor);
				setOverallStatus("SD Card Data Processing Failed!");				
			} else {
				this.progressBar.setForeground(AppConfig.sageColor);
				setOverallStatus("SD Card Data Processing Success!");
				
				
			}

			//enable DONE button
			BasePanel current = this;
			// Scans the button panel for the JButton named DONE; the glue is skipped by the
			// instanceof check.
			for (int j = 0; j < current.buttonPanel.getComponentCount(); j++) {
				// Find button with "name" property equal to name of button 
				if (current.buttonPanel.getComponent(j) instanceof JButton) {
					JButton jb = (JButton) current.buttonPanel.getComponent(j);
					String n = jb.getName();
					if (n.equals(buttonLabels[0])) { // DONE
						jb.setEnabled(true);
					}
				}
			}
		}
	}



}
