package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.session.CalibrationRecord;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Platform2;
import com.elvazo.session.TriggerMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the database queries for streamed and sdlog data
 */
public class DatabaseHandler extends AbstractDatabaseHandler {

	private double cachedValue;

	/**
	 * Wraps a value as an SQL string literal and doubles any embedded single quote, so it's
	 * becomes 'it''s'. A null value becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Quotes a table or column name and doubles any embedded double quote, so a"b becomes "a""b".
	 * Table names in this class are built from device addresses, so they pass through here.
	 */
	private static String sqlIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Returns the start and end Ids of a data iteration
	 * 
	 * @param macAddress 	Mac address of the shimmer
	 * @param sessionId 	Session Id of the data
	 * @param iteration 	Iteration of the data
	 * 
	 * @return Start and end Ids of the data
	 */
	public final int[] getDataIdRange(String macAddress, int sessionId, int iteration) {
		// The start Id comes from the row with First_Chunk = 1. The end Id comes from the row with
		// the highest Id_File for the same session and iteration. Either value stays -1 when no
		// row matches; if several rows match, the last one read wins.
		String startIds = "";

		startIds = "SELECT Id_Data_Start FROM File_System WHERE Mac_Address = " 
				+ sqlLiteral(macAddress) + " AND " 
				+ "Id_Session" 
				+ " = " + sessionId 
				+ " AND " + "First_Chunk" 
				+ " = 1 AND Iteration = " + iteration;

		int startID = -1;
		int endID = -1;
		try {
			db.setQuery(startIds);
			db.prepare();
			while (db.step()) {
				startID = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Disposed in finally so the statement is released before the second query is
			// prepared, even when stepping throws.
			db.dispose();
		}

		String endIds = "SELECT Id_Data_End FROM File_System WHERE Mac_Address = " 
				+ sqlLiteral(macAddress) 
				+ " AND " + "Id_Session" 
				+ " = " + sessionId 
				+ " AND Iteration = " + iteration 
				+ " AND Id_File =  " 
				+ "(" + "SELECT MAX(Id_File) FROM File_System WHERE Mac_Address = " + sqlLiteral(macAddress) 
				+ " AND " + "Id_Session" 
				+ " = " + sessionId 
				+ " AND Iteration = " + iteration + ")";
		try {
			db.setQuery(endIds);
			db.prepare();
			while (db.step()) {
				endID = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return new int[] { startID, endID };
	}
	
	/**
	 * Returns a list of the session Ids that match the specified connection
	 * type. For example, if the ConnectionType is SD then it will return all
	 * the sdlog session Ids.
	 * 
	 * @param connectionType	Device connection type
	 * 
	 * @return List of the session Ids that match the specified connection type
	 * 			
	 */
	public final List getSessionIds(ConnectionType connectionType) {
		// Connection types other than SD and PC_BT yield an empty list.
		if (connectionType == ConnectionType.SD) {
			return getSdSessionIds();
		} else if (connectionType == ConnectionType.PC_BT) {
			return getBtSessionIds();
		}
		return new ArrayList();
	}

	/**
	 * Returns a list of session Ids for the sdlog data
	 * @return List of session Ids for the sdlog data
	 */
	private List getSdSessionIds() {
		List sessionIds = new ArrayList();
		// DISTINCT returns each session once, however many File_System rows it has.
		String query = "SELECT DISTINCT(Id_Session) FROM File_System";
		try {
			db.setQuery(query);
			db.prepare();
			while (db.step()) {
				int devices = db.columnInt(0);
				sessionIds.add(devices);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return sessionIds;
	}

	/**
	 * Returns a list of session Ids for the streamed data
	 * @return List of session Ids for the streamed data
	 */
	private List getBtSessionIds() {
		List sessionsIds = new ArrayList();
		String query = "SELECT DISTINCT(Id_Session) FROM Bluetooth_System";
		try {
			db.setQuery(query);
			db.prepare();
			while (db.step()) {
				int devices = db.columnInt(0);
				sessionsIds.add(devices);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return sessionsIds;
	}

	/**
	 * Returns the start and end Ids of the calibrated data specified by the
	 * calibration timestamp range.
	 * 
	 * @param macAddress 				Mac address of the shimmer
	 * @param connectionType 			Connection type of the range
	 * @param calibratedTimestampStart	Calibration timestamp start
	 * @param calibratedTimestampEnd	Calibration timestamp end
	 * @return A list of the start and end Ids of the calibrated data specified by the
	 * 			calibration timestamp range
	 */
	public final List getCalibratedIdRange(String macAddress, ConnectionType connectionType, double calibratedTimestampStart, double calibratedTimestampEnd, Platform2 platform) {

		double timestampStart = calibratedTimestampStart;
		double timestampEnd = calibratedTimestampEnd;

		String table = "";
		String calibTimestamp = "";
		String query = "";

		if (connectionType == ConnectionType.PC_BT) {
			table = "Calibrated_BT_" + macAddress;
			calibTimestamp = "System_Timestamp";
		}
		else if (connectionType == ConnectionType.SD && isShimmer2000(macAddress)) {
			table = "Calibrated_SD_" + macAddress;
			calibTimestamp = "System_Timestamp";
		} 
		else if (connectionType == ConnectionType.SD && platform == Platform2.GQ) {	//Use RealTimeSync as timestamp reference if it holds rows in the range, else Real_Time_Clock
			table = "Calibrated_SD_" + macAddress;
			calibTimestamp = "RealTimeSync";
			// GQ falls back to Real_Time_Clock when tableContainsValue reports no RealTimeSync
			// value or hasCalibratedRows reports no rows for the range.
			if(!tableContainsValue(calibTimestamp,table)||!hasCalibratedRows(table, calibTimestamp, calibratedTimestampStart, calibratedTimestampEnd)){
				calibTimestamp = "Real_Time_Clock";
			}
		}
		else {
			table = "Calibrated_SD_" + macAddress;
			calibTimestamp = "Real_Time_Clock";
		}
		// The table name is quoted as an identifier because it embeds the MAC address. The
		// timestamp column is not quoted because it is always one of the fixed names above.
		// Doubles are written in Java form, e.g. 1500000000000.0 becomes 1.5E12, which SQLite
		// reads as a number. BETWEEN includes both ends.
		query = "SELECT MIN(Id) AS FIRST, MAX(Id) AS LAST FROM " + sqlIdentifier(table) + " WHERE " + calibTimestamp + " BETWEEN " + timestampStart + " AND " + timestampEnd;
		List range = new ArrayList(2);
		// Defaults to [0, 0] so callers always get two entries, even if the query yields no row.
		range.add(0);
		range.add(0);

		try {
			db.setQuery(query);
			db.prepare();
			if (db.step()) {
				int min = db.columnInt(0);
				int max = db.columnInt(1);
				range.set(0, min);
				range.set(1, max);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return range;
	}
	
	private boolean hasCalibratedRows(String table, String calibTimestamp, double calibratedTimestampStart, double calibratedTimestampEnd) {
		String query = "SELECT MIN(Id) AS FIRST, MAX(Id) AS LAST FROM " + sqlIdentifier(table) + " WHERE " + calibTimestamp + " BETWEEN " + calibratedTimestampStart + " AND " + calibratedTimestampEnd;
		List range = new ArrayList(2);
		range.add(0);
		range.add(0);

		try {
			db.setQuery(query);
			db.prepare();
			boolean hasRow = db.step();
			return hasRow;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
	}

	/**
	 * Returns the Id of the latest and last data point of a streamed data
	 * 
	 * @param macAddress		Mac address of the shimmer
	 * @param platform			The platform type of the shimmer
	 * 
	 * @return List that contains the Id and calibrated timestamp of the latest
	 * 			and last data point of a streamed data
	 */
	private List getLatestBtSample(String macAddress, Platform2 platform) {
		// Stays null for platforms other than CONSENSYS and GQ unless one of the address overrides
		// below applies.
		String dataTimestamp = null;

		if (platform == Platform2.CONSENSYS) {
			dataTimestamp = "TimeStamp";
		} else if (platform == Platform2.GQ) {
			dataTimestamp = "System_Timestamp";
		}

		// These address checks run after the platform choice, so they override it: the listed PC
		// devices always use System_Timestamp whatever the platform. Keyboard and webcam match
		// case-insensitively.
		if (macAddress.equals("Aggregator_Fusion_Response")) {
			dataTimestamp = "System_Timestamp";
		} // hard coding system timestamps for PC devices

		if (macAddress.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase()))
			dataTimestamp = "System_Timestamp";

		if (macAddress.toLowerCase().equals(DeviceKind.WEBCAM.toString().toLowerCase()))
			dataTimestamp = "System_Timestamp";

		String table = "Calibrated_BT_" + macAddress;
		String q = "SELECT " + "Id" + ", " + dataTimestamp + " FROM " + sqlIdentifier(table) + " WHERE " + "Id" + " = " + "(" + "SELECT MAX(" + "Id" + ") FROM " + sqlIdentifier(table) + ")";
		List data = new ArrayList();

		// A missing table gives an empty list. Otherwise the list holds [Id, timestamp] of the row
		// with the highest Id, or stays empty if the table has no rows.
		boolean tableExists = hasTable(table);
		if (!tableExists) {
			logger.log((Object) ("The table " + table + " does not exist, no ID or Timestamp to return!"));
			return data;
		}

		try {
			db.setQuery(q);
			db.prepare();
			if (db.step()) {
				data.add(db.columnInt(0));
				data.add(db.columnDouble(1));
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return data;
	}

	/**
	 * Returns the Id of the latest inserted row
	 * 
	 * @return The Id of the latest inserted row
	 */
	public final int getLastInsertRowId() {
		// last_insert_rowid() is per connection, so this must run on the same connection right
		// after the insert. It gives 0 if nothing has been inserted on that connection.
		String getLastInsert = "SELECT last_insert_rowid()";
		int lastInsertRowId = 0;
		try {
			db.setQuery(getLastInsert);
			db.prepare();

			if (db.step()) {
				lastInsertRowId = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return lastInsertRowId;
	}
	
	/**
	 * Returns the max Id of the sdlog data from the database
	 * 
	 * @return Max Id of the sdlog data from the database
	 */
	public final int getMaxSdSessionId() {
		int maxSdSessionId = getMaxSessionId(ConnectionType.SD);
		return maxSdSessionId;
	}

	/**
	 * Returns the max Id of the streamed data from the database
	 * 
	 * @return Max Id of the streamed data from the database
	 */
	public final int getMaxBtSessionId() {
		int maxBtSessionId = getMaxSessionId(ConnectionType.PC_BT);
		return maxBtSessionId;
	}

	/**
	 * Returns the Session Counter Id, which is equivalent to the max Id (sdlog
	 * and streamed) from the database
	 * 
	 * @return Session Counter Id of the database
	 */
	public final int getSessionCounter() {
		// Only the first column of the first row is read.
		String getSessionCounter = "SELECT * FROM " + "Session_Counter";
		int sessionCounterId = 0;
		try {
			db.setQuery(getSessionCounter);
			db.prepare();

			if (db.step()) {
				sessionCounterId = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return sessionCounterId;
	}
	
	/**
	 * Returns the max Id of the data from the database
	 * 
	 * @param type	Connection type of the data
	 * 
	 * @return Max Id of the data for the given connection type
	 */
	private int getMaxSessionId(ConnectionType type) {

		String table;
		table = (type == ConnectionType.SD) ? "File_System" : "Bluetooth_System";
		// A missing table gives 0 instead of a query error.
		if (!tableExists(table, false)) {
			return 0;
		}
		String getLastSessionId = "SELECT MAX(" + "Id_Session" + ") FROM " + table;
		int lastSessionId = 0;
		try {
			db.setQuery(getLastSessionId);
			db.prepare();
			if (db.step()) {
				lastSessionId = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return lastSessionId;
	}

	
	/**
	 * Returns the sample rate of a shimmer device according to a specific
	 * connection type.
	 * 
	 * @param macAddress	Mac address of the shimmer
	 * @param dataId		Data ID of the data
	 * @param type			Connection type of the device
	 * 
	 * @return Sample rate of a shimmer device
	 */
	public final double getSampleRate(String macAddress, int dataId, ConnectionType type) {
		if (type == ConnectionType.PC_BT) {
			return getBtSampleRate(macAddress, dataId);
		} else if (type == ConnectionType.SD) {
			return getSdSampleRate(macAddress, dataId);
		}
		// NaN is returned for connection types other than PC_BT and SD.
		return Double.NaN;
	}

	/**
	 * Returns the sample rate of a shimmer used to sample the sdlog data
	 * 
	 * @param macAddress	Mac address of the shimmer
	 * @param dataId		Data ID of the data
	 * 
	 * @return Sample rate of a shimmer device
	 */
	public final double getSdSampleRate(String macAddress, int dataId) {
		// SD sessions are the config rows with a non-empty Backup_Folder; streamed sessions in
		// getBtSampleRate are those with an empty one. Returns 0.0 when no row matches.
		String query = "SELECT Sample_Rate FROM " + getConfigTableName(macAddress) + " WHERE Mac_Address = " + sqlLiteral(macAddress) + " AND " + "Id_Session" + " = " + dataId + " AND " + "Backup_Folder" + " != ''";
		double sampleRate = 0.0;
		try {
			db.setQuery(query);
			db.prepare();
			if (db.step()) {
				sampleRate = db.columnDouble(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return sampleRate;
	}

	/**
	 * Returns the sample rate of a shimmer used to sample the streamed data
	 * 
	 * @param macAddress	Mac address of the shimmer
	 * @param dataId		Data ID of the data
	 * 
	 * @return Sample rate of a shimmer device
	 */
	public final double getBtSampleRate(String macAddress, int dataId) {
		String query = "SELECT Sample_Rate FROM " + getConfigTableName(macAddress) + " WHERE Mac_Address = " + sqlLiteral(macAddress) + " AND " + "Id_Session" + " = " + dataId + " AND " + "Backup_Folder" + " = ''";
		double sampleRate = 0.0;
		try {
			db.setQuery(query);
			db.prepare();
			if (db.step()) {
				sampleRate = db.columnDouble(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return sampleRate;
	}

	/**
	 * Returns the {@link DevicePacket} of a shimmer
	 * 
	 * @param deviceId			Assigned device Id of the shimmer
	 * @param dataId			Assigned data Id of the shimmer
	 * @param connectionType	Connection type of the data
	 * 
	 * @return	{@link DevicePacket} of a shimmer
	 */
	public final DevicePacket getVersionInfo(String deviceId, int dataId, ConnectionType connectionType) {
		int shimmerVersion = -1;
		int firmwareId = -1;
		int major = -1;
		int minor = -1;
		int internal = -1;
		String version = "SELECT Shimmer_Version, FW_ID, FW_Version_Major, FW_Version_Minor, FW_Version_Internal FROM " + getConfigTableName(deviceId) + " WHERE Mac_Address = " + sqlLiteral(deviceId) + " AND " + "Id_Session" + " = " + dataId;
		// Same split as the sample rate queries: SD uses rows with a non-empty Backup_Folder, and
		// every other connection type uses rows with an empty one.
		if (connectionType == ConnectionType.SD) {
			version += " AND " + "Backup_Folder" + " != ''";
		} else {
			version += " AND " + "Backup_Folder" + " = ''";
		}
		
		try {
			db.setQuery(version);
			db.prepare();
			while (db.step()) {
				// Each column must hold non-null numeric text. Parsing through a double accepts
				// "3.0" as well as "3", and the cast truncates toward zero. Only the last matching
				// row is kept; with no row, every field stays -1.
				shimmerVersion = (int)Double.parseDouble(db.columnString(0)); //Values are parsed as doubles first, then truncated to int
				firmwareId = (int)Double.parseDouble(db.columnString(1));
				major = (int)Double.parseDouble(db.columnString(2));
				minor = (int)Double.parseDouble(db.columnString(3));
				internal = (int)Double.parseDouble(db.columnString(4));
			}
			return new DevicePacket(shimmerVersion, firmwareId, major, minor, internal);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
	}

	/**
	 * Returns the {@link DaughterCardId} of a shimmer
	 * 
	 * @param deviceId			Assigned device Id of the shimmer
	 * @param dataId			Assigned data Id of the shimmer
	 * @param connectionType	Connection type of the data
	 * 
	 * @return	{@link DaughterCardId} of a shimmer
	 */
	public final DaughterCardId getExpansionBoardInfo(String deviceId, Integer dataId, ConnectionType connectionType) {
		int expId = -1;
		int expRev = -1;
		int expRevSpecial = -1;
		
		String board = "SELECT Exp_Board_Id, Exp_Board_Rev, Exp_Board_Rev_Special FROM " + getConfigTableName(deviceId) + " WHERE Mac_Address = " + sqlLiteral(deviceId) + " AND " + "Id_Session" + " = " + dataId;
		if (connectionType == ConnectionType.SD) {
			board += " AND " + "Backup_Folder" + " != ''";
		} else {
			board += " AND " + "Backup_Folder" + " = ''";
		}
		
		try {
			db.setQuery(board);
			db.prepare();
			while (db.step()) {
				// The cast truncates toward zero, e.g. 2.9 becomes 2. Only the last matching row
				// is kept; with no row, all three fields stay -1.
				expId = (int)db.columnDouble(0);
				expRev = (int)db.columnDouble(1);
				expRevSpecial = (int)db.columnDouble(2);
			}
			return new DaughterCardId(expId, expRev, expRevSpecial);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
	}

	/**
	 * Returns the max iteration of the sdlog data from a shimmer
	 * 
	 * @param deviceId	Assigned device Id of the shimmer
	 * @param dataId	Assigned data Id of the shimmer
	 * @return Max iteration of the sdlog data from a shimmer
	 */
	public final int getMaxSdIteration(String deviceId, int dataId) {
		return getMaxIteration(deviceId, dataId, "File_System");
	}
	
	/**
	 * Returns the next iteration of the streamed data from a shimmer
	 * 
	 * @param device	Assigned device Id of the shimmer
	 * @param sessionId	Assigned data Id of the shimmer
	 * 
	 * @return Next iteration of the streamed data from a shimmer
	 */
	public final int getNextBtIteration(String device, int sessionId) {
		// One past the highest stored iteration for this device and session.
		return getMaxIteration(device, sessionId, "Bluetooth_System") + 1;
	}

	/**
	 * Returns the max iteration (sdlog and streamed) of the data stored in the
	 * database
	 * 
	 * @param deviceId	Assigned device Id of the shimmer
	 * @param dataId	Assigned data Id of the shimmer
	 * @param table		The database table containing the data
	 * 
	 * @return Max iteration of the data in the given table
	 */
	private int getMaxIteration(String deviceId, int dataId, String table) {
		String q = "SELECT MAX(Iteration) FROM " + table + " WHERE Mac_Address = " + sqlLiteral(deviceId) + " AND " + "Id_Session" + " = " + dataId;

		int result = 0;
		try {
			db.setQuery(q);
			db.prepare();
			if (db.step()) {
				result = db.columnInt(0);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return result;
	}

	private List getMacAddresses(int id) {
		// Distinct device addresses with SD file rows in the given session.
		String query = "SELECT DISTINCT Mac_Address FROM File_System" + " WHERE " + "Id_Session" + " = " + id;
		List<String> dataIds = new ArrayList();
		try {
			db.setQuery(query);
			db.prepare();
			while (db.step()) {
				dataIds.add(db.columnString(0));
			}
			return dataIds;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}
	}

	private List getIncompleteBtData() {
		// Selects streamed entries whose end Id is missing, zero, or not beyond the start Id. Each
		// entry is [Mac_Address, Id_Data_Start, Id_Session, Iteration].
		String q = "SELECT Mac_Address, Id_Data_Start, Id_Session, Iteration FROM Bluetooth_System WHERE Id_Data_End IS NULL OR Id_Data_End = 0 OR Id_Data_End <= Id_Data_Start";
		List dateOfBirth = new ArrayList();
		try {
			db.setQuery(q);
			db.prepare();
			while (db.step()) {
				List listOfValue = new ArrayList();
				listOfValue.add(db.columnString(0));
				listOfValue.add(db.columnInt(1));
				listOfValue.add(db.columnInt(2));
				listOfValue.add(db.columnInt(3));
				dateOfBirth.add(listOfValue);
			}
		} catch (SQLiteException ex) {
			// Failures are reported, not rethrown, so callers get the rows read before the error.
			reportException(ex);
		}
		db.dispose();
		return dateOfBirth;
	}

	private List getBtDataMissingStart() {
		// Each entry is [Mac_Address, Id_Session, Iteration] for a streamed row with no start Id.
		String q = "SELECT Mac_Address, Id_Session, Iteration FROM Bluetooth_System WHERE Id_Data_Start IS NULL";
		List dateOfBirth = new ArrayList();
		try {
			db.setQuery(q);
			db.prepare();
			while (db.step()) {
				List listOfValue = new ArrayList();
				listOfValue.add(db.columnString(0));
				listOfValue.add(db.columnInt(1));
				listOfValue.add(db.columnInt(2));
				dateOfBirth.add(listOfValue);
			}
			db.dispose();
			return dateOfBirth;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}
	}

	/**
	 * Returns the sdlog data offset sum of a shimmer device
	 * 
	 * @param deviceId 	Assigned device Id of a shimmer
	 * @param dataId	Assigned data Id of a shimmer
	 * 
	 * @return Sdlog data offset sum of a shimmer device if data has an offset
	 * 			else return -1 offset sum
	 */
	public final int getSdOffsetSum(String deviceId, int dataId) {
		
		int result = 0;
		int offsets = 0;
		boolean hadAtLeast1 = false;
		
		String q = "SELECT OFFSET FROM Sessions_SD_Info WHERE Mac_Address = " + sqlLiteral(deviceId) + " AND " + "Id_Session" + " = " + dataId;
		try {
			db.setQuery(q);
			db.prepare();
			while (db.step()) {
				hadAtLeast1 = true;
				offsets = db.columnInt(0);
				// A single zero offset makes the whole result 0 and ignores every other row. For
				// example, offsets 5, 0, 7 give 0, while 5 and 7 give 12.
				if (offsets == 0) {
					return 0;
				}
				result += offsets;
			}
		} catch (SQLiteException ex) {
			reportException(ex);
		}
		// -1 marks a session with no offset rows, which keeps it apart from a real sum of 0. If
		// the query fails after some rows, the sum of the rows read so far is returned.
		if (!hadAtLeast1) {
			return -1;
		} else {
			return result;
		}
	}
	
	/**
	 * Returns the application code of the database.
	 * 
	 * @return Application code of the database
	 */
	public final int getAppCode() {
		AppEdition.Consensys.isCurrentEdition();
		String q = "SELECT " + "App_Code" +  " FROM " + "Database_Info";
		try {
			int version = db.queryInt(q);
			return version;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}
	}
	
	public final List getDatabaseInfo() {
		List dbInfo = new ArrayList();
		String q = "SELECT " + "Database_Version" + ", " + "App_Code" + " FROM " + "Database_Info";
		ArrayList rowOne = new ArrayList();
		// Positions 0 and 1 match Database_Version and App_Code in the select.
		rowOne.add(0);
		rowOne.add(1);
		try {
			return db.queryRow(q, rowOne);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}
	}
	
	/**
	 * Returns the events of a sdlog session
	 * 
	 * @param id	Assigned data Id of a shimmer
	 * @return Events list of a sdlog session
	 */
	public final List getSdEvents(int id) {
		return getSessionEvents(id, ConnectionType.SD);
	}
	
	/**
	 * Returns the events of a streamed session
	 * 
	 * @param id	Assigned data Id of a shimmer
	 * @return Events list of a streamed session
	 */
	public final List getBtEvents(int id) {
		return getSessionEvents(id, ConnectionType.PC_BT);
	}
	
	/**
	 * Returns the earliest event time for a specific event that matches the code and connection type
	 * 
	 * @param code			Event code
	 * @param idSession		The session ID 
	 * @param connection	Type of connection
	 * @return	Earliest event time for the given code
	 */
	public final double getEarliestEventTime(long code, long idSession, ConnectionType connection) {
		
		double timestampStart = Double.NaN;
		String getEvent = "";
		String idSessionColumn = "";
		// Only PC_BT uses the BT session column; every other connection type, including null, uses
		// the SD one.
		if (connection == ConnectionType.PC_BT) {
			idSessionColumn = "Id_Session_BT";
		} else {
			idSessionColumn = "Id_Session_SD";
		}
		getEvent = "SELECT min(" + "TimestampStart" + ") FROM " + "Events_Per_Session" + " WHERE " + "Code" + " = " + code + " AND " + idSessionColumn + " = " + idSession;
		
		try {
			db.setQuery(getEvent);
			db.prepare();
			// An aggregate without GROUP BY yields exactly one row, so this loop runs once when
			// the query succeeds.
			while (db.step()) {
				timestampStart = db.columnDouble(0);
			}
			return timestampStart;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}

	}
	
	/**
	 * Returns the events list of a session based on the code and connection
	 * type
	 * 
	 * @param code			The event code
	 * @param idSession		The session Id
	 * @param connection	Connection type of the session
	 * 
	 * @return Events list of a session based on the code and connection type
	 */
	public final List getSessionEventsByCode(long code, long idSession, ConnectionType connection) {
		String getEvent = "";
		String idSessionColumn = "";
		if (connection == ConnectionType.PC_BT) {
			idSessionColumn = "Id_Session_BT";
		} else {
			idSessionColumn = "Id_Session_SD";
		}
		getEvent = "SELECT " + "Code" + ", " + idSessionColumn + ", " + "TimestampStart" + ", " + "TimestampEnd" + " FROM " + "Events_Per_Session" + " WHERE " + "Code" + " = " + code + " AND " + idSessionColumn + " = " + idSession;
		List Events = new ArrayList();
		try {
			db.setQuery(getEvent);
			db.prepare();
			while (db.step()) {
				long c = db.columnLong(0);
				int id_session = db.columnInt(1);
				double timestampStart = db.columnDouble(2);
				double timestampEnd = db.columnDouble(3);
				TriggerMode triggerMode = TriggerMode.TOGGLE;
				// Equal start and end timestamps mark a single-instant PULSE event; any other pair
				// is a TOGGLE. The comparison is exact on doubles.
				if (timestampStart == timestampEnd) {
					triggerMode = TriggerMode.PULSE;
				}
				CalibrationRecord cRecord = new CalibrationRecord(id_session, c, timestampStart, timestampEnd, triggerMode);
				Events.add(cRecord);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return Events;
	}
	
	/**
	 * Returns the list of events based on the code and connection type
	 * 
	 * @param code			The event code
	 * @param connection	Connection type of the session
	 * 
	 * @return The list of events based on the code and connection type
	 */
	public final List getEventsByCode(long code, ConnectionType connection) {
		
		String getEvent = "";
		String idSessionColumn = "";
		if (connection == ConnectionType.PC_BT) {
			idSessionColumn = "Id_Session_BT";
		} else {
			idSessionColumn = "Id_Session_SD";
		}
		// No session filter here, so matching events come from every session. The session id is
		// read from the column chosen by the connection type.
		getEvent = "SELECT " + "Code" + ", " + idSessionColumn + ", " + "TimestampStart" + ", " + "TimestampEnd" + " FROM " + "Events_Per_Session" + " WHERE " + "Code" + " = " + code;
		List Events = new ArrayList();
		try {
			db.setQuery(getEvent);
			db.prepare();
			while (db.step()) {
				long c = db.columnLong(0);
				int id_session = db.columnInt(1);
				double timestampStart = db.columnDouble(2);
				double timestampEnd = db.columnDouble(3);
				TriggerMode triggerMode = TriggerMode.TOGGLE;
				// Same rule as in getSessionEventsByCode: equal timestamps give PULSE, otherwise
				// TOGGLE.
				if (timestampStart == timestampEnd) {
					triggerMode = TriggerMode.PULSE;
				}
				CalibrationRecord cRecord = new CalibrationRecord(id_session, c, timestampStart, timestampEnd, triggerMode);
				Events.add(cRecord);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			db.dispose();
		}
		return Events;
	}
	
	/**
	 * Returns the list of all events from the database
	 * 
	 * @return List of all events from the database
	 */
	public final List getAllEvents() {
		String getEvent = "";
		getEvent = "SELECT * FROM " + "Events_Per_Session";
		List Events = new ArrayList();
		try {
			db.setQuery(getEvent);
			db.prepare();
			while (db.step()) {
				long c = db.columnLong(0);
				double timestampStart = db.columnDouble(3);
				double timestampEnd = db.columnDouble(4);
				int idSessionSd = 0;
				// The session column used depends on the type of column 1
				if (db.isColumnType(Database.DataType.INT, 1)) { 
					idSessionSd = db.columnInt(2);
				} else {
					idSessionSd = db.columnInt(1);
				}
				TriggerMode triggerMode = TriggerMode.TOGGLE;
				// Same PULSE/TOGGLE rule as the filtered event queries.
				if (timestampStart == timestampEnd) {
					triggerMode = TriggerMode.PULSE;
				}
				CalibrationRecord cRecord = new CalibrationRecord(idSessionSd, c, timestampStart, timestampEnd, triggerMode);
				Events.add(cRecord);
			}
			return Events;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			db.dispose();
			throw ex;
		}
	}
}
