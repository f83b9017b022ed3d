package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.driverUtilities.ShimmerTypeRegistry;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.AppPlatform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseHandler extends AbstractDatabaseHandler {

	/**
	 * True if Database_Info has at least one row. On failure the statement is released before the
	 * exception is rethrown.
	 */
	public final boolean hasDatabaseInfo() {
		boolean result = false;
		String query = "SELECT * FROM Database_Info";
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			result = dbConnection.step();
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return result;
	}

	public final boolean hasMacSession(String macAddress, int day, int month, String session, boolean isStandardConfigTable) {
		String tableName = getConfigTableName(macAddress);
		return hasMacSessionInTable(macAddress, day, month, session, tableName, isStandardConfigTable);
	}

	/**
	 * day is matched against Id_Session, month against Iteration and session against
	 * Backup_Folder.
	 */
	private boolean hasMacSessionInTable(String macAddress, int day, int month, String session, String tableName, boolean isStandardConfigTable) {
		boolean hasMacSession = false;
		String query = "SELECT Mac_Address FROM " + quoteIdentifier(tableName) + " WHERE Mac_Address = " + quoteLiteral(macAddress) + " AND Id_Session = " + day + " AND Iteration = " + month + " AND Backup_Folder = " + quoteLiteral(session);
		try {
			if (isStandardConfigTable) {
				hasMacSession = dbConnection.hasResultInTransaction(query);
			} else {
				hasMacSession = dbConnection.hasResult(query);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return hasMacSession;
	}

	public final boolean hasUncalibratedSd(String macAddress) {
		return tableExists("Uncalibrated_SD_" + macAddress, false);
	}

	public final boolean hasUncalibratedBt(String macAddress) {
		return tableExists("Uncalibrated_BT_" + macAddress, false);
	}

	public final boolean hasCalibratedSd(String macAddress) {
		return tableExists("Calibrated_SD_" + macAddress, false);
	}

	public final boolean hasCalibratedBt(String macAddress) {
		return tableExists("Calibrated_BT_" + macAddress, false);
	}

	/**
	 * The existence check must come first: && skips isTableEmpty, whose SELECT would fail on a
	 * missing table.
	 */
	public final boolean hasSessionData(String macAddress, ConnectionType connectionType, CalibrationType calibrationType) {
		String tableName = getTableName(macAddress, calibrationType, connectionType);
		return tableExists(tableName, false) && !isTableEmpty(getTableName(macAddress, calibrationType, connectionType));
	}

	public final boolean hasShimmersConfig(boolean isInTransaction) {
		return tableExists("Shimmers_Config", isInTransaction);
	}

	public final boolean hasConfigTable(String macAddress, boolean isInTransaction) {
		String tableName = macAddress + "_Config";
		return tableExists(tableName, isInTransaction);
	}

	public final boolean hasDescriptions() {
		return tableExists("Descriptions", false);
	}

	public final boolean hasDescriptionsSd() {
		return tableExists("Descriptions_SD", false);
	}

	public final boolean hasDescriptionsBt() {
		return tableExists("Descriptions_BT", false);
	}

	/**
	 * Matching is case-sensitive: any name containing "TimeStamp" or "Timestamp" matches, while
	 * RealTimeSync and Real_Time_Clock match only by exact name. A null field throws
	 * NullPointerException.
	 */
	public static boolean isTimestampField(String field) {
		return field.equals("System_Timestamp")
				|| field.equals("TimeStampSync")
				|| field.equals("TimestampSync")
				|| field.equals("RealTimeSync")
				|| field.equals("Real_Time_Clock")
				|| (field.contains("TimeStamp") || field.contains("Timestamp"));
	}

	/**
	 * The name is passed as a literal, so an unusual MAC in the table name cannot break the query.
	 */
	private boolean tableExists(String tableName, boolean isInTransaction) {
		boolean tableExists;
		String query = "SELECT NAME FROM  sqlite_master WHERE type = 'table' AND name = " + quoteLiteral(tableName);
		if (isInTransaction) {
			tableExists = dbConnection.hasResultInTransaction(query);
		} else {
			tableExists = dbConnection.hasResult(query);
		}
		return tableExists;
	}

	/**
	 * Single quotes are doubled so the value stays one SQL string literal; e.g. O'B becomes
	 * 'O''B'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Double quotes are doubled so the name stays one SQL identifier, which lets MAC-derived table
	 * names contain any character.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public final boolean hasSessionsSdInfo() {
		return tableExists("Sessions_SD_Info", false);
	}

	public final boolean hasActivitySingleValue() {
		return tableExists("ActivitySingleValue", false);
	}

	public final boolean hasFileSystemTable() {
		return tableExists("File_System", false);
	}

	public final boolean hasSessionCounter() {
		return tableExists("Session_Counter", false);
	}

	public final boolean hasBluetoothSystemTable() {
		return tableExists("Bluetooth_System", false);
	}

	public final boolean hasUnitsTable() {
		return tableExists("Units", false);
	}

	public final boolean hasEventsTable() {
		return tableExists("Events", false);
	}

	public final boolean hasEventsPerSessionTable() {
		return tableExists("Events_Per_Session", false);
	}

	/**
	 * COUNT always returns exactly one row, so the step result need not be checked.
	 */
	public final boolean hasNoEventCodes() {
		boolean hasNoEventCodes = false;
		String query = "SELECT COUNT(Code) FROM Events";
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			dbConnection.step();
			if (dbConnection.columnInt(0) == 0) {
				hasNoEventCodes = true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return hasNoEventCodes;
	}

	/**
	 * Defaults to true when no row has this Id; otherwise true only if Event holds an integer.
	 */
	private boolean isEventRecorded(String tableName, int bluetoothDataId) {
		boolean isEventRecorded = true;
		String query = "SELECT Event FROM " + quoteIdentifier(tableName) + " WHERE Id = " + bluetoothDataId;
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			if (dbConnection.step()) {
				isEventRecorded = dbConnection.isColumnType(Database.DataType.INT, 0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return isEventRecorded;
	}

	/**
	 * False when the Trial table is missing or has no row; only a Synchronize value of exactly 1
	 * counts.
	 */
	public final boolean isTrialSynchronized() {
		boolean synchronized_ = false;
		String tableName = "Trial";
		if (tableExists(tableName, false)) {
			String query = "SELECT Synchronize FROM Trial";
			try {
				dbConnection.prepare(query);
				dbConnection.execute();
				if (dbConnection.step()) {
					if (dbConnection.columnInt(0) == 1) {
						synchronized_ = true;
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				dbConnection.dispose();
				throw e;
			} finally {
				dbConnection.dispose();
			}
		}
		return synchronized_;
	}

	/**
	 * Only a Master value of exactly 1 makes the device the master.
	 */
	public final boolean isMasterDevice(String macAddress, int dayId) {
		boolean isMasterDevice = false;
		String query = "SELECT Master FROM " + quoteIdentifier(getConfigTableName(macAddress)) + " WHERE Mac_Address = " + quoteLiteral(macAddress) + " AND Id_Session = " + dayId;
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			dbConnection.step();
			if (dbConnection.columnInt(0) == 1) {
				isMasterDevice = true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return isMasterDevice;
	}

	/**
	 * Per-type tables are named after the registry name with spaces replaced, e.g. "A B" becomes
	 * "A_B_Config". A type missing from the registry falls back to "<mac>_Config".
	 */
	private String getConfigTableName(String macAddress) {
		String tableName;
		if (isStandardConfigTable(macAddress)) {
			tableName = "Shimmers_Config";
		} else {
			int shimmerType = getShimmerType(macAddress);
			if (ShimmerTypeRegistry.typeNames.containsKey(shimmerType)) {
				String shimmerTypeName = (String) ShimmerTypeRegistry.typeNames.get(shimmerType);
				tableName = (shimmerTypeName + "_Config").replace(" ", "_");
			} else {
				tableName = macAddress + "_Config";
			}
		}
		return tableName;
	}

	/**
	 * Without a Shimmer_Type column the type cannot be read per device, so one type is derived for
	 * the whole database.
	 */
	public final int getShimmerType(String macAddress) {
		int shimmerType;
		if (!hasConfigColumn("Shimmer_Type")) {
			shimmerType = getDefaultShimmerType();
		} else {
			shimmerType = getShimmerTypeByMac(macAddress);
		}
		return shimmerType;
	}

	/**
	 * True when an RTC difference is set; otherwise the RealTimeSync column is consulted only for
	 * the master device. With no matching config row both flags are false, so the column check
	 * runs.
	 */
	public final boolean hasClockSync(String macAddress, int dayId) {
		boolean[] values = getRtcAndMaster(macAddress, dayId);

		boolean rtc = values[0];
		boolean isNotMaster = values[1];
		boolean hasClockSyncColumn = false;
		if (!rtc && !isNotMaster) {
			List columns = getTableColumns(macAddress);
			if (columns.contains("RealTimeSync") && hasCalibratedSdValue(dayId, macAddress, "RealTimeSync")) {
				hasClockSyncColumn = true;
			}
		}
		return rtc || hasClockSyncColumn;
	}

	/**
	 * sensor is a bit mask tested against Derived_Sensors, which is read as a double and
	 * truncated; e.g. stored 6 with sensor 2 gives true. This always reads Shimmers_Config, never
	 * a per-type table, and only the Iteration 1 row with a non-empty Backup_Folder.
	 */
	public final boolean hasDerivedSensor(int sensor, String macAddress, int dayId) {
		boolean hasDerivedSensor = false;
		String query = "SELECT Derived_Sensors FROM Shimmers_Config WHERE Mac_Address = " + quoteLiteral(macAddress) + "  AND Id_Session = " + dayId + " AND Iteration = " + 1 + "  AND Backup_Folder != ''";
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			if (dbConnection.step()) {
				int res = (int) dbConnection.columnDouble(0);
				if ((res & sensor) > 0) {
					hasDerivedSensor = true;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return hasDerivedSensor;
	}

	public final boolean hasChannelNumColumn() {
		return hasConfigColumn("Channel_Num");
	}

	private boolean isStandardConfigTable(String macAddress) {
		boolean isStandardConfigTable = true;
		if (hasConfigColumn("Shimmer_Type")) {
			isStandardConfigTable = isUnmappedShimmerType(macAddress);
		}
		return isStandardConfigTable;
	}

	/**
	 * Shimmer_Type values 0, -1, 3, 10, 9, 56 and 57 stay in Shimmers_Config; every other type
	 * gets its own config table.
	 */
	private boolean isUnmappedShimmerType(String macAddress) {
		boolean isUnmappedShimmerType = true;
		int shimmerType = getShimmerType(macAddress);
		if (shimmerType != 0
				&& shimmerType != -1
				&& shimmerType != 3
				&& shimmerType != 10
				&& shimmerType != 9
				&& shimmerType != 56
				&& shimmerType != 57) {
			isUnmappedShimmerType = false;
		}
		return isUnmappedShimmerType;
	}

	/**
	 * exists() yields 1 or 0; if no row comes back the result stays 0 and the table is reported
	 * empty.
	 */
	private boolean isTableEmpty(String tableName) {
		boolean isTableEmpty = false;
		String query = "SELECT exists(SELECT 1 FROM " + quoteIdentifier(tableName) + ")";
		int isTableEmptyResult = 0;
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			if (dbConnection.step()) {
				isTableEmptyResult = dbConnection.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		if (isTableEmptyResult == 0) {
			isTableEmpty = true;
		}

		return isTableEmpty;
	}

	/**
	 * Any connection type other than SD is counted in Bluetooth_System.
	 */
	private boolean isSessionTableEmpty(int dayId, ConnectionType connectionType) {
		boolean isSessionTableEmpty = false;
		String tableName;
		if (connectionType == ConnectionType.SD) {
			tableName = "File_System";
		} else {
			tableName = "Bluetooth_System";
		}
		String sessionCount = "SELECT COUNT(*) FROM " + tableName + " WHERE Id_Session = " + dayId;
		int isTableEmptyResult = 0;
		try {
			dbConnection.prepare(sessionCount);
			dbConnection.execute();
			if (dbConnection.step()) {
				isTableEmptyResult = dbConnection.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}

		if (isTableEmptyResult == 0) {
			isSessionTableEmpty = true;
		}
		return isSessionTableEmpty;
	}

	/**
	 * Two passes: first drop Bluetooth_System rows reported as missing a start, then close or drop
	 * rows reported as incomplete. The GQ platform keeps its uncalibrated BT data in both passes.
	 */
	public final void removeStaleSyncRecords(AppPlatform platform) {
		List btDataMissingStart;
		List currentBtDataMissingStart;
		if (!(btDataMissingStart = getBtDataMissingStart()).isEmpty()) {
			for (int i = 0; i < btDataMissingStart.size(); ++i) {
				// Each row here is read as [mac, dayId, session].
				currentBtDataMissingStart = (List) btDataMissingStart.get(i);
				String macAddress = (String) currentBtDataMissingStart.get(0);
				int dayId = (Integer) currentBtDataMissingStart.get(1);
				int session = (Integer) currentBtDataMissingStart.get(2);
				String query = "DELETE FROM Bluetooth_System WHERE Mac_Address = " + quoteLiteral(macAddress) + " AND Iteration = " + session + " AND Id_Session = " + dayId;
				this.executeStatement(query);
				if (platform != AppPlatform.GQ) {
					this.deleteUncalibratedBtDataByMac(macAddress, "", dayId, session);
				}
			}
		}
		List incompleteBtData;
		if (!(incompleteBtData = getIncompleteBtData()).isEmpty()) {
			for (int i = 0; i < incompleteBtData.size(); ++i) {
				// Rows of this list are read as [mac, startId, dayId, session], so the indexes
				// differ from the first pass.
				currentBtDataMissingStart = (List) incompleteBtData.get(i);
				String macAddress = (String) currentBtDataMissingStart.get(0);
				int startId = (Integer) currentBtDataMissingStart.get(1);
				int dayId = (Integer) currentBtDataMissingStart.get(2);
				int session = (Integer) currentBtDataMissingStart.get(3);
				List endData = this.getLatestBtSample(macAddress, platform);
				double startTimestamp = this.getTimestamp(macAddress, startId, platform);
				// With no latest sample endId stays -1, so any startId of -1 or more takes the
				// delete branch.
				int endId = -1;
				if (endData.size() != 0) {
					endId = (Integer) endData.get(0);
				}

				if (startId >= endId) {
					String deleteQuery = "DELETE FROM Bluetooth_System WHERE Mac_Address = " + quoteLiteral(macAddress) + " AND Id_Data_Start = " + startId + " AND Id_Session = " + dayId;
					this.executeStatement(deleteQuery);
					if (platform != AppPlatform.GQ) {
						this.deleteUncalibratedBtDataByMac(macAddress, "", dayId, session);
					}
				} else {
					// Duration is the latest sample's timestamp minus the start timestamp,
					// truncated to int; e.g. 1234.9 - 1000.0 gives 234.
					int sessionDuration = (int) (((Double) endData.get(1)).doubleValue() - startTimestamp);
					this.updateBluetoothSystem(macAddress, dayId, session, startId, endId, sessionDuration);
				}
			}
		}

	}

	/**
	 * Each column is added only when its table exists and lacks Data_Source, so repeated calls
	 * change nothing.
	 */
	public final void ensureDataSourceColumns() {
		if (this.tableExists("Filters", false) && !this.getColumnNames("Filters", false).contains("Data_Source")) {
			this.addColumn("Filters", "Data_Source", " INTEGER ");
		}

		if (this.tableExists("EcgPpgToHR", false) && !this.getColumnNames("EcgPpgToHR", false).contains("Data_Source")) {
			this.addColumn("EcgPpgToHR", "Data_Source", " INTEGER ");
		}

		if (this.tableExists("IMUToQuaternion", false) && !this.getColumnNames("IMUToQuaternion", false).contains("Data_Source")) {
			this.addColumn("IMUToQuaternion", "Data_Source", " INTEGER ");
		}

	}

	/**
	 * Databases without an App_Code column default to type 3.
	 */
	private int getDefaultShimmerType() {
		int sessionShimmerType;
		if (hasDeviceColumn("App_Code")) {
			int appCode = getAppCode();
			sessionShimmerType = mapAppCodeToShimmerType(appCode);
		} else {
			sessionShimmerType = 3;
		}
		return sessionShimmerType;
	}

	/**
	 * Only the ConsensysGQ and NeuroLynQ editions map to 57; any other code, known or not, maps to
	 * 3.
	 */
	private static int mapAppCodeToShimmerType(int appCode) {
		return (appCode == AppEdition.ConsensysGQ.getCode() || appCode == AppEdition.NeuroLynQ.getCode()) ? 57 : 3;
	}

	/**
	 * Any non-zero RTC_Difference counts, including negative values; no matching row gives false.
	 */
	public final boolean hasRtcDifference(String macAddress, int dayId) {
		boolean hasRtcDifference = false;
		String query = "SELECT RTC_Difference FROM " + quoteIdentifier(getConfigTableName(macAddress)) + " WHERE Mac_Address = " + quoteLiteral(macAddress) + "  AND Id_Session = " + dayId + " AND Iteration = " + 1 + "  AND Backup_Folder != ''";
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			if (dbConnection.step()) {
				double res = dbConnection.columnDouble(0);
				if (res != 0) {
					hasRtcDifference = true;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return hasRtcDifference;
	}

	// [0]: RTC difference is set, [1]: device is not the master
	private boolean[] getRtcAndMaster(String macAddress, int dayId) {
		boolean[] hasRtcDifferenceAndIsMaster = new boolean[2];
		hasRtcDifferenceAndIsMaster[0] = false;
		String query = "SELECT RTC_Difference, Master FROM " + quoteIdentifier(getConfigTableName(macAddress)) + " WHERE Mac_Address = " + quoteLiteral(macAddress) + "  AND Id_Session = " + dayId + " AND Iteration = " + 1 + "  AND Backup_Folder != ''";
		hasRtcDifferenceAndIsMaster[0] = false;
		try {
			dbConnection.prepare(query);
			dbConnection.execute();
			if (dbConnection.step()) {
				double res = dbConnection.columnDouble(0);
				if (res != 0) {
					hasRtcDifferenceAndIsMaster[0] = true;
				}

				res = dbConnection.columnDouble(1);
				if (res != 1) {
					hasRtcDifferenceAndIsMaster[1] = true;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			dbConnection.dispose();
			throw e;
		} finally {
			dbConnection.dispose();
		}
		return hasRtcDifferenceAndIsMaster;
	}

	/**
	 * Only PC_BT and SD are handled; any other connection type gives false.
	 */
	public final boolean hasSensorForDevice(String macAddr, ConnectionType connectionType, String sensorName) {
		boolean res = false;
		if ((connectionType == ConnectionType.PC_BT && this.containsBtSensor(macAddr, sensorName)) || (connectionType == ConnectionType.SD && this.containsSdSensor(macAddr, sensorName))) {
			res = true;
		}

		return res;
	}

	public final boolean containsSdSensor(String macAddress, String sensorName) {
		return this.getSdUncalibratedColumns(macAddress).contains(sensorName);
	}

	public final boolean containsBtSensor(String macAddress, String sensorName) {
		return this.getPcBtUncalibratedColumns(macAddress).contains(sensorName);
	}

	public final boolean hasEnabledSensor(String macAddress, ConnectionType connectionType, String sensor) {
		boolean enabledSensor = false;
		if (connectionType == ConnectionType.PC_BT && hasBtConfigSensor(macAddress, sensor)) {
			enabledSensor = true;
		} else if (connectionType == ConnectionType.SD && hasSdConfigSensor(macAddress, sensor)) {
			enabledSensor = true;
		}
		return enabledSensor;
	}

	/**
	 * Sensor names use hyphens where column names use underscores, e.g. "A-B" is looked up as
	 * "A_B".
	 */
	public final boolean hasSdConfigSensor(String macAddress, String sensor) {
		List sdEnabledColumns = getTableColumns(macAddress);
		String sensorColumnName = sensor.replace('-', '_');
		return sdEnabledColumns.contains(sensorColumnName);
	}

	public final boolean hasBtConfigSensor(String macAddress, String sensor) {
		List btEnabledColumns = getCalibratedBtRows(macAddress);
		String sensorColumnName = sensor.replace('-', '_');
		return btEnabledColumns.contains(sensorColumnName);
	}

	public final boolean hasBtEntry(String pcBtConfiguredMacAddr) {
		return getShimmerConfigRows(false).contains(pcBtConfiguredMacAddr);
	}

	/**
	 * Keeps the input order and any duplicates of MACs absent from the config rows.
	 */
	public final List filterMissingEntries(List configuredMacAddresses, boolean standardConfigTable) {
		List missingEntries = new ArrayList();
		List validEntries = getShimmerConfigRows(standardConfigTable);
		for (Iterator i = configuredMacAddresses.iterator(); i.hasNext(); ) {
			String devMac = (String) i.next();
			if (!validEntries.contains(devMac)) {
				missingEntries.add(devMac);
			}
		}

		return missingEntries;
	}

	private boolean hasConfigColumn(String columnName) {
		return getShimmersRows().contains(columnName);
	}

	public final boolean hasDeviceColumn(String columnName) {
		return getDatabaseInfoRows().contains(columnName);
	}

	/**
	 * Only the first iteration range of the session is checked.
	 */
	public final boolean isRtcCalibrated(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasRecordsForIds(macAddress, ranges.get(0), ConnectionType.SD);
	}

	/**
	 * Only the presence of a row per Id is tested, not the column's value. Returns false at the
	 * first missing Id and true for an empty list. SD reads Real_Time_Clock, BT reads
	 * RealTimeSync.
	 */
	public final boolean hasRecordsForIds(String macAddress, List<Integer> idsToCheck, ConnectionType connectionType) {
		String tableName;
		String calibratedColumn;
		if (connectionType == ConnectionType.SD) {
			tableName = "Calibrated_SD_" + macAddress;
			calibratedColumn = "Real_Time_Clock";
		} else {
			tableName = "Calibrated_BT_" + macAddress;
			calibratedColumn = "RealTimeSync";
		}

		for (int i = 0; i < idsToCheck.size(); ++i) {
			String query = "SELECT " + calibratedColumn + " FROM " + quoteIdentifier(tableName) + " WHERE Id = " + idsToCheck.get(i);

			try {
				dbConnection.prepare(query);
				dbConnection.execute();
				boolean hasRes = dbConnection.step();
				if (!hasRes) {
					return false;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				dbConnection.dispose();
				throw e;
			} finally {
				dbConnection.dispose();
			}
		}

		return true;
	}

	/**
	 * True if any existing row's RealTimeSync is not stored as a double; Ids without a row are
	 * skipped and an empty list gives false.
	 */
	public final boolean hasNonNumericSync(String macAddress, List<Integer> idsToCheck, ConnectionType connectionType) {
		String tableName;
		String calibratedColumn;
		boolean hasNonNumericSync = false;
		if (connectionType == ConnectionType.SD) {
			tableName = "Calibrated_SD_" + macAddress;
			calibratedColumn = "RealTimeSync";
		} else {
			tableName = "Calibrated_BT_" + macAddress;
			calibratedColumn = "RealTimeSync";
		}

		for (int i = 0; i < idsToCheck.size(); ++i) {
			String query = "SELECT " + calibratedColumn + " FROM " + quoteIdentifier(tableName) + " WHERE Id = " + idsToCheck.get(i);

			try {
				dbConnection.prepare(query);
				dbConnection.execute();
				boolean hasRecords = dbConnection.step();
				if (hasRecords) {
					hasNonNumericSync = hasNonNumericSync || !dbConnection.isColumnType(Database.DataType.DOUBLE, 0);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				dbConnection.dispose();
				throw e;
			} finally {
				dbConnection.dispose();
			}
		}

		return hasNonNumericSync;
	}

	/**
	 * Same rule as hasRecordsForIds, fixed to the SD calibrated table and the RealTimeSync column.
	 */
	private boolean hasAllRealTimeSync(String macAddress, List<Integer> idsToCheck) {
		String tableName = "Calibrated_SD_" + macAddress;

		for (int i = 0; i < idsToCheck.size(); ++i) {
			String query = "SELECT RealTimeSync FROM " + quoteIdentifier(tableName) + " WHERE Id = " + idsToCheck.get(i);

			try {
				dbConnection.prepare(query);
				dbConnection.execute();
				boolean hasRes = dbConnection.step();
				if (!hasRes) {
					dbConnection.dispose();
					return false;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				dbConnection.dispose();
				throw e;
			} finally {
				dbConnection.dispose();
			}
		}

		return true;
	}

	public final boolean isClockSynced(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasAllRealTimeSync(macAddress, ranges.get(0));
	}

	public final boolean isTimestampSynced(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasAllTimestampSync(macAddress, ranges.get(0));
	}

	/**
	 * True only if every Id has a row in the SD calibrated table; an empty list gives true.
	 */
	public final boolean hasAllTimestampSync(String macAddress, List<Integer> idsToCheck) {
		String tableName = "Calibrated_SD_" + macAddress;

		for (int i = 0; i < idsToCheck.size(); ++i) {
			String query = "SELECT TimeStampSync FROM " + quoteIdentifier(tableName) + " WHERE Id = " + idsToCheck.get(i);

			try {
				dbConnection.prepare(query);
				dbConnection.execute();
				boolean hasRes = dbConnection.step();
				if (!hasRes) {
					return false;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				dbConnection.dispose();
				throw e;
			} finally {
				dbConnection.dispose();
			}
		}

		return true;
	}

	/**
	 * Checks the calibrated tables; isSyncConfigured below checks the uncalibrated ones.
	 */
	public final boolean isSyncEnabled(int dayId, String macAddress, String syncColumn, ConnectionType connectionType) {
		boolean isEnabled = false;
		if (connectionType == ConnectionType.SD) {
			if (this.hasCalibratedSdValue(dayId, macAddress, syncColumn)) {
				isEnabled = true;
			}
		} else if (connectionType == ConnectionType.PC_BT && this.hasCalibratedBtValue(dayId, macAddress, syncColumn)) {
			isEnabled = true;
		}

		return isEnabled;
	}

	private boolean isSyncConfigured(int dayId, String macAddress, String syncColumn, ConnectionType connectionType) {
		boolean isConfigured = false;
		if (connectionType == ConnectionType.SD) {
			if (this.hasUncalibratedSdValue(dayId, macAddress, syncColumn)) {
				isConfigured = true;
			}
		} else if (connectionType == ConnectionType.PC_BT && this.hasUncalibratedBtValue(dayId, macAddress, syncColumn)) {
			isConfigured = true;
		}

		return isConfigured;
	}

}
