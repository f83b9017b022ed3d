package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Platform2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DatabaseHandler extends AbstractDatabaseHandler {

	// Doubles single quotes so a value can sit inside a quoted SQL string literal.
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Wraps a table or column name in double quotes so it is read as one SQL identifier.
	private static String quoteSqlIdentifier(String name) {
		// An embedded double quote is doubled, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * BETWEEN is inclusive, so a range of idRange holds idRange + 1 ids. For example, idStart 10
	 * and idRange 5 read ids 10 to 15, which is six rows. Each array is sized to match, and any
	 * slot with no row stays 0.0.
	 */
	private HashMap queryCalibratedColumns(String shimmerName, List colNames, int idStart, int idRange, ConnectionType requestedSDBT) throws SQLiteException {

		String tableName;
		if (requestedSDBT == ConnectionType.SD) {
			tableName = "Calibrated_SD_" + shimmerName;
		} else {
			tableName = "Calibrated_BT_" + shimmerName;
		}

		// Uses the same inclusive span as the array size below.
		int idEnd = idStart + idRange;

		String whereClause = " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id BETWEEN " + idStart + " AND " + idEnd;
		String selectClause = "SELECT ";

		for (int i = 0; i < colNames.size(); i++) {
			if (i != colNames.size() - 1) {
				// Dashes become underscores only in the SQL column name. The returned map is still
				// keyed by the name as given.
				selectClause = selectClause + quoteSqlIdentifier(((String) colNames.get(i)).replace('-', '_')) + ", ";
			} else {
				selectClause = selectClause + quoteSqlIdentifier(((String) colNames.get(i)).replace('-', '_'));
			}
		}

		String query1 = selectClause + whereClause;

		int idCount = 0;
		HashMap returnHashMap = new HashMap();

		List channelData = new ArrayList();
		for (int i = 0; i < colNames.size(); i++) {
			channelData.add(new double[idRange + 1]);
		}
		try {
			query.prepare(query1);
			query.execute();

			while (query.step()) {
				for (int i = 0; i < colNames.size(); i++) {
					((double[]) channelData.get(i))[idCount] = query.columnDouble(i);
				}
				idCount++;

			}

		} catch (SQLiteException err) {
			// The exception is printed and then rethrown, so the caller still sees the failure.
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
			for (int i = 0; i < colNames.size(); i++) {
				returnHashMap.put((String) colNames.get(i), ((double[]) channelData.get(i)));
			}

		}

		return returnHashMap;
	}

	/**
	 * Returns -1.0 when the BT table is missing or has no row with this id. Only the BT table is
	 * read, whatever the platform.
	 */
	private double getTimestamp(String shimmerName, int id, Platform2 platformType) throws SQLiteException {

		String timeStampName = null;

		if (platformType == Platform2.CONSENSYS) {
			timeStampName = "TimeStamp";
		} else if (platformType == Platform2.GQ) {
			timeStampName = "System_Timestamp";
		}

		// These name checks come after the platform choice, so they override it. Keyboard must
		// match the whole name ignoring case, while webcam only needs to appear somewhere in it.
		if (shimmerName.equals("Aggregator_Fusion_Response")) {
			timeStampName = "System_Timestamp";
		}

		if (shimmerName.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
			timeStampName = "System_Timestamp";
		}

		if (shimmerName.toLowerCase().contains(DeviceKind.WEBCAM.toString().toLowerCase())) {
			timeStampName = "System_Timestamp";
		}

		String tableName = "Calibrated_BT_" + shimmerName;

		String query1 = "SELECT " + timeStampName + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id = " + id;

		double timeStamp = -1.0;

		double defaultValue = timeStamp;

		// check if the table actually exists
		if (!hasTable(tableName)) {
			log.info("The table " + tableName + " does not exist, returning " + defaultValue + " as the timestamp");

			return defaultValue;
		}

		try {
			query.prepare(query1);
			query.execute();
			boolean result = query.step();
			if (result) {
				timeStamp = query.columnDouble(0);
			}

		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return timeStamp;
	}

	public final List getShimmerMacAddresses() throws SQLiteException {

		String query1 = "SELECT Mac_Address FROM Shimmers";
		List shimmerList = new ArrayList();

		try {
			query.prepare(query1);
			query.execute();

			while (query.step()) {
				shimmerList.add(query.columnString(0));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return shimmerList;

	}

	private List getMacAddressesForSession(int sessionId, ConnectionType requestedSDBT) throws SQLiteException {

		List shimmerList = new ArrayList();

		String tableName;

		// Only PC_BT reads Bluetooth_System. Every other type reads File_System.
		if (requestedSDBT == ConnectionType.PC_BT) {
			tableName = "Bluetooth_System";
		} else {
			tableName = "File_System";
		}

		String query1 = "SELECT Mac_Address FROM " + tableName + " WHERE Id_Session = " + sessionId;

		try {
			query.prepare(query1);
			query.execute();

			while (query.step()) {
				shimmerList.add(query.columnString(0));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return shimmerList;
	}

	public final List getShimmersWithData(int sessionId, ConnectionType requestedSDBT) throws SQLiteException {

		List<String> config = getShimmerMacAddresses();

		List<String> shimmerListWithData = new ArrayList();

		for (String shimmerName : config) {
			// Only devices with a type below 2000 are checked.
			int shimmerType = getShimmerType(shimmerName);
			if (shimmerType < 2000) {
				List<String> allColNames = getDataRowsForDevice(shimmerName, requestedSDBT, CalibrationType.CAL);
				for (String dataRow : allColNames) {
					// both checks always run
					boolean syncEnabled = isSyncEnabled(sessionId, shimmerName, dataRow, requestedSDBT);
					boolean syncConfigured = isSyncConfigured(sessionId, shimmerName, dataRow, requestedSDBT);
					boolean syncRequired = syncEnabled || syncConfigured;
					if (syncRequired) {
						shimmerListWithData.add(shimmerName);
						// Stops at the first row that needs sync, so each device is added at most
						// once.
						break;
					}
				}
			}
		}

		return shimmerListWithData;
	}

	private List getShimmersBelowTypeLimit() throws SQLiteException {
		List<String> config = getShimmerMacAddresses();
		List<String> shimmer1List = new ArrayList();

		for (String shimmerName : config) {
			int shimmerType = getShimmerType(shimmerName);
			if (shimmerType < 2000) {
				shimmer1List.add(shimmerName);
			}
		}
		return shimmer1List;
	}

	private boolean isShimmer2000(String shimmerName) {
		int shimmerType = getShimmerType(shimmerName);
		// Only a type of exactly 2000 counts.
		if (2000 == shimmerType) {
			return true;
		} else {
			return false;
		}
	}

	public final List getAvailableSensors(int sessionId, ConnectionType requestedSDBT) throws SQLiteException {
		List<ChannelInfo> availableSensors = new ArrayList();

		List<String> tempAllMacs = getMacAddressesForSession(sessionId, requestedSDBT);
		List<String> tempMacs = new ArrayList();
		for (String mac : tempAllMacs) {
			int shimmerType = getShimmerType(mac);
			// Only devices of type 56 or 57 are listed as sensors.
			if (shimmerType == 56 || shimmerType == 57) {
				tempMacs.add(mac);
			}
		}

		for (String shimmerName : tempMacs) {
			availableSensors.add(new ChannelInfo(shimmerName, shimmerName));
		}

		boolean hasEvent = true;
		// cons is fixed to PC_BT, so only Calibrated_BT_ aggregator tables are kept.
		ConnectionType cons = ConnectionType.PC_BT;
		String connection;

		if (cons.isBluetooth()) {
			connection = "Calibrated_BT_";
		} else {
			connection = "Calibrated_SD_";
		}

		// keep only the aggregator tables of this connection, without the index tables
		List<String> tableNames = getTableNames();

		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited.
		for (int i = tableNames.size() - 1; i >= 0; i--) {

			String testTable = (String) tableNames.get(i);

			if (testTable.contains("Aggregator_")) {

				if (testTable.contains("_Indexes")) {
					tableNames.remove(i);
				} else {
					if (!testTable.contains(connection)) {
						tableNames.remove(i);
					}
				}

			} else {
				tableNames.remove(i);
			}

		}

		// Event is offered only when every kept table passes tableContainsValue. If no aggregator
		// table is left, the loop never runs and Event is still added.
		for (String table : tableNames) {
			if (!tableContainsValue("Event", table)) {
				hasEvent = false;
				break;
			}
		}

		if (hasEvent) {
			availableSensors.add(new ChannelInfo("Event", "Event"));
		}

		return availableSensors;
	}

	public final String getTrialName() throws SQLiteException {

		String query1 = "SELECT Trial_Name FROM Trial";

		String trialName = null;

		try {
			query.prepare(query1);
			query.execute();

			// With several rows the last one wins. Returns null when the table is empty.
			while (query.step()) {
				trialName = query.columnString(0);
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return trialName;

	}

	public final String getMacAddressByName(String name) throws SQLiteException {

		String query1 = "SELECT Mac_Address FROM Shimmers WHERE " + "Shimmer_Name" + " = '" + escapeSqlLiteral(name) + "' ";

		String macAddress = null;

		try {
			query.prepare(query1);
			query.execute();

			// Returns the last match, or null when no device has this name.
			while (query.step()) {
				macAddress = query.columnString(0);
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return macAddress;

	}

	public final String getShimmerNameByMac(String macAddress) throws SQLiteException {

		String query1 = "SELECT Shimmer_Name FROM Shimmers WHERE " + "Mac_Address" + " = '" + escapeSqlLiteral(macAddress) + "' ";

		String returnString = null;

		try {
			query.prepare(query1);
			query.execute();

			// Returns the last match, or null when the address is unknown.
			while (query.step()) {
				returnString = query.columnString(0);
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return returnString;

	}

	private int getShimmerTypeByMac(String macAddress) throws SQLiteException {

		String query1 = "SELECT Shimmer_Type FROM Shimmers WHERE " + "Mac_Address" + " = '" + escapeSqlLiteral(macAddress) + "' ";

		// Stays -1 when the address has no row. Only the first row is read.
		int returnString = -1;

		try {
			query.prepare(query1);
			query.execute();
			boolean value = query.step();
			if (value) {
				returnString = query.columnInt(0);
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return returnString;
	}

	// Reads the config row of one device for a session: SD rows have a backup folder, BT rows have none.
	public final LinkedHashMap getSessionBackupData(String shimmerName, int sessionId, ConnectionType requestedSDBT) throws SQLiteException {
		String whereClause = "SELECT * FROM " + getConfigTableName(shimmerName) + " WHERE " + "Mac_Address" + " = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + sessionId
				+ " AND Backup_Folder";
		String query1 = null;

		if (requestedSDBT == ConnectionType.SD) {
			query1 = whereClause + " != ''";
		} else {
			query1 = whereClause + " == ''";
		}

		LinkedHashMap returnSessionMap = new LinkedHashMap();

		try {
			// Column names are paired with the SELECT * columns by position.
			List columnNamesList = getShimmerDataRows(shimmerName);
			query.prepare(query1);
			query.execute();
			// When several rows match, later rows overwrite earlier values, so the map holds the
			// last row.
			while (query.step()) {

				for (int i = 0; i < columnNamesList.size(); i++) {

					// A NULL value is not a String, so it is read through columnDouble.
					if (query.columnValue(i) instanceof String) {
						returnSessionMap.put((String) columnNamesList.get(i), query.columnString(i));
					} else {
						returnSessionMap.put((String) columnNamesList.get(i), query.columnDouble(i));
					}

				}

			}

		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		return returnSessionMap;
	}

	/**
	 * The window always covers only idstart and idstart + 1, at most two rows, whatever idrange
	 * is.
	 */
	private List getTimeSyncPoints(String shimmerName, int idstart, int idrange, ConnectionType requestedSDBT, Platform2 platformType) throws SQLiteException {

		int idend = idstart + 1;

		String tableName;
		String colNameReference;

		// Branch order matters. Every PC_BT request reads the BT table, and an SD device of type
		// 2000 uses System_Timestamp even on GQ. Any other connection type falls through to the
		// last branch and reads the SD table.
		if (requestedSDBT == ConnectionType.PC_BT) {
			tableName = "Calibrated_BT_" + shimmerName;
			colNameReference = "System_Timestamp";
		} else if (requestedSDBT == ConnectionType.SD && isShimmer2000(shimmerName)) {
			tableName = "Calibrated_SD_" + shimmerName;
			colNameReference = "System_Timestamp";
		} else if (requestedSDBT == ConnectionType.SD && platformType == Platform2.GQ) {

			tableName = "Calibrated_SD_" + shimmerName;

			colNameReference = "RealTimeSync";

			// the range is only checked when the column exists
			boolean hasColumn = tableContainsValue(colNameReference, tableName);
			// Falls back to Real_Time_Clock when the RealTimeSync column fails the check or no row
			// has an id in the two-id window.
			boolean hasIdInRange = hasColumn && hasRowsInRange(colNameReference, tableName, idstart, idend);

			if (hasColumn && hasIdInRange) {

			} else {
				colNameReference = "Real_Time_Clock";
			}
		} else {
			tableName = "Calibrated_SD_" + shimmerName;
			colNameReference = "Real_Time_Clock";
		}

		String query1 = "SELECT Id, " + colNameReference + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id BETWEEN " + idstart + " AND " + idend;

		// Both lists are filled together, so index k of the ids lists goes with index k of the
		// timestamps.
		List returnList = new ArrayList(2); // the first object is the table ids, the second the reference timestamps
		List allTableID = new ArrayList(2);
		List allSystemTimeStamps = new ArrayList(2);

		try {
			query.prepare(query1);
			query.execute();

			while (query.step()) {
				allTableID.add(query.columnInt(0));
				allSystemTimeStamps.add(query.columnDouble(1));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		returnList.add(allTableID);
		returnList.add(allSystemTimeStamps);

		return returnList;
	}

	/**
	 * True when at least one row has an id in the inclusive range. Naming the column in the SELECT
	 * also makes the query fail if that column is missing.
	 */
	private boolean hasRowsInRange(String columnName, String tableName, int startId, int endId) throws SQLiteException {
		String query1 = "SELECT Id, " + quoteSqlIdentifier(columnName) + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id BETWEEN " + startId + " AND " + endId;

		boolean returnVal = false;
		try {
			query.prepare(query1);
			query.execute();

			boolean result = query.step();
			returnVal = result;
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw err;
		} finally {
			query.dispose();
		}
		return returnVal;
	}

	/**
	 * Same inclusive span as the calibrated read. For example, idStart 0 and idRange 9 give a
	 * ten-slot array, and any unfilled slot stays 0.0.
	 */
	public final double[] getUncalibratedColumn(String shimmerName, int idStart, int idRange, String colName) throws SQLiteException {

		int idEnd = idStart + idRange;
		String tableName = "Uncalibrated_SD_" + shimmerName;

		String query1 = "SELECT " + quoteSqlIdentifier(colName) + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id BETWEEN " + idStart + " AND " + idEnd;

		int i = 0;

		double returnArray[] = new double[idRange + 1];

		try {
			query.prepare(query1);
			query.execute();

			while (query.step()) {
				returnArray[i] = query.columnDouble(0);

				i++;

			}

		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}
		return returnArray;
	}

	/**
	 * Uses the highest SD iteration of the session. startEndIds holds the start id and then the
	 * end id, and both are inclusive.
	 */
	public final ArrayList getOffsetTimeStamps(String shimmerName, int idSession, String columnName) throws SQLiteException {
		int iteration = getMaxSdIteration(shimmerName, idSession);

		int[] startEndIds = getDataIdRange(shimmerName, idSession, iteration);

		// The match is exact and case-sensitive. Any other column name reads Real_Time_Clock.
		if (columnName.equals("TimeStamp")) {
			return getOffsetsAndTimeStamps(shimmerName, startEndIds[0], startEndIds[1]);
		} else {
			return getOffsetsAndRealTimeClock(shimmerName, startEndIds[0], startEndIds[1]);
		}

	}

	public final ArrayList getCalibratedTimeStamps(String shimmerName, int idStart, int idEnd) throws SQLiteException {
		String tableName = "Calibrated_BT_" + shimmerName;

		// Both bounds are inclusive.
		String query1 = "SELECT TimeStamp" + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id >= " + idStart + " AND Id <= " + idEnd;

		ArrayList calibratedTimeStampList = new ArrayList();

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				calibratedTimeStampList.add(query.columnDouble(0));
			}

		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}
		return calibratedTimeStampList;
	}

	/**
	 * Keeps every downsampleValue-th row, counting from 1. With 3, rows 3, 6 and 9 are kept. A
	 * value of zero throws ArithmeticException from the modulo.
	 */
	public final ArrayList getDownsampledTimeStamps(String shimmerName, int idStart, int idEnd, int downsampleValue) throws SQLiteException {
		String tableName = "Calibrated_BT_" + shimmerName;

		String query1 = "SELECT System_Timestamp, TimeStamp" + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id >= " + idStart + " AND Id <= " + idEnd;

		ArrayList systemTimeStampList = new ArrayList();
		ArrayList calibratedTimeStampList = new ArrayList();
		ArrayList returnValue = new ArrayList();

		try {
			query.prepare(query1);
			query.execute();
			int count = 1;

			while (query.step()) {

				if (count % downsampleValue == 0) {
					systemTimeStampList.add(query.columnDouble(0));
					calibratedTimeStampList.add(query.columnDouble(1));
				}

				count++;
			}

		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
			// The result is always [system timestamps, calibrated timestamps], with both lists the
			// same length.
			returnValue.add(systemTimeStampList);
			returnValue.add(calibratedTimeStampList);
		}
		return returnValue;
	}

	private ArrayList getOffsetsAndTimeStamps(String shimmerName, int idStart, int idEnd) throws SQLiteException {
		String tableName = "Uncalibrated_SD_" + shimmerName;

		// Rows with a NULL OFFSET are skipped, so the list indices follow the matching rows, not
		// the ids.
		String query1 = "SELECT OFFSET, TimeStamp" + " FROM " + quoteSqlIdentifier(tableName) + " WHERE Id >= " + idStart + " AND Id <= " + idEnd + " AND OFFSET NOT NULL";

		ArrayList offsetList = new ArrayList();
		ArrayList calibratedTimeStampList = new ArrayList();
		ArrayList returnValue = new ArrayList();

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				offsetList.add(query.columnDouble(0));
				calibratedTimeStampList.add(query.columnDouble(1));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
			returnValue.add(offsetList);
			returnValue.add(calibratedTimeStampList);
		}
		return returnValue;
	}

	/**
	 * Same layout as the TimeStamp variant: [offsets, Real_Time_Clock values], taken only from
	 * rows with an OFFSET.
	 */
	private ArrayList getOffsetsAndRealTimeClock(String shimmerName, int idStart, int idEnd) throws SQLiteException {
		String tableName = "Uncalibrated_SD_" + shimmerName;

		String query1 = "SELECT OFFSET, Real_Time_Clock FROM " + quoteSqlIdentifier(tableName) + " WHERE Id >= " + idStart + " AND Id <= " + idEnd + " AND OFFSET NOT NULL";

		ArrayList offsetList = new ArrayList();
		ArrayList calibratedTimeStampList = new ArrayList();
		ArrayList returnList = new ArrayList();

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				offsetList.add(query.columnDouble(0));
				calibratedTimeStampList.add(query.columnDouble(1));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
			returnList.add(offsetList);
			returnList.add(calibratedTimeStampList);
		}
		return returnList;

	}

	/**
	 * SD connection types read File_System. All other types read Bluetooth_System.
	 */
	public final List getIterationRanges(String shimmerName, int idSession, ConnectionType workingNetworkType) throws SQLiteException {
		List returnList = new ArrayList();

		if (workingNetworkType.isSd()) {
			returnList = getSdIterationRanges(shimmerName, idSession);
		} else {
			returnList = getBtIterationRanges(shimmerName, idSession);
		}

		return returnList;

	}

	/**
	 * Returns [start ids, end ids]. The two lists line up per iteration only when each iteration
	 * has exactly one First_Chunk = 1 row and one row with the highest Id_File. Without ORDER BY,
	 * the order of the iterations is whatever SQLite returns.
	 */
	public final List getSdIterationRanges(String shimmerName, int idSession) throws SQLiteException {
		List startList = new ArrayList();
		List endList = new ArrayList();
		List colNameIterationList = new ArrayList();

		// starting by selecting all the iterations
		String query1 = "SELECT DISTINCT Iteration FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession;

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				colNameIterationList.add(query.columnInt(0));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		for (int i = 0; i < colNameIterationList.size(); i++) {

			// Query for the start location first chunk = 1 and With start id and the iteration
			String query2 = "SELECT Id_Data_Start FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession
					+ " AND First_Chunk = 1 AND Iteration = " + colNameIterationList.get(i);
			try {
				query.prepare(query2);
				query.execute();
				while (query.step()) {
					startList.add(query.columnInt(0));
				}
			} catch (SQLiteException err) {
				err.printStackTrace();
				query.dispose();
				throw (err);
			} finally {
				query.dispose();
			}

			// Query without first chunk 1 but with highest Id_File for each iteration, to get largest id
			String query3 = "SELECT Id_Data_End FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession + " AND Iteration = "
					+ colNameIterationList.get(i) + " AND Id_File =  (SELECT MAX(Id_File) FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = "
					+ idSession + " AND Iteration = " + colNameIterationList.get(i) + ")";

			try {
				query.prepare(query3);
				query.execute();
				while (query.step()) {
					endList.add(query.columnInt(0));
				}
			} catch (SQLiteException err) {
				err.printStackTrace();
				query.dispose();
				throw (err);
			} finally {
				query.dispose();
			}

		}

		List returnList = new ArrayList();
		returnList.add(startList);
		returnList.add(endList);

		return returnList;
	}

	/**
	 * One start/end pair per Bluetooth_System row, in Iteration order.
	 */
	public final List getBtIterationRanges(String shimmerName, int idSession) throws SQLiteException {
		List startList = new ArrayList();
		List endList = new ArrayList();

		String query1 = "SELECT Id_Data_Start, Id_Data_End FROM Bluetooth_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession
				+ " ORDER BY Iteration";

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				startList.add(query.columnInt(0));
				endList.add(query.columnInt(1));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		List returnList = new ArrayList();
		returnList.add(startList);
		returnList.add(endList);

		return returnList;
	}

	@SuppressWarnings("unused")
	private List getBackupIterationRanges(String shimmerName, int idSession, String backupFolder) throws SQLiteException {
		List startList = new ArrayList();
		List endList = new ArrayList();
		List colNameIterationList = new ArrayList();

		// starting by selecting all the iterations for the specific backup
		String query1 = "SELECT DISTINCT Iteration FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession + " AND Backup_Folder = '"
				+ escapeSqlLiteral(backupFolder) + "'";

		try {
			query.prepare(query1);
			query.execute();
			while (query.step()) {
				colNameIterationList.add(query.columnInt(0));
			}
		} catch (SQLiteException err) {
			err.printStackTrace();
			query.dispose();
			throw (err);
		} finally {
			query.dispose();
		}

		for (int i = 0; i < colNameIterationList.size(); i++) {

			// Query for the start location first chunk = 1 and With start id and the iteration
			String query2 = "SELECT Id_Data_Start FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession
					+ " AND First_Chunk = 1 AND Backup_Folder = '" + escapeSqlLiteral(backupFolder) + "' AND Iteration = " + colNameIterationList.get(i);
			try {
				query.prepare(query2);
				query.execute();
				while (query.step()) {
					startList.add(query.columnInt(0));
				}
			} catch (SQLiteException err) {
				err.printStackTrace();
				query.dispose();
				throw (err);
			} finally {
				query.dispose();
			}

			// Query without first chunk 1 but with highest Id_File for each iteration and the current back up name
			String query3 = "SELECT Id_Data_End FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = " + idSession + " AND Iteration = "
					+ colNameIterationList.get(i) + " AND Id_File =  (SELECT MAX(Id_File) FROM File_System WHERE Mac_Address = '" + escapeSqlLiteral(shimmerName) + "' AND Id_Session = "
					+ idSession + " AND Backup_Folder = '" + escapeSqlLiteral(backupFolder) + "' AND Iteration = " + colNameIterationList.get(i) + ")";

			try {
				query.prepare(query3);
				query.execute();
				while (query.step()) {
					endList.add(query.columnInt(0));
				}
			} catch (SQLiteException err) {
				err.printStackTrace();
				query.dispose();
				throw (err);
			} finally {
				query.dispose();
			}
		}
		List returnList = new ArrayList();
		returnList.add(startList);
		returnList.add(endList);

		return returnList;
	}

}
