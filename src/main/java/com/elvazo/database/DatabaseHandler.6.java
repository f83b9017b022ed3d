package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DatabaseHandler extends AbstractDatabaseHandler {

	private double storedValue;
	/**
	 * Incremented once per instruction and logged, and passed to queued tasks as their sequence
	 * number.
	 */
	private int queueInstructionCount;
	private String delimiter = "\t";
	private String[] columnNames;
	private String[] columnUnits;

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~ Events ~~~~~~~~~~~~~~~~~~~~~~~~~~

	public final List<com.elvazo.session.CalibrationRecord> getSessionEvents(int deviceId, com.elvazo.session.ConnectionType connectionType) throws SQLiteException {
		String sessionName;
		// Every source other than PC_BT reads the SD session column.
		if (connectionType == com.elvazo.session.ConnectionType.PC_BT) {
			sessionName = "Id_Session_BT";
		} else {
			sessionName = "Id_Session_SD";
		}
		// deviceId is compared against the session column and is also stored as the first field of
		// each record.
		String queryString = "SELECT Code, TimestampStart, TimestampEnd FROM " + "Events_Per_Session" + " WHERE " + sessionName + " = " + deviceId;

		ArrayList<com.elvazo.session.CalibrationRecord> eventRecords = new ArrayList<com.elvazo.session.CalibrationRecord>();
		ArrayList<Integer> eventCodeIndexes = new ArrayList<Integer>();
		eventCodeIndexes.add(0);
		eventCodeIndexes.add(1);
		eventCodeIndexes.add(2);
		try {
			ArrayList<Object[]> events = database.queryColumns(queryString, eventCodeIndexes);
			for (Object[] row : events) {
				// The code column is cast to Integer and widened as unsigned, so a stored -1 comes
				// back as 4294967295. Codes at or above 2^31 keep their value as a long instead of
				// turning negative.
				long code = Integer.toUnsignedLong((Integer) row[0]);
				// A null TimestampEnd is read as 0, so an open event with a non-zero start counts
				// as TOGGLE. An event starting at 0 with no end counts as PULSE.
				double timestampStart = (double) row[1];
				double timestampEnd = 0;
				if (row[2] != null) {
					timestampEnd = (double) row[2];
				}
				com.elvazo.session.TriggerMode triggerMode;
				// Start equal to end marks a one-instant pulse. Any other pair, including an end
				// before the start, is a toggle.
				if (timestampStart == timestampEnd) {
					triggerMode = com.elvazo.session.TriggerMode.PULSE;
				} else {
					triggerMode = com.elvazo.session.TriggerMode.TOGGLE;
				}
				com.elvazo.session.CalibrationRecord event = new com.elvazo.session.CalibrationRecord(deviceId, code, timestampStart, timestampEnd, triggerMode);
				eventRecords.add(event);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			// On failure the statement is disposed before rethrowing, so callers must prepare a
			// new one before querying again.
			database.dispose();
			throw e;
		}

		return eventRecords;
	}

	public final void deleteSessionEvents(int idSession, com.elvazo.session.ConnectionType dataSource) {

		// Only PC_BT and SD build a statement; any other source leaves the string empty.
		String queryString = "";
		if (dataSource == com.elvazo.session.ConnectionType.PC_BT) {
			queryString = "DELETE FROM " + "Events_Per_Session" + " WHERE Id_Session_BT = " + idSession;

		} else if (dataSource == com.elvazo.session.ConnectionType.SD) {
			queryString = "DELETE FROM " + "Events_Per_Session" + " WHERE Id_Session_SD = " + idSession;
		}
		executeSql(queryString);
	}

	private void nullifySessionEvents(int idSession, com.elvazo.session.ConnectionType dataSource) {
		String queryString = "";
		if (dataSource == com.elvazo.session.ConnectionType.PC_BT) {
			queryString = "UPDATE " + "Events_Per_Session" + " SET Id_Session_BT = null" + " WHERE Id_Session_BT = " + idSession;

		} else if (dataSource == com.elvazo.session.ConnectionType.SD) {
			queryString = "UPDATE " + "Events_Per_Session" + " SET Id_Session_SD = null" + " WHERE Id_Session_SD = " + idSession;
		}
		executeSql(queryString);
	}

	// send delete or nullify statement depending on the other linked data sources
	private void deleteOrNullifySessionEvents(int idSession, com.elvazo.session.ConnectionType dataSource) throws SQLiteException {
		// A row may carry both a BT and an SD session id. It is removed only when the other source
		// does not point at this id. Otherwise only this source's column is cleared, so the other
		// session keeps its events.
		if (isSessionUnlinked(idSession, dataSource)) {
			deleteSessionEvents(idSession, dataSource);
		} else {
			nullifySessionEvents(idSession, dataSource);
		}
	}

	/**
	 * Returns true when no event row holds the session id in the session column
	 * of the other data source (SD for Bluetooth, Bluetooth otherwise).
	 */
	private boolean isSessionUnlinked(int idSession, com.elvazo.session.ConnectionType dataSource) throws SQLiteException {
		String sessionName;
		if (dataSource == com.elvazo.session.ConnectionType.PC_BT) {
			sessionName = "Id_Session_SD";
		} else {
			sessionName = "Id_Session_BT";
		}
		// Only the other source's column is tested, against the same numeric id. One matching row
		// is enough to keep the events.
		String queryString = "SELECT " + sessionName + " FROM " + "Events_Per_Session" + " WHERE " + sessionName + " = " + idSession;

		try {
			database.prepare(queryString);
			database.startQuery();
			boolean exists = database.step();
			if (!exists) {
				return true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}
		return false;
	}

	public final void replaceEventCode(long oldCode, long newCode) {
		executeSql("UPDATE Events_Per_Session SET Code = " + Long.toString(newCode) + " WHERE Code = " + Long.toString(oldCode));
	}

	public final void closePulseEvents() {
		LinkedHashMap<Long, com.elvazo.session.Device> events = getEvents();
		List<com.elvazo.session.CalibrationRecord> allEvents = getAllEvents();

		for (com.elvazo.session.CalibrationRecord e : allEvents) {
			// Every code in the event rows must have an entry in getEvents(); for an absent code,
			// get returns null.
			if (events.get(e.getCode()).getTriggerMode() == com.elvazo.session.TriggerMode.PULSE) {
				long code = e.getCode();
				double timestamp = e.getTimestampStart();
				// This sets end equal to start, which is the pulse shape used elsewhere. Every row
				// with the same start and code is updated, duplicates included.
				executeSql("UPDATE Events_Per_Session SET TimestampEnd = " + timestamp + " WHERE TimestampStart = " + timestamp + " AND Code = " + code);
			}
		}
	}

	public final HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> getSessionEventsByType(int sessionId) throws SQLiteException {

		List<com.elvazo.session.CalibrationRecord> pulseEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();
		List<com.elvazo.session.CalibrationRecord> toggleEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();

		// Only the BT session column is matched. Rows with no end are left out, so open events
		// never reach either list.
		String queryString = "SELECT Code, TimestampStart, TimestampEnd"
				+ " FROM " + "Events_Per_Session" + " WHERE Id_Session_BT" + " = " + sessionId + " AND " + "TimestampEnd IS NOT NULL";

		long code;
		double timestampStart;
		double timestampEnd;

		try {
			database.prepare(queryString);
			database.startQuery();
			while (database.step()) {
				code = database.columnLong(0);
				timestampStart = database.columnDouble(1);
				timestampEnd = database.columnDouble(2);
				if (timestampStart == timestampEnd) {
					pulseEvents.add(new com.elvazo.session.CalibrationRecord((int) sessionId, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord((int) sessionId, code, timestampStart, timestampEnd));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}

		HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> sessionEvents = new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
		// Both keys are always present, with empty lists when nothing matched.
		sessionEvents.put(com.elvazo.session.TriggerMode.PULSE, pulseEvents);
		sessionEvents.put(com.elvazo.session.TriggerMode.TOGGLE, toggleEvents);

		return sessionEvents;
	}

	public final HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> getDeviceEvents(String macId,
			int idSession,
			com.elvazo.session.Platform2 platform) throws SQLiteException {

		List<com.elvazo.session.CalibrationRecord> pulseEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();
		List<com.elvazo.session.CalibrationRecord> toggleEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();

		double firstSensorValueSdIteration;
		double firstSensorValueBtIteration;
		List<Integer> sdRecordingPoints;
		List<Integer> btRecordingPoints;

		List<List<Integer>> iterationRanges = getSdIterationRanges(macId, idSession);
		sdRecordingPoints = iterationRanges.get(0);
		btRecordingPoints = iterationRanges.get(1);
			
		HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> eventMap;
		// btRecordingPoints must hold at least as many entries as sdRecordingPoints, since both
		// are read with the same index. Each pass uses the first calibrated value of the SD point
		// as the window start and that of the BT point as the window end.
		for (int i = 0; i < sdRecordingPoints.size(); i++) {

			firstSensorValueSdIteration = getFirstCalibratedValue(macId,
					sdRecordingPoints.get(i),
					platform);
			firstSensorValueBtIteration = getFirstCalibratedValue(macId,
					btRecordingPoints.get(i),
					platform);

			if (platform == com.elvazo.session.Platform2.GQ) {
				eventMap = getEventsOverlappingRange(idSession, firstSensorValueSdIteration, firstSensorValueBtIteration);
			} else if (platform == com.elvazo.session.Platform2.CONSENSYS) {
				boolean hasEvents = true;
				String calTableName = "Calibrated_SD_" + macId;

				String sensorName = "Event";
				// An iteration is skipped only when the Event sensor is configured and nothing was
				// recorded for it. If the sensor is not configured, the time range is still
				// queried.
				if (hasSdConfigSensor(macId, sensorName)) {
					if (!isEventRecorded(calTableName, sdRecordingPoints.get(i))) {
						hasEvents = false;
					}
				}
				if (hasEvents) {
					eventMap = getEventsInTimeRange(idSession, firstSensorValueSdIteration, firstSensorValueBtIteration);
				} else {
					eventMap = new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
					eventMap.put(com.elvazo.session.TriggerMode.PULSE, new ArrayList<com.elvazo.session.CalibrationRecord>());
					eventMap.put(com.elvazo.session.TriggerMode.TOGGLE, new ArrayList<com.elvazo.session.CalibrationRecord>());
				}
			} else {
				eventMap = new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
				eventMap.put(com.elvazo.session.TriggerMode.PULSE, new ArrayList<com.elvazo.session.CalibrationRecord>());
				eventMap.put(com.elvazo.session.TriggerMode.TOGGLE, new ArrayList<com.elvazo.session.CalibrationRecord>());
			}
			pulseEvents.addAll(eventMap.get(com.elvazo.session.TriggerMode.PULSE));
			toggleEvents.addAll(eventMap.get(com.elvazo.session.TriggerMode.TOGGLE));
		}

		HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> sessionEventsByType =
				new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
		sessionEventsByType.put(com.elvazo.session.TriggerMode.PULSE, pulseEvents);
		sessionEventsByType.put(com.elvazo.session.TriggerMode.TOGGLE, toggleEvents);

		return sessionEventsByType;
	}

	private String getUserIdForDevice(String macId, int idSession) throws SQLiteException {
		String userId = null;
		String table = "User_Device_Session";
		if (tableExists(table, false)) {
			String where = "Mac_Address" + " = " + quoteLiteral(macId) + " AND " + "Id_Session" + " = " + idSession;
			String queryString = "SELECT " + "Id_User" + " FROM " + table + " WHERE " + where;
			try {
				database.prepare(queryString);
				database.startQuery();
				if (database.step()) {
					userId = database.columnString(0);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				database.dispose();
				throw e;
			}
		}

		return userId;
	}

	public final String getUserIdByMac(String macId, int idSession) throws SQLiteException {
		// Stored MAC addresses may be in either case. Lowercase is tried first, then uppercase; a
		// mixed-case stored value matches neither. Returns null when both miss or the table is
		// absent.
		macId = macId.toLowerCase();
		String userId = getUserIdForDevice(macId, idSession);
		if (userId == null) {
			userId = getUserIdForDevice(macId.toUpperCase(), idSession);
		}
		return userId;
	}

	private double getFirstCalibratedValue(String macId, int index, com.elvazo.session.Platform2 platform) {
		// One sync point is requested. Index 1 of the result holds the calibrated timestamps, and
		// its first entry is returned. An empty list throws.
		List<List<Double>> first10 = getTimeSyncPoints(macId, index, 1, com.elvazo.session.ConnectionType.SD, platform);
		final int calibratedTimestampIndex = 1;
		return first10.get(calibratedTimestampIndex).get(0);
	}

	private HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> getEventsOverlappingRange(int idSession,
			double calibratedTimestampStart,
			double calibratedTimestampEnd) throws SQLiteException {

		List<com.elvazo.session.CalibrationRecord> pulseEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();
		List<com.elvazo.session.CalibrationRecord> toggleEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();

		// The four clauses cover: start inside the window, end inside it, event spanning the
		// window end, and event spanning the window start. BETWEEN is inclusive. With window
		// 10..20, an event 5..25 matches through the third clause.
		String queryString = "SELECT Code, TimestampStart, TimestampEnd "
				+ "FROM " + "Events_Per_Session" + " WHERE "
				+ "((TimestampStart BETWEEN " + calibratedTimestampStart + " AND " + calibratedTimestampEnd + ")"
				+ " OR (TimestampEnd BETWEEN " + calibratedTimestampStart + " AND " + calibratedTimestampEnd + ")"
				+ " OR (TimestampStart <= " + calibratedTimestampEnd + " AND TimestampEnd >= " + calibratedTimestampEnd + ")"
				+ " OR (TimestampEnd >= " + calibratedTimestampStart + " AND TimestampStart <= " + calibratedTimestampStart + "))"
				+ " AND Id_Session_BT = " + idSession;

		long code;
		double timestampStart;
		double timestampEnd;

		try {
			database.prepare(queryString);
			database.startQuery();
			while (database.step()) {
				code = database.columnLong(0);
				timestampStart = database.columnDouble(1);
				timestampEnd = database.columnDouble(2);
				if (timestampStart == timestampEnd) {
					pulseEvents.add(new com.elvazo.session.CalibrationRecord((int) idSession, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord((int) idSession, code, timestampStart, timestampEnd));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}
		HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> sessionEvents = new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
		sessionEvents.put(com.elvazo.session.TriggerMode.PULSE, pulseEvents);
		sessionEvents.put(com.elvazo.session.TriggerMode.TOGGLE, toggleEvents);

		return sessionEvents;
	}

	private HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> getEventsInTimeRange(int idSession,
			double calibratedTimestampStart,
			double calibratedTimestampEnd) throws SQLiteException {

		List<com.elvazo.session.CalibrationRecord> pulseEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();
		List<com.elvazo.session.CalibrationRecord> toggleEvents = new ArrayList<com.elvazo.session.CalibrationRecord>();

		// Only the start must fall inside the inclusive window, and no session column is filtered.
		// Every matching row is tagged with the idSession passed in.
		String queryString = "SELECT Code, TimestampStart, TimestampEnd FROM "
				+ "Events_Per_Session" + " WHERE TimestampStart" + " BETWEEN " + calibratedTimestampStart + " AND " + calibratedTimestampEnd;

		long code;
		double timestampStart;
		double timestampEnd;

		try {
			database.prepare(queryString);
			database.startQuery();
			while (database.step()) {
				code = database.columnLong(0);
				timestampStart = database.columnDouble(1);
				timestampEnd = database.columnDouble(2);
				if (timestampStart == timestampEnd) {
					pulseEvents.add(new com.elvazo.session.CalibrationRecord((int) idSession, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord((int) idSession, code, timestampStart, timestampEnd));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}
		HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>> sessionEvents = new HashMap<com.elvazo.session.TriggerMode, List<com.elvazo.session.CalibrationRecord>>();
		sessionEvents.put(com.elvazo.session.TriggerMode.PULSE, pulseEvents);
		sessionEvents.put(com.elvazo.session.TriggerMode.TOGGLE, toggleEvents);

		return sessionEvents;
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~ Filters Table ~~~~~~~~~~~~~~~~~~~~~~~~~~
	public final int getFilterId(String macId,
			int idSession,
			String inputChannel,
			String outputChannel,
			int filterType,
			double sampleRate,
			double cutoff1,
			double cutoff2,
			int numTaps) throws SQLiteException {

		String queryString = "SELECT Id_Filter FROM " + "Filters"
				+ " WHERE Mac_Address = " + quoteLiteral(macId) + "  "
				+ "AND Id_Session = " + idSession + " "
				+ "AND Input_Channel = " + quoteLiteral(inputChannel) + " "
				+ "AND Output_Channel = " + quoteLiteral(outputChannel) + " "
				+ "AND Filter_Type = " + filterType + " "
				+ "AND Sample_Rate = " + sampleRate + " "
				+ "AND Corner_Frequency_1 = " + cutoff1 + " "
				+ "AND Corner_Frequency_2 = " + cutoff2 + " "
				+ "AND Number_Tamps = " + numTaps;

		// -1 means no matching filter. The double columns are compared for exact equality, so 51.2
		// will not match a stored 51.2000001.
		int filterId = -1;
		try {
			database.prepare(queryString);
			database.startQuery();
			if (database.step()) {
				filterId = database.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}

		return filterId;
	}

	final List<double[]> queryRows(String queryString, int numColumns) throws SQLiteException {

		List<double[]> rows = new ArrayList<>();
		try {
			database.prepare(queryString);
			for (database.startQuery(); database.step(); ) {
				double[] row = new double[numColumns];
				// an Id column in the first position is read as an integer
				if (queryString.contains("SELECT Id")) {
					row[0] = database.columnInt(0);
					for (int i = 1; i < numColumns; i++) {
						row[i] = database.columnDouble(i);
					}
				} else {
					for (int i = 0; i < numColumns; i++) {
						row[i] = database.columnDouble(i);
					}
				}
				rows.add(row);
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		} finally {
			// The statement is disposed after every call, on success as well as after the catch.
			database.dispose();
		}
		return rows;
	}

	private List<Object> getBackedUpValues(String macId, int idSession, List<String> columnNameList) throws SQLiteException {
		String queryString = "SELECT ";
		// columnNameList must not be empty, or the statement has no column list. Names are spliced
		// in unquoted.
		for (int i = 0; i < columnNameList.size(); i++) {
			if (i < columnNameList.size() - 1) {
				queryString += columnNameList.get(i) + ", ";
			} else {
				queryString += columnNameList.get(i);
			}
		}
		queryString += " FROM " + getConfigTableName(macId)
				+ " WHERE Mac_Address = " + quoteLiteral(macId) + "  "
				+ "AND Id_Session = " + idSession + " "
				+ "AND Iteration = 1 "
				+ "AND Backup_Folder != ''";

		List<Object> results = new ArrayList<>();
		try {
			database.prepare(queryString);
			database.startQuery();

			if (database.step()) {
				for (int i = 0; i < columnNameList.size(); i++) {
					results.add(database.columnString(i));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}

		return results;
	}

	private List<Object> getNonBackedUpValues(String macId, int idSession, List<String> columnNameList) throws SQLiteException {
		String queryString = "SELECT ";
		for (int i = 0; i < columnNameList.size(); i++) {
			if (i < columnNameList.size() - 1) {
				queryString += columnNameList.get(i) + ", ";
			} else {
				queryString += columnNameList.get(i);
			}
		}
		queryString += " FROM " + getConfigTableName(macId)
				+ " WHERE Mac_Address = " + quoteLiteral(macId) + "  "
				+ "AND Id_Session = " + idSession + " "
				+ "AND Iteration = 1 "
				+ "AND Backup_Folder = ''";

		List<Object> results = new ArrayList<>();
		try {
			database.prepare(queryString);
			database.startQuery();

			if (database.step()) {
				for (int i = 0; i < columnNameList.size(); i++) {
					results.add(database.columnString(i));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			database.dispose();
			throw e;
		}

		return results;
	}

	public final void queueInsertUnits(String[] sensorNames, String[] units) {
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", queueInsertUnits");
		// execPairs is handed the columnNames and columnUnits fields, not the method arguments, so
		// this call must come first. INSERT OR IGNORE leaves an existing sensor row unchanged.
		appendSyncColumns(sensorNames, units);
		String queryString = "INSERT OR IGNORE INTO " + "Units" + "(SENSOR, UNITS) VALUES (?, ?)";
		try {
			database.execPairs(queryString, columnNames, columnUnits);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~ Data Table Ids ~~~~~~~~~~~~~~~~~~~~~~~~~~

	public final int getNextIdSdCalibrated(String macId) {
		return getLastIdSdCalibrated(macId) + 1;
	}

	public final int getLastIdSdCalibrated(String macId) {
		return getLastIdFromDataTable(getDataTableName(macId, com.elvazo.driverUtilities.ChannelType.CAL, com.elvazo.session.ConnectionType.SD));
	}

	public final int getNextIdBtCalibrated(String macId) {
		return getLastIdBtCalibrated(macId) + 1;
	}

	public final int getLastIdBtCalibrated(String macId) {
		return getLastIdFromDataTable(getDataTableName(macId, com.elvazo.driverUtilities.ChannelType.CAL, com.elvazo.session.ConnectionType.PC_BT));
	}

	private int getLastIdFromDataTable(String tableName) {
		String description = "queueSelectLastIdeFromDataTable from " + tableName;
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		// sqlite_sequence holds the last AUTOINCREMENT value per table. A seq of 41 gives a next
		// id of 42. Both -1 and a failed query yield 0, so the next id is 1.
		String queryString = "SELECT seq FROM sqlite_sequence WHERE name = " + quoteLiteral(tableName);
		try {
			int lastId = database.queryInt(queryString);
			// -1 is treated as no id used yet
			if (lastId == -1) {
				return 0;
			}
			return lastId;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public final void queueUpdateIndexesAndDurationBluetoothSystem(String macId, int idSession, int iteration, int idDataStart, int idDataEnd, long duration) {
		this.queueInstructionCount++;
		String description = "queuUpdateIndexesAndDurationBluetoothSystem for " + macId + " in session " + idSession + " and iteration "
				+ iteration;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		String queryString = "UPDATE Bluetooth_System SET Id_Data_Start = " + idDataStart + ", Id_Data_End = " + idDataEnd + ", Duration = " + duration
				+ " WHERE Mac_Address = " + quoteLiteral(macId) + "  AND   Id_Session = " + idSession + "  AND  Iteration = " + iteration;
		try {
			// Failures are only printed; the caller is not told the update did not happen.
			database.exec(queryString);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public final void queueUpdateIndexesAndDurationFileSystem(String macId, int idSession, int iteration, int idDataStart, int idDataEnd, long duration) {
		this.queueInstructionCount++;
		String description = "queuUpdateIndexesAndDurationFileSystem for " + macId + " in session " + idSession + " and iteration " + iteration;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		String queryString = "UPDATE File_System SET Id_Data_Start = " + idDataStart + ", Id_Data_End = " + idDataEnd + ", Duration = " + duration
				+ " WHERE Mac_Address = " + quoteLiteral(macId) + "  AND   Id_Session = " + idSession + "  AND  Iteration = " + iteration;
		try {
			database.exec(queryString);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~ Shimmers Table ~~~~~~~~~~~~~~~~~~~~~~~~~~

	public final void queueInsertShimmer(String macId, String shimmerName, int shimmerType) {
		this.queueInstructionCount++;
		String description = "queuInsertShimmer for " + macId;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);

		String queryString = "INSERT OR IGNORE INTO " + "Shimmers"
				+ "(Mac_Address, Shimmer_Name, Shimmer_Type)"
				+ " VALUES (" + quoteLiteral(macId) + ", " + quoteLiteral(shimmerName) + ", " + shimmerType + ")";
		try {
			database.exec(queryString);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public final void queueInsertShimmerGq(String macId,
			int shimmerHwId,
			String shimmerName,
			int shimmerType,
			int amShimmerId,
			int amGroupId,
			int radioResponseWindow) throws SQLiteException {

		this.queueInstructionCount++;
		String description = "queueInsertShimmerGQ for " + macId;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);


		// OR REPLACE deletes a conflicting row and inserts a new one, so Shimmers columns not
		// listed here take their defaults. queueInsertShimmer uses OR IGNORE and keeps the old
		// row. Errors here propagate to the caller.
		String queryString = "INSERT OR REPLACE INTO " + "Shimmers"
				+ "(Mac_Address,"
				+ " Channel_Num,"
				+ " Shimmer_Name,"
				+ " Shimmer_Type,"
				+ " AM_Shimmer_Id,"
				+ " AM_Group_Id,"
				+ " Radio_Response_Window)"
				+ " VALUES " + "(" + quoteLiteral(macId) + ", "
				+ shimmerHwId + ", "
				+ quoteLiteral(shimmerName) + ", "
				+ shimmerType + ", "
				+ amShimmerId + ", "
				+ amGroupId + ", "
				+ radioResponseWindow + ")";

		database.exec(queryString);
	}

	public final void queueInsertUserDeviceSessions(final LinkedHashMap<String, Integer> deviceConfigIds, int value) {
		this.queueInstructionCount++;
		final String description = "queueInsertUserDeviceSession for bunch of devices";
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		InsertUserDeviceSessionsTask queueableInsert = new InsertUserDeviceSessionsTask(this, description, this.queueInstructionCount, deviceConfigIds, value);
		instructionQueue.submit(queueableInsert);
	}

	public final int getNextSessionIterationBt(final String macId, final int idSession) {
		final String sessionName = "queueSelectLastSessionIterationFromBT";
		final String description = sessionName + " from " + macId;
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		LastBtIterationQuery queueableSelect = new LastBtIterationQuery(this, description, this.queueInstructionCount, macId, idSession);
		// The result is unboxed, so the query must return a non-null Integer. The next iteration
		// is one past the last, e.g. 3 gives 4.
		int previousIteration = ((Integer) instructionQueue.submit(queueableSelect).getResult()).intValue();
		return previousIteration + 1;
	}

	public final int getNextSessionIteration(String macId, int idSession) {
		return getLastSessionIterationBt(macId, idSession) + 1;
	}

	public final int getLastSessionIterationBt(String macId, int idSession) {
		final String sessionName = "queueSelectLastSessionIterationFromBT";
		final String description = sessionName + " from " + macId;
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		LastIterationQuery queueableSelect = new LastIterationQuery(this, description, this.queueInstructionCount, macId, idSession);
		int previousIteration = (Integer) instructionQueue.submit(queueableSelect).getResult();
		return previousIteration;
	}

	public final double getLastTimestampBt(final String macId, final com.elvazo.session.Platform2 platform, int hardwareId) {
		final String sessionName = "queueSelectLastTimestampFromBT";
		final String description = sessionName + " from " + macId;
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		// The table name is built from macId, so it is quoted as an identifier rather than spliced
		// raw.
		final String table = quoteIdentifier("Calibrated_SD_" + macId);
		String columnName = null;

		// the hardwareId and platform decide which timestamp column is read
		if (hardwareId != 3 && hardwareId == 58 || platform != com.elvazo.session.Platform2.CONSENSYS) {
			columnName = getPlatformName(platform);
		} else {
			columnName = "TimeStamp";
		}
		final String queryString = "SELECT " + columnName
				+ " FROM " + table
				+ " WHERE Id" + " =  (SELECT MAX(Id) FROM " + table + ")";
		double max = 0;
		try {
			// The value comes from the row with the greatest Id in the SD calibrated table. It
			// must come back as a Double for the cast. On an SQL error, 0 is returned.
			max = (double) database.queryObject(queryString);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return max;
	}

	private static String quoteLiteral(String value) {
		// Single quotes are doubled, so O'Neil becomes 'O''Neil'. A null value becomes the text
		// 'null', not SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static String quoteIdentifier(String name) {
		// Embedded double quotes are doubled so the name stays one identifier.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

}
