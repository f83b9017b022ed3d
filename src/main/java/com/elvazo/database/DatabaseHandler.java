package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.activity.ActivitySingleValue;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHandler extends AbstractDatabaseHandler {
	DatabaseCallback progressCallback;
	
	private double doubleValue1;
	private double doubleValue2;
	private int consensysVersion = AppEdition.Consensys.getCode();
	
	private String delimiter = "\t";
	
	private int queueInstructionCount;

	// Sensor names and units, extended with the sync columns, used when inserting units
	private String[] columnNames;
	private String[] columnUnits;

	public DatabaseHandler(String dbDir, String dbNo) {
		super(dbDir, dbNo, appName);
		// This is taken from the app configuration when the handler is created.
		videoAssistantVersion = AppConfig.videoAssistantVersion;
	}
	
	public final boolean databaseFileExists() {
		return databaseFile.exists();
	}
	
	public final void refreshVersion() {
		// The connection must be open before the column check and the read.
		openConnection();
		
		consensysVersion = AppEdition.Consensys.getCode();
		// The default code is set first, so a database without an App_Code column keeps the
		// Consensys code.
		if (hasDeviceColumn("App_Code")) {
			consensysVersion = getAppCode();
		}
	}
	
	public final DatabaseCallback getCallback() {
		return progressCallback;
	}
	
	public final void openQueue() {
		// The counter is only used to number queued instructions in the log.
		queueInstructionCount = 0;
		queue = new ShimmerSQLiteQueue(databaseFile);
		queue.start();
	}

	public final void closeQueue() throws InterruptedException {
		if (queue != null && !queue.isStopped()) {
			// Stop the queue and wait for its thread to finish. Calling this when there is no
			// queue, or when it has already stopped, does nothing.
			queue.stop(true).join();
		}
	}

	public final boolean isQueueOpen() {
		return queue != null && !queue.isStopped();
	}
	
	public final void createUncalTableSD(String sessionName, List columnNames, List columnUnits) {
		createTable(sessionName, columnNames, columnUnits, CalibrationType.UNCAL, ConnectionType.SD);
	}
	
	public final void createCalTableSD(String sessionName, List columnNames, List columnUnits) {
		createTable(sessionName, columnNames, columnUnits, CalibrationType.CAL, ConnectionType.SD);
	}
	
	public final void createUncalTableBT(String sessionName, List columnNames, List columnUnits) {
		createTable(sessionName, columnNames, columnUnits, CalibrationType.UNCAL, ConnectionType.PC_BT);
	}
	
	public final void createCalTableBT(String sessionName, List columnNames, List columnUnits) {
		createTable(sessionName, columnNames, columnUnits, CalibrationType.CAL, ConnectionType.PC_BT);
	}
	
	private void createTable(String sessionName, List columnNames, List columnUnits, CalibrationType calibrationType, ConnectionType connectionType) {
		String tableName = getTableName(sessionName, calibrationType, connectionType);
		// The Id column is followed by the per-sensor columns and the closing parenthesis from
		// buildColumnDefs.
		String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (Id  INTEGER   PRIMARY KEY   AUTOINCREMENT ,";

		query += buildColumnDefs(columnNames, columnUnits);
		execute(query);
	}
	
	/**
	 * Each unit string is written as that column's SQL type. The closing parenthesis comes with
	 * the last column: ["A","B"] with ["REAL","TEXT"] gives "A REAL, B TEXT) ". columnUnits must
	 * be at least as long as columnNames.
	 */
	private static String buildColumnDefs(List columnNames, List columnUnits) {
		String query = "";
		for (int i = 0; i < columnNames.size(); i++) {
			if (i < columnNames.size() - 1) {
				query += ((String) columnNames.get(i)) + " " +
						 ((String) columnUnits.get(i)) + ", ";
			}
			else {
				query += ((String) columnNames.get(i)) + " " +
						 ((String) columnUnits.get(i)) + ") ";
			}
		}
		return query;
	}
	
	public final void createTrialTable() {
		String query = "CREATE TABLE IF NOT EXISTS Trial (Trial_Name  TEXT   PRIMARY KEY  ,Shimmers  INTEGER  ,Synchronize  INTEGER   NOT NULL  )";

		execute(query);
	}

	public final void createShimmersTable() {
		String query = "CREATE TABLE IF NOT EXISTS Shimmers (Mac_Address  TEXT   PRIMARY KEY  ,Shimmer_Name  TEXT   NOT NULL  ,Shimmer_Type  INTEGER  )";

		execute(query);
	}
	
	/**
	 * Create the Shimmers_Config table using a list
	 * 
	 * @param configOptions
	 *            the config options list
	 * @param queueActive
	 *            whether the creation goes through the queue
	 * 
	 */
	public final void createShimmersConfig(List configOptions, boolean queueActive) {
		// LinkedHashSet drops repeated option names, keeping the first occurrence and its order,
		// because a repeated column name would make the CREATE TABLE fail.
		Set<String> derivedSensorsDistinct = new LinkedHashSet<String>(configOptions);
		if (queueActive) {
			createConfigTableQueued("Shimmers_Config", derivedSensorsDistinct);
		} else {
			buildConfigTable("Shimmers_Config", derivedSensorsDistinct, false);
		}
	}

	/**
	 * Create the configuration table with a user defined prefix
	 * 
	 * @param tableAlias
	 *            the table alias
	 * @param configOptions
	 *            the config options list
	 * @param queueActive
	 *            whether the creation goes through the queue
	 * 
	 */
	public final void createConfigTable(String tableAlias, Set configOptions, boolean queueActive) {
		String configMap = tableAlias + "_Config";

		if (queueActive) {
			createConfigTableQueued(configMap, configOptions);
		} else {
			buildConfigTable(configMap, configOptions, false);
		}
	}

	/**
	 * Create a configuration table through the queue
	 * 
	 * @param tableAlias
	 *            the table alias
	 * @param configOptions
	 *            the config options list
	 * 
	 */
	private void createConfigTableQueued(String tableAlias, Set configOptions) {
		// The task text and counter only feed the log line; the statement itself goes to the
		// queue.
		String task = "createConfigurationTableQueued for " + tableAlias;
		queueInstructionCount++;
		logger.logInfo("Inserting queue instruction number " + queueInstructionCount + ", " + task);
		buildConfigTable(tableAlias, configOptions, true);
	}

	/**
	 * Build the configuration table
	 * 
	 * @param tableAlias
	 *            the table alias
	 * @param configOptions
	 *            the config options list
	 * @param queueActive
	 *            whether the creation goes through the queue
	 * 
	 */
	private void buildConfigTable(String tableAlias, Set configOptions, boolean queueActive) {
		// Every option column is REAL. A row is identified by MAC address, backup folder, session
		// and iteration, and the MAC address must exist in Shimmers.
		String query = "CREATE TABLE IF NOT EXISTS " + tableAlias
						 + " (Mac_Address  TEXT , Backup_Folder  TEXT , Id_Session  INTEGER , Iteration  INTEGER , ";

		Iterator<String> iterator = configOptions.iterator();
		while (iterator.hasNext())
			query += iterator.next() + "  REAL , ";

		// The trailing ", " left by the option loop is always followed by the key clause, so an
		// empty option set still gives valid SQL.
		query += " PRIMARY KEY  (Mac_Address, Backup_Folder, Id_Session, Iteration), "
						 + " FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		// The queued path hands the statement to the queue; the other path runs it on the
		// connection directly.
		if (queueActive)
			connection.executeQueued(query);
		else
			execute(query);
	}
	
	public final void createUnitsTable() {
		String query = "CREATE TABLE IF NOT EXISTS Units (SENSOR  TEXT   PRIMARY KEY  ,UNITS  TEXT  )";
		execute(query);
	}
	
	public final void createFileSystemTable() {
		String query = "CREATE TABLE IF NOT EXISTS File_System (Mac_Address  TEXT   NOT NULL  ,Id_Folder  INTEGER   NOT NULL , Id_File  INTEGER   NOT NULL , Id_Data_Start  INTEGER , Id_Data_End  INTEGER , First_Chunk  INTEGER   NOT NULL , Size  INTEGER   NOT NULL , Duration  INTEGER   NOT NULL , Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL , Backup_Folder  TEXT   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		execute(query);
	}
	
	public final void createSessionsSdInfoTable() {
		String query = "CREATE TABLE IF NOT EXISTS Sessions_SD_Info (Mac_Address  TEXT   NOT NULL  ,Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL , OFFSET  INTEGER  ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		execute(query);
	}

	public final void createBluetoothSystemTable() {
		String query = "CREATE TABLE IF NOT EXISTS Bluetooth_System (Mac_Address  TEXT   NOT NULL  ,Id_Data_Start  INTEGER , Id_Data_End  INTEGER , Duration  INTEGER , Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL ,  PRIMARY KEY  (Mac_Address, Id_Session, Iteration) FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		execute(query);
	}

	public final void createDescriptionsSdTable() {
		String query = "CREATE TABLE IF NOT EXISTS Descriptions_SD (Id_Session  INTEGER   PRIMARY KEY , Description  TEXT )";

		execute(query);
	}
	
	public final void createDescriptionsBtTable() {
		String query = "CREATE TABLE IF NOT EXISTS Descriptions_BT (Id_Session  INTEGER   PRIMARY KEY , Description  TEXT )";

		execute(query);
	}
		
	public final void createFiltersTable() {
		String query = "CREATE TABLE IF NOT EXISTS Filters (Id_Filter  INTEGER   PRIMARY KEY   AUTOINCREMENT , Mac_Address  TEXT   NOT NULL , Id_Session  INTEGER   NOT NULL , Input_Channel  TEXT   NOT NULL , Output_Channel  TEXT   NOT NULL , Filter_Type  INTEGER   NOT NULL , Sample_Rate  REAL   NOT NULL , Corner_Frequency_1  REAL   NOT NULL , Corner_Frequency_2  REAL   NOT NULL , Number_Tamps  INTEGER   NOT NULL , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		execute(query);
	}
	
	public final void createEcgPpgToHrTable() {
		String query = "CREATE TABLE IF NOT EXISTS EcgPpgToHR (Mac_Address  TEXT , Id_Session  INTEGER , Input_Channel  TEXT , Output_Channel  TEXT , Algorithm_Type  INTEGER , Sample_Rate  REAL , Training_Period  INTEGER , Buffer_Beats  INTEGER , Id_Filter  INTEGER , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		execute(query);
	}
	
	public final void createImuToQuaternionTable() {
		String query = "CREATE TABLE IF NOT EXISTS IMUToQuaternion (Mac_Address  TEXT , Id_Session  INTEGER , Input_Acc_Channel  INTEGER , Output_Q1  TEXT , Output_Q2  TEXT , Output_Q3  TEXT , Output_Q4  TEXT , Algorithm_Type  INTEGER , Sample_Rate  REAL , Q1  REAL , Q2  REAL , Q3  REAL , Q4  REAL , Beta  REAL , AccX_Id_Filter  TEXT , AccY_Id_Filter  TEXT , AccZ_Id_Filter  TEXT , GyroX_Id_Filter  TEXT , GyroY_Id_Filter  TEXT , GyroZ_Id_Filter  TEXT , MagX_Id_Filter  TEXT , MagY_Id_Filter  TEXT , MagZ_Id_Filter  TEXT , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		execute(query);
	}
	
	public final void createActivitySingleValueTable() {
		String query = "CREATE TABLE IF NOT EXISTS ActivitySingleValue (Mac_Address  TEXT , Id_Folder  INTEGER , Id_File  INTEGER , Id_Session  INTEGER , Iteration  INTEGER , "
						 + ActivitySingleValue.X + "  REAL , "
						 + ActivitySingleValue.Y + "  REAL , "
						 + ActivitySingleValue.Z + "  REAL , "
						 + ActivitySingleValue.RBLEBY + "  INTEGER , "
						 + ActivitySingleValue.ORIENTATION + "  INTEGER , "
						 + ActivitySingleValue.PREVIOUS_ORIENTATION + "  INTEGER )";

		execute(query);
	}
	
	public final void createEventsTable() {
		String query = "CREATE TABLE IF NOT EXISTS Events (Code  INTEGER   PRIMARY KEY  ,Name  TEXT  ,Description  TEXT  ,Selected  INTEGER   NOT NULL  ,Type  INTEGER   NOT NULL  )";

		execute(query);
	}
	
	public final void createEventsPerSessionTable() {
		String query = "CREATE TABLE IF NOT EXISTS Events_Per_Session (Code  INTEGER  ,Id_Session_BT  INTEGER  ,Id_Session_SD  INTEGER  ,TimestampStart  REAL  ,TimestampEnd  REAL  , FOREIGN KEY  (Code)  REFERENCES  Events (Code))";

		execute(query);
	}
	
	public final void createUserDeviceSessionTable() {
		String query = "CREATE TABLE IF NOT EXISTS User_Device_Session (Id_User  TEXT  ,Mac_Address  TEXT  ,Id_Session  INTEGER  , PRIMARY KEY  (Mac_Address, Id_Session) FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		execute(query);
	}
	
	public final void createShimmerDeviceTable() {
			// This creates the same Shimmers table as createShimmersTable with more columns.
			// Because of IF NOT EXISTS, whichever method runs first decides the columns.
			String query = "CREATE TABLE IF NOT EXISTS Shimmers (Mac_Address  TEXT   PRIMARY KEY  ,Shimmer_Name  TEXT  ,Shimmer_Type  INTEGER  ,Channel_Num  INTEGER  ,AM_Shimmer_Id  INTEGER  ,AM_Group_Id  INTEGER  ,Radio_Response_Window  INTEGER )";

		execute(query);
	}
	
	public final void createSessionCounterTable() {
		String query = "CREATE TABLE IF NOT EXISTS Session_Counter (Id_Session  INTEGER   PRIMARY KEY )";

		execute(query);
	}
	
	/**
	 * All sensor columns are REAL, whatever the sensor; rows get an auto-increment Id.
	 */
	public final void createDataTable(String sessionName, List sensorList, ConnectionType connectionType) {
		String tableName = getTableName(sessionName, CalibrationType.CAL, connectionType);
		List nameList = sensorList;
		String tableAlias = tableName;
		DatabaseHandler dh = this;
		int size = nameList.size();
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS ").append(tableAlias).append(" (Id")
				.append(" INTEGER  PRIMARY KEY ").append(" AUTOINCREMENT , ");

		for (int i = 0; i < size; i++) {
			query.append((String) nameList.get(i)).append(" REAL ");
			if (i < size - 1) {
				query.append(", ");
			}
		}

		query.append(" )");
		dh.execute(query.toString());
	}
	
	/**
	 * Build a channel map from a list of names, leaving out those in the excluded list
	 * 
	 */
	public final LinkedHashMap buildChannelMap(List parserList, boolean mixed) {
		LinkedHashMap channelMap = new LinkedHashMap();
		// Any entry whose parser name is in this list is left out of the map.
		List blackList = getShimmersBelowTypeLimit();

		// In mixed mode the exclusion check uses the input name, and ChannelInfo gets (converted
		// name, input name). Otherwise the check uses the converted name, and the argument order
		// is (input name, converted name).
		if (mixed) {
			List channelNames = resolveColumnNames(parserList, null);
			// The loop runs over the converted list, so parserList must be at least that long.
			for (int i = 0; i < channelNames.size(); i++) {
				String parser = (String) parserList.get(i);
				if (!blackList.contains(parser)) {
					ChannelInfo channel = new ChannelInfo((String) channelNames.get(i), parser);
					channelMap.put(channel.key, channel);
				}
			}
		} else {
			List channelNames = toColumnNames(parserList, null);
			for (int i = 0; i < channelNames.size(); i++) {
				String parser = (String) channelNames.get(i);
				if (!blackList.contains(parser)) {
					ChannelInfo channel = new ChannelInfo((String) parserList.get(i), parser);
					channelMap.put(channel.key, channel);
				}
			}
		}
		return channelMap;
	}
	
	/**
	 * Add a column to the calibrated table of the given connection type
	 * 
	 * @param sessionName
	 * @param columnName
	 * @param columnType
	 * @param connectionType
	 * 
	 */
	public final void insertByConnection(String sessionName, String columnName, String columnType, ConnectionType connectionType) {
		// Only SD and PC_BT are handled; any other connection type adds no column.
		if (connectionType == ConnectionType.SD) {
			insertCalibratedSd(sessionName, columnName, columnType);
		} else if (connectionType == ConnectionType.PC_BT) {
			insertCalibratedBt(sessionName, columnName, columnType);
		}

	}

	/**
	 * Add a column to a calibrated SD table
	 * 
	 * @param sessionName
	 * @param columnName
	 * @param columnType
	 * 
	 */
	public final void insertCalibratedSd(String sessionName, String columnName, String columnType) {
		addColumn("Calibrated_SD_" + sessionName, columnName, columnType);
	}
	
	/**
	 * Add a column to a calibrated BT table
	 * 
	 * @param sessionName
	 * @param columnName
	 * @param columnType
	 * 
	 */
	public final void insertCalibratedBt(String sessionName, String columnName, String columnType) {
		addColumn("Calibrated_BT_" + sessionName, columnName, columnType);
	}

	/**
	 * Add a column to an uncalibrated SD table
	 * 
	 * @param sessionName
	 * @param columnName
	 * @param columnType
	 * 
	 */
	public final void insertUncalibratedSd(String sessionName, String columnName, String columnType) {
		addColumn("Uncalibrated_SD_" + sessionName, columnName, columnType);
	}
	
	/**
	 * Add a column to an uncalibrated BT table
	 * 
	 * @param sessionName
	 * @param columnName
	 * @param columnType
	 * 
	 */
	public final void insertUncalibratedBt(String sessionName, String columnName, String columnType) {
		addColumn("Uncalibrated_BT_" + sessionName, columnName, columnType);
	}

	/**
	 * Add a column to the Shimmers_Config table
	 * 
	 * @param columnName
	 * @param columnType
	 */
	public final void insertShimmerConfig(String columnName, String columnType) {
		addColumn("Shimmers_Config", columnName, columnType);
	}

	/**
	 * Add columns to the Shimmers_Config table
	 * 
	 * @param values
	 *            the column names
	 * @param sessionName
	 *            the column type
	 * @param queueActive
	 *            whether the changes go through the queue
	 */
	public final void insertConfigValues(List values, String sessionName, boolean queueActive) {
		String configMap = "Shimmers_Config";
		Iterator<String> iterator = values.iterator();
		while (iterator.hasNext())
			if (queueActive)
				addColumnQueued(configMap, iterator.next(), sessionName);
			else
				executeAddColumn(configMap, iterator.next(), sessionName,
								false);
	}

	/**
	 * Add a column to a configuration table
	 * 
	 * @param tableAlias
	 *            the table prefix
	 * @param columnName
	 *            the column name
	 * @param configOptions
	 *            the column type
	 * @param queueActive
	 *            whether the change goes through the queue
	 */
	public final void addColumnToConfig(String tableAlias, String columnName, String configOptions, boolean queueActive) {

		String configMap = tableAlias + "_Config";

		if (queueActive)
			addColumnQueued(configMap, columnName, configOptions);
		else
			addColumn(configMap, columnName, configOptions);
	}

	/**
	 * Add a column to a table
	 * 
	 * @param tableAlias
	 * @param columnName
	 * @param value
	 *            the column type
	 * 
	 */
	private void addColumn(String tableAlias, String columnName, String value) {
		executeAddColumn(tableAlias, columnName, value, false);
	}
	
	/**
	 * Add a column through the queue
	 * 
	 * @param table
	 * @param column
	 * @param s
	 *            the column type
	 * 
	 */
	private void addColumnQueued(String table, String column, String s) {
		// The counter is shared with queued table creation, so the log numbers all queued
		// instructions in one sequence.
		String task = "addColumnToTableQueued for " + table;
		queueInstructionCount++;
		logger.logInfo("Inserting queue instruction number "
								+ queueInstructionCount + ", " + task);
		executeAddColumn(table, column, s, true);
	}
	
	/**
	 * Execute an add column
	 * 
	 * @param tableAlias
	 * @param columnName
	 * @param value
	 *            the column type
	 * @param queueActive
	 * 
	 */
	private void executeAddColumn(String tableAlias, String columnName, String value, boolean queueActive) {
		// Hyphens are not valid in an unquoted SQL identifier, so they become underscores; for
		// example, "Acc-X" becomes "Acc_X". The table name is used unchanged.
		String task = "ALTER TABLE " + tableAlias + " ADD "
				+ columnName.replace('-', '_') + " " + value;

		if (queueActive)
			connection.executeQueued(task);
		else
			execute(task);
	}
	
	/**
	 * Insert a trial in the table
	 * 
	 * @param dbNo
	 * @param numberOfShimmers
	 * @param synchronizedTrial
	 * 
	 */
	public final void insertTrial(String dbNo, int numberOfShimmers, int synchronizedTrial) {
		// OR IGNORE keeps the first row stored for a given trial name.
		String query = "INSERT OR IGNORE INTO Trial(Trial_Name, Shimmers, Synchronize) VALUES ('"
				+ escapeQuotes(dbNo) + "', " + numberOfShimmers + ", " + synchronizedTrial + ")";
		execute(query);
	}

	/**
	 * units must be at least as long as sensorNames, because the unit slots are indexed by
	 * sensorNames.length. With 4 sensors, both arrays have length 7 and the sync entries sit at 4,
	 * 5 and 6.
	 */
	private void appendSyncColumns(String[] sensorNames, String[] units) {
		columnNames = new String[sensorNames.length + 3];
		columnUnits = new String[units.length + 3];

		System.arraycopy(sensorNames, 0, columnNames, 0, sensorNames.length);
		System.arraycopy(units, 0, columnUnits, 0, units.length);

		columnNames[sensorNames.length] = "TimeStampSync";
		columnNames[sensorNames.length + 1] = "RealTimeSync";
		columnNames[sensorNames.length + 2] = "Date";

		columnUnits[sensorNames.length] = "ms";
		columnUnits[sensorNames.length + 1] = "ms";
		// The pattern is stored as the unit of the Date column.
		columnUnits[sensorNames.length + 2] = "yyyy/mm/dd hh:mm:ss.000";
	}

	/**
	 * Insert units into the table
	 * 
	 * @param sensorNames
	 * @param units
	 */
	public final void insertUnits(String[] sensorNames, String[] units) throws SQLiteException {

		// This overwrites the columnNames and columnUnits fields on every call; the batch below
		// reads them.
		appendSyncColumns(sensorNames, units);

		// OR IGNORE keeps the unit already stored for a sensor; later calls do not change it.
		String query = "INSERT OR IGNORE INTO Units(SENSOR, UNITS) VALUES (?, ?)";
		try {
			connection.executeBatch(query, columnNames, columnUnits);
		} catch (SQLiteException e) {
			e.printStackTrace();
			connection.dispose();
			throw (e);
		} finally {
			// The connection is disposed after every call, whether it succeeds or fails.
			connection.dispose();
		}
	}
	
	/**
	 * Insert the default units
	 */
	public final void insertDefaultUnits() throws SQLiteException {
		// d and u are parallel lists: entry i of u is the unit of sensor i in d, so they must be
		// extended together.
		ArrayList<String> d = new ArrayList<String>();
		ArrayList<String> u = new ArrayList<String>();
		d.add("System_Timestamp");
		u.add("ms");
	
		d.add("F5437a_Int_A1_GSR");
		// The stored GSR unit depends on the resistance mode that is active when the defaults are
		// written. Because the insert is OR IGNORE, an existing row is not updated.
		if(AppConfig.isResistanceGsrMode()){
			u.add("kOhms");
		}
		else{
			u.add("uS");
		}
		
		d.add("ECGToHR");
		u.add("BPM");
	
		String query = "INSERT OR IGNORE INTO Units(SENSOR, UNITS) VALUES (?, ?)";
		try {
			connection.prepare(query);
			// All default rows are written in one transaction between BEGIN and COMMIT.
			connection.exec("BEGIN");
			for (int i = 0; i < d.size(); i++) {
				connection.bind(1, d.get(i));
				connection.bind(2, u.get(i));
				try {
					connection.step();
					connection.fetchResult();
				} catch (SQLiteException e) {
					// An INSERT returns no rows, so this exact message is tolerated; any other
					// error aborts the batch and is rethrown.
					if(e.getMessage().equals("[-1] No result set"))
						System.out.println("JDBC No result set");
					else
						throw(e);
				}
				// Reset and clear the bindings so the one prepared statement can be reused for the
				// next row.
				connection.reset();
				connection.clearBindings();
			}
			connection.exec("COMMIT");
		} catch (SQLiteException e) {
			e.printStackTrace();
			connection.dispose();
			throw (e);
		} finally {
			connection.dispose();
		}
	}
	
	/**
	 * Insert a unit into the table
	 * 
	 * @param sensor
	 * @param unit
	 * 
	 */
	public final void insertUnit(String sensor, String unit) {

		String query = "INSERT OR IGNORE INTO Units(SENSOR, UNITS) VALUES ('"
				+ escapeQuotes(sensor) + "', '" + escapeQuotes(unit) + "')";
		execute(query);
	}
	
	public final void insertShimmer(String macAddress, String shimmerName, int shimmerType) {

		String query = "INSERT OR IGNORE INTO Shimmers(Mac_Address, Shimmer_Name, Shimmer_Type) VALUES ('"
				+ escapeQuotes(macAddress) + "', '" + escapeQuotes(shimmerName) + "', " + shimmerType + ")";
		execute(query);
	}

	/**
	 * Insert a description for SD
	 * 
	 * @param sessionName
	 * @param description
	 * 
	 */
	public final void insertDescriptionSd(int sessionName, String description) {
		// REPLACE overwrites any description already stored for the session. The description must
		// not be null, because replace is called on it directly.
		String query = "INSERT OR REPLACE INTO Descriptions_SD(Id_Session, Description) VALUES ("
				+ sessionName
				+ ", '"
				+ description.replace("'", "''")
				+ "')";
		execute(query);
	}

	/**
	 * Insert a description for BT
	 * 
	 * @param sessionName
	 * @param desc
	 * 
	 */
	public final void insertDescriptionBt(int sessionName, String desc) {

		String query = "INSERT OR REPLACE INTO Descriptions_BT(Id_Session, Description) VALUES ("
				+ sessionName
				+ ", '"
				+ desc.replace("'", "''")
				+ "')";
		execute(query);
	}

	/**
	 * Insert a configuration row into the Shimmers_Config table
	 * 
	 * @param macAddress
	 * @param backupFolder
	 * @param id
	 * @param iteration
	 * @param tableValues
	 *            the column names
	 * @param configValues
	 *            the values, in the order of the column names
	 * 
	 */
	 public final void insertConfigRow(String macAddress, String backupFolder, int id, int iteration, List tableValues, List configValues) {
		 LinkedHashMap configMap = new LinkedHashMap();
		 // tableValues and configValues are parallel lists. A configValues list shorter than
		 // tableValues logs the missing name and rethrows; extra configValues are ignored. A
		 // repeated name keeps its first position but takes the later value.
		 for (int i = 0; i < tableValues.size(); i++) {
			 try {
				 configMap.put((String) tableValues.get(i), configValues.get(i));
				} catch (java.lang.IndexOutOfBoundsException e) {
					System.err.println("IndexOutOfBoundsException while searching for:\t" + (String) tableValues.get(i));
					throw (e);
				}
		 }
		 executeConfigRow("Shimmers_Config", macAddress, backupFolder, id, iteration, configMap, false);
	 }

	/**
	 * Insert a configuration row into a configuration table with a user supplied prefix
	 * 
	 * @param tableAlias
	 * @param macAddress
	 * @param backupFolder
	 * @param id
	 * @param iteration
	 * @param configMap
	 * @param queueActive
	 * 
	 */
	public final void insertConfigRowWithSuffix(String tableAlias, String macAddress, String backupFolder, int id, int iteration, LinkedHashMap configMap, boolean queueActive) {
		String configTableName = tableAlias + "_Config";
		executeConfigRow(configTableName, macAddress, backupFolder, id, iteration, configMap, queueActive);
	}
	 
	 /**
	  * Execute a configuration row insert
	  *  
	  * @param tableAlias
	  * @param macAddress
	  * @param backupFolder
	  * @param id
	  * @param iteration
	  * @param configMap
	  * @param queueActive
	  */
	 private void executeConfigRow(String tableAlias, String macAddress, String backupFolder, int id, int iteration, LinkedHashMap configMap, boolean queueActive) {
		 
		// Parameters are bound by index: 1 to 4 are the four key columns, then the config values
		// from 5 on, in the map's insertion order. That is the same order as the key list used to
		// build the SQL. For example, keys {Gain, Rate} bind to indices 5 and 6.
		String query = buildInsertOrIgnoreSql(tableAlias, new ArrayList(configMap.keySet()));

		// bind values by parameter index
		LinkedHashMap configValues = new LinkedHashMap();
		configValues.put(1, macAddress);
		configValues.put(2, backupFolder);
		configValues.put(3, id);
		configValues.put(4, iteration);

		int i = 5;
		Iterator<String> iterator = (configMap.keySet()).iterator();
		while (iterator.hasNext()) {
		    // Iterating keySet here and above gives the same order, because configMap is a
		    // LinkedHashMap.
		    configValues.put(i++, configMap.get(iterator.next()));
		}

		if (queueActive)
		    connection.executeInsertQueued(query, configValues);
		else
		    connection.executeInsert(query, configValues);
	 }

	/**
	 * Insert a session in the SD info table
	 * 
	 * @param macAddress
	 * @param sessionName
	 * @param iteration
	 * @param offset
	 * 
	 */
	public final void insertSessionSdInfo(String macAddress, int sessionName, int iteration, int offset) {

		// The table is created on first use if it is missing.
		if (!tableExists("Sessions_SD_Info", false))
			createSessionsSdInfoTable();

		String query = "INSERT INTO Sessions_SD_Info(Mac_Address, Id_Session, Iteration, OFFSET) VALUES ('"
				+ escapeQuotes(macAddress)
				+ "', "
				+ sessionName
				+ ", "
				+ iteration
				+ ", "
				+ offset + ")";
		execute(query);
	}

	/**
	 * Insert a file system entry
	 * 
	 * @param macAddress
	 * @param sessionFolder
	 * @param sessionFile
	 * @param sessionDataStart
	 * @param sessionDataEnd
	 * @param firstChunk
	 * @param size
	 * @param duration
	 * @param sessionName
	 * @param iteration
	 * @param backupFolderName
	 * 
	 */
	public final void insertFileSystemEntry(String macAddress, int sessionFolder, int sessionFile, int sessionDataStart, int sessionDataEnd, int firstChunk, long size, int duration, int sessionName, int iteration, String backupFolderName) {
		String query = "INSERT INTO File_System(Mac_Address, Id_Folder, Id_File, Id_Data_Start, Id_Data_End, First_Chunk, Size, Duration, Id_Session, Iteration, Backup_Folder) VALUES ('"
				+ escapeQuotes(macAddress) + "', " + sessionFolder + ", " + sessionFile + ", " + sessionDataStart + ", " + sessionDataEnd + ", " + firstChunk + ", " + size + ", " + duration + ", " + sessionName + ", " + iteration + ", '" + escapeQuotes(backupFolderName) + "')";
		execute(query);
	}

	/**
	 * Insert bluetooth system data
	 * 
	 * @param macAddress
	 * @param timeStartBT
	 * @param sessionName
	 * @param iteration
	 * 
	 */
	public final void insertBluetoothSystem(String macAddress, int timeStartBT,
			int sessionName, int iteration) {
		String query = "INSERT INTO Bluetooth_System(Mac_Address, Id_Data_Start, Id_Session, Iteration) VALUES ('"
				+ escapeQuotes(macAddress) + "', " + timeStartBT + ", " + sessionName + ", " + iteration + ")";
		execute(query);
	}

	/**
	 * Insert an event in to the database
	 * 
	 * @param code
	 * @param name
	 * @param desc
	 * @param selected
	 * @param type
	 * 
	 */
	public final void insertEvent(long code, String name, String desc, int selected, int type) {
		// Code is the primary key, so inserting an existing code fails; use replaceEvent to
		// overwrite it.
		String query = "INSERT INTO Events(Code, Name, Description, Selected, Type) VALUES ("
				+ code
				+ ", '"
				+ escapeQuotes(name)
				+ "', '"
				+ escapeQuotes(desc)
				+ "', "
				+ selected
				+ ", "
				+ type + ")";
		execute(query);
	}

	/**
	 * Insert or replace an event in the database
	 * 
	 * @param code
	 * @param name
	 * @param desc
	 * @param selected
	 * @param type
	 * 
	 */
	public final void replaceEvent(long code, String name, String desc, int selected, int type) {
		String query = "INSERT OR REPLACE INTO Events(Code, Name, Description, Selected, Type) VALUES ("
				+ code + ", '" + escapeQuotes(name) + "', '" + escapeQuotes(desc) + "', " + selected + ", " + type + ")";
		execute(query);
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
