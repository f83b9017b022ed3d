package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.EventSort;
import com.elvazo.session.Platform2;
import com.elvazo.session.TriggerMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Most methods catch SQLiteException, print it and return a default value. updateEventDefinition,
 * deleteEventDefinition and addColumnToTable throw instead. Text values go through escapeSqlText
 * and most table names through quoteIdentifier.
 */
public class DatabaseHandler extends AbstractDatabaseHandler{
	
	/**
	 * Increments once per logged operation and only numbers the log lines. Methods that do not log
	 * leave it unchanged.
	 */
	private int queueInstructionCount;

	public final double selectLastTimestampFromBT(String deviceName, Platform2 shimmerVersion, int packetType) {		
		String op = "queueSelectLastTimestampFromBT";
		op = op + " from " + deviceName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		double lastTimestamp = 0;
		String tableName = "Calibrated_BT_" + deviceName;
		String timestampName;
		// Non-CONSENSYS platforms always read System_Timestamp. CONSENSYS reads TimeStamp unless
		// the packet type is 58 or one of the overrides below applies.
		if((packetType != 3 && packetType == 58) || shimmerVersion != Platform2.CONSENSYS){
			timestampName = "System_Timestamp";
		}
		else{
			timestampName = "TimeStamp";
		}
		if(packetType == 1009 && shimmerVersion == Platform2.CONSENSYS){
			timestampName = "System_Timestamp";
		}
		// These packet types use System_Timestamp on every platform, and they override the choice
		// made above.
		if(packetType == 1004 || packetType == 1008 || packetType == 1005 || packetType == 1006){
			timestampName = "System_Timestamp";
		}

		if(deviceName.equals("Aggregator_Fusion_Response")){
			timestampName = "System_Timestamp";
		}
		
		
		// The row with the highest Id is the one inserted last, because Id is AUTOINCREMENT in the
		// tables created below. With an empty table or an SQLiteException the result stays 0.
		String query = "SELECT "+ timestampName + " FROM " + quoteIdentifier(tableName) + " WHERE Id =  (SELECT MAX(Id) FROM " + quoteIdentifier(tableName) + ")" ;
		try {
			lastTimestamp = (double) sqlHelper.querySingleValue(query);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return lastTimestamp;
	}
	
	public final void insertShimmerConfig(String macAddress, String selectedRadioButton, int idSessionBt, int idSessionSd, List<String> rowNames, List<Object> rowContent) {
		String op = "queueInsertShimmerConfig";
		op = op + " from " + macAddress;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		
		LinkedHashMap<String,Object> configRow = new LinkedHashMap<String, Object>();
		
		// Names and values are paired by index. Fewer values than names rethrows
		// IndexOutOfBoundsException after logging the name, and extra values are ignored. A
		// repeated name keeps its first position but takes the later value.
		for(int i = 0; i<rowNames.size(); i++){
			try{
				configRow.put(rowNames.get(i), rowContent.get(i));		
			}
			catch (IndexOutOfBoundsException e){		
				System.err.println("IndexOutOfBoundsException while searching for:\t" + rowNames.get(i));
				throw(e);
			}
		 }		
		try {
			executeConfigRow("Shimmers_Config", macAddress, selectedRadioButton, idSessionBt, idSessionSd, configRow, true); 
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
		
	}
	

	/**
	 * rowNames must not be empty, otherwise neither the column list nor VALUES is closed. For
	 * example, [A, B] gives "INSERT OR IGNORE INTO T(Mac_Address, Backup_Folder, Id_Session,
	 * Iteration, A, B) VALUES (?, ?, ?, ?, ?, ?)". A row that breaks a constraint is skipped
	 * without an error.
	 */
	private static String buildInsertOrIgnoreSql(String command, List<String> rowNames) {
		String toInsert = "INSERT OR IGNORE INTO " + command + "(Mac_Address, Backup_Folder, Id_Session, Iteration, ";
		for(int i = 0 ;i < rowNames.size(); i++){
			if(i < rowNames.size() - 1){
				toInsert = toInsert + rowNames.get(i) + ", ";
			}		
			else{
				toInsert = toInsert + rowNames.get(i) + ") VALUES (?, ?, ?, ?, ";
			}
		}
		
		for(int i = 0; i < rowNames.size(); i++){
			if(i < rowNames.size() - 1){
				toInsert = toInsert + "?, ";
			}		
			else{
				toInsert = toInsert + "?)";
			}
		}	
		
		return toInsert;
	}
	

	public final void insertBluetoothSystem2(String macAddress, int idSessionSd, int idSessionBt, int iteration) {
		String op = "queueInsertBluetoothSystem";
		op = op + " from " + macAddress;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// idSessionSd is written to Id_Data_Start and idSessionBt to Id_Session.
		String toInsert  = "INSERT INTO " + "Bluetooth_System" + 
					  "(Mac_Address" +   
					  ", Id_Data_Start, Id_Session, Iteration) " +
					  "VALUES (" + "'" + escapeSqlText(macAddress) + "', " + idSessionSd + ", " + idSessionBt + ", " + iteration + ")";
		try {
			sqlHelper.execute(toInsert);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	
	}

	public final void insertFileSystem(String macAddress, int idSessionSd, int idSessionBt, int iteration) {
		String op = "queueInsertBluetoothSystem";
		op = op + " from " + macAddress;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		int firstChunk = 1;
		int size = -1;
		int duration = -1;
		int idFolder = -1;
		int idFile = -1;
		int idDataEnd = -1;
		String backupFolder = "" + -1;
		// Unknown fields are stored as -1 (Backup_Folder as the text '-1'), and First_Chunk is
		// always 1.
		String toInsert = "INSERT INTO "+ "File_System" + 
				"(Mac_Address" + 
				", Id_Folder, Id_File, Id_Data_Start, Id_Data_End, First_Chunk, Size, Duration, Id_Session, Iteration" + 
				", Backup_Folder) " +
				"VALUES (" + "'" + escapeSqlText(macAddress) + "', " + idFolder + ", " + idFile + ", " + idSessionSd + ", " + idDataEnd + ", " + firstChunk + ", " + size + ", " + duration + ", " +
				idSessionBt + ", " + iteration  + ", " + "'" + backupFolder + "')";
		try {
			sqlHelper.execute(toInsert);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Table names are compared as exact text in sqlite_master. Errors give false.
	 */
	public final Boolean isCalibratedTableCreated(String deviceName) {
		String tableName = "Calibrated_BT_" + deviceName;
		String op = "queueIsCalibratedFromBTTableCreated";
		op = op + " from " + deviceName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		Boolean created = false;
		String query = "SELECT NAME FROM  sqlite_master WHERE type = 'table' AND name = '" +escapeSqlText(tableName)+ "'";
		try {
			created = sqlHelper.executeWithResult(query);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} 
		return created;
		
	}

	public final Boolean isUncalibratedTableCreated(String deviceName) {
		String tableName = "Uncalibrated_BT_" + deviceName;
		String op = "queueIsUncalibratedFromBTTableCreated";
		op = op + " from " + deviceName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		Boolean created = false;
		String query = "SELECT NAME FROM  sqlite_master WHERE type = 'table' AND name = '" +escapeSqlText(tableName)+ "'";
		try {
			created = sqlHelper.executeWithResult(query);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return created;
	}

	
	public final void createCalibratedDataTable(String dbTableName, List<String> rowNames, List<String> rowTypes) {
		String tableName = "Calibrated_BT_" + dbTableName;
		String op = "queueCreateCalibrateDataFromBTTable";
		op = op + " from " + dbTableName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// The statement ends with a comma, so buildColumnDefs must supply at least one column and
		// the closing parenthesis. An existing table is left as it is, so new columns are never
		// added here.
		String query = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " " + "(Id " + " INTEGER   PRIMARY" +
				" KEY   AUTOINCREMENT ,";
		String toCreate = query + buildColumnDefs(rowNames, rowTypes);
		
		try {
			sqlHelper.execute(toCreate);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
	}
	
	private static void reportJobFinished(String op, int index, Object result) {
		// A null result logs a failure. Integer, String or Boolean results log completion, and any
		// other type logs nothing.
		if (result == null) {
			logger.log("Something wrong happend while doing " + op);
		}
		else if (result instanceof Integer || result instanceof String
				|| result instanceof Boolean) {
			String msg = "Job " + index + " Finished: " + op;
		 logger.log(msg);
		}
	}
	
	private static void reportJobSucceeded(String op, int index, Object result) {
		if (result == null) {
			logger.log("Something wrong happend while doing " + op);
		}
		else if (result instanceof Integer
				&& (int)result == 1) {
			String msg = "Job " + index + " Finished: " + op;
		 logger.log(msg);
		}
	}

	public final void createUncalibratedDataTable(String dbTableName, List<String> rowNames, List<String> rowTypes) {
		String tableName = "Uncalibrated_BT_" + dbTableName;
		String op = "queueCreateUncalibrateDataFromBTTable";
		op = op + " from " + dbTableName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String query = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " " + "(Id " + " INTEGER   PRIMARY" +
				" KEY   AUTOINCREMENT ,";
		String toCreate = query + buildColumnDefs(rowNames, rowTypes);
		
		try {
			sqlHelper.execute(toCreate);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
	}
	
	
	public final String getCalibratedColumnNames(String deviceName) {
		String tableName = "Calibrated_BT_" + deviceName;
		String op = "getColumnNamesFromCalibratedTableFromBT";
		op = op + " from " + deviceName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// Column 1 of table_info is the column name. The result ends with a comma, such as
		// "Id,Time,", and a missing table gives an empty string.
		String query = "PRAGMA table_info(" + quoteIdentifier(tableName) + ")"; 
		ArrayList<Integer> columnNums = new ArrayList<Integer>();
		String columnNames = "";
		columnNums.add(1);
		try {
			ArrayList<Object> results = sqlHelper.queryColumnValues(query, columnNums);
			for(Object o: results){
				columnNames = columnNames + (String) o + ",";
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return columnNames;
	}
	

	
	public final String getUncalibratedColumnNames(String deviceName) {
		String tableName = "Uncalibrated_BT_" + deviceName;
		String op = "getColumnNamesFromCalibratedTableFromBT";
		op = op + " from " + deviceName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);	
		String columnNames = "";
		String query = "PRAGMA table_info(" + quoteIdentifier(tableName) + ")"; 
		ArrayList<Integer> columnNums = new ArrayList<Integer>();
		columnNums.add(1);
		try {
			ArrayList<Object> results = sqlHelper.queryColumnValues(query, columnNums);
			for(Object o: results){
				columnNames = columnNames + (String) o + ",";
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return columnNames;
	}

	public final void addColumnToTable(String dbTableName, String columnName, String columnType) throws SQLiteException {
		String tableName = dbTableName;
		String op = "queueAddColumnToTable";
		op = op + " with the column" + columnName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// The table name, column name and type are used as given, without quoting. Rows already in
		// the table get -1 in the new column.
		String query = "ALTER TABLE " + tableName + " ADD " + columnName + " " + columnType + " Default -1"; 
		System.out.println(query);
		try {
			sqlHelper.prepare(query);
			sqlHelper.begin();
			sqlHelper.step();
		} catch (SQLiteException e) {
			e.printStackTrace();
			sqlHelper.dispose();
			throw e;
		}
		finally{
			sqlHelper.dispose();
		}

		
	}
	
	public final void addColumnToTableSimple(String dbTableName, String columnName, String columnType) {
		String tableName = dbTableName;
		String op = "queueAddColumnToTable";
		op = op + " with the column" + columnName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String query = "ALTER TABLE " + tableName + " ADD " + columnName + " " + columnType + " Default -1"; 
		try {
			sqlHelper.execute(query);
		} 
		catch(SQLiteException e) {
			e.printStackTrace();
		}
				
	}

	public final void addColumnToCalibratedData(String dbTableName, String columnName, String columnType) {
		String tableName = "Calibrated_BT_" + dbTableName;
		String op = "queueAddColumnToCalibratedDataFromBTTable";
		op = op + " from " + dbTableName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// Without a default, rows already in the table get NULL in the new column.
		String query = "ALTER TABLE " + quoteIdentifier(tableName) + " ADD " + columnName + " " + columnType; 
		try {
			sqlHelper.execute(query);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
	}
	
	public final void addColumnToUncalibratedData(String dbTableName, String columnName, String columnType) {
		String tableName = "Uncalibrated_BT_" + dbTableName;
		String op = "queueAddColumnToUncalibratedDataFromBTTable";
		op = op + " from " + dbTableName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String query = "ALTER TABLE " + quoteIdentifier(tableName) + " ADD " + columnName + " " + columnType; 
		try {
			sqlHelper.execute(query);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
	}

	// Doubles single quotes so text can be placed inside an SQL string literal
	private static String escapeSqlText(String text) {
		// A null result concatenated into a query becomes the text null inside the quotes.
		if(text == null){
			return null;
		}
		return text.replace("'", "''");
	}

	// Wraps a name in double quotes so it can be used as an SQL identifier
	private static String quoteIdentifier(String name) {
		// For example, my"tab becomes "my""tab". A null name throws NullPointerException.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public final void insertEventDefinition(long eventCode, String eventName,
			String eventDescrip, int isDefaultEvent, int eventType) {
		String op = "queueInsertEventDefinition";
		op = op + " event number = " + eventCode;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toInsert  = "INSERT INTO " + "Events" + 
					  "(Code" +   
					  ", Name, Description, Selected, Type) " +
					  "VALUES (" + eventCode + ", " + "'" + escapeSqlText(eventName) + "', '" + escapeSqlText(eventDescrip) + "', " + isDefaultEvent + ", " + eventType + ")";
		try {
			// The result of executeWithResult is ignored here.
			sqlHelper.executeWithResult(toInsert);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	
	}

	public final void updateEventDefinition(long eventCode, String eventName,
			String eventDescrip, int isDefaultEvent, int eventType) throws SQLiteException {
		String op = "queueUpdateEventDefinition";
		op = op + " event number = " + eventCode;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toUpdate = "UPDATE Events SET Name = '" + escapeSqlText(eventName) + "', Description = '" + escapeSqlText(eventDescrip) +"', Selected = " + isDefaultEvent + ", Type = " + eventType + 
						  " WHERE Code = " + eventCode;
		// The SQLiteException goes to the caller, and a code with no matching row changes nothing.
		sqlHelper.execute(toUpdate);
		
	}


	public final void deleteEventDefinition(long eventNumber) throws SQLiteException {
		String op = "queueDeleteEventDefinition";
		op = op + " event number = " + eventNumber;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toDelete = "DELETE FROM " + "Events" + 
							  " WHERE " + "Code = " + eventNumber;
		
		sqlHelper.execute(toDelete);
	
	}

	public final void insertDefaultSessionEvent(int defaultSessionId, long eventNumber, double timestampStart, double timestampEnd) {
		String toInsert;
		LinkedHashMap<Long, Device> map = getEvents();
		Device d = map.get(eventNumber);
		// PULSE events are stored with the end equal to the start. The event code must be a key of
		// getEvents(), otherwise d is null and this throws NullPointerException.
		if(d.getTriggerMode() == TriggerMode.PULSE){
			// Id_Session_BT is always written as 1 here, whatever defaultSessionId is.
			toInsert = "INSERT INTO " + "Events_Per_Session" + 
					  "(Id_Session_BT, Code" +   
					  ", TimestampStart, TimestampEnd) " +
					  "VALUES (" + 1 + ", " + eventNumber + ", " + timestampStart + ", " + timestampStart + ")";
		}
		else{
			toInsert = "INSERT INTO " + "Events_Per_Session" + 
					  "(Id_Session_BT, Code" +   
					  ", TimestampStart, TimestampEnd) " +
					  "VALUES (" + 1 + ", " + eventNumber + ", " + timestampStart + ", " + timestampEnd + ")";
		}
		executeSql(toInsert);

	}
	
	public final void insertSessionEventWithSd(int idSessionSd, long eventNumber, double timestampStart, double timestampEnd) {
		String toInsert;
		LinkedHashMap<Long, Device> map = getEvents();
		Device d = map.get(eventNumber);
		if(d.getTriggerMode() == TriggerMode.PULSE){
			// idSessionSd fills both Id_Session_BT and Id_Session_SD.
			toInsert = "INSERT INTO " + "Events_Per_Session" + 
					  "(Id_Session_BT, Id_Session_SD, Code" +   
					  ", TimestampStart, TimestampEnd) " +
					  "VALUES (" + idSessionSd + ", " + idSessionSd + ", " + eventNumber + ", " + timestampStart + ", " + timestampStart + ")";
		}
		else{
			toInsert = "INSERT INTO " + "Events_Per_Session" + 
					  "(Id_Session_BT, Id_Session_SD, Code" +   
					  ", TimestampStart, TimestampEnd) " +
					  "VALUES (" + idSessionSd + ", " + idSessionSd + ", " + eventNumber + ", " + timestampStart + ", " + timestampEnd + ")";
		}
		executeSql(toInsert);
	}

	public final void insertSessionEventStart(int defaultSessionId, long eventNumber, double timestampStart) {
		String op = "queueInsertSessionEvent";
		op = op + " event number = " + eventNumber;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// TimestampEnd is left at its column default. updateSessionEventEnd finds the row again by
		// session, code and start.
		String toInsert = "INSERT INTO " + "Events_Per_Session" + 
							  "(Id_Session_BT, Code" +   
							  ", TimestampStart) " +
							  "VALUES (" + defaultSessionId + ", " + eventNumber + ", " + timestampStart + ")";
		try {
			sqlHelper.execute(toInsert);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		
	}
	
	public final void insertSessionEventRange(int defaultSessionId, long eventNumber, double timestampStart, double timestampEnd) {
		String op = "queueInsertSessionEvent";
		op = op + " event number = " + eventNumber;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toInsert = "INSERT INTO " + "Events_Per_Session" + 
							  "(Id_Session_BT, Code" +   
							  ", TimestampStart, TimestampEnd) " +
							  "VALUES (" + defaultSessionId + ", " + eventNumber + ", " + timestampStart + ", " + timestampEnd + ")";
		try {
			sqlHelper.execute(toInsert);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public final void updateSessionEventEnd(int defaultSessionId, long eventNumber, double timestampStart, double timestampEnd) {
		String op = "queueUpdatetEventSession";
		op = op + " event number = " + eventNumber;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toUpdate = "UPDATE  Events_Per_Session SET TimestampEnd = " + timestampEnd + " " +
						  "WHERE Id_Session_BT =  " + defaultSessionId + " AND Code = " + eventNumber + " AND TimestampStart = " + String.format("%.0f", timestampStart);
		try {
			sqlHelper.execute(toUpdate);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public final void updateShimmerName(String shimmerMac, String shimmerName) {
		String op = "queueUpdateShimmerGQName";
		op = op + " new name = " + shimmerName;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		String toUpdate = "UPDATE  Shimmers SET Shimmer_Name = '" + escapeSqlText(shimmerName) + "' " +
						  "WHERE Mac_Address =  '" + escapeSqlText(shimmerMac) + "'";
		try {
			sqlHelper.execute(toUpdate);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public final LinkedHashMap<Long, Device> getAllEvents2() {
		String op = "queuSelectAllEvents";
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		ArrayList<Object> result;
		String query = "SELECT * FROM Events";
		ArrayList<Integer> b = new ArrayList<Integer>();
		b.add(0);
		b.add(1);
		b.add(2);
		b.add(3);	
		b.add(4);
		
		result = sqlHelper.queryRows(query, b);
		LinkedHashMap<Long, Device> events = new LinkedHashMap<Long, Device>(); 
		if(result != null){
			for(Object o: result){
				Object[] a = (Object[]) o;
				// Columns are taken by position from SELECT *, so the Events table must keep the
				// order Code, Name, Description, Selected, Type. Each cast needs the stored value
				// to be an Integer.
				long code = (int) a[0];
				String name = (String) a[1];
				String description = (String) a[2];
				int selected = (int) a[3];
				int trigger = (int) a[4];
				TriggerMode trig;
				// Any stored type other than the PULSE value maps to TOGGLE.
				if(trigger == TriggerMode.PULSE.getValue()){
					trig = TriggerMode.PULSE;
				}
				else{
					trig = TriggerMode.TOGGLE;
				}
				Device d = new Device(code, name, description, selected, trig);
				events.put(code, d);
			}
		}
		
		LinkedHashMap<Long, Device> eventsMap = events;
		for(long n: events.keySet()){
			Device d = (Device) eventsMap.get(n);
			// Count the sessions that already recorded this event code
			String countOp = "queuCanEventBeDeleted";
			queueInstructionCount++;
			logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + countOp);
			// One COUNT query runs per event, so N events cost N + 1 queries.
			String countQuery = "SELECT COUNT(Code) FROM Events_Per_Session WHERE Code = " + n;
			ArrayList<Integer> countColumns = new ArrayList<Integer>();
			countColumns.add(0);
			ArrayList<Object> counts = sqlHelper.queryRowValues(countQuery, countColumns);
			// The event is marked as used only when the count is present, non-null and nonzero.
			boolean usedInSessions = counts.size() != 0 && counts.get(0) != null && (int) counts.get(0) != 0;
			if(usedInSessions){
				d.setUsedInSessions(true);
			}
			else{
				d.setUsedInSessions(false);
			}
			d.setSort(EventSort.STORED);
		}
		
		return eventsMap;
	}
	
	public final void updateSessionCounter(int sessionId) {
		String op = "queueInsertOrUpdateSessionCounter";
		op = op + " session id = " + sessionId;
		queueInstructionCount++;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + op);
		// With no WHERE clause every row is updated. With no row, nothing is written.
		String toUpdate = "UPDATE " + "Session_Counter SET Id_Session = " + sessionId;
		try {
			sqlHelper.execute(toUpdate);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	
	}
	
	public final List<String> getDataRowsForDevice(String macAddress, ConnectionType connectionType, CalibrationType calibrationType) {
		String tableName = getTableName(macAddress, calibrationType, connectionType);
		return getColumnNames(tableName, false);
	}
	
	private List<String> getSdUncalibratedColumns(String macAddress) {
		String tableName = "Uncalibrated_SD_" + macAddress;
		return getColumnNames(tableName, false);
	}
	
	private List<String> getPcBtUncalibratedColumns(String macAddress) {
		String tableName = "Uncalibrated_BT_" + macAddress;
		return getColumnNames(tableName, false);
	}
	
	private List<String> getCalibratedSdRows(String macAddress) {
		String tableName = "Calibrated_SD_" + macAddress;
		return getColumnNames(tableName, false);
	}
	
	private List<String> getCalibratedBtRows(String macAddress) {
		String tableName = "Calibrated_BT_" + macAddress;
		return getColumnNames(tableName, false);
	}

	
	
	public final List<String> getShimmerDataRows(String macAddress) {
		String tableName = getConfigTableName(macAddress);
		return getColumnNames(tableName, false);
	}

	
	public final List<String> getShimmerConfigRows(boolean attributes) {
		return getTableRows("Shimmers_Config", attributes);
	}
	
	public final List<String> getConfigRows(String macAddress, boolean attributes) {
		// The table name is the MAC address followed by "_Config".
		return getTableRows(macAddress + "_Config", attributes);
	}
	
	
	private List<String> getShimmersRows() {
		String tableName = "Shimmers";
		return getColumnNames(tableName, false);
	}

	
	private List<String> getDatabaseInfoRows() {
		String tableName = "Database_Info";
		return getColumnNames(tableName, false);
	}

	
	private List<String> getTableRows(String tableName, boolean attributes) {
		if(attributes == true){
			return getColumnNames(tableName, true);
		}
		else{
			return getColumnNames(tableName, false);
		}
	}
	
	public final boolean tableContainsValue(String value, String tableName) {
		List<String> configRows = getColumnNames(tableName, false);
		for(String c: configRows){
			// The match is exact and case-sensitive, although SQLite column names are not.
			if(c.equals(value)){
				return true;
			}
		}
		return false;
	}
	
	public final boolean isHrvEnabled(){
		int hrvEnabledNum = 0;
		String query = "Select HRV_Enabled from Shimmers_Config";
		try {
			sqlHelper.prepare(query);
			sqlHelper.begin();
			// HRV_Enabled is summed over all rows, so rows 0, 1, 0 give 1 and the result is true.
			// A missing table or any SQLiteException leaves the sum at 0, which gives false.
			while (sqlHelper.step())
			{
				hrvEnabledNum = hrvEnabledNum + sqlHelper.columnInt(0);
			}
		} catch (SQLiteException e) {
			System.out.println("no such table: Shimmers_Config, just ignore and assume HRV was not enabled");
			e.printStackTrace();
			sqlHelper.dispose();
		}
		finally{
			sqlHelper.dispose();
		}
		
		if(hrvEnabledNum == 0){
			return false;
		}
		else{
			return true;
		}
	}
	
	

	final boolean isValueInDataTable(String value, String deviceName,
			ConnectionType connectionType) {
		String tableName = deviceName;
		// The SD and PC_BT types map to calibrated tables. Any other type uses deviceName itself
		// as the table name.
		if(connectionType == ConnectionType.SD){    //SD trial
			tableName = "Calibrated_SD_"+ deviceName;
		}
		else if(connectionType == ConnectionType.PC_BT){  //BT trial
			tableName = "Calibrated_BT_"+ deviceName;
		}
		List<String> dataRows = getColumnNames(tableName, false);
		if(dataRows.contains(value)){
			return true;
		}
		else{
			return false;
		}
		
	}

}
