package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.activity.ActivityColumns;
import com.elvazo.algorithms.activity.ActivitySingleValue;
import com.elvazo.algorithms.fusion.FusionAlgorithm;
import com.elvazo.algorithms.fusion.GSRHRVFusionAlgorithm;
import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.algorithms.gsr.StdDevResult;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensys.common.AppTypeChecks;
import com.elvazo.consensys.common.ConsensysCommon;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.DriverChannelNames;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.calibration.CalibDetails;
import com.elvazo.driver.calibration.CalibDetailsKinematic;
import com.elvazo.driver.calibration.CalibrationParameters;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.ShimmerTypeRegistry;
import com.elvazo.sensors.AdcChannels;
import com.elvazo.sensors.CalibratedSensor;
import com.elvazo.sensors.EcgChannelNames;
import com.elvazo.sensors.ExgExtraChannels;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.sensors.GsrChannels;
import com.elvazo.sensors.GsrIds;
import com.elvazo.sensors.HeartRateChannels;
import com.elvazo.sensors.Msp430ChannelNames;
import com.elvazo.sensors.PpgChannelNames;
import com.elvazo.sensors.SensorCalibration;
import com.elvazo.sensors.SensorConstants;
import com.elvazo.sensors.TimestampChannels;
import com.elvazo.sensors.accel.AccelChannelNames;
import com.elvazo.sensors.accel.SecondaryAccelChannelNames;
import com.elvazo.sensors.bmpX80.Bmp180Tables;
import com.elvazo.sensors.bmpX80.Bmp280Tables;
import com.elvazo.sensors.bmpX80.Bmp581Tables;
import com.elvazo.sensors.kionix.KxrB8Calibration;
import com.elvazo.sensors.kionix.KxrB8Ids;
import com.elvazo.sensors.kionix.KxtC9Calibration;
import com.elvazo.sensors.kionix.KxtC9Ids;
import com.elvazo.sensors.kionix.WideRangeIds;
import com.elvazo.sensors.lsm303.AccelRangeIds;
import com.elvazo.sensors.lsm303.AccelRangeTables;
import com.elvazo.sensors.lsm303.Lsm303AhtrCalibration;
import com.elvazo.sensors.lsm303.Lsm303AhtrIds;
import com.elvazo.sensors.lsm303.Lsm303DlhcIds;
import com.elvazo.sensors.magGyro.GyroChannelNames;
import com.elvazo.sensors.magGyro.MagChannelNames;
import com.elvazo.sensors.mpu.ImuChannelNames;
import com.elvazo.sensors.mpu.MpuChannelNames;
import com.elvazo.sensors.mpu9x50.GyroIds;
import com.elvazo.sensors.mpu9x50.Mpu9150GyroCalibration;
import com.elvazo.sensors.mpu9x50.Mpu9150Ids;
import com.elvazo.sensors.mpu9x50.Mpu9250GyroCalibration;
import com.elvazo.sensors.mpu9x50.Mpu9250Ids;
import com.elvazo.session.ActivitySummary;
import com.elvazo.session.CalibrationRecord;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ChannelProperty;
import com.elvazo.session.ChannelPropertyKey;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.EventSort;
import com.elvazo.session.Platform2;
import com.elvazo.session.TriggerMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import lombok.SneakyThrows;
import org.sqlite.Function;

/**
 * Each method prepares one statement on db and disposes it in finally. Exceptions are logged and
 * rethrown, except in getEventCodeByName and hasEventCode. Per-sensor data tables are named
 * "Calibrated_SD_" or "Calibrated_BT_" followed by the sensor name.
 *
 * Handles the database queries for streamed and sdlog data
 *
 * Most methods catch SQLiteException, print it and return a default value. updateEventDefinition,
 * deleteEventDefinition and addColumnToTable throw instead. Text values go through escapeSqlText
 * and most table names through quoteIdentifier.
 *
 * Builds per-channel configuration from settings stored for a device and session.
 *
 * A class for importing data from a Shimmer SQL database of PC Logged or SD
 * Logged data. Requires the SQLite API
 *
 * Maps channel names stored in the database to display channel names, and runs the queued index
 * queries and the calibrated-table reads.
 *
 * This class acts as a database handler.
 * This class inherits the abstract database handler {@link AbstractDatabaseHandler}
 */
public class DatabaseHandler extends AbstractDatabaseHandler {
	DatabaseCallback progressCallback;
	
	private double doubleValue1;
	private double doubleValue2;
	private int consensysVersion = AppEdition.Consensys.getId();
	
	private String delimiter = "\t";
	
	private int queueInstructionCount;

	// Sensor names and units, extended with the sync columns, used when inserting units
	private String[] columnNames;
	private String[] columnUnits;

	// The pieces of this class reached the one database wrapper, db, under these names.
	private final Database dbConnection = db, connection = db, query = db, sqlHelper = db, statement = db, queryStatement = db;
	public final Database database = db;
	// Runs queued instructions while a trial is being recorded
	private ShimmerSQLiteQueue queue;

	public DatabaseHandler(String dbDir, String dbNo) {
		super(dbDir, dbNo, appName);
		// This is taken from the app configuration when the handler is created.
		videoAssistantVersion = AppConfig.videoAssistantVersion;
	}
	
	public final boolean databaseFileExists() {
		return databaseFile.exists();
	}
	
	@SneakyThrows
	public final void refreshVersion() {
		// The connection must be open before the column check and the read.
		openConnection();
		
		consensysVersion = AppEdition.Consensys.getId();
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
	
	@SneakyThrows
	private void createTable(String sessionName, List columnNames, List columnUnits, CalibrationType calibrationType, ConnectionType connectionType) {
		String tableName = getTableName(sessionName, calibrationType, connectionType);
		// The Id column is followed by the per-sensor columns and the closing parenthesis from
		// buildColumnDefs.
		String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (Id  INTEGER   PRIMARY KEY   AUTOINCREMENT ,";

		query += buildColumnDefs(columnNames, columnUnits);
		executeSql(query);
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
	
	@SneakyThrows
	public final void createTrialTable() {
		String query = "CREATE TABLE IF NOT EXISTS Trial (Trial_Name  TEXT   PRIMARY KEY  ,Shimmers  INTEGER  ,Synchronize  INTEGER   NOT NULL  )";

		executeSql(query);
	}

	@SneakyThrows
	public final void createShimmersTable() {
		String query = "CREATE TABLE IF NOT EXISTS Shimmers (Mac_Address  TEXT   PRIMARY KEY  ,Shimmer_Name  TEXT   NOT NULL  ,Shimmer_Type  INTEGER  )";

		executeSql(query);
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
	@SneakyThrows
	private void buildConfigTable(String tableAlias, Set configOptions, boolean queueActive) {
		// Every option column is REAL. A row is identified by MAC address, backup folder, session
		// and iteration, and the MAC address must exist in Shimmers.
		String query = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableAlias)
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
			executeSql(query);
	}
	
	@SneakyThrows
	public final void createUnitsTable() {
		String query = "CREATE TABLE IF NOT EXISTS Units (SENSOR  TEXT   PRIMARY KEY  ,UNITS  TEXT  )";
		executeSql(query);
	}
	
	@SneakyThrows
	public final void createFileSystemTable() {
		String query = "CREATE TABLE IF NOT EXISTS File_System (Mac_Address  TEXT   NOT NULL  ,Id_Folder  INTEGER   NOT NULL , Id_File  INTEGER   NOT NULL , Id_Data_Start  INTEGER , Id_Data_End  INTEGER , First_Chunk  INTEGER   NOT NULL , Size  INTEGER   NOT NULL , Duration  INTEGER   NOT NULL , Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL , Backup_Folder  TEXT   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		executeSql(query);
	}
	
	@SneakyThrows
	public final void createSessionsSdInfoTable() {
		String query = "CREATE TABLE IF NOT EXISTS Sessions_SD_Info (Mac_Address  TEXT   NOT NULL  ,Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL , OFFSET  INTEGER  ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		executeSql(query);
	}

	@SneakyThrows
	public final void createBluetoothSystemTable() {
		String query = "CREATE TABLE IF NOT EXISTS Bluetooth_System (Mac_Address  TEXT   NOT NULL  ,Id_Data_Start  INTEGER , Id_Data_End  INTEGER , Duration  INTEGER , Id_Session  INTEGER   NOT NULL , Iteration  INTEGER   NOT NULL ,  PRIMARY KEY  (Mac_Address, Id_Session, Iteration) FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";
		executeSql(query);
	}

	@SneakyThrows
	public final void createDescriptionsSdTable() {
		String query = "CREATE TABLE IF NOT EXISTS Descriptions_SD (Id_Session  INTEGER   PRIMARY KEY , Description  TEXT )";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createDescriptionsBtTable() {
		String query = "CREATE TABLE IF NOT EXISTS Descriptions_BT (Id_Session  INTEGER   PRIMARY KEY , Description  TEXT )";

		executeSql(query);
	}
		
	@SneakyThrows
	public final void createFiltersTable() {
		String query = "CREATE TABLE IF NOT EXISTS Filters (Id_Filter  INTEGER   PRIMARY KEY   AUTOINCREMENT , Mac_Address  TEXT   NOT NULL , Id_Session  INTEGER   NOT NULL , Input_Channel  TEXT   NOT NULL , Output_Channel  TEXT   NOT NULL , Filter_Type  INTEGER   NOT NULL , Sample_Rate  REAL   NOT NULL , Corner_Frequency_1  REAL   NOT NULL , Corner_Frequency_2  REAL   NOT NULL , Number_Tamps  INTEGER   NOT NULL , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createEcgPpgToHrTable() {
		String query = "CREATE TABLE IF NOT EXISTS EcgPpgToHR (Mac_Address  TEXT , Id_Session  INTEGER , Input_Channel  TEXT , Output_Channel  TEXT , Algorithm_Type  INTEGER , Sample_Rate  REAL , Training_Period  INTEGER , Buffer_Beats  INTEGER , Id_Filter  INTEGER , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createImuToQuaternionTable() {
		String query = "CREATE TABLE IF NOT EXISTS IMUToQuaternion (Mac_Address  TEXT , Id_Session  INTEGER , Input_Acc_Channel  INTEGER , Output_Q1  TEXT , Output_Q2  TEXT , Output_Q3  TEXT , Output_Q4  TEXT , Algorithm_Type  INTEGER , Sample_Rate  REAL , Q1  REAL , Q2  REAL , Q3  REAL , Q4  REAL , Beta  REAL , AccX_Id_Filter  TEXT , AccY_Id_Filter  TEXT , AccZ_Id_Filter  TEXT , GyroX_Id_Filter  TEXT , GyroY_Id_Filter  TEXT , GyroZ_Id_Filter  TEXT , MagX_Id_Filter  TEXT , MagY_Id_Filter  TEXT , MagZ_Id_Filter  TEXT , Data_Source  INTEGER   NOT NULL ,  FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createActivitySingleValueTable() {
		String query = "CREATE TABLE IF NOT EXISTS ActivitySingleValue (Mac_Address  TEXT , Id_Folder  INTEGER , Id_File  INTEGER , Id_Session  INTEGER , Iteration  INTEGER , "
						 + ActivitySingleValue.X + "  REAL , "
						 + ActivitySingleValue.Y + "  REAL , "
						 + ActivitySingleValue.Z + "  REAL , "
						 + ActivitySingleValue.RBLEBY + "  INTEGER , "
						 + ActivitySingleValue.ORIENTATION + "  INTEGER , "
						 + ActivitySingleValue.PREVIOUS_ORIENTATION + "  INTEGER )";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createEventsTable() {
		String query = "CREATE TABLE IF NOT EXISTS Events (Code  INTEGER   PRIMARY KEY  ,Name  TEXT  ,Description  TEXT  ,Selected  INTEGER   NOT NULL  ,Type  INTEGER   NOT NULL  )";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createEventsPerSessionTable() {
		String query = "CREATE TABLE IF NOT EXISTS Events_Per_Session (Code  INTEGER  ,Id_Session_BT  INTEGER  ,Id_Session_SD  INTEGER  ,TimestampStart  REAL  ,TimestampEnd  REAL  , FOREIGN KEY  (Code)  REFERENCES  Events (Code))";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createUserDeviceSessionTable() {
		String query = "CREATE TABLE IF NOT EXISTS User_Device_Session (Id_User  TEXT  ,Mac_Address  TEXT  ,Id_Session  INTEGER  , PRIMARY KEY  (Mac_Address, Id_Session) FOREIGN KEY  (Mac_Address)  REFERENCES  Shimmers (Mac_Address))";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createShimmerDeviceTable() {
			// This creates the same Shimmers table as createShimmersTable with more columns.
			// Because of IF NOT EXISTS, whichever method runs first decides the columns.
			String query = "CREATE TABLE IF NOT EXISTS Shimmers (Mac_Address  TEXT   PRIMARY KEY  ,Shimmer_Name  TEXT  ,Shimmer_Type  INTEGER  ,Channel_Num  INTEGER  ,AM_Shimmer_Id  INTEGER  ,AM_Group_Id  INTEGER  ,Radio_Response_Window  INTEGER )";

		executeSql(query);
	}
	
	@SneakyThrows
	public final void createSessionCounterTable() {
		String query = "CREATE TABLE IF NOT EXISTS Session_Counter (Id_Session  INTEGER   PRIMARY KEY )";

		executeSql(query);
	}
	
	/**
	 * All sensor columns are REAL, whatever the sensor; rows get an auto-increment Id.
	 */
	@SneakyThrows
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
		dh.executeSql(query.toString());
	}
	
	/**
	 * Build a channel map from a list of names, leaving out those in the excluded list
	 * 
	 */
	@SneakyThrows
	public final LinkedHashMap buildChannelMap(List parserList, boolean mixed) {
		LinkedHashMap channelMap = new LinkedHashMap();
		// Any entry whose parser name is in this list is left out of the map.
		List blackList = getShimmersBelowTypeLimit();

		// In mixed mode the exclusion check uses the input name, and ChannelInfo gets (converted
		// name, input name). Otherwise the check uses the converted name, and the argument order
		// is (input name, converted name).
		if (mixed) {
			List channelNames = mapSensorNames(parserList, null);
			// The loop runs over the converted list, so parserList must be at least that long.
			for (int i = 0; i < channelNames.size(); i++) {
				String parser = (String) parserList.get(i);
				if (!blackList.contains(parser)) {
					ChannelInfo channel = new ChannelInfo((String) channelNames.get(i), parser);
					channelMap.put(channel.channelName, channel);
				}
			}
		} else {
			List channelNames = toColumnNames(parserList, null);
			for (int i = 0; i < channelNames.size(); i++) {
				String parser = (String) channelNames.get(i);
				if (!blackList.contains(parser)) {
					ChannelInfo channel = new ChannelInfo((String) parserList.get(i), parser);
					channelMap.put(channel.channelName, channel);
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
	@SneakyThrows
	private void executeAddColumn(String tableAlias, String columnName, String value, boolean queueActive) {
		// Hyphens are not valid in an unquoted SQL identifier, so they become underscores; for
		// example, "Acc-X" becomes "Acc_X". The table name is used unchanged.
		String task = "ALTER TABLE " + tableAlias + " ADD "
				+ columnName.replace('-', '_') + " " + value;

		if (queueActive)
			connection.executeQueued(task);
		else
			executeSql(task);
	}
	
	/**
	 * Insert a trial in the table
	 * 
	 * @param dbNo
	 * @param numberOfShimmers
	 * @param synchronizedTrial
	 * 
	 */
	@SneakyThrows
	public final void insertTrial(String dbNo, int numberOfShimmers, int synchronizedTrial) {
		// OR IGNORE keeps the first row stored for a given trial name.
		String query = "INSERT OR IGNORE INTO Trial(Trial_Name, Shimmers, Synchronize) VALUES ('"
				+ escapeQuotes(dbNo) + "', " + numberOfShimmers + ", " + synchronizedTrial + ")";
		executeSql(query);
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
	@SneakyThrows
	public final void insertUnit(String sensor, String unit) {

		String query = "INSERT OR IGNORE INTO Units(SENSOR, UNITS) VALUES ('"
				+ escapeQuotes(sensor) + "', '" + escapeQuotes(unit) + "')";
		executeSql(query);
	}
	
	@SneakyThrows
	public final void insertShimmer(String macAddress, String shimmerName, int shimmerType) {

		String query = "INSERT OR IGNORE INTO Shimmers(Mac_Address, Shimmer_Name, Shimmer_Type) VALUES ('"
				+ escapeQuotes(macAddress) + "', '" + escapeQuotes(shimmerName) + "', " + shimmerType + ")";
		executeSql(query);
	}

	/**
	 * Insert a description for SD
	 * 
	 * @param sessionName
	 * @param description
	 * 
	 */
	@SneakyThrows
	public final void insertDescriptionSd(int sessionName, String description) {
		// REPLACE overwrites any description already stored for the session. The description must
		// not be null, because replace is called on it directly.
		String query = "INSERT OR REPLACE INTO Descriptions_SD(Id_Session, Description) VALUES ("
				+ sessionName
				+ ", '"
				+ description.replace("'", "''")
				+ "')";
		executeSql(query);
	}

	/**
	 * Insert a description for BT
	 * 
	 * @param sessionName
	 * @param desc
	 * 
	 */
	@SneakyThrows
	public final void insertDescriptionBt(int sessionName, String desc) {

		String query = "INSERT OR REPLACE INTO Descriptions_BT(Id_Session, Description) VALUES ("
				+ sessionName
				+ ", '"
				+ desc.replace("'", "''")
				+ "')";
		executeSql(query);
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
	 @SneakyThrows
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
	@SneakyThrows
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
	 @SneakyThrows
	 private void executeConfigRow(String tableAlias, String macAddress, String backupFolder, int id, int iteration, LinkedHashMap configMap, boolean queueActive) throws SQLiteException {
		 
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
	@SneakyThrows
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
		executeSql(query);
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
	@SneakyThrows
	public final void insertFileSystemEntry(String macAddress, int sessionFolder, int sessionFile, int sessionDataStart, int sessionDataEnd, int firstChunk, long size, int duration, int sessionName, int iteration, String backupFolderName) {
		String query = "INSERT INTO File_System(Mac_Address, Id_Folder, Id_File, Id_Data_Start, Id_Data_End, First_Chunk, Size, Duration, Id_Session, Iteration, Backup_Folder) VALUES ('"
				+ escapeQuotes(macAddress) + "', " + sessionFolder + ", " + sessionFile + ", " + sessionDataStart + ", " + sessionDataEnd + ", " + firstChunk + ", " + size + ", " + duration + ", " + sessionName + ", " + iteration + ", '" + escapeQuotes(backupFolderName) + "')";
		executeSql(query);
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
	@SneakyThrows
	public final void insertBluetoothSystem(String macAddress, int timeStartBT,
			int sessionName, int iteration) {
		String query = "INSERT INTO Bluetooth_System(Mac_Address, Id_Data_Start, Id_Session, Iteration) VALUES ('"
				+ escapeQuotes(macAddress) + "', " + timeStartBT + ", " + sessionName + ", " + iteration + ")";
		executeSql(query);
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
	@SneakyThrows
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
		executeSql(query);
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
	@SneakyThrows
	public final void replaceEvent(long code, String name, String desc, int selected, int type) {
		String query = "INSERT OR REPLACE INTO Events(Code, Name, Description, Selected, Type) VALUES ("
				+ code + ", '" + escapeQuotes(name) + "', '" + escapeQuotes(desc) + "', " + selected + ", " + type + ")";
		executeSql(query);
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private double numberOfSessionsToProcess;
	private double percentageProgress;

	public final void insertFilter(String macAddress, int idSessionSD, String inputChannel, String outputChannel, int filterType, double sampleRate, double cornerFrequency1, double cornerFrequency2, int numberTAMPS, ConnectionType connectionType) throws SQLiteException {
		String sql = "INSERT INTO Filters(Mac_Address, Id_Session, Input_Channel, Output_Channel, Filter_Type, "
				+ "Sample_Rate, Corner_Frequency_1, Corner_Frequency_2, Number_Tamps, Data_Source) VALUES (" +
				"'" + macAddress + "', " +
				idSessionSD + ", " +
				"'" + inputChannel + "', " +
				"'" + outputChannel + "', " +
				filterType + ", " +
				sampleRate + ", " +
				cornerFrequency1 + ", " +
				cornerFrequency2 + ", " +
				numberTAMPS + ", " +
				connectionType.getValue() +
				")";
		executeSql(sql);
	}

	public final void insertEcgPpgToHRWithFilter(String macAddress, int idSessionSD, String inputChannel, String outputChannel, int algorithmType, double sampleRate, int movAvWindowSize, int numberOfBuffBeats, int idFilter, ConnectionType connectionType) throws SQLiteException {
		String sql = "INSERT INTO EcgPpgToHR(Mac_Address, Id_Session, Input_Channel, Output_Channel, Algorithm_Type, "
				+ "Sample_Rate, Training_Period, Buffer_Beats, Id_Filter, Data_Source) VALUES (" +
				"'" + macAddress + "', " +
				idSessionSD + ", " +
				"'" + inputChannel + "', " +
				"'" + outputChannel + "', " +
				0 + ", " +
				sampleRate + ", " +
				movAvWindowSize + ", " +
				numberOfBuffBeats + ", " +
				(idFilter == -1 ? new String("Null") : idFilter) + ", " +
				connectionType.getValue() +
				")";
		executeSql(sql);
	}

	public final void insertEcgPpgToHR(String macAddress, int idSessionSD, String inputChannel, String outputChannel, int algorithmType, double sampleRate, int movAvWindowSize, int numberOfBuffBeats, ConnectionType connectionType) throws SQLiteException {
		String sql = "INSERT INTO EcgPpgToHR(Mac_Address, Id_Session, Input_Channel, Output_Channel, Algorithm_Type, "
				+ "Sample_Rate, Training_Period, Buffer_Beats, Data_Source) VALUES (" +
				"'" + macAddress + "', " +
				idSessionSD + ", " +
				"'" + inputChannel + "', " +
				"'" + outputChannel + "', " +
				1 + ", " +
				sampleRate + ", " +
				movAvWindowSize + ", " +
				numberOfBuffBeats + ", " +
				connectionType.getValue() +
				")";
		executeSql(sql);
	}

	public final void insertIMUToQuaternion(String macAddress, int idSessionSD, int inputAccelerationChannel, String outputQ1Channel, String outputQ2Channel, String outputQ3Channel, String outputQ4Channel, int algorithmType, double samplingRate, double initialQ1, double initialQ2, double initialQ3, double initialQ4, double beta, ConnectionType connectionType) throws SQLiteException {
		String sql = "INSERT INTO IMUToQuaternion(Mac_Address, Id_Session, Input_Acc_Channel, Output_Q1, Output_Q2, "
				+ "Output_Q3, Output_Q4, Algorithm_Type, Sample_Rate, Q1, Q2, Q3, Q4, Beta, Data_Source) VALUES (" +
				"'" + macAddress + "', " +
				idSessionSD + ", " +
				inputAccelerationChannel + ", " +
				"'" + outputQ1Channel + "', " +
				"'" + outputQ2Channel + "', " +
				"'" + outputQ3Channel + "', " +
				"'" + outputQ4Channel + "', " +
				algorithmType + ", " +
				samplingRate + ", " +
				initialQ1 + ", " +
				initialQ2 + ", " +
				initialQ3 + ", " +
				initialQ4 + ", " +
				beta + ", " +
				connectionType.getValue() +
				")";
		executeSql(sql);
	}

	public final void insertSessionCounter(int idSessionBT) throws SQLiteException {
		String sql = "INSERT INTO Session_Counter VALUES (" + idSessionBT + ")";

		executeSql(sql);
	}

	public final void insertActivitySingleValue(String macAddress, int folderId, int recording, int sessionDataId, int firstColumnIteration, double batteryI, double temperatureC, double rssi, int feature1, int feature2, int prediction) throws SQLiteException {

		String sql = "INSERT INTO ActivitySingleValue (Mac_Address, Id_Folder, Id_File, Id_Session, Iteration, " +
				ActivityColumns.BATTERY + ", " +
				ActivityColumns.TEMPERATURE + ", " +
				ActivityColumns.RSSI + ", " +
				ActivityColumns.FEATURE_1 + ", " +
				ActivityColumns.FEATURE_2 + ", " +
				ActivityColumns.PREDICTION +
				") VALUES (" +
				"'" + macAddress + "', " +
				folderId + ", " +
				recording + ", " +
				sessionDataId + ", " +
				firstColumnIteration + ", " +
				batteryI + ", " +
				temperatureC + ", " +
				rssi + ", " +
				feature1 + ", " +
				feature2 + ", " +
				prediction +
				")";
		executeSql(sql);
	}

	public final void insertUserDeviceSession(String idUser, String macAddress, int idSession) throws SQLiteException {
		StringBuilder insertUserDeviceSessionBuilder = new StringBuilder();
		insertUserDeviceSessionBuilder.append("INSERT OR REPLACE INTO ");
		insertUserDeviceSessionBuilder.append("User_Device_Session");
		insertUserDeviceSessionBuilder.append(" (");
		insertUserDeviceSessionBuilder.append("Id_User");
		insertUserDeviceSessionBuilder.append(", ");
		insertUserDeviceSessionBuilder.append("Mac_Address");
		insertUserDeviceSessionBuilder.append(", ");
		insertUserDeviceSessionBuilder.append("Id_Session");
		insertUserDeviceSessionBuilder.append(") VALUES (");
		insertUserDeviceSessionBuilder.append("'" + idUser + "'");
		insertUserDeviceSessionBuilder.append(", ");
		insertUserDeviceSessionBuilder.append("'" + macAddress + "'");
		insertUserDeviceSessionBuilder.append(", ");
		insertUserDeviceSessionBuilder.append(idSession);
		insertUserDeviceSessionBuilder.append(")");
		executeSql(insertUserDeviceSessionBuilder.toString());
	}

	public final void insertSessionMap(LinkedHashMap<String, ?> sessionMap, int rowId) throws SQLiteException {
		try {

			String sql = userDeviceSessionSql();
			dbConnection.prepare(sql);
			dbConnection.exec("PRAGMA journal_mode = TRUNCATE");
			dbConnection.exec("BEGIN");

			Set<String> keys = sessionMap.keySet();
			for (String key : keys) {
				Object sessionNamePrefix = sessionMap.get(key);

				dbConnection.bind(1, sessionNamePrefix);
				dbConnection.bind(2, key);
				dbConnection.bind(3, Integer.valueOf(rowId));

				try {
					dbConnection.execute();
					dbConnection.step();
				} catch (SQLiteException ex) {
					if (ex.getMessage().equals("[-1] No result set")) {
						System.out.println("JDBC No result set");
					} else {
						throw ex;
					}
				}

				dbConnection.reset();
				dbConnection.clearBindings();
			}
			dbConnection.exec("COMMIT");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			dbConnection.exec("COMMIT");
			dbConnection.dispose();
			throw ex;
		} finally {
			dbConnection.dispose();
		}

	}

	static String userDeviceSessionSql() {
		StringBuilder insertUserDeviceSessionSqlBuilder = new StringBuilder();
		insertUserDeviceSessionSqlBuilder.append("INSERT OR REPLACE INTO ");
		insertUserDeviceSessionSqlBuilder.append("User_Device_Session");
		insertUserDeviceSessionSqlBuilder.append(" (");
		insertUserDeviceSessionSqlBuilder.append("Id_User");
		insertUserDeviceSessionSqlBuilder.append(", ");
		insertUserDeviceSessionSqlBuilder.append("Mac_Address");
		insertUserDeviceSessionSqlBuilder.append(", ");
		insertUserDeviceSessionSqlBuilder.append("Id_Session");
		insertUserDeviceSessionSqlBuilder.append(") VALUES (?, ? ,?)");

		String sql = insertUserDeviceSessionSqlBuilder.toString();
		return sql;
	}

	public final void insertUncalibratedSdData(String macAddress, String[] channels, double[][] data) throws SQLiteException {
		String tableName = "Uncalibrated_SD_" + macAddress;
		insertDataTable(tableName, channels, data);
	}

	public final void insertCalibratedSdData(String macAddress, String[] channels, double[][] data) throws SQLiteException {
		String tableName = "Calibrated_SD_" + macAddress;
		insertDataTable(tableName, channels, data);
	}

	private void insertDataTable(String tableName, String[] channels, double[][] data) throws SQLiteException {
		dbConnection.insertData(tableName, channels, data);
	}

	public final void queueCalibratedBtData(String macAddress, String[] channels, double[][] data) {
		String tableName = "Calibrated_BT_" + macAddress;
		String appendMessage = "queueInsertCalibratedDataFromBT for " + macAddress;
		queueInsert(tableName, channels, data, appendMessage);
	}

	public final void queueCalibratedSdData(String macAddress, String[] channels, double[][] data) {
		String tableName = "Calibrated_SD_" + macAddress;
		String appendMessage = "queueInsertCalibratedDataFromSD for " + macAddress;
		queueInsert(tableName, channels, data, appendMessage);
	}

	public final void queueUncalibratedBtData(String macAddress, String[] channels, double[][] data) {
		String tableName = "Uncalibrated_BT_" + macAddress;
		String appendMessage = "queueInsertUncalibratedDataFromBT for " + macAddress;
		queueInsert(tableName, channels, data, appendMessage);
	}

	private void queueInsert(String tableName, String[] channels, double[][] data, String appendMessage) {
		queueInstructionCount = queueInstructionCount + 1;
		logger.log("Inserting queue instruction number " + queueInstructionCount + ", " + appendMessage);
		try {
			dbConnection.queueInsertData(tableName, channels, data);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	private void deleteUncalibratedRange(String macAddress, int indexStart, int indexEnd,
										 ConnectionType connectionType) throws SQLiteException {
		String tableName;

		if (connectionType == ConnectionType.SD) {
			tableName = "Uncalibrated_SD_" + macAddress;
		} else {
			tableName = "Uncalibrated_BT_" + macAddress;
		}

		String sql = "DELETE FROM " + tableName + " WHERE Id >= " + indexStart + " "
				+ "AND Id <= " + indexEnd;

		executeSql(sql);
	}

	private void deleteCalibratedRange(String macAddress, int indexStart, int indexEnd, ConnectionType connectionType) throws SQLiteException {
		String tableName;

		if (connectionType == ConnectionType.SD) {
			tableName = "Calibrated_SD_" + macAddress;
		} else {
			tableName = "Calibrated_BT_" + macAddress;
		}

		String sql = "DELETE FROM " + tableName + " WHERE Id >= " + indexStart + " "
				+ "AND Id <= " + indexEnd;

		executeSql(sql);
	}

	private void deleteActivitySingleValues(String macAddress, int rowId) throws SQLiteException {
		String sql = "DELETE FROM ActivitySingleValue WHERE Id_Session = " + rowId + " " +
				"AND Mac_Address = '" + macAddress + "'";
		executeSql(sql);
	}

	private void deleteFileSystemBackup(int rowId, String backupFolder) throws SQLiteException {
		String sql = "DELETE FROM File_System WHERE Id_Session = " + rowId + " " +
				"AND Backup_Folder = '" + backupFolder + "'";
		executeSql(sql);
	}

	public final void deleteChannelData(String nameDevice, int idSession, List<String> channels,
										ConnectionType connectionType, boolean uncalibratedData) throws SQLiteException {
		List<String> uncalibratedChannels = new ArrayList<String>();
		for (String channel : channels) {
			uncalibratedChannels.add(channel);
		}
		String sessionType;
		String uncalibratedType;
		List<List<Integer>> indexList;
		List<String> uncalibratedAvailableChannelsDatabase;

		if (connectionType == ConnectionType.SD) {
			indexList = getSdIterationRanges(nameDevice, idSession);
			sessionType = "Calibrated_SD_";
			uncalibratedType = "Uncalibrated_SD_";
			uncalibratedAvailableChannelsDatabase = getSdUncalibratedColumns(nameDevice);
		} else {
			indexList = getBtIterationRanges(nameDevice, idSession);
			sessionType = "Calibrated_BT_";
			uncalibratedType = "Uncalibrated_BT_";
			uncalibratedAvailableChannelsDatabase = getPcBtUncalibratedColumns(nameDevice);
		}

		Iterator<String> channelIterator = uncalibratedChannels.iterator();

		while (channelIterator.hasNext()) {
			String uncalibratedChannel = channelIterator.next();

			if (!uncalibratedAvailableChannelsDatabase.contains(uncalibratedChannel)) {
				channelIterator.remove();
			}
		}

		List<Integer> indexListStart = indexList.get(0);
		List<Integer> indexListEnd = indexList.get(1);
		this.numberOfSessionsToProcess = indexListStart.size();
		this.percentageProgress = 0;

		if (uncalibratedData) {
			this.numberOfSessionsToProcess = this.numberOfSessionsToProcess * 2;
		}

		for (int i = 0; i < indexListStart.size(); i++) {

			int indexStart = indexListStart.get(i);
			int indexEnd = indexListEnd.get(i);
			int currentIndexStart = indexStart;
			int maximumNumberOfValues = 500000;
			int individualDeleteLength = maximumNumberOfValues;
			int deleteLength = indexEnd - indexStart;
			// Large ranges are cleared in chunks of at most 500000 rows
			if (deleteLength >= maximumNumberOfValues) {
				currentIndexStart = indexStart;
				while (currentIndexStart <= indexEnd) {
					currentIndexStart = currentIndexStart + individualDeleteLength;
					clearColumns(sessionType + nameDevice, channels, indexStart, Math.min(currentIndexStart, indexEnd));
					indexStart = indexStart + individualDeleteLength;
				}
			}
			if (currentIndexStart <= indexEnd) {
				clearColumns(sessionType + nameDevice, channels, currentIndexStart, indexEnd);
			}

			this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.95 * 100);
			this.progressCallback.onProgress((int) this.percentageProgress);

			if (uncalibratedData && !uncalibratedChannels.isEmpty()) {
				indexStart = indexListStart.get(i);
				indexEnd = indexListEnd.get(i);
				currentIndexStart = indexStart;
				maximumNumberOfValues = 500000;
				deleteLength = indexEnd - indexStart;
				individualDeleteLength = maximumNumberOfValues;

				if (deleteLength >= maximumNumberOfValues) {
					currentIndexStart = indexStart;
					while (currentIndexStart <= indexEnd) {
						currentIndexStart = currentIndexStart + individualDeleteLength;
						clearColumns(uncalibratedType + nameDevice, uncalibratedChannels, indexStart,
								Math.min(currentIndexStart, indexEnd));
						indexStart = indexStart + individualDeleteLength;
					}
				}
				if (currentIndexStart <= indexEnd) {
					clearColumns(uncalibratedType + nameDevice, uncalibratedChannels, currentIndexStart, indexEnd);
				}
			}

			this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.95 * 100);
			this.progressCallback.onProgress((int) this.percentageProgress);
		}
		this.percentageProgress = 100;
		this.progressCallback.onProgress((int) this.percentageProgress);
	}

	public final void deleteSessionData(String nameDevice, int idSession, boolean deleteUncalibratedData) throws SQLiteException {

		List<List<Integer>> indexList = getSdIterationRanges(nameDevice, idSession);

		List<Integer> indexListStart = indexList.get(0);
		List<Integer> indexListEnd = indexList.get(1);
		this.numberOfSessionsToProcess = indexListStart.size() * 2;
		this.percentageProgress = 0;
		int indexStart;
		int indexEnd;

		for (int i = 0; i < indexListStart.size(); i++) {
			indexStart = indexListStart.get(i);
			indexEnd = indexListEnd.get(i);
			deleteCalibratedRange(nameDevice, indexStart, indexEnd, ConnectionType.SD);

			this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.8 * 100);
			this.progressCallback.onProgress((int) this.percentageProgress);
			logger.log("Update Delete for " + nameDevice + " and "
					+ "Session " + idSession + ". Progress = " + this.percentageProgress);

			if (!deleteUncalibratedData) {
				deleteUncalibratedRange(nameDevice, indexStart, indexEnd, ConnectionType.SD);

				this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.8 * 100);
				this.progressCallback.onProgress((int) this.percentageProgress);
				logger.log("Update Delete for " + nameDevice + " and "
						+ "Session " + idSession + ". Progress = " + this.percentageProgress);
			}
		}

		if (tableExists("ActivitySingleValue", false)) {
			deleteActivitySingleValues(nameDevice, idSession);
		}

		if (!deleteUncalibratedData) {
			String sql = "DELETE FROM " + getConfigTableName(nameDevice) + " WHERE Mac_Address = '" +
					nameDevice + "' AND Backup_Folder != ''" +
					" AND Id_Session = " + idSession;
			try {
				dbConnection.prepare(sql);
				dbConnection.execute();
				while (dbConnection.step()) {
				}
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				dbConnection.dispose();
				throw ex;
			} finally {
				dbConnection.dispose();
			}
		}
		String sql = "DELETE FROM File_System WHERE Id_Session = " +
				idSession + " AND Mac_Address = '" + nameDevice + "'";
		executeSql(sql);
		sql = "DELETE FROM Sessions_SD_Info WHERE Id_Session = " +
				idSession + " AND Mac_Address = '" + nameDevice + "'";
		executeSql(sql);

		if (isSessionTableEmpty(idSession, ConnectionType.SD)) {
			sql = "DELETE FROM Descriptions_SD WHERE Id_Session = " + idSession;
			executeSql(sql);
			deleteOrNullifySessionEvents(idSession, ConnectionType.SD);
		}

		this.percentageProgress = 100;
		this.progressCallback.onProgress((int) this.percentageProgress);
		logger.log("Update Delete for " + nameDevice + " and "
				+ "Session " + idSession + ". Progress = " + this.percentageProgress);
	}

	public final void deleteSessionDataBt(String nameDevice, int idSession, boolean deleteUncalibratedData) throws SQLiteException {

		List<List<Integer>> indexList = getBtIterationRanges(nameDevice, idSession);
		List<Integer> indexListStart = indexList.get(0);
		List<Integer> indexListEnd = indexList.get(1);

		this.numberOfSessionsToProcess = indexListStart.size();
		this.percentageProgress = 0;

		if (deleteUncalibratedData) {
			this.numberOfSessionsToProcess = this.numberOfSessionsToProcess * 2;
		}
		int indexStart;
		int indexEnd;

		for (int i = 0; i < indexListStart.size(); i++) {
			indexStart = indexListStart.get(i);
			indexEnd = indexListEnd.get(i);
			deleteCalibratedRange(nameDevice, indexStart, indexEnd, ConnectionType.PC_BT);
			this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.8 * 100);
			this.progressCallback.onProgress((int) this.percentageProgress);
			logger.log("Update Delete for " + nameDevice + " and "
					+ "Session " + idSession + ". Progress = " + this.percentageProgress);

			if (deleteUncalibratedData) {
				deleteUncalibratedRange(nameDevice, indexStart, indexEnd, ConnectionType.PC_BT);
				this.percentageProgress = this.percentageProgress + ((1 / this.numberOfSessionsToProcess) * 0.8 * 100);
				this.progressCallback.onProgress((int) this.percentageProgress);
				logger.log("Update Delete for " + nameDevice + " and "
						+ "Session " + idSession + ". Progress = " + this.percentageProgress);
			}
		}

		String tableName = getConfigTableName(nameDevice);

		if (tableExists(tableName, false)) {
			String sql = "DELETE FROM " + getConfigTableName(nameDevice) + " WHERE Mac_Address = '" +
					nameDevice + "' AND Backup_Folder = ''" +
					" AND Id_Session = " + idSession;
			try {
				dbConnection.prepare(sql);
				dbConnection.execute();
				while (dbConnection.step()) {
				}
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				dbConnection.dispose();
				throw ex;
			} finally {
				dbConnection.dispose();
			}
		}

		String sql = "DELETE FROM Bluetooth_System WHERE Id_Session = " +
				idSession + " AND Mac_Address = '" + nameDevice + "'";
		executeSql(sql);

		if (isSessionTableEmpty(idSession, ConnectionType.PC_BT)) {
			sql = "DELETE FROM Descriptions_BT WHERE Id_Session = " + idSession;
			executeSql(sql);
			deleteOrNullifySessionEvents(idSession, ConnectionType.PC_BT);
		}

		this.percentageProgress = 100;

		if (this.progressCallback != null) {
			this.progressCallback.onProgress((int) this.percentageProgress);
		}
		logger.log("Update Delete for " + nameDevice + " and "
				+ "Session " + idSession + ". Progress = " + this.percentageProgress);

	}

	public final void deleteFileSystemData(int idSession, String backupFolder) throws SQLiteException {

		if (tableExists("File_System", false)) {
			List<String> macAddresses = getMacAddresses(idSession);
			logger.log("Deleting data from DB");
			for (int i = 0; i < macAddresses.size(); i++) {
				String macAddress = macAddresses.get(i);
				List<List<Integer>> iterationRanges = getBackupIterationRanges(macAddress, idSession,
						backupFolder);
				List<Integer> startIndices = iterationRanges.get(0);
				List<Integer> endIndices = iterationRanges.get(1);
				int indexStart;
				int indexEnd;

				for (int j = 0; j < startIndices.size(); j++) {
					indexStart = startIndices.get(j);
					indexEnd = endIndices.get(j);
					logger.log("Index iteration " + j);
					logger.log("Index start " + indexStart);
					logger.log("Index end " + indexEnd);

					deleteCalibratedRange(macAddress, indexStart, indexEnd, ConnectionType.SD);
					deleteUncalibratedRange(macAddress, indexStart, indexEnd, ConnectionType.SD);
				}

				deleteFileSystemBackup(idSession, backupFolder);

				if (tableExists("ActivitySingleValue", false)) {
					deleteActivitySingleValues(macAddress, idSession);
				}

			}
		} else {
			logger.log("Table File System is not created. No data was removed");
		}
	}

	public final void deleteRealTimeSync(String nameDevice, int idSession, int sdSessionDataId) throws SQLiteException {
		int[] iterationRange = getDataIdRange(nameDevice, idSession, sdSessionDataId);
		int indexStart = iterationRange[0];
		int indexEnd = iterationRange[1];
		String tableName = "Calibrated_SD_" + nameDevice;

		List<String> channels = new ArrayList<String>(1);
		channels.add("RealTimeSync");
		clearColumns(tableName, channels, indexStart, indexEnd);
	}

	public final void deleteCalibratedRanges(String macAddress, List<List<Integer>> iterationRanges,
											 List<String> channels) throws SQLiteException {
		String tableName = "Calibrated_SD_" + macAddress;
		List<Integer> indexStartList = iterationRanges.get(0);
		List<Integer> indexEndList = iterationRanges.get(1);
		for (int j = 0; j < indexStartList.size(); j++) {
			clearColumns(tableName, channels, indexStartList.get(j), indexEndList.get(j));
		}
	}

	private void deleteIterationRange(String nameDevice, String backupFolder, int idSession, int iteration) throws SQLiteException {
		String tableName = getConfigTableName(nameDevice);
		String sql = "DELETE FROM " + tableName + " WHERE Mac_Address = '" +
				nameDevice + "' AND Backup_Folder = '" + backupFolder +
				"' AND Id_Session = " + idSession +
				" AND Iteration = " + iteration;
		executeSql(sql);
	}

	public final void deleteFiltersByChannel(String macAddress, int idSession, String outputChannel) throws SQLiteException {
		String sql = "DELETE FROM Filters WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Channel = '" + outputChannel + "'";
		executeSql(sql);
	}

	public final void deleteEcgPpgToHRByChannel(String macAddress, int idSession, String outputChannel) throws SQLiteException {
		String sql = "DELETE FROM EcgPpgToHR WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Channel = '" + outputChannel + "'";
		executeSql(sql);
	}

	public final void deleteIMUToQuaternion(String macAddress, int idSession, String outputQ1Channel, String outputQ2Channel, String outputQ3Channel, String outputQ4Channel) throws SQLiteException {
		String sql = "DELETE FROM IMUToQuaternion WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Q1 = '" + outputQ1Channel + "' AND "
				+ "Output_Q2 = '" + outputQ2Channel + "' AND "
				+ "Output_Q3 = '" + outputQ3Channel + "' AND "
				+ "Output_Q4 = '" + outputQ4Channel + "'";
		executeSql(sql);
	}

	public final void deleteEventByCode(long code) throws SQLiteException {
		String sql = "DELETE FROM Events WHERE Code = " + code;
		executeSql(sql);
	}

	public final void renameDescriptionsToSd() throws SQLiteException {
		executeSql("ALTER TABLE Descriptions RENAME TO Descriptions_SD");
	}

	private void updateBluetoothSystem(String macAddress, int idSession, int iteration, int indexStart, int indexEnd,
									   int duration) throws SQLiteException {
		String sql = "UPDATE Bluetooth_System "
				+ "SET Id_Data_Start = " + indexStart + ", "
				+ "Id_Data_End = " + indexEnd + ", "
				+ "Duration = " + duration + " "
				+ "WHERE Mac_Address = '" + macAddress + "' "
				+ " AND   Id_Session = " + idSession + " "
				+ " AND  Iteration = " + iteration;
		executeSql(sql);
	}

	public final void updateDatabaseInfo(String columnName, Object newValue) throws SQLiteException {
		String sql = "UPDATE Database_Info SET " + columnName;
		if (newValue instanceof String) {
			sql = sql + " = '" + newValue + "' WHERE 1 = 1";
		} else {
			sql = sql + " = " + newValue + " WHERE 1 = 1";
		}
		executeSql(sql);
	}

	public final void updateEvent(long code, String newName, String newDescription, int newSelected, int newType) throws SQLiteException {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		columns.add("Name");
		values.add(newName);
		columns.add("Description");
		values.add(newDescription);
		columns.add("Selected");
		values.add(1);
		columns.add("Type");
		values.add(newType);

		String tableName = "Events";
		String sql = "UPDATE " + tableName + " SET ";
		for (int i = 0; i < columns.size(); i++) {
			if (i < columns.size() - 1) {
				sql = sql + columns.get(i) + " = ?, ";
			} else {
				sql = sql + columns.get(i) + " = ?";
			}
		}
		sql = sql + " WHERE Code = ?";

		try {
			dbConnection.prepare(sql);
			for (int i = 0; i < values.size(); i++) {
				dbConnection.bind(i + 1, values.get(i));
			}
			dbConnection.bind(values.size() + 1, Long.valueOf(code));

			try {
				dbConnection.execute();
				while (dbConnection.step()) {
				}
			} catch (SQLiteException ex) {
				if (ex.getMessage().equals("[-1] No result set")) {
					System.out.println("JDBC No result set");
				} else {
					throw ex;
				}
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			dbConnection.dispose();
			throw ex;
		} finally {
			dbConnection.dispose();
		}
	}

	protected final void updateMpuAccUnits() throws SQLiteException {
		String[] changeColumn = new String[]{"UPDATE OR IGNORE Units SET UNITS = 'g' WHERE SENSOR = 'MPU9150_MPL_ACC_X_CAL'",
				"UPDATE OR IGNORE Units SET UNITS = 'g' WHERE SENSOR = 'MPU9150_MPL_ACC_Y_CAL'",
				"UPDATE OR IGNORE Units SET UNITS = 'g' WHERE SENSOR = 'MPU9150_MPL_ACC_Z_CAL'"
		};

		for (String sql : changeColumn) {
			try {
				executeSql(sql);
			} catch (SQLiteException ex) {
				if (ex.getMessage().equals("[-1] No result set")) {
					System.out.println("JDBC No result set");
				} else {
					throw ex;
				}
			}
		}
	}

	public final void insertTimeStampSync(String macAddress, int idSession,
										  double[] timestampSyncData) throws SQLiteException {
		String tableName = "Calibrated_SD_" + macAddress;
		updateColumn(tableName, "TimeStampSync",
				idSession, timestampSyncData);
	}

    public final void updateSdRealTimeSync(String sensor, int id, double[] values) throws SQLiteException {
        updateColumn("Calibrated_SD_" + sensor, "RealTimeSync", id, values);
    }

    public final void updateBtRealTimeSync(String sensor, int id, double[] values) throws SQLiteException {
        updateColumn("Calibrated_BT_" + sensor, "RealTimeSync", id, values);
    }

    public final void updateSdChannels(String sensor, String[] channels, int id, double[][] data) throws SQLiteException {
        updateColumns("Calibrated_SD_" + sensor, channels, id, data);
    }

    public final void updateBtChannels(String sensor, String[] channels, int id, double[][] data) throws SQLiteException {
        updateColumns("Calibrated_BT_" + sensor, channels, id, data);
    }

    /*
    Function to tag an event on the row whose timestamp is closest to the given one
    */
    @SneakyThrows
    public final void tagEventNearestTimestamp(String s, double timestamp, long eventCode, int idStart, int idEnd, ConnectionType cType, Platform2 opMode) {
        String tableName;
        String referenceColmn;
        // The column used for distance depends on the connection. Bluetooth tables use
        // System_Timestamp. SD tables on GQ use RealTimeSync, except when isShimmer2000 holds,
        // which falls back to System_Timestamp. Every other SD case uses Real_Time_Clock.
        if (cType == ConnectionType.PC_BT) {
            tableName = "Calibrated_BT_" + s;
            referenceColmn = "System_Timestamp";
        } else if (cType == ConnectionType.SD && opMode == Platform2.GQ) {
            tableName = "Calibrated_SD_" + s;
            if (!this.isShimmer2000(s)) {
                referenceColmn = "RealTimeSync";
            } else {
                referenceColmn = "System_Timestamp";
            }
        } else {
            tableName = "Calibrated_SD_" + s;
            referenceColmn = "Real_Time_Clock";
        }
        // Event is NULL on untagged rows, and in SQL NULL plus a number stays NULL. This first
        // statement turns NULL into 0 on the nearest row so the addition in the second statement
        // takes effect. Rows that already have an Event value are left alone.
        String query = "UPDATE " + tableName + " SET Event = 0 WHERE Id = (SELECT Id FROM " + tableName
                + " WHERE Id BETWEEN " + idStart + " AND " + idEnd + " ORDER BY ABS("
                + String.format("%.0f", timestamp) + " - " + referenceColmn + ") ASC LIMIT 1) AND Event ISNULL";
        executeSql(query);
        // Runs the same subquery as the step above, so it picks the same nearest row inside the
        // inclusive Id range. The code is added to the Event value already there.
        query = "UPDATE " + tableName + " SET Event = Event+" + eventCode + " WHERE Id = (SELECT Id FROM " + tableName
                + " WHERE Id BETWEEN " + idStart + " AND " + idEnd + " ORDER BY ABS("
                + String.format("%.0f", timestamp) + " - " + referenceColmn + ") ASC LIMIT 1)";
        executeSql(query);
    }

    /*
    Function to tag an event where a time range has been specified for the tagging to occur
    */
    public final void tagEventInRange(String shimmerName, long eventCode, int idStart, int idEnd, ConnectionType cType) throws SQLiteException {
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        // The range is inclusive. For example, idStart 10 and idEnd 12 gives 3 rows (10, 11, 12).
        // If idEnd is less than idStart, no rows change, but an empty transaction still runs.
        int numRows = idEnd - idStart + 1; // +1 to include idStart row
        // eventCode is added to the row's current Event, with NULL treated as 0. The same Id is
        // bound to both parameters.
        String query = "UPDATE " + tableName + " SET Event = " + eventCode + " + " +
                "(SELECT IFNULL(Event,0) FROM " + tableName + " WHERE Id = ?) WHERE Id = ?";

        int currentId = idStart;

        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            // All rows are written in one transaction, so there is one commit instead of one per
            // row. The prepared statement is reset and its bindings cleared before it is used for
            // the next row.
            db.exec("BEGIN");
            for(int i=0; i < numRows; i++){
                db.bind(1, currentId);
                db.bind(2, currentId);

                currentId++;

                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Function to insert an event entry into the database.
     *
     * @param shimmerName string that indicates the sensor in db containing the row
     * @param index   index where the event will be inserted
     */
    @SneakyThrows
    public final void insertEvent(String shimmerName, int index, ConnectionType cType) {
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        String query = "UPDATE " + tableName + " SET Event = (SELECT IFNULL(Event,0) FROM " + tableName
                + " WHERE Id = " + index + ") WHERE Id = " + index;
        executeSql(query);
    }

    /**
     * Function to remove the event entry that has the given index.
     *
     * @param shimmerName string that indicates the sensor in db containing the row
     * @param index   index where the event will be removed
     */
    @SneakyThrows
    public final void removeEvent(String shimmerName, int index, ConnectionType cType){
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        String query = "UPDATE " + tableName + " SET Event = NULL WHERE Id = " + index;
        executeSql(query);
    }

    //#############Database Exports#################

    /**
     * Sets the SD session id of the given tagged events in the DB.
     *
     * @param calibrationRecordList list of tagged calibration event information
     */
    public final void updateEventSessionIds(List calibrationRecordList, int sessionId) throws SQLiteException {
        // Records are matched on Code, TimestampStart and TimestampEnd together. Every element of
        // the list must be a CalibrationRecord.
        String query = "UPDATE Events_Per_Session SET Id_Session_SD = " + sessionId + " " +
                "WHERE Code = ? AND TimestampStart = ? AND TimestampEnd = ? ";
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            for (int i = 0; i < calibrationRecordList.size(); i++) {
                CalibrationRecord rec = (CalibrationRecord) calibrationRecordList.get(i);
                db.bind(1, rec.getCode());
                db.bind(2, rec.getStartTime());
                db.bind(3, rec.getEndTime());
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Execute query which updates one column specified by the column name.
     *
     * @param tableName table name
     * @param columnName table column name
     * @param id row id in db to start updating record
     * @param data new data to be updated in db
     */
    private void updateColumn(String tableName, String columnName, int id, double[] data) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET "
                + columnName + " = ? "
                + "WHERE Id = ?";
        int currentId = id;
        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            // Writes data[i] to Id id + i, so the values go to consecutive rows starting at id.
            // For example, id 100 with 3 values updates Ids 100 to 102. Ids that do not exist are
            // not inserted.
            for (int i = 0; i < data.length; i++) {
                db.bind(1, data[i]);
                db.bind(2, currentId);
                currentId++;
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Execute query which updates columns.
     *
     * @param tableName table name
     * @param channels table columns
     * @param id row id in db to start updating record
     * @param data new data to be updated in db
     */
    private void updateColumns(String tableName, String[] channels, int id, double[][] data) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET ";
        // A '-' in a channel name becomes '_' to form the column name. For example, channels
        // {"A-B", "C"} give "UPDATE t SET A_B = ?, C = ?  WHERE Id = ?", and the Id is bound at
        // index channels.length + 1.
        for (int i = 0; i < channels.length; i++) {
            if (i < channels.length - 1) {
                query += channels[i].replace('-', '_') + " = ?, ";
            } else {
                query += channels[i].replace('-', '_') + " = ? ";
            }
        }
        query += " WHERE Id = ?";

        int currentId = id;
        // data is indexed [channel][row]. The row count comes from data[0], so data needs at least
        // one channel, and every channel array must be at least that long.
        int numberOrRows = data[0].length;
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");

            for (int i = 0; i < numberOrRows; i++) {
                for (int channel = 0; channel < channels.length; channel++) {
                    db.bind(channel + 1, data[channel][i]);
                }
                db.bind(channels.length + 1, currentId);
                // Row i is written to Id id + i. For example, id 100 with 3 rows updates Ids 100
                // to 102. Ids that do not exist are not inserted.
                currentId++;
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /* Sets the given columns to null for the rows in the id range */
    private void clearColumns(String tableName, List channels, int startId, int endId) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET ";
        for (int i = 0; i < channels.size(); i++) {
            if (i < channels.size() - 1)
                query = query + ((String) channels.get(i)).replace('-', '_') + " = Null, ";
            else
                query = query + ((String) channels.get(i)).replace('-', '_') + " = Null ";
        }
        query = query + " WHERE Id BETWEEN  " + startId + " AND " + endId;
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            // A single statement with no parameters clears every column in the inclusive Id range
            // at once.
            db.step();
            db.reset();
            db.clearBindings();
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    //#############Mappings#################
    /*  Gets the Mac Addresses and shimmer names from Shimmers table. */
    private List getChannelLabels() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        List macAddrs = new ArrayList();
        List names = new ArrayList();
        List channelLabels = new ArrayList();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                macAddrs.add(db.columnString(0));
                names.add(db.columnString(1));

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
            // Runs in finally, so the result is always a two-element list: MAC addresses first,
            // then names, paired by index.
            channelLabels.add(macAddrs);
            channelLabels.add(names);
        }
        return channelLabels;

    }

    /**
     * This method queries the Shimmer database and loads general paramaters pertinent to a Shimmer.
     *
     * @return <code>HashMap</code> Shimmer objects
     */
    @SuppressWarnings("unchecked")
    public final HashMap getShimmers() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        HashMap shimmers = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();

            while (db.step()) {
                String macAddr = db.columnString(0);
                String name = db.columnString(1);

                // add compatibility for legacy users.
                int offset = 0;
                // Some Shimmers tables have a Shimmer_Type column at index 2. When it is present,
                // every later column moves right by one, and rows whose type is not one of the
                // listed legacy values are skipped.
                if(db.columnName(2).equals("Shimmer_Type")){
                    offset = 1;
                    int dbShimmerType = db.columnInt(2);
                    if (!isLegacyShimmerType(dbShimmerType)) {
                        continue;
                    }
                }

                int chNum = db.columnInt(offset+2);
                int chId = db.columnInt(offset+3);
                int chNumGq = db.columnInt(offset+4);
                int chGqId = db.columnInt(offset+5);
                shimmers.put(macAddr, new ConsensysCommon(macAddr, name, chNum, chNumGq, chId, chGqId));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return shimmers;
    }

    /**
     * Only these three stored type values pass the filter in getShimmers.
     */
    private static boolean isLegacyShimmerType(int dbShimmerType) {
        return (dbShimmerType == 56 || dbShimmerType == 57 || dbShimmerType == 9);
    }

    /**
     * This method queries the Shimmer database and loads general paramaters pertinent to a Shimmer.
     *
     * @return the Shimmer entry for the given mac address, or null if there is none
     */
    public final ConsensysCommon getShimmerByMac(String macAddress) throws SQLiteException {
        String query = "SELECT * FROM Shimmers WHERE Mac_Address = ? ";
        try {
            db.prepare(query);
            db.bind(1, macAddress);
            db.prepareStep();

            while (db.step()) {
                String name = db.columnString(1);
                // add compatibility for legacy users.
                int offset = 0;
                // Applies the same column shift for a Shimmer_Type column as getShimmers does, but
                // without filtering by type. The first matching row is returned.
                if(db.columnName(2).equals("Shimmer_Type")){
                    offset = 1;
                }

                int chNum = db.columnInt(offset+2);
                int chId = db.columnInt(offset+3);
                int chNumGq= db.columnInt(offset+4);
                int chGqId = db.columnInt(offset+5);

                return new ConsensysCommon(macAddress, name, chNum, chNumGq, chId, chGqId);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return null;
    }

    /**
     * Function to get the number of distinct channel counts among the Shimmers.
     * @return integer, number of distinct channel counts among all Shimmers in session
     */
    public final int countDistinctChannels() throws SQLiteException {
        int result = 0;
        String query = "SELECT COUNT(DISTINCT Channel_Num) FROM Shimmers";
        try{
            db.prepare(query);
            db.prepareStep();
            // COUNT returns exactly one row, so this loop runs once.
            while (db.step()) {
                result = db.columnInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return result;
    }

    /* Maps each shimmer name to its mac address. */
    public final HashMap getMacToNameMap() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        HashMap macToName = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                String macAddr = db.columnString(0);
                String name = db.columnString(1);
                // The map is keyed by name with the MAC address as the value. A later row with the
                // same name replaces the earlier one.
                macToName.put(name, macAddr);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return macToName;
    }

    /**
     * This method returns mac address to shimmer type mapping map.
     *
     * @return HashMap mapping the mac address to shimmer type
     */

    private HashMap getMacToTypeMap() throws SQLiteException {
        String query = "SELECT Mac_Address, Shimmer_Type FROM Shimmers";
        HashMap macToType = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                String macAddr = db.columnString(0);
                int type = db.columnInt(1);
                macToType.put(macAddr, type);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return macToType;
    }


    /* Loads event information of the session from db. */
    public final LinkedHashMap getEvents() throws SQLiteException {
        String query = "SELECT * FROM Events";
        // A LinkedHashMap keeps events in the order the rows are returned. The keys are Long
        // codes.
        LinkedHashMap events = new LinkedHashMap();
        try {
            db.prepare(query);
            db.prepareStep();

            while (db.step()) {
                long code = db.columnLong(0);
                String label = db.columnString(1);
                String info = db.columnString(2);
                int color = db.columnInt(3);
                TriggerMode triggerMode;
                int dbTriggerMode = db.columnInt(4);
                // Any stored mode other than PULSE, including unknown values, is read as TOGGLE.
                if(dbTriggerMode == TriggerMode.PULSE.getCode()){
                    triggerMode = TriggerMode.PULSE;
                } else {
                    triggerMode = TriggerMode.TOGGLE;
                }
                events.put(code, new Device(code, label, info, color, triggerMode));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return events;
    }

    /* Searches for a free event code slot from 0-63 */
    public final long findFreeEventCode(ArrayList takenEvents){
        // Event codes are single bits, so there are 64 possible slots. 1L << 63 is Long.MIN_VALUE,
        // a negative number. A slot is free only if the Events table lacks it and takenEvents
        // lacks it.
        for(int i = 0; i<=63; i++){
            // hasEventCode returns false on a database error, so a slot whose check fails counts
            // as not stored.
            if (!this.hasEventCode(1L << i)){
                long eventToCheck = 1L << i;
                boolean isTakenForRun = false;
                for(Object prevTakenEvent : takenEvents){
                    // Elements of takenEvents must be Long. A null element would throw when it is
                    // unboxed here.
                    if(eventToCheck == (Long) prevTakenEvent){
                        isTakenForRun = true;
                    }
                }
                if (!isTakenForRun){
                    return 1L << i;
                }
            }
        }
        // -1 means no free slot. It cannot be confused with a real code because every real code
        // has exactly one bit set.
        return -1;
    }

    /* Loads event information of the session from db. */
    public final LinkedHashMap getEventsWithState() throws SQLiteException {
        LinkedHashMap events = this.getEvents();
        for(Object key : events.keySet()){
            Device event = (Device) events.get(key);
            // The key is a boxed Long, and the cast unboxes it.
            if(isEventCodeUnused((long) key)){
                event.setUnused(true);
            } else {
                event.setUnused(false);
            }
            event.setSort(EventSort.STORED);
        }

        return events;
    }

    public final long getEventCodeByName(String name) {
        String query = "SELECT * FROM Events WHERE Name = ?";
        long  eventCode = -1;
        try {
            db.prepare(query);
            db.bind(1, name);
            db.prepareStep();

            // Returns the code of the last row with this name. -1 is returned when no row matches
            // or a database error occurs. Errors are logged, not thrown.
            while (db.step()) {
                eventCode = db.columnLong(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            try {
                db.dispose();
            } catch (SQLiteException e1) {
                e1.printStackTrace();
            }
        } finally{
            try {
                db.dispose();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return eventCode;

    }

    public final boolean hasEventCode(long eventCode){
        String query = "SELECT * FROM Events WHERE Code = " + eventCode;
        try {
            db.prepare(query);
            db.prepareStep();

            // Any single row is enough, so only the first row is read.
            if (db.step()) {
                return true;
            }
            return false;

        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final Device getEvent(long eCode) throws SQLiteException {
        String query = "SELECT * FROM Events WHERE Code = " + eCode;
        Device event = null;
        try {
            db.prepare(query);
            db.prepareStep();

            // Stays null when no event has this code.
            while (db.step()) {
                long code = db.columnLong(0);
                String label = db.columnString(1);
                String info = db.columnString(2);
                int color = db.columnInt(3);
                TriggerMode triggerMode;
                int dbTriggerMode = db.columnInt(4);
                if(dbTriggerMode == TriggerMode.PULSE.getCode()){
                    triggerMode = TriggerMode.PULSE;
                } else {
                    triggerMode = TriggerMode.TOGGLE;
                }
                event = new Device(code, label, info, color, triggerMode);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return event;
    }

    /**
     * Gets the channel descriptions from the Descriptions_SD table.
     *
     * @return map of the channel descriptions by index
     */
    public final TreeMap getSdDescriptions() throws SQLiteException {
        return getDescriptions("Descriptions_SD");
    }

    /**
     * Gets the channel descriptions from the Descriptions_BT table.
     *
     * @return map of the channel descriptions by index
     */
    public final TreeMap getBtDescriptions() throws SQLiteException {
        return getDescriptions("Descriptions_BT");
    }

    /**
     * Gets descriptions from the descriptions table given the table name.
     *
     * @return map of the channel descriptions by index
     */
    private TreeMap getDescriptions(String tableName) throws SQLiteException {
        String query = "SELECT * FROM "+tableName;
        // A TreeMap keeps descriptions sorted by the integer index in column 0.
        TreeMap channels = new TreeMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                channels.put(db.columnInt(0), db.columnString(1));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return channels;
    }

    /**
     * Gets sensor units from db
     *
     * @return the unit of each given sensor if that sensor unit is found on db, 'no_units' string otherwise
     */

    public final List getUnits(List channelList) throws SQLiteException {
        String query = "SELECT UNITS FROM Units WHERE SENSOR = ?";
        List unitsList = new ArrayList();
        boolean isPresent;
        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            for (int i = 0; i < channelList.size(); i++) {
                db.bind(1, channelList.get(i));
                db.prepareStep();
                isPresent = db.step();
                // Adds exactly one entry per requested channel, so the result lines up with
                // channelList by index. "no_units" fills in for sensors that are absent.
                if (isPresent)
                    unitsList.add(db.columnString(0));
                else
                    unitsList.add("no_units");
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return unitsList;
    }

    /**
     * Gets select sensor unit from db
     *
     * @return the unit for the specific sensor if that sensor unit is found on db, an empty string otherwise
     */
    public final String getUnitsForSensor(String channel) throws SQLiteException {
        String query = "SELECT UNITS FROM Units WHERE SENSOR = ? ";
        // An empty string is returned when the sensor has no row.
        String currUnit = "";
        boolean isPresent;
        try {
            db.prepare(query);
            db.bind(1, channel);
            db.prepareStep();
            isPresent = db.step();
            if (isPresent) {
                currUnit = db.columnString(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return currUnit;

    }

    /* Returns the given channels of the rows in the id range. */
    @SneakyThrows
    private List selectRows(String macAddr, List channels, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String query = buildSelectQuery(macAddr, channels, start, finish, cType, cal);
        return queryRows(query, channels.size());
    }

    /* Runs the row selection through the instruction queue. */
    public final List queueSelectRows(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String query = buildSelectQuery(macAddr, channelsAndCalTypes, start, finish, cType, cal);
        String key = "queueSelectByRows";
        // The counter only grows and gives each queued instruction its number. The result of this
        // call is whatever the queue's instruction returns.
        queueInstructionCount ++;
        logger.logInfo("Inserting queue instruction number " + queueInstructionCount + ", " + key);
        final QueueInstruction instruction = new QueueInstruction(this, key, queueInstructionCount, query, channelsAndCalTypes.size());
        return (List) queue.submit(instruction).getResult();
    }

    /**
     * Function to get data rows that have a specific event property
     *
     * @param macAddr           string that indicates the name of the sensor from which the channels will be selected
     * @param channelsAndCalTypes  channel name strings for selection
     * @param start             int for starting data point id for selection
     * @param finish            int for finishing data point id for selection
     * @param cType             communication type, either PC BT or SD
     * @param eventCode         event code mask for bool and operation with Event of database entries
     * @return                  List containing the selected rows
     */
    @SneakyThrows
    public final List selectRowsWithEvent(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal, long eventCode){
        // quote channel names that start with a digit
        for (int i=0; i<channelsAndCalTypes.size(); i++){
            // A column name that starts with a digit must be quoted to be read as an identifier.
            // The caller's list is changed in place. A name already quoted starts with '"', so it
            // is not quoted twice. An empty name would throw at charAt(0).
            if (Character.isDigit(((String) channelsAndCalTypes.get(i)).charAt(0))) {
                channelsAndCalTypes.set(i, "\"" + ((String) channelsAndCalTypes.get(i)) + "\"");
            }
        }
        String query = buildSelectQuery(macAddr, channelsAndCalTypes, start, finish, cType, cal);
        String conditions = eventMaskCondition(eventCode);
        // This works because buildSelectQuery always ends with its WHERE clause, so the event
        // condition can be joined with AND.
        query = query + " AND " + conditions;

        return queryRows(query, channelsAndCalTypes.size());
    }

    private static String buildSelectQuery(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String tableName = getTableName(macAddr, cal, cType);

        String query = "SELECT ";
        for (int i = 0; i < channelsAndCalTypes.size(); i++) {
            if (i < channelsAndCalTypes.size() - 1)
                query += (String) channelsAndCalTypes.get(i) + ", ";
            else
                query += (String) channelsAndCalTypes.get(i);
        }
        // Both start and finish are included. For example, start 5 and finish 7 selects Ids 5, 6
        // and 7.
        query += " FROM " + tableName + " WHERE Id >= " + start + " AND Id <= " + finish;
        return query;
    }

    /**
     * Returns the string for the bool and operation for the given eventcode/index
     */
    public static String eventMaskCondition(long eventCode){
        // True only when every bit of eventCode is set in Event. For example, Event 5 (binary 101)
        // matches code 4 because 5 & 4 = 4, but does not match code 2 because 5 & 2 = 0. A NULL
        // Event never matches, because NULL & x is NULL.
        return "(Event & " + eventCode + ") == " + eventCode;
    }

    /**
     * Function to return the number of index matches for a specific eventCode.
     * @param shimmerName   name of the Shimmer to get count for.
     * @param start         starting index to begin searching events from
     * @param finish        final index of event searching
     * @param cType         enum determining SD or BT connection
     * @param eventCode     event code used in bool AND operation
     * @return              integer of number of events with the given specific eventCode
     */
    @SneakyThrows
    public final int countRowsWithEvent(String shimmerName, int start, int finish, ConnectionType cType, long eventCode) throws SQLiteException {
        // Always counts in the calibrated table, whatever table selectRows would use.
        String tableName = getTableName(shimmerName, CalibrationType.CAL, cType);
        String query = "SELECT COUNT(*) FROM " + tableName + " WHERE Id >= " + start + " AND Id <= " + finish
                + " AND " + DatabaseHandler.eventMaskCondition(eventCode);
        int count = this.queryCount(query);
        return count;
    }

    @SneakyThrows
    public final HashMap getSdDataRows(String macAddress, List channels, int start, int finish) {
        return queryCalibratedColumns(macAddress, channels, start, finish - start, ConnectionType.SD);
    }

    @SneakyThrows
    public final HashMap getBtDataRows(String macAddress, List channels, int start, int finish) {
        return queryCalibratedColumns(macAddress, channels, start, finish - start, ConnectionType.PC_BT);
    }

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
		if (!tableExists(tableName)) {
			logger.logInfo("The table " + tableName + " does not exist, returning " + defaultValue + " as the timestamp");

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

	public final List getMacAddressesForSession(int sessionId, ConnectionType requestedSDBT) throws SQLiteException {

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

			String testTable = tableNames.get(i);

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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	
	@SneakyThrows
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
	@SneakyThrows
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
		boolean tableExists = tableExists(table);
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
	public final double getSdSampleRate(String macAddress, int dataId) {
		// SD sessions are the config rows with a non-empty Backup_Folder; streamed sessions in
		// getBtSampleRate are those with an empty one. Returns 0.0 when no row matches.
		String query = "SELECT Sample_Rate FROM " + quoteIdentifier(getConfigTableName(macAddress)) + " WHERE Mac_Address = " + sqlLiteral(macAddress) + " AND " + "Id_Session" + " = " + dataId + " AND " + "Backup_Folder" + " != ''";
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
	@SneakyThrows
	public final double getBtSampleRate(String macAddress, int dataId) {
		String query = "SELECT Sample_Rate FROM " + quoteIdentifier(getConfigTableName(macAddress)) + " WHERE Mac_Address = " + sqlLiteral(macAddress) + " AND " + "Id_Session" + " = " + dataId + " AND " + "Backup_Folder" + " = ''";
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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

	@SneakyThrows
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

	@SneakyThrows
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

	@SneakyThrows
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
	@SneakyThrows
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
	
	@SneakyThrows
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
	@SneakyThrows
	public final List getSdEvents(int id) {
		return getSessionEvents(id, ConnectionType.SD);
	}
	
	/**
	 * Returns the events of a streamed session
	 * 
	 * @param id	Assigned data Id of a shimmer
	 * @return Events list of a streamed session
	 */
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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

	private double storedValue;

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

	@SneakyThrows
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

	@SneakyThrows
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

	@SneakyThrows
	public final void replaceEventCode(long oldCode, long newCode) {
		executeSql("UPDATE Events_Per_Session SET Code = " + Long.toString(newCode) + " WHERE Code = " + Long.toString(oldCode));
	}

	@SneakyThrows
	public final void closePulseEvents() {
		LinkedHashMap<Long, com.elvazo.session.Device> events = getEvents();
		List<com.elvazo.session.CalibrationRecord> allEvents = getAllEvents();

		for (com.elvazo.session.CalibrationRecord e : allEvents) {
			// Every code in the event rows must have an entry in getEvents(); for an absent code,
			// get returns null.
			if (events.get(e.getCode()).getTriggerMode() == com.elvazo.session.TriggerMode.PULSE) {
				long code = e.getCode();
				double timestamp = e.getStartTime();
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
					pulseEvents.add(new com.elvazo.session.CalibrationRecord(sessionId, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord(sessionId, code, timestampStart, timestampEnd));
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

	@SneakyThrows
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
					pulseEvents.add(new com.elvazo.session.CalibrationRecord(idSession, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord(idSession, code, timestampStart, timestampEnd));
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
					pulseEvents.add(new com.elvazo.session.CalibrationRecord(idSession, code, timestampStart, timestampEnd));
				} else {
					toggleEvents.add(new com.elvazo.session.CalibrationRecord(idSession, code, timestampStart, timestampEnd));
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

	private List getBackedUpValues(String macId, int idSession, List<String> columnNameList) throws SQLiteException {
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

	private List getNonBackedUpValues(String macId, int idSession, List<String> columnNameList) throws SQLiteException {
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
		return getLastIdFromDataTable(getTableName(macId, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.SD));
	}

	public final int getNextIdBtCalibrated(String macId) {
		return getLastIdBtCalibrated(macId) + 1;
	}

	public final int getLastIdBtCalibrated(String macId) {
		return getLastIdFromDataTable(getTableName(macId, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT));
	}

	int getLastIdFromDataTable(String tableName) {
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
		queue.submit(queueableInsert);
	}

	public final int getNextSessionIterationBt(final String macId, final int idSession) {
		final String sessionName = "queueSelectLastSessionIterationFromBT";
		final String description = sessionName + " from " + macId;
		this.queueInstructionCount++;
		logger.log("Inserting queue instruction number " + this.queueInstructionCount + ", " + description);
		LastBtIterationQuery queueableSelect = new LastBtIterationQuery(this, description, this.queueInstructionCount, macId, idSession);
		// The result is unboxed, so the query must return a non-null Integer. The next iteration
		// is one past the last, e.g. 3 gives 4.
		int previousIteration = queue.submit(queueableSelect).getResult().intValue();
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
		int previousIteration = queue.submit(queueableSelect).getResult();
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
		String toInsert = "INSERT OR IGNORE INTO " + quoteIdentifier(command) + "(Mac_Address, Backup_Folder, Id_Session, Iteration, ";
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

	@SneakyThrows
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
	
	@SneakyThrows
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

	@SneakyThrows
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
				if(trigger == TriggerMode.PULSE.getCode()){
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
			Device d = eventsMap.get(n);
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
	
	@SneakyThrows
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
	
	

	public final boolean isValueInDataTable(String value, String deviceName,
			ConnectionType connectionType) throws SQLiteException {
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

	
	
	/*****************************************TABLE RELATED QUERIES ****************************************/
	
	public final boolean containsColumn(String columnName, String tableName) {
		// List.contains compares with equals, so the column name must match exactly, including
		// case.
		List<String> listOfColumns = getColumnNames(tableName, false);
		return listOfColumns.contains(columnName);
	}

	@SneakyThrows
	private List getColumnNames(String tableName, boolean onlyNewDatabase) {
		String sql = "PRAGMA table_info(" + quoteIdentifier(tableName) + ")";
		List<Object> paramsRawList = new ArrayList<Object>();
		List<String> columns = new ArrayList<String>();
		List<Object> paramList = new ArrayList<Object>();
		// index of the result column that holds the column name
		paramList.add(Integer.valueOf(1));

		try {
			if (onlyNewDatabase) {
				columns = (List<String>) connection.queryColumnsNewDatabase(sql, paramList);
			} else {
				columns = (List<String>) connection.queryColumns(sql, paramList);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on both success and failure so the statement is always released before the next
			// query.
			connection.endQuery();
		}

		return columns;
	}

	/*****************************************BASIC QUERIES ****************************************/

	
	/**
	 * 
	 * @param type SD or PC_BT
	 */
	@SneakyThrows
	public final double getSessionStartTime(String macId, int sessionName, ConnectionType type, boolean sdRtcTime) {
		String calTable;
		String rawTable;
		String timeColumnCal;

		if (type == ConnectionType.PC_BT) {
			calTable = quoteIdentifier("Calibrated_BT_" + macId);
			rawTable = "Bluetooth_System";
			timeColumnCal = "System_Timestamp";
		} else {
			calTable = quoteIdentifier("Calibrated_SD_" + macId);
			rawTable = "File_System";
			timeColumnCal = sdRtcTime ? "Real_Time_Clock" : "RealTimeSync";
		}

		double startTime = 0.0;
		// -1 means no start row was found; the cal query is then skipped and 0.0 is returned.
		int startId = -1;
		String sqlRaw = "SELECT Id_Data_Start FROM " + rawTable + " WHERE Mac_Address = " + quoteLiteral(macId) + " AND Id_Session = " + sessionName + " AND Iteration = 1";

		// First Chunk only applies to SD
		if (type == ConnectionType.SD) {
			sqlRaw += " AND First_Chunk = 1";
		}

		try {
			connection.prepare(sqlRaw);
			connection.startQuery();
			if (connection.step()) {
				startId = connection.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}

		if (startId != -1) {
			String sqlCal = "SELECT " + timeColumnCal + " FROM " + calTable + " WHERE Id = " + startId;
			try {
				connection.prepare(sqlCal);
				connection.startQuery();
				if (connection.step()) {
					startTime = connection.columnDouble(0);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw e;
			} finally {
				connection.endQuery();
			}
		}
		return startTime;
	}

	@SneakyThrows
	public final List getFusedGsrHrv(String session, String chartName, String macId, ConnectionType type) {
		List listDataPacket = new ArrayList<DataPacket>();
		String tableName;
		String timeColumn;

		if (type == ConnectionType.PC_BT) {
			tableName = quoteIdentifier("Calibrated_BT_" + macId);
			timeColumn = "System_Timestamp";
		} else {
			tableName = quoteIdentifier("Calibrated_SD_" + macId);
			timeColumn = "RealTimeSync";
		}

		boolean hrvEnabled = isHrvEnabled2();
		String sql;

		if (hrvEnabled) {
			sql = "SELECT GSR_Trend, HRV_Response," + timeColumn + " FROM " + tableName + " WHERE " + timeColumn + " BETWEEN " + quoteLiteral(session) + " AND " + quoteLiteral(chartName);
		} else {
			sql = "SELECT GSR_Trend," + timeColumn + " FROM " + tableName + " WHERE " + timeColumn + " BETWEEN " + quoteLiteral(session) + " AND " + quoteLiteral(chartName);
		}

		FusionAlgorithm gsrHrvAlgorithm = new GSRHRVFusionAlgorithm();
		
		try {
			connection.prepare(sql);
			connection.startQuery();
			while (connection.step()) {
				double timestamp = 0;
				double objectCluster = connection.columnDouble(0);
				// HRV defaults to 1 when the value is NULL or HRV is off, so the fusion gets a
				// fixed factor instead of a missing one.
				double hrv = 1;
				if (hrvEnabled) {
					if (!connection.isColumnNull(Database.DataType.DOUBLE, 1)) {
						hrv = connection.columnDouble(1);
					}
					// The timestamp sits at index 2 with HRV and at index 1 without, matching the
					// two SELECT lists above.
					timestamp = connection.columnDouble(2);
				} else {
					timestamp = connection.columnDouble(1);
				}
				double fused = gsrHrvAlgorithm.fuse(objectCluster, hrv, timestamp);

				DataPacket object = new DataPacket(macId);
				object.setMacAddress(macId);
				object.addValue(GSRHRVFusionAlgorithm.FUSION_CHANNEL, fused);
				object.setTimestamp(timestamp);
				object.addChannelData(ChannelLabels.TIMESTAMP, CalibrationType.CAL.toString(), "ms", timestamp);
				listDataPacket.add(object);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			connection.endQuery();
		}
		return listDataPacket;
	}

	@SneakyThrows
	public final double getMaxRealTimeClock(int sessionName) {
		List rtcIds = new ArrayList<Integer>();
		List macIds = new ArrayList<String>();
		HashMap<String, Integer> macToRtc = new HashMap<String, Integer>();
		String query = "SELECT Mac_Address, Id_Data_End FROM File_System WHERE Id_Session = " + sessionName + " AND Iteration = 1";
		try {
			connection.prepare(query);
			connection.startQuery();
			while (connection.step()) {
				String macId = connection.columnString(0);
				Integer id = connection.columnInt(1);
				// Keeps the largest Id_Data_End per MAC, so each device contributes only its last
				// data row. For example, rows 500 and 900 for one MAC leave 900.
				if (macToRtc.containsKey(macId)) {
					if (macToRtc.get(macId) < id) {
						macToRtc.put(macId, id);
					}
				} else {
					macToRtc.put(macId, id);
				}
			}
			Set<String> macSet = macToRtc.keySet();
			for (String macId : macSet) {
				macIds.add(macId);
				rtcIds.add(macToRtc.get(macId));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}

		double rtcTime = 0.0;

		for (int i = 0; i < rtcIds.size(); i++) {
			if (hasSdConfigSensor((String) macIds.get(i), "Real_Time_Clock")) {
				String tableName = quoteIdentifier("Calibrated_SD_" + (String) macIds.get(i));
				String sql = "SELECT Real_Time_Clock FROM " + tableName + " WHERE Id = " + rtcIds.get(i);
				try {
					connection.prepare(sql);
					connection.startQuery();
					if (connection.step()) {
						double temp = connection.columnDouble(0);
						// 0.0 means nothing found yet, so the first value is always taken. The
						// result stays 0.0 when no device has a Real_Time_Clock sensor or no row
						// matches.
						if (rtcTime == 0.0) {
							rtcTime = temp;
						} else if (temp > rtcTime) {
							rtcTime = temp;
						}
					}

				} catch (SQLiteException e) {
					e.printStackTrace();
					throw e;
				} finally {
					connection.endQuery();
				}
			}
		}

		return rtcTime;
	}

	@SneakyThrows
	public final double getMinRealTimeClock(int session) {
		List rtcIds = new ArrayList<Integer>();
		List macIds = new ArrayList<String>();

		String query = "SELECT Mac_Address, Id_Data_Start FROM File_System WHERE Id_Session = " + session + " AND First_Chunk = 1" + " AND Iteration = 1";

		try {
			connection.prepare(query);
			connection.startQuery();

			while (connection.step()) {
				String mac = connection.columnString(0);
				Integer id = connection.columnInt(1);
				macIds.add(mac);
				rtcIds.add(id);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}

		double rtcMinTime = 0.0;

		for (int i = 0; i < rtcIds.size(); i++) {
			if (hasSdConfigSensor((String) macIds.get(i), "Real_Time_Clock")) {
				String tableName = quoteIdentifier("Calibrated_SD_" + (String) macIds.get(i));
				String sql = "SELECT Real_Time_Clock FROM " + tableName + " WHERE Id = " + rtcIds.get(i);
				try {
					connection.prepare(sql);
					connection.startQuery();
					if (connection.step()) {
						double temp = connection.columnDouble(0);

						// 0.0 means nothing found yet, as in getMaxRealTimeClock. A device whose
						// clock reads exactly 0.0 is therefore treated as unset.
						if (rtcMinTime == 0.0) {
							rtcMinTime = temp;
						} else if (temp < rtcMinTime) {
							rtcMinTime = temp;
						}
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
					throw e;
				} finally {
					connection.endQuery();
				}
			}
		}
		return rtcMinTime;
	}

	@SneakyThrows
	public final double getTotalDuration(String macId, int session, ConnectionType connectionType) {
		String tableName;
		String query;

		if (connectionType == ConnectionType.PC_BT) {
			tableName = "Bluetooth_System";
		} else {
			tableName = "File_System";
		}

		double totalDuration = 0.0;
		query = "SELECT Duration FROM " + tableName + " WHERE Mac_Address =" + quoteLiteral(macId) + " AND Id_Session = " + session;
		try {
			connection.prepare(query);
			connection.startQuery();
			while (connection.step()) {
				// Sums Duration over every matching row, across all iterations and chunks of the
				// session.
				totalDuration += connection.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}

		return totalDuration;
	}

	/**
	 * @return the time of the first packet to the last packet, summed over all iterations
	 */
	@SneakyThrows
	public final double getTimeSpan(String macId, int session, ConnectionType type) {
		String tableName;
		List iterationDetails = new ArrayList();

		String stampColumn;

		if (type == ConnectionType.SD) {
			tableName = quoteIdentifier("Calibrated_SD_" + macId);
			stampColumn = "TimeStamp";
			iterationDetails = getSdIterationRanges(macId, session);
		} else {
			tableName = quoteIdentifier("Calibrated_BT_" + macId);
			stampColumn = "System_Timestamp";
			iterationDetails = getBtIterationRanges(macId, session);
		}

		// Index 0 holds the start Ids and index 1 the end Ids of each iteration, as parallel lists
		// of the same length.
		List startIdArraylist = (List) iterationDetails.get(0);
		List endIdArraylist = (List) iterationDetails.get(1);

		double timeSpan = 0.0;

		for (int i = 0; i < startIdArraylist.size(); i++) {
			int startId = (int) startIdArraylist.get(i);
			int endId = (int) endIdArraylist.get(i);
			// When start and end Id are equal, the IN query yields one row, the second step is
			// skipped and the same value is read twice, so that iteration adds 0. Otherwise the
			// first row stepped is taken as the start and the second as the end. For example,
			// times 1000 and 5000 add 4000 to the total.
			boolean isTwoRowsTobeFetched = ((endId - startId) == 0) ? false : true;

			String timeSpanQuery = "SELECT " + stampColumn + " FROM " + tableName + " WHERE Id IN (" + startId + ", " + endId + ") ";
			try {
				connection.prepare(timeSpanQuery);
				connection.startQuery();

				connection.step();
				double startTime = connection.columnDouble(0);
				if (isTwoRowsTobeFetched) {
					connection.step();
				}
				double endTime = connection.columnDouble(0);
				double spanTime = endTime - startTime;
				timeSpan += spanTime;
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw e;
			} finally {
				connection.endQuery();
			}
		}

		return timeSpan;
	}

	/**
	 * @return the sum of all the file(s) size
	 */
	@SneakyThrows
	public final double getTotalSize(String macId, int session) {
		double totalSize = 0.0;
		String sql = "SELECT Size FROM File_System WHERE Mac_Address =" + quoteLiteral(macId) + " AND Id_Session = " + session;

		try {
			connection.prepare(sql);
			connection.startQuery();
			while (connection.step()) {
				// Sums Size over every file row of this device and session.
				totalSize += connection.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}
		return totalSize;
	}

	/** The bytes a device's streamed session takes: its data tables' stored payload, in the share of their rows its iterations hold. */
	public final double getBtDataSize(String macId, int session) throws SQLiteException {
		double totalSize = 0.0;
		for (CalibrationType type : new CalibrationType[] { CalibrationType.CAL, CalibrationType.UNCAL }) {
			String table = getTableName(macId, type, ConnectionType.PC_BT);
			if (!tableExists(table, false)) continue;
			// real (not integer) arithmetic: the sessions' shares add up to the tables' payload
			String sql = "SELECT (SELECT SUM(payload) FROM dbstat WHERE name = ?) * 1.0 * (SELECT COUNT(*) FROM " + quoteIdentifier(table) + " d, Bluetooth_System b"
					+ " WHERE b.Mac_Address = ? AND b.Id_Session = ? AND d.Id BETWEEN b.Id_Data_Start AND b.Id_Data_End) / (SELECT COUNT(*) FROM " + quoteIdentifier(table) + ")";
			try {
				connection.prepare(sql);
				connection.bind(1, table);
				connection.bind(2, macId);
				connection.bind(3, Integer.valueOf(session));
				if (connection.step()) totalSize += connection.columnDouble(0);
			} finally {
				connection.dispose();
			}
		}
		return totalSize;
	}

	@SneakyThrows
	public final ActivitySummary getActivitySummary(String macId, int session) {
		int walk = 0;
		double run = 0, sit = 0;
		int walking = 0, running = 0, still = 0;

		String sql = "SELECT " + ActivityColumns.WALK + ", " + ActivityColumns.RUN 
				+ ", " + ActivityColumns.SIT + ", " + ActivityColumns.WALKING + ", "
				+ ActivityColumns.RUNNING + ", " + ActivityColumns.STILL 
				+ " FROM ActivitySingleValue WHERE Mac_Address = " + quoteLiteral(macId) + " AND Id_Session = " + session;

		try {
			connection.prepare(sql);
			connection.startQuery();
			// If several rows match, the last one wins. With no rows, all counts stay 0.
			while (connection.step()) {
				walk = (int) connection.columnDouble(0);
				run = connection.columnDouble(1);
				sit = connection.columnDouble(2);
				walking = connection.columnInt(3);
				running = connection.columnInt(4);
				still = connection.columnInt(5);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}

		return new ActivitySummary(macId, session, walk, run, sit, walking, running, still);
	}

	@SneakyThrows
	public final LinkedHashMap getTimestampToIdMap(String macId, int sessionId) {
		List iterationDetails = getSdIterationRanges(macId, sessionId);

		StringBuilder whereClause = new StringBuilder();
		String andRelation = " OR ";
		String openingBracket = "(Id BETWEEN ";
		String andCondition = " AND ";
		String closingBracket = ")";

		List startIdList = (List) iterationDetails.get(0);
		List endIdList = (List) iterationDetails.get(1);

		// Builds one BETWEEN range per iteration, joined by OR. For example, ranges 1..100 and
		// 200..300 give "(Id BETWEEN 1 AND 100) OR (Id BETWEEN 200 AND 300)".
		for (int i = 0; i < startIdList.size(); i++) {
			whereClause.append(openingBracket);
			whereClause.append(startIdList.get(i));
			whereClause.append(andCondition);
			whereClause.append(endIdList.get(i));
			whereClause.append(closingBracket);
			if (i != startIdList.size() - 1) {
				whereClause.append(andRelation);
			}
		}

		String finalQuery = whereClause.toString();
		String sql;
		String tableName = quoteIdentifier("Calibrated_SD_" + macId);
		String timeColumn;
		// Real_Time_Clock is used only when the device has that sensor and rows exist for the
		// start Ids; otherwise the map is keyed by TimeStamp.
		if (hasSdConfigSensor(macId, "Real_Time_Clock") && hasRecordsForIds(macId, startIdList, ConnectionType.SD)) {
			timeColumn = "Real_Time_Clock";
		} else {
			timeColumn = "TimeStamp";
		}

		sql = "SELECT " + timeColumn + ", " + ActivityColumns.ACTIVITY_ID + " FROM " + tableName + " WHERE " + finalQuery + " AND " + ActivityColumns.ACTIVITY_ID + " IS NOT -1";

		LinkedHashMap<Double, Integer> timestampToIdMap = new LinkedHashMap<Double, Integer>();
		try {
			connection.prepare(sql);
			connection.startQuery();
			while (connection.step()) {
				double time = connection.columnDouble(0);
				int id = (int) connection.columnDouble(1);
				// A repeated timestamp keeps the later row's activity id, and the LinkedHashMap
				// keeps first-insertion order.
				timestampToIdMap.put(time, id);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			connection.endQuery();
		}
		return timestampToIdMap;
	}

	@SneakyThrows
	public final boolean isHrvEnabled2() {
		boolean hrvEnabled = false;
		if (tableExists("Shimmers_Config")) {
			if (tableContainsValue("HRV_Enabled", "Shimmers_Config")) {
				String sql = "SELECT HRV_Enabled FROM Shimmers_Config";
				try {
					connection.prepare(sql);
					connection.startQuery();
					// Only the first row of Shimmers_Config is read. A missing table, column or
					// row leaves HRV off.
					if (connection.step()) {
						int value = connection.columnInt(0);
						if (value > 0) {
							hrvEnabled = true;
						}
					} else {
						hrvEnabled = false;
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
					throw e;
				} finally {
					connection.endQuery();
				}
			}
		}
		return hrvEnabled;
	}

	private List getChannelNames(String bluetoothAddress, ConnectionType connectionType, int session, CalibrationType calDatabase) {
		// Connection types other than SD and PC_BT, or other calibration types, give an empty
		// list.
		List rawChannelsToExclude = new ArrayList();
		if (connectionType == ConnectionType.SD) {
			if (calDatabase == CalibrationType.CAL) {
				rawChannelsToExclude = getCalibratedSdRows(bluetoothAddress);
			} else if (calDatabase == CalibrationType.UNCAL) {
				rawChannelsToExclude = getSdUncalibratedColumns(bluetoothAddress);
			}
		} else if (connectionType == ConnectionType.PC_BT) {
			if (calDatabase == CalibrationType.CAL) {
				rawChannelsToExclude = getCalibratedBtRows(bluetoothAddress);
			} else if (calDatabase == CalibrationType.UNCAL) {
				rawChannelsToExclude = getPcBtUncalibratedColumns(bluetoothAddress);
			}
		}

		removeExcludedColumns(rawChannelsToExclude, session);
		return rawChannelsToExclude;
	}

	/**
	 * List.remove(Object) drops only the first equal entry. Missing names are ignored.
	 */
	static void removeExcludedColumns(List column, int sessionName) {
		column.remove("Id");
		column.remove("Clock_3_LSB");
		column.remove("TimeStamp");
		column.remove("TimeStampSync");
		column.remove("Real_Time_Clock");
		column.remove("RealTimeSync");

		// These two status and channel columns are dropped only for sessions that
		// AppConfig.isNeuroLynQOrGqId accepts.
		if (AppConfig.isNeuroLynQOrGqId(sessionName)) {
			column.remove("ADS1292R_1_STATUS");
			column.remove("ADS1292R_1_CH2_24BIT");
		}

		column.remove("System_Timestamp");
	}

	@SneakyThrows
	public final HashMap getSessionChannelMap(int sessionName, ConnectionType connectionType, boolean useMacAddresses) {
		HashMap<Integer, HashMap<String, List>> sessionChannelMap = new HashMap<Integer, HashMap<String, List>>();
		List<Integer> sessionIds = getSessionIds(connectionType);

		List channelLabels = getChannelLabels();
		// Index 0 lists the device addresses used for lookups, and index 1 lists the display names
		// at the same positions.
		List channelNames = (List) channelLabels.get(0);
		List mappedDeviceNames = (List) channelLabels.get(1);

		for (int i : sessionIds) {
			HashMap<String, List> deviceChannelMap = new HashMap<String, List>();
			for (int j = 0; j < channelNames.size(); j++) {
				List channelsMatched = new ArrayList();
				String deviceName = (String) channelNames.get(j);
				// Channel names are looked up with sessionName, while the sync checks below use
				// the loop's session id i.
				List channelNames_cal = getChannelNames(deviceName, connectionType, sessionName, CalibrationType.CAL);
				List channelNames_uncal = getChannelNames(deviceName, connectionType, sessionName, CalibrationType.UNCAL);
				// This is the cal list itself, so the uncal names not already present are appended
				// into it, cal names first.
				List<String> allChannelNames = (List<String>) channelNames_cal;
				for (String s : (List<String>) channelNames_uncal) {
					if (!allChannelNames.contains(s)) {
						allChannelNames.add(s);
					}
				}
				for (String channel : allChannelNames) {
					String formattedChannelName = channel;
					// ECG lead names are stored with '_' but named with '-'
					if (formattedChannelName.contains("ECG")) {
						formattedChannelName = formattedChannelName.replace("LL_RA", "LL-RA");
						formattedChannelName = formattedChannelName.replace("LA_RA", "LA-RA");
						formattedChannelName = formattedChannelName.replace("LL_LA", "LL-LA");
						formattedChannelName = formattedChannelName.replace("Vx_RL", "Vx-RL");
					}

					// A channel counts if sync is enabled for it. Otherwise it counts only if it
					// is an uncal column with sync configured.
					if (isSyncEnabled(i, deviceName, formattedChannelName, connectionType)) {
						channelsMatched.add(formattedChannelName);
					} else {
						List channelNames_Uncal = getChannelNames(deviceName, connectionType, sessionName, CalibrationType.UNCAL);
						if(channelNames_Uncal.contains(formattedChannelName)){
							if (isSyncConfigured(i, deviceName, formattedChannelName, connectionType)) {
								channelsMatched.add(formattedChannelName);
							}
						}
						
					}
				}
				// Devices with no matched channels are left out, and so are sessions with no
				// devices, so every stored list and map is non-empty.
				if (channelsMatched.size() != 0) {
					if (useMacAddresses) {
						channelsMatched = withDevicePrefix(channelsMatched, deviceName);
						deviceChannelMap.put((String) mappedDeviceNames.get(j), channelsMatched);
					} else {
						deviceChannelMap.put((String) mappedDeviceNames.get(j), channelsMatched);
					}
				}
			}
			if (deviceChannelMap.size() != 0) {
				sessionChannelMap.put(i, deviceChannelMap);
			}
		}
		return sessionChannelMap;
	}
    private int currentProgress;
	
	/**
	 * Returns channel name to ChannelInfo, in channelList order. Each entry carries the rate,
	 * range, calibration, resolution or window properties that apply to that channel.
	 */
	@SneakyThrows
	public final LinkedHashMap<String,ChannelInfo> buildSensorConfigMap(String shimmerAddress, int currentSessionId, List<String> channelList, ConnectionType connectionType, DevicePacket devicePacket, DaughterCardId daughterCardId)
	{
		LinkedHashMap<String,ChannelInfo> sensorConfigMap=new LinkedHashMap<String,ChannelInfo>();
		
		// These column names are later read with the same index as channelList, so the result must
		// line up one-for-one with channelList.
		List<String> shimmerChannelNames_DbColumns = toColumnNames(channelList, (ShimmerDevice)null);
		
		// The set keeps first-insertion order and drops repeats. For example, X, Y and Z of one
		// sensor all add the same handles, but each handle is stored once. MPU9150_LFP can come
		// from both gyro and mag channels and is also kept once.
		LinkedHashSet<String> hashSet=new LinkedHashSet<String>(); // enables to avoid adding duplicate channels
		for(int i=0;i<shimmerChannelNames_DbColumns.size();i++){
			String shimmerChannelName_dbColumn=shimmerChannelNames_DbColumns.get(i);
			
			if (shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_X")||shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_Y")||shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_Z")){
				hashSet.add("LSM303DLHC_Acc_Rate");
				hashSet.add("LSM303DLHC_Acc_Range");
				hashSet.addAll(Lsm303DlhcIds.ACCEL_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_X")||shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_Y")||shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_Z")){
				hashSet.add("LSM303AHTR_Acc_Rate");
				hashSet.add("LSM303AHTR_Acc_Range");
				hashSet.addAll(Lsm303AhtrIds.ACCEL_CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_X")||shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_Y")||shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_Z")){
				hashSet.add("LSM303DLHC_Mag_Rate");
				hashSet.add("LSM303DLHC_Mag_Range");
				hashSet.addAll(Lsm303DlhcIds.MAG_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_X")||shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_Y")||shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_Z")){
				hashSet.add("LSM303AHTR_Mag_Rate");
				hashSet.add("LSM303AHTR_Mag_Range");
				hashSet.addAll(Lsm303AhtrIds.MAG_CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("BMP180_Pressure")){
				hashSet.add("BMP180_Pressure_Precision");
			}
			
			if (shimmerChannelName_dbColumn.equals("BMP280_Pressure")){
				hashSet.add("BMP280_Pressure_Precision");
			}
			
			if (shimmerChannelName_dbColumn.equals("KXRB8_2042_X")||shimmerChannelName_dbColumn.equals("KXRB8_2042_Y")||shimmerChannelName_dbColumn.equals("KXRB8_2042_Z")){
				hashSet.addAll(KxrB8Ids.CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("KXTC9_2050_X")||shimmerChannelName_dbColumn.equals("KXTC9_2050_Y")||shimmerChannelName_dbColumn.equals("KXTC9_2050_Z")){
				hashSet.addAll(KxtC9Ids.CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("MPU9150_GYRO_X")||shimmerChannelName_dbColumn.equals("MPU9150_GYRO_Y")||shimmerChannelName_dbColumn.equals("MPU9150_GYRO_Z")){
				hashSet.add("MPU9150_Gyro_Rate");
				hashSet.add("MPU9150_Gyro_Range");
				hashSet.add("MPU9150_LFP");
				hashSet.addAll(Mpu9150Ids.GYRO_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("MPU9150_ACC_X")||shimmerChannelName_dbColumn.equals("MPU9150_ACC_Y")||shimmerChannelName_dbColumn.equals("MPU9150_ACC_Z")){
				hashSet.add("MPU9150_Acc_Range");
			}
			// The MPU9150 mag shares the LPF setting with the gyro, so it needs that handle even
			// when no gyro channel is present.
			if (shimmerChannelName_dbColumn.equals("MPU9150_MAG_X")||shimmerChannelName_dbColumn.equals("MPU9150_MAG_Y")||shimmerChannelName_dbColumn.equals("MPU9150_MAG_Z")){
				hashSet.add("MPU9150_LFP");
			}
			
			if (shimmerChannelName_dbColumn.equals("MPU9250_GYRO_X")||shimmerChannelName_dbColumn.equals("MPU9250_GYRO_Y")||shimmerChannelName_dbColumn.equals("MPU9250_GYRO_Z")){
				hashSet.add("MPU9250_Gyro_Rate");
				hashSet.add("MPU9250_Gyro_Range");
				hashSet.addAll(Mpu9250Ids.GYRO_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("MPU9250_ACC_X")||shimmerChannelName_dbColumn.equals("MPU9250_ACC_Y")||shimmerChannelName_dbColumn.equals("MPU9250_ACC_Z")){
				hashSet.add("MPU9250_Acc_Range");
			}
			
			// Both the raw GSR channel and the conductance channel depend on the same range
			// setting.
			if (shimmerChannelName_dbColumn.equals("F5437a_Int_A1_GSR")||shimmerChannelName_dbColumn.equals("GSR_Conductance")){
				hashSet.add("F5437a_Int_A1_GSR_Range");
			}
			
			if (shimmerChannelName_dbColumn.equals("GSR_Peak_Hold")){
				hashSet.add("GSR_Peak_Hold_Length");
			}
			
		}
		
		//--------------- Extracting Calibration Parameters from database ------------------------------
		CalibrationParameters cpLowNoiseAccel = null;
		CalibrationParameters cpWideRangeAccel = null;
		CalibrationParameters cpMag = null;
		CalibrationParameters cpGyro = null;
		
		// This list keeps the set's insertion order, and that order is what the value lookups and
		// the positional pairing below rely on. Reordering the checks above changes which handle
		// each value is matched to.
		List<String> configOptionsToAddForDatabase = new ArrayList<String>(hashSet);
		
		List<String> calibrationValues=new ArrayList<String>();
		// An empty set skips the stored-value lookup entirely, leaving calibrationValues empty.
		if(!configOptionsToAddForDatabase.isEmpty() ){
			// SD sessions read backed-up values; PC_BT sessions read non-backed-up values.
			if (connectionType==ConnectionType.SD) {
				calibrationValues=getBackedUpValues(shimmerAddress,currentSessionId,configOptionsToAddForDatabase); 
			}
			else if (connectionType==ConnectionType.PC_BT){
				calibrationValues=getNonBackedUpValues(shimmerAddress,currentSessionId,configOptionsToAddForDatabase); 
			}
		}
		
	
		// This map is keyed by GUI label, not by database handle. Handles from different sensors
		// can share a label, for example LSM303DLHC_Acc_Rate and LSM303AHTR_Acc_Rate, or BMP180
		// and BMP280 precision. When both are present, the value put last wins.
		TreeMap<String, ChannelProperty> mapOfConfigProperties=new TreeMap<String,ChannelProperty>();
		
		// the two branches use the KXTC9/LSM303AHTR/MPU9250 or the KXRB8/LSM303DLHC/MPU9150 sensor set
		if (ShimmerBluetoothDevice.isNewImuSensorSet(devicePacket, daughterCardId)){
			// A null result means no calibration entries are added. The channel lookups below then
			// store null for the three calibration keys. An empty config handle means this
			// sensor's calibration is read without a range handle.
			if((cpLowNoiseAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new KxtC9Calibration(), 2,"",KxtC9Ids.CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpLowNoiseAccel,"Low Noise Accel Default Calibration","Low Noise Accel Valid Calibration","Low Noise Accel Calibration Details");
			}
	
			// The same calibration object is passed to both the accel and the mag call.
			Lsm303AhtrCalibration lsm303AhtrCalibration = new Lsm303AhtrCalibration();
			if((cpWideRangeAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,lsm303AhtrCalibration, 31,"LSM303AHTR_Acc_Range",Lsm303AhtrIds.ACCEL_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpWideRangeAccel,"Wide Range Accel Default Calibration","Wide Range Accel Valid Calibration","Wide Range Accel Calibration Details");
			}

			if((cpMag = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,lsm303AhtrCalibration, 32,"LSM303AHTR_Mag_Range",Lsm303AhtrIds.MAG_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpMag,"Mag Default Calibration","Mag Valid Calibration","Mag Calibration Details");
			}

			if((cpGyro = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new Mpu9250GyroCalibration(), 30,"MPU9250_Gyro_Range",Mpu9250Ids.GYRO_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpGyro,"Gyro Default Calibration","Gyro Valid Calibration","Gyro Calibration Details");
			}
		}
		else {
			if((cpLowNoiseAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new KxrB8Calibration(), 2,"",KxrB8Ids.CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpLowNoiseAccel,"Low Noise Accel Default Calibration","Low Noise Accel Valid Calibration","Low Noise Accel Calibration Details");
			}
	
			// The same tables object is passed to both the accel and the mag call.
			AccelRangeTables accelRangeTables = new AccelRangeTables();
			if((cpWideRangeAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,accelRangeTables, 31,"LSM303DLHC_Acc_Range",Lsm303DlhcIds.ACCEL_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpWideRangeAccel,"Wide Range Accel Default Calibration","Wide Range Accel Valid Calibration","Wide Range Accel Calibration Details");
			}

			if((cpMag = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,accelRangeTables, 32,"LSM303DLHC_Mag_Range",Lsm303DlhcIds.MAG_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpMag,"Mag Default Calibration","Mag Valid Calibration","Mag Calibration Details");
			}

			if((cpGyro = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new Mpu9150GyroCalibration(), 30,"MPU9150_Gyro_Range",Mpu9150Ids.GYRO_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpGyro,"Gyro Default Calibration","Gyro Valid Calibration","Gyro Calibration Details");
			}
		}
		
		String dbConfigHandle=null;
		String guiLabelConfig=null;
		
		// Values are paired with handles by position only, so calibrationValues must come back in
		// the same order as configOptionsToAddForDatabase. If the connection type is neither SD
		// nor PC_BT, the list stays empty and this loop adds nothing.
		for(int i=0;i<calibrationValues.size();i++){
			dbConfigHandle=configOptionsToAddForDatabase.get(i);
			String valueConfig=calibrationValues.get(i);
			
			switch(dbConfigHandle){
				case "LSM303DLHC_Acc_Rate":
					guiLabelConfig="Wide Range Accel Rate";
					break;
				case "LSM303DLHC_Acc_Range":
					guiLabelConfig="Wide Range Accel Range";
					break;
				case "LSM303AHTR_Acc_Rate":
					guiLabelConfig="Wide Range Accel Rate";
					break;
				case "LSM303AHTR_Acc_Range":
					guiLabelConfig="Wide Range Accel Range";
					break;
				case "LSM303DLHC_Mag_Rate":
					guiLabelConfig="Mag Rate";
					break;
				case "LSM303DLHC_Mag_Range":
					guiLabelConfig="Mag Range";
					break;
				case "LSM303AHTR_Mag_Rate":
					guiLabelConfig="Mag Rate";
					break;
				case "LSM303AHTR_Mag_Range":
					guiLabelConfig="Mag Range";
					break;
				case "BMP180_Pressure_Precision":
					guiLabelConfig="Pressure Resolution";
					break;
				case "BMP280_Pressure_Precision":
					guiLabelConfig="Pressure Resolution";
					break;
				case "MPU9150_Gyro_Rate":
					guiLabelConfig="Gyro Sampling Rate";
					break;
				case "MPU9150_Gyro_Range":
					guiLabelConfig="Gyro Range";
					break;
				case "MPU9150_Acc_Range":
					guiLabelConfig="MPU Accel Range";
					break;
				case "MPU9150_LFP":
					guiLabelConfig="MPU LPF";
					break;
				case "MPU9250_Gyro_Rate":
					guiLabelConfig="Gyro Sampling Rate";
					break;
				case "MPU9250_Gyro_Range":
					guiLabelConfig="Gyro Range";
					break;
				case "MPU9250_Acc_Range":
					guiLabelConfig="MPU Accel Range";
					break;
				case "F5437a_Int_A1_GSR_Range":
					guiLabelConfig="GSR Range";
					break;
				case "GSR_Peak_Hold_Length":
					// The peak-hold handle is its own label, so the window-length lookup further
					// down uses the handle string itself.
					guiLabelConfig=dbConfigHandle;
					break;
				default:
					guiLabelConfig=null;
					break;
			}
			
			// Only handles with a label in the switch become properties. Calibration handles fall
			// to the default case and are skipped here; they are only consumed through
			// createCalibrationDetail.
			if((guiLabelConfig!=null) && (!guiLabelConfig.isEmpty())){
				ChannelProperty cp=new ChannelProperty(dbConfigHandle, guiLabelConfig,valueConfig);
				
				if(guiLabelConfig!=null){
					mapOfConfigProperties.put(guiLabelConfig, cp);
				} else {
					System.out.println("DatabaseHandler - Problem with:" + "\t" +"dbConfigHandle:"  + dbConfigHandle + "\t" + "guiLabelConfig:" + guiLabelConfig);
				}
			}
		}
		
		// Every channel in channelList gets an entry, even if no property matches. Lookups for
		// labels that were never set put null values into channelProperties. Channels are matched
		// here by their Shimmer name, while the set above was built from database column names.
		for (int i = 0; i < channelList.size(); i++) {
			String shimmerChannelName = channelList.get(i); 
			String shimmerChannelName_dbColumn = shimmerChannelNames_DbColumns.get(i); 
			TreeMap<ChannelPropertyKey,ChannelProperty> channelProperties = new TreeMap<ChannelPropertyKey,ChannelProperty>();

			if(shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_X) || shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_Y) || shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Wide Range Accel Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Wide Range Accel Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Wide Range Accel Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Wide Range Accel Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Wide Range Accel Calibration Details"));
			}
	
			else if(shimmerChannelName.equals(AccelRangeIds.MAG_X) || shimmerChannelName.equals(AccelRangeIds.MAG_Y) || shimmerChannelName.equals(AccelRangeIds.MAG_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Mag Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Mag Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Mag Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Mag Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Mag Calibration Details"));
			}
			
			else if(shimmerChannelName.equals(WideRangeIds.ACCEL_LN_X) || shimmerChannelName.equals(WideRangeIds.ACCEL_LN_Y) || shimmerChannelName.equals(WideRangeIds.ACCEL_LN_Z)){
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Low Noise Accel Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Low Noise Accel Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Low Noise Accel Calibration Details"));
			}
			
			else if (shimmerChannelName.equals("Pressure_BMP180")){
				channelProperties.put(ChannelPropertyKey.RESOLUTION, mapOfConfigProperties.get("Pressure Resolution"));
			}
			
			else if (shimmerChannelName.equals("Pressure_BMP280")){
				channelProperties.put(ChannelPropertyKey.RESOLUTION, mapOfConfigProperties.get("Pressure Resolution"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.GYRO_X)||shimmerChannelName.equals(GyroIds.GYRO_Y)||shimmerChannelName.equals(GyroIds.GYRO_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Gyro Sampling Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Gyro Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Gyro Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Gyro Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Gyro Calibration Details"));
				// "MPU LPF" is only filled from the MPU9150_LFP handle, so on the MPU9250 branch
				// this entry is null.
				channelProperties.put(ChannelPropertyKey.MPL_LPF,mapOfConfigProperties.get("MPU LPF"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.ACCEL_MPU_X)||shimmerChannelName.equals(GyroIds.ACCEL_MPU_Y)||shimmerChannelName.equals(GyroIds.ACCEL_MPU_Z)){
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("MPU Accel Range"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.MAG_MPU_X)||shimmerChannelName.equals(GyroIds.MAG_MPU_Y)||shimmerChannelName.equals(GyroIds.MAG_MPU_Z)){
				channelProperties.put(ChannelPropertyKey.MPL_LPF,mapOfConfigProperties.get("MPU LPF"));
			}
				
			else if (shimmerChannelName.equals(GsrIds.GSR_CHANNEL) || shimmerChannelName.equals(GsrIds.GSR_CONDUCTANCE_CHANNEL)) {
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("GSR Range"));
			}
			
			else if (shimmerChannelName.equals("GSR_Peak_Hold")){
				channelProperties.put(ChannelPropertyKey.WINDOW_LENGTH, mapOfConfigProperties.get("GSR_Peak_Hold_Length"));
			}
			
			ChannelInfo channel = new ChannelInfo(shimmerChannelName, shimmerChannelName_dbColumn, channelProperties);
			// If channelList repeats a name, the later ChannelInfo replaces the earlier one but
			// keeps the first position in the map.
			sensorConfigMap.put(shimmerChannelName, channel);

		}
		
		return sensorConfigMap;

	}
	/**
	 * @return the stored map when the "Shimmer_Type" column exists, otherwise every sensor name mapped to the default shimmer type
	 */
	@SneakyThrows
	public final HashMap<String, Integer> buildDefaultSettingsMap() {
		if (hasConfigColumn("Shimmer_Type")){
			return getMacToTypeMap();
		}

		// Used only when the type column is absent. Every sensor name gets the same default type,
		// and no sensor names gives an empty map.
		HashMap<String, Integer> map=new HashMap<String, Integer>();
		int shimmerType=getDefaultShimmerType();

		for (Iterator iterator = getShimmerMacAddresses().iterator(); iterator.hasNext();){
			String channelName = (String) iterator.next();
			map.put(channelName, shimmerType);
		}

		return map;
	}
	
	/**
	 * Adds three entries under the given labels, each with an empty database handle. The two flags
	 * are stored as "true" or "false" strings, and the third entry holds the CalibrationParameters
	 * object itself. Existing entries with the same labels are replaced.
	 */
	private static void putCalibrationEntries(TreeMap<String, ChannelProperty> map, CalibrationParameters cp, String defaultCalibrationString, String validCalibTrueOrFalseString, String calibrationString) {
		ChannelProperty cpDefault = new ChannelProperty("", defaultCalibrationString, Boolean.toString(cp.isUsingDefaultCalibration()));
		map.put(cpDefault.guiLabelConfig, cpDefault);
		
		ChannelProperty cpValid = new ChannelProperty("", validCalibTrueOrFalseString, Boolean.toString(cp.isUsingValidCalibration()));
		map.put(cpValid.guiLabelConfig, cpValid);
		
		ChannelProperty cpDetail = new ChannelProperty("", calibrationString, cp);
		map.put(cpDetail.guiLabelConfig, cpDetail);
	}
	
	/**
	 * The handle list must hold at least 15 entries. Only indices 0 to 14 are passed on, so fewer
	 * entries throw IndexOutOfBoundsException and extra entries are ignored.
	 */
	private CalibrationParameters createCalibrationDetail(List<String> configOption,List<String> calibrationValues, SensorCalibration cal, int numBytes,String configHandle, List<String> array) {
		return createKinematicCalibration(configOption, calibrationValues, cal, numBytes, configHandle, array.get(0), array.get(1),array.get(2),array.get(3),array.get(4),array.get(5),array.get(6),array.get(7),array.get(8),array.get(9),array.get(10),array.get(11),array.get(12),array.get(13),array.get(14));
	}

	/**
	 * @return the value with its single quotes doubled, for use inside an SQL
	 *         string literal
	 */
	private static String escapeLiteral(String value) {
		// String.valueOf turns null into the text "null". For example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds the kinematic calibration (offset vector, sensitivity vector and
	 * alignment matrix) of a sensor from a row of column names and their
	 * values. The range is read from the range column, or is 0 if no range
	 * column is given.
	 *
	 * @return the calibration, or null if a column is missing or the sensor
	 *         has no kinematic calibration for that range
	 */
	private static CalibDetailsKinematic createKinematicCalibration(List column_names, List column_values,
			CalibratedSensor sensor, int sensor_id, String range_column, String offset_x_column,
			String offset_y_column, String offset_z_column, String sensitivity_x_column,
			String sensitivity_y_column, String sensitivity_z_column, String alignment_00_column,
			String alignment_01_column, String alignment_02_column, String alignment_10_column,
			String alignment_11_column, String alignment_12_column, String alignment_20_column,
			String alignment_21_column, String alignment_22_column) {
		// Every offset, sensitivity and alignment column must be named in the row. One missing
		// name returns null before anything is parsed.
		if (column_names.contains(offset_x_column) && column_names.contains(offset_y_column)
				&& column_names.contains(offset_z_column) && column_names.contains(sensitivity_x_column)
				&& column_names.contains(sensitivity_y_column) && column_names.contains(sensitivity_z_column)
				&& column_names.contains(alignment_00_column) && column_names.contains(alignment_01_column)
				&& column_names.contains(alignment_02_column) && column_names.contains(alignment_10_column)
				&& column_names.contains(alignment_11_column) && column_names.contains(alignment_12_column)
				&& column_names.contains(alignment_20_column) && column_names.contains(alignment_21_column)
				&& column_names.contains(alignment_22_column)) {
			double range = 0.0;
			// An empty range column name selects range 0. A named range column that is absent from
			// the row returns null.
			if (!range_column.isEmpty()) {
				if (!column_names.contains(range_column)) {
					return null;
				}
				// Values are matched to names by position, so the two lists must be parallel. When
				// a name repeats, indexOf takes its first position. Each value must be a String
				// holding a number, or parsing throws.
				range = Double.parseDouble((String) column_values.get(column_names.indexOf(range_column)));
			}
			CalibDetails calib_details;
			// The range is cut to an int before the lookup, so a stored "2.0" and a stored "2.7"
			// both select range 2. Only a CalibDetailsKinematic for that sensor and range is
			// filled in; any other result gives null.
			if ((calib_details = sensor.getCalibDetails(sensor_id, (int) range)) != null
					&& calib_details instanceof CalibDetailsKinematic) {
				CalibDetailsKinematic kinematic_calib = (CalibDetailsKinematic) calib_details;
				kinematic_calib.setOffsetVector(
						Double.parseDouble((String) column_values.get(column_names.indexOf(offset_x_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(offset_y_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(offset_z_column))));
				kinematic_calib.setSensitivityVector(
						Double.parseDouble((String) column_values.get(column_names.indexOf(sensitivity_x_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(sensitivity_y_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(sensitivity_z_column))));
				kinematic_calib.setAlignmentMatrix(
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_00_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_01_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_02_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_10_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_11_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_12_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_20_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_21_column))),
						Double.parseDouble((String) column_values.get(column_names.indexOf(alignment_22_column))));
				return kinematic_calib;
			}
		}
		return null;
	}

	/**
	 * Loads a HashMap containing the start and end timestamps of each iteration
	 * from the database
	 *
	 * @param id_mac
	 *            the MAC Address of the Shimmer
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @return HashMap containing start and end timestamps
	 */
	@SuppressWarnings("unchecked")
	public final HashMap getIterationTimestamps(String id_mac, int int_session,
			com.elvazo.session.ConnectionType connection_type) {
		// Passing false keeps the timestamps exactly as stored.
		return queryIterationTimestamps(id_mac, int_session, connection_type, getTimeFieldName(connection_type),
				false);
	}

	/**
	 * Retrieves the start and end timestamps of each iteration of the specified
	 * session based on the specified connection type.
	 *
	 * @param id_mac
	 *            the mac address of the Shimmer device
	 * @param int_session
	 *            the current session
	 * @param connection_type
	 *            the connection type
	 * @param tbl_field
	 *            the database column field for the specified session
	 * @param reference_to_db_timestamp
	 *            if true the timestamps are shifted by the difference between
	 *            the time zone offset stored in the database and the one at the
	 *            database timestamp, otherwise they are not shifted
	 * @return HashMap containing the start and end timestamps of the specified
	 *         session and iteration(s)
	 */
	@SneakyThrows
	private HashMap queryIterationTimestamps(String id_mac, int int_session,
			com.elvazo.session.ConnectionType connection_type, String tbl_field,
			boolean reference_to_db_timestamp) {
		double milliseconds_reference_to_progress_bar;

		if (reference_to_db_timestamp) {
			// The database timestamp is scaled by 1000 before the offset at that instant is looked
			// up. The shift is the stored offset minus that offset, and it is added to every start
			// and end value.
			milliseconds_reference_to_progress_bar = DebugLogger
					.getTimeZoneOffsetMillis(getDatabaseTimestamp() * 1000);
			double milliseconds_reference_to_db_timestamp = getTimeZoneOffset();
			milliseconds_reference_to_progress_bar = (milliseconds_reference_to_db_timestamp
					- milliseconds_reference_to_progress_bar);
		} else {
			milliseconds_reference_to_progress_bar = 0;

		}
		String session_table = "File_System";
		// Only PC_BT reads Bluetooth_System; every other connection type reads File_System.
		if (connection_type == com.elvazo.session.ConnectionType.PC_BT)
			session_table = "Bluetooth_System";
		StringBuilder stringBuilder;
		String tblName = getTableName(id_mac, com.elvazo.driverUtilities.CalibrationType.CAL,
				connection_type);
		String startAlias = "d1";
		String endAlias = "d2";
		String startColumn = "startTimestamp";
		String endColumn = "endTimestamp";

		stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT DISTINCT ");
		stringBuilder.append("Iteration FROM ");
		stringBuilder.append(session_table);
		stringBuilder.append(" WHERE Id_Session");
		stringBuilder.append(" = ");
		stringBuilder.append(int_session);
		// This subquery lists the iterations recorded for the session. The outer query keeps only
		// rows whose iteration is among them.
		String nested_iteration = new String(stringBuilder);

		stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT Iteration");
		stringBuilder.append(", ");

		stringBuilder.append(startAlias);
		stringBuilder.append(".");
		stringBuilder.append(tbl_field);
		stringBuilder.append(" AS ");
		stringBuilder.append(startColumn);
		stringBuilder.append(", ");

		stringBuilder.append(endAlias);
		stringBuilder.append(".");
		stringBuilder.append(tbl_field);
		stringBuilder.append(" AS ");
		stringBuilder.append(endColumn);

		stringBuilder.append(" FROM ");
		stringBuilder.append(session_table);
		// The data table is joined twice, under the aliases d1 and d2. One row then gives the time
		// value both at the iteration's Id_Data_Start row and at its Id_Data_End row.
		stringBuilder.append(" INNER JOIN ");
		stringBuilder.append(quoteIdentifier(tblName));
		stringBuilder.append(" AS ");
		stringBuilder.append(startAlias);
		stringBuilder.append(" ON ");
		stringBuilder.append("Id_Data_Start");
		stringBuilder.append(" = ");
		stringBuilder.append(startAlias);
		stringBuilder.append(".");
		stringBuilder.append("Id");

		stringBuilder.append(" INNER JOIN ");
		stringBuilder.append(quoteIdentifier(tblName));
		stringBuilder.append(" AS ");

		stringBuilder.append(endAlias);
		stringBuilder.append(" ON ");
		stringBuilder.append("Id_Data_End");
		stringBuilder.append(" = ");
		stringBuilder.append(endAlias);
		stringBuilder.append(".");
		stringBuilder.append("Id");

		stringBuilder.append(" WHERE ");
		stringBuilder.append("Mac_Address");
		stringBuilder.append(" = '");
		stringBuilder.append(escapeLiteral(id_mac));
		stringBuilder.append("' AND ");

		stringBuilder.append("Id_Session");
		stringBuilder.append(" = ");
		stringBuilder.append(int_session);
		stringBuilder.append(" AND ");

		stringBuilder.append("Iteration");
		stringBuilder.append(" IN ");
		stringBuilder.append(" (");
		stringBuilder.append(nested_iteration);
		stringBuilder.append(" )");
		String query = new String(stringBuilder);

		HashMap iteration_timestamp_hashmap = new HashMap();
		try {
			statement.prepare(query);
			while (statement.step()) {
				int iteration = statement.columnInt(0);
				double start_timestamp = statement.columnDouble(1);
				double end_timestamp = statement.columnDouble(2);
				Double[] f = { start_timestamp + milliseconds_reference_to_progress_bar,
						end_timestamp + milliseconds_reference_to_progress_bar };

				// Keys are boxed Integer iterations and values are Double[2] of {start, end}. If
				// an iteration appears more than once, the last row read wins.
				iteration_timestamp_hashmap.put(iteration, f);
			}
		} catch (SQLiteException e) {
			// A query failure is logged, and whatever was read before it is returned, possibly an
			// empty map.
			reportException(e);

		} finally {
			// The shared statement is disposed after this query, so the next query prepares it
			// again.
			statement.dispose();
		}
		return iteration_timestamp_hashmap;
	}

	/**
	 * Gets the min value of the first iteration of all the available sensors
	 * that exist in the session, optionally limited to the selected sensors.
	 *
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @param list_of_sensors_to_graph
	 *            the list of sensors to graph
	 * @return the minimum (x-axis) value from the list of sensors
	 */
	@SneakyThrows
	public final double getMinCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, List list_of_sensors_to_graph) {
		double first_timestamp = 0;
		for (String curr_channel_name : (List<String>) getShimmerMacAddresses()) {
			// A null list selects every channel.
			if (list_of_sensors_to_graph == null || list_of_sensors_to_graph.contains(curr_channel_name)) {
				double curr_start_timestamp = getFirstCalibrated(int_session, connection_type, curr_channel_name);

				if (!Double.isNaN(curr_start_timestamp)) {
					// 0 stands for nothing found yet. Channels without data are skipped, and 0 is
					// returned when no selected channel has any.
					if (first_timestamp == 0) {
						first_timestamp = curr_start_timestamp;
					} else {
						first_timestamp = Math.min(first_timestamp, curr_start_timestamp);
					}
				}
			}
		}
		return first_timestamp;
	}

	/**
	 * Gets the min value(first iteration) of the specified sensor.
	 *
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @param curr_channel_name
	 *            the sensor name
	 * @return the minimum (x-axis) value from specified sensor
	 */
	@SneakyThrows
	private double getFirstCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, String curr_channel_name) {
		double first_timestamp = Double.NaN;
		String timeFieldName = getTimeFieldName(connection_type);

		List list_of_available_iterations = getIterationRanges(curr_channel_name, int_session, connection_type);

		if (list_of_available_iterations != null && !list_of_available_iterations.isEmpty()) {
			// Element 0 of the iteration ranges holds the start Ids and element 1 the end Ids, one
			// per iteration. The first start Id is used.
			List nested_list_of_available_iterations = (List) list_of_available_iterations.get(0);

			if (nested_list_of_available_iterations != null && !nested_list_of_available_iterations.isEmpty()) {
				int curr_id_num = (int) nested_list_of_available_iterations.get(0);
				first_timestamp = getSingleValue(curr_channel_name, timeFieldName, curr_id_num, connection_type,
						com.elvazo.driverUtilities.CalibrationType.CAL);
			}
		}

		return first_timestamp;
	}

	/**
	 * Gets the max value of the last iteration of all the available channels
	 * that exist in the session, optionally limited to the selected channels.
	 *
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @param list_of_sensors_to_graph
	 *            the list of sensors to graph
	 * @return the maximum (x-axis) value from the list of sensors
	 */
	@SneakyThrows
	public final double getMaxCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, List list_of_sensors_to_graph) {
		double last_timestamp = 0;
		for (String curr_channel_name : (List<String>) getShimmerMacAddresses()) {
			if (list_of_sensors_to_graph == null || list_of_sensors_to_graph.contains(curr_channel_name)) {
				double curr_end_timestamp = getLastCalibrated(int_session, connection_type, curr_channel_name);
				if (!Double.isNaN(curr_end_timestamp)) {
					// The maximum starts at 0, so 0 is returned when no selected channel has data.
					last_timestamp = Math.max(last_timestamp, curr_end_timestamp);
				}
			}
		}
		return last_timestamp;
	}

	/**
	 * Identical to getFirstCalibrated except for getting the last timestamps
	 *
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @param curr_channel_name
	 *            the channel name
	 * @return the end timestamp of the last iteration of the specified channel
	 */
	@SneakyThrows
	private double getLastCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, String curr_channel_name) {
		double last_timestamp = Double.NaN;
		String timeFieldName = getTimeFieldName(connection_type);
		List list_of_available_iterations = getIterationRanges(curr_channel_name, int_session, connection_type);
		// The size must be above 1 because the end Ids are at index 1. The last end Id is used.
		if (list_of_available_iterations != null && list_of_available_iterations.size() > 1) {
			List nested_list_of_available_iterations = (List) list_of_available_iterations.get(1);

			if (nested_list_of_available_iterations != null && !nested_list_of_available_iterations.isEmpty()) {
				int curr_id_num = (int) nested_list_of_available_iterations
						.get(nested_list_of_available_iterations.size() - 1);
				last_timestamp = getSingleValue(curr_channel_name, timeFieldName, curr_id_num, connection_type,
						com.elvazo.driverUtilities.CalibrationType.CAL);
			}
		}

		return last_timestamp;
	}

	/**
	 * Retrieves the specified value using the selectRows() method, then
	 * converting the returned double array to a double matching the specified
	 * name (n).
	 *
	 * @param table
	 *            the table name
	 * @param n
	 *            the variable name
	 * @param i
	 *            the query Id
	 * @param connection_type
	 *            the connection type
	 * @param ct
	 *            the CalibrationType enumeration (CAL or UNCAL)
	 * @return the value matching the selected variable name from the row id
	 */
	private double getSingleValue(String table, String n, Integer i,
			com.elvazo.session.ConnectionType connection_type,
			com.elvazo.driverUtilities.CalibrationType ct) {
		double data = 0;

		List nl = new ArrayList();

		// Id is always requested first, so the wanted column is at index 1 of the row. When the
		// wanted column is Id itself, it is at index 0.
		if (!n.equals("Id"))
			nl.add("Id");
		nl.add(n);
		// Start and end Id are both i, so a single row is requested.
		List retData = selectRows(table, nl, i, i, connection_type, ct);

		// A null result yields 0, not NaN.
		if (retData != null) {
			double[] f = (double[]) retData.get(0);
			if (n.equals("Id"))
				data = f[0];
			else
				data = f[1];
		}
		return data;
	}

	/**
	 * Gets a list of the event codes from the table
	 * 
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @return the codes
	 */
	@SneakyThrows
	private List getEventCodes(int int_session,
			com.elvazo.session.ConnectionType connection_type) {
		String query = "";
		// Events store the session in a separate column per connection type. Only PC_BT uses
		// Id_Session_BT; every other type uses Id_Session_SD.
		if (connection_type == com.elvazo.session.ConnectionType.PC_BT)
			query = "SELECT DISTINCT Code FROM Events_Per_Session WHERE " + "Id_Session_BT" + " = " + int_session;
		else
			query = "SELECT DISTINCT Code FROM Events_Per_Session WHERE " + "Id_Session_SD" + " = " + int_session;

		List list_of_event_codes = new ArrayList();
		try {
			statement.prepare(query);
			statement.reset();
			while (statement.step()) {
				list_of_event_codes.add(statement.columnLong(0));
			}
			return list_of_event_codes;
		} catch (SQLiteException e) {
			e.printStackTrace();
			statement.dispose();
			throw e;
		}
	}

	/**
	 * Iterates through the table counting the frequency of the specified event
	 * code
	 * 
	 * @param int_session
	 *            the session number
	 * @param event_code
	 *            the specific code
	 * @param connection_type
	 *            the connection type
	 * @return the number of each event
	 */
	@SneakyThrows
	private int countEvents(int int_session, long event_code,
			com.elvazo.session.ConnectionType connection_type) {
		int num_events = 0;
		String query = "";
		if (connection_type == com.elvazo.session.ConnectionType.PC_BT)
			query = "SELECT COUNT(Code) FROM Events_Per_Session WHERE " + "Id_Session_BT" + " = " + int_session
					+ " AND Code = " + event_code;
		else
			query = "SELECT COUNT(Code) FROM Events_Per_Session WHERE " + "Id_Session_SD" + " = " + int_session
					+ " AND Code = " + event_code;

		try {
			statement.prepare(query);
			statement.reset();
			if (statement.step()) {
				num_events = statement.columnInt(0);
			}
			return num_events;
		} catch (SQLiteException e) {
			e.printStackTrace();
			statement.dispose();
			throw e;
		}
	}

	/**
	 * Gets a HashMap containing the number of each event code in the database
	 * i.e. 0 : 15, 1: 4, etc.
	 * 
	 * @param int_session
	 *            the session number
	 * @param connection_type
	 *            the connection type
	 * @return the event counts
	 */
	@SuppressWarnings("unchecked")
	public final HashMap getEventCounts(int int_session,
			com.elvazo.session.ConnectionType connection_type) {
		HashMap retData = new HashMap();
		List codes = getEventCodes(int_session, connection_type);

		// One COUNT query runs per distinct code. Keys are Long codes and values are Integer
		// counts.
		for (int i = 0; i < codes.size(); i++) {
			long currentCode = (long) codes.get(i);
			int currentCount = countEvents(int_session, currentCode, connection_type);
			retData.put(currentCode, currentCount);
		}

		return retData;
	}

	/**
	 * Works out a code for the ExG configuration of the specified Shimmer from
	 * its ADS1292R channel settings and respiration register. Returns 116 if
	 * none of the known configurations match.
	 *
	 * @param id_mac
	 *            the mac address of the Shimmer device
	 * @return the ExG configuration code
	 */
	@SneakyThrows
	private int getExgConfigurationCode(String id_mac) {
		int exg_configuration = 116;
		int chip1_ch1_set = 0;
		int chip1_ch2_set = 0;
		int chip2_ch1_set = 0;
		int chip2_ch2_set = 0;
		int chip2_resp1 = 0;

		String query = "SELECT ADS1292R_1_Ch1_Set, ADS1292R_1_Ch2_Set, ADS1292R_2_Ch1_Set, ADS1292R_2_Ch2_Set, ADS1292R_2_Resp1 FROM "
				+ quoteIdentifier(getConfigTableName(id_mac)) + " WHERE Mac_Address = '" + escapeLiteral(id_mac) + "'";

		try {
			statement.prepare(query);
			statement.reset();
			boolean hasRows = statement.step();

			// With no matching row every register stays 0, which matches no test, so the result is
			// 116.
			if (hasRows) {
				chip1_ch1_set = statement.columnInt(0);
				chip1_ch2_set = statement.columnInt(1);
				chip2_ch1_set = statement.columnInt(2);
				chip2_ch2_set = statement.columnInt(3);
				chip2_resp1 = statement.columnInt(4);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			statement.dispose();
		}

		// Only the low four bits of each channel setting and the top two bits of the chip 2 Resp1
		// register are compared. The tests run in order and the first match wins. All four low
		// nibbles 0 with both Resp1 bits set gives 103. All zero with those bits clear matches no
		// test and stays 116.
		if ((chip1_ch1_set & 0xf) == 0 && (chip1_ch2_set & 0xf) == 0 && (chip2_ch1_set & 0xf) == 0
				&& (chip2_ch2_set & 0xf) == 0 && (chip2_resp1 & 0xc0) == 192) {
			exg_configuration = 103;
		} else if ((chip1_ch1_set & 0xf) == 0 && (chip1_ch2_set & 0xf) == 0 && (chip2_ch1_set & 0xf) == 0
				&& (chip2_ch2_set & 0xf) == 7) {
			exg_configuration = 100;
		} else if ((chip1_ch1_set & 0xf) == 5 && (chip1_ch2_set & 0xf) == 5 && (chip2_ch1_set & 0xf) == 5
				&& (chip2_ch2_set & 0xf) == 5) {
			exg_configuration = 102;
		} else if ((chip1_ch1_set & 0xf) == 9 && (chip1_ch2_set & 0xf) == 0 && (chip2_ch1_set & 0xf) == 1
				&& (chip2_ch2_set & 0xf) == 1) {
			exg_configuration = 101;
		} else if ((chip1_ch1_set & 0xf) == 7 && (chip1_ch2_set & 0xf) == 7 && (chip2_ch1_set & 0xf) == 1
				&& (chip2_ch2_set & 0xf) == 7) {
			exg_configuration = 106;
		}
		return exg_configuration;
	}

	/**
	 * Counts the number of rows containing offset values in the database
	 * 
	 * @param id_mac
	 *            the mac address of the Shimmer device
	 * @param min
	 *            the Id_Min
	 * @param max
	 *            the Id_Max
	 * @return the number of rows containing offset values
	 */
	@SneakyThrows
	public final int countOffsetsInRange(String id_mac, int min, int max) {
		int result = 0;

		// BETWEEN includes both ends, and a min greater than max counts nothing.
		String query = "SELECT " + " COUNT(OFFSET) FROM " + quoteIdentifier("Uncalibrated_SD_" + id_mac) + " WHERE OFFSET NOT NULL AND "
				+ "Id" + " BETWEEN " + min + " AND " + max;
		try {
			statement.prepare(query);
			statement.reset();
			boolean hasRows = statement.step();

			if (hasRows) {
				result = statement.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			statement.dispose();
		}
		return result;
	}

	/**
	 * Counts the number of rows containing offset values for the set of
	 * ranges (iterations)
	 * 
	 * @param id_mac
	 *            the mac address of the Shimmer device
	 * @param int_session
	 *            the session number
	 * @return the number of rows containing offset values
	 */
	@SneakyThrows
	public final int countOffsetsInRanges(String id_mac, int int_session) {

		int result = 0;

		String table = quoteIdentifier("Uncalibrated_SD_" + id_mac);

		List list_nested = getSdIterationRanges(id_mac, int_session);

		// Lists 0 and 1 are parallel start and end Ids. The count for each iteration is added to
		// the total, and a session with no iterations gives 0.
		for (int i = 0; i < ((List) list_nested.get(0)).size(); i++) {

			String query = "SELECT " + " COUNT(OFFSET) FROM " + table + " WHERE OFFSET NOT NULL AND " + "Id"
					+ " BETWEEN " + ((int) ((List) list_nested.get(0)).get(i)) + " AND "
					+ ((int) ((List) list_nested.get(1)).get(i));

			try {
				statement.prepare(query);
				statement.reset();
				boolean hasRows = statement.step();

				if (hasRows) {

					result += statement.columnInt(0);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw e;
			} finally {
				statement.dispose();
			}

		}
		return result;
	}

	/**
	 * Works out whether the Bluetooth data of the specified session is usable
	 * and whether its first timestamp is valid.
	 *
	 * @param id_mac
	 *            the mac address of the Shimmer device
	 * @param curr_session_number
	 *            the session number
	 * @param timestamp_to_db_timestamp_difference_seconds
	 *            the value which, tripled, the number of rows has to reach for
	 *            the data to count as usable
	 * @return two boolean values: whether there is enough data and whether the
	 *         first timestamp is valid
	 */
	@SneakyThrows
	public final boolean[] getCalibrationFlags(String id_mac, int curr_session_number,
			double timestamp_to_db_timestamp_difference_seconds) {

		double allowing_for_initial_timestamps_log_error = timestamp_to_db_timestamp_difference_seconds;

		allowing_for_initial_timestamps_log_error *= 3.0;

		boolean file_is_empty = false;
		boolean logging_id_is_difficult = false;

		String table = quoteIdentifier("Calibrated_BT_" + id_mac);

		List iteration_list = getBtIterationRanges(id_mac, curr_session_number);
		List table_col_start = (List) iteration_list.get(0);
		List table_col_end = (List) iteration_list.get(1);
		int total_range = 0;

		if (!table_col_start.isEmpty()) {

			// loop through each iteration, sum differences ( + 1 for each
			// iteration) to determine if there's enough data to
			// load
			for (int k = 0; k < table_col_start.size(); k++) {

				// Id ranges are inclusive at both ends, so each iteration adds end minus start
				// plus one rows. For iterations with Ids 1..100 and 201..250 the total is 100 + 50
				// = 150.
				total_range += ((int) table_col_end.get(k) - (int) table_col_start.get(k)) + 1;

			}

			// The threshold is three times the argument. With 40 it is 120, which 150 rows reach,
			// so the data counts as usable. With 60 it is 180, and the data is flagged as not
			// enough. Reaching the threshold exactly counts as enough.
			if (allowing_for_initial_timestamps_log_error > total_range) {
				file_is_empty = true;
			}

			if (hasBtConfigSensor(id_mac, "RealTimeSync")) {

				// check whether the first real time timestamp is NaN
				String query = "SELECT RealTimeSync FROM " + table + " WHERE " + "Id" + " = "
						+ (int) table_col_start.get(0);

				try {
					statement.prepare(query);
					statement.reset();
					if (statement.step()) {
						if (Double.isNaN(statement.columnDoubleOrNaN(0))) {
							logging_id_is_difficult = true;
						} else {
							logging_id_is_difficult = false;
						}
					} else {
						logging_id_is_difficult = true;
					}

				} catch (SQLiteException e) {
					e.printStackTrace();
					throw e;
				} finally {
					statement.dispose();
				}
			} else {

				boolean temp1 = isUnmappedShimmerType(id_mac);

				boolean temp2 = false;
				if (!temp1) {
					List temp_list = Arrays.asList(new Integer[] { 58, 4 });

					int shimmer_type = getShimmerType(id_mac);
					temp2 = shimmer_type == 0 || temp_list.contains(shimmer_type);
				}

				// Without a RealTimeSync column, an unmapped type or a type of 0, 58 or 4 keeps
				// the data-amount result but marks the first timestamp invalid. Any other type
				// fails both checks.
				if (temp1 || temp2) {
					logging_id_is_difficult = true;
				} else {
					file_is_empty = true;
					logging_id_is_difficult = true;
				}
			}

		} else {
			file_is_empty = true;
			logging_id_is_difficult = true;
		}

		// Both flags are held negated until here, so the array is {enough data, first timestamp
		// valid}. An empty iteration list gives {false, false}.
		return new boolean[] { !file_is_empty, !logging_id_is_difficult };
	}

	/**
	 * Load config from the Shimmers_Config table
	 * 
	 * @param main_cfg
	 *            the ConsensysCommon object
	 * @param int_session
	 *            the session number
	 * @return the loaded config
	 */
	@SneakyThrows
	public final ConsensysCommon loadConfig(ConsensysCommon main_cfg, int int_session) {

		String id_mac = main_cfg.macAddress;

		// Only the first row is read, for iteration 1 of the session with an empty Backup_Folder.
		String query = "SELECT Sample_Rate, Enable_Sensors, Derived_Sensors, F5437a_Int_A1_GSR_Range, Shimmer_Version, FW_ID, FW_Version_Internal, FW_Version_Minor, FW_Version_Major, Config_Time, ADS1292R_1_Config1, ADS1292R_1_Config2, ADS1292R_1_LOff, ADS1292R_1_Ch1_Set, ADS1292R_1_Ch2_Set, ADS1292R_1_RLD_Sense, ADS1292R_1_LOff_Sense, ADS1292R_1_LOff_Status, ADS1292R_1_Resp1, ADS1292R_1_Resp2, ADS1292R_2_Config1, ADS1292R_2_Config2, ADS1292R_2_LOff, ADS1292R_2_Ch1_Set, ADS1292R_2_Ch2_Set, ADS1292R_2_RLD_Sense, ADS1292R_2_LOff_Sense, ADS1292R_2_LOff_Status, ADS1292R_2_Resp1, ADS1292R_2_Resp2, Exp_Board_Id, Exp_Board_Rev, Exp_Board_Rev_Special FROM Shimmers_Config WHERE Mac_Address = '"
				+ escapeLiteral(id_mac)
				+ "' AND " + "Backup_Folder = ''" + " AND "
				+ "Id_Session" + " = " + int_session + " AND "
				+ "Iteration" + " = " + 1;

		try {
			statement.prepare(query);
			statement.reset();
			boolean hasRows = statement.step();

			// With no matching row, main_cfg is returned unchanged. The object passed in is the
			// one filled and returned.
			if (hasRows) {
				main_cfg.samplingRate = statement.columnDouble(0);
				main_cfg.enabledSensors = statement.columnInt(1);
				main_cfg.derivedSensors = statement.columnInt(2);
				main_cfg.gsrRange = statement.columnInt(3);
				main_cfg.shimmerVersion = statement.columnInt(4);
				main_cfg.firmwareId = statement.columnInt(5);
				main_cfg.firmwareVersionInternal = statement.columnInt(6);
				main_cfg.firmwareVersionMinor = statement.columnInt(7);
				main_cfg.firmwareVersionMajor = statement.columnInt(8);
				main_cfg.configTime = statement.columnDouble(9);

				main_cfg.exg1Config1 = statement.columnInt(10);
				main_cfg.exg1Config2 = statement.columnInt(11);
				main_cfg.exg1LeadOff = statement.columnInt(12);
				main_cfg.exg1Ch1Set = statement.columnInt(13);
				main_cfg.exg1Ch2Set = statement.columnInt(14);
				main_cfg.exg1RldSense = statement.columnInt(15);
				main_cfg.exg1LeadOffSense = statement.columnInt(16);
				main_cfg.exg1LeadOffStatus = statement.columnInt(17);
				main_cfg.exg1Resp1 = statement.columnInt(18);
				main_cfg.exg1Resp2 = statement.columnInt(19);
				main_cfg.exg2Config1 = statement.columnInt(20);
				main_cfg.exg2Config2 = statement.columnInt(21);
				main_cfg.exg2LeadOff = statement.columnInt(22);
				main_cfg.exg2Ch1Set = statement.columnInt(23);
				main_cfg.exg2Ch2Set = statement.columnInt(24);
				main_cfg.exg2RldSense = statement.columnInt(25);
				main_cfg.exg2LeadOffSense = statement.columnInt(26);
				main_cfg.exg2LeadOffStatus = statement.columnInt(27);
				main_cfg.exg2Resp1 = statement.columnInt(28);
				main_cfg.exg2Resp2 = statement.columnInt(29);
				main_cfg.expBoardId = statement.columnInt(30);
				main_cfg.expBoardRev = statement.columnInt(31);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			statement.dispose();
		}

		return main_cfg;
	}

	/**
	 * Returns the number of sessions found in the database, or 1 if none are
	 * found or the query fails.
	 * 
	 * @return the session count
	 */
	public final int getSessionCount() {
		int int_retData = 1;
		try {
			int_retData = countSessions(com.elvazo.session.ConnectionType.PC_BT);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// A failed query and a count of 0 both give 1.
		return int_retData == 0 ? 1 : int_retData;
	}

	/**
	 * Returns the auto increment counter of the Uncalibrated_SD table of the
	 * specified Shimmer plus one
	 * 
	 * @param id_mac
	 *            the MAC Address of the Shimmer
	 * @return the SD session count
	 */
	public final int getSdSessionCount(String id_mac) {
		return getSessionCountForTable(id_mac, com.elvazo.session.ConnectionType.SD);
	}

	/**
	 * Returns the auto increment counter of the Uncalibrated_BT table of the
	 * specified Shimmer plus one
	 * 
	 * @param id_mac
	 *            the MAC Address of the Shimmer
	 * @return the BT session count
	 */
	public final int getBtSessionCount(String id_mac) {
		return getSessionCountForTable(id_mac, com.elvazo.session.ConnectionType.PC_BT);
	}

	/**
	 * Looks up the auto increment counter of the uncalibrated table of the
	 * specified Shimmer and connection type
	 *
	 * @param id_mac
	 *            the MAC Address of the Shimmer
	 * @param connection_type
	 *            the connection type
	 * @return the counter plus one, or 1 if the table has no counter
	 */
	private int getSessionCountForTable(String id_mac,
			com.elvazo.session.ConnectionType connection_type) {
		String table = getTableName(id_mac, com.elvazo.driverUtilities.CalibrationType.UNCAL,
				connection_type);

		// SQLite keeps, in SQLITE_SEQUENCE, the largest AUTOINCREMENT value handed out for each
		// table. The key must equal the table name exactly. A counter of 7 returns 8.
		HashMap hashMap = getSequenceCounters();
		if (hashMap.containsKey(table)) {
			int session_count = (int) hashMap.get(table);
			return session_count + 1;
		}

		return 1; // default value
	}

	/**
	 * @return the auto increment counter of each table, keyed by table name
	 */
	@SuppressWarnings("unchecked")
	@SneakyThrows
	private HashMap getSequenceCounters() {

		// The columns are name, then seq. SQLite creates this table only once some table uses
		// AUTOINCREMENT; before that the query fails and the exception is rethrown.
		String query = "SELECT * FROM " + "SQLITE_SEQUENCE";

		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

		try {
			statement.prepare(query);
			statement.reset();
			while (statement.step()) {
				hashMap.put(statement.columnString(0), statement.columnInt(1));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			statement.dispose();
		}
		return hashMap;
	}

	/**
	 * Returns the time zone offset stored within the data base
	 * 
	 * @return the time zone offset, or Integer.MAX_VALUE if none is stored
	 */
	@SneakyThrows
	public final int getTimeZoneOffset() {

		if (hasDeviceColumn("Time_Zone_Offset"))
			return readTimeZoneOffset();

		// Integer.MAX_VALUE marks that there is no Time_Zone_Offset column.
		return Integer.MAX_VALUE;
	}

	public final String getDatabaseName() {
		return databaseFileName;
	}

	/**
	 * Gets the timestamp portion from the created database filename i.e.
	 * 123456.db will provide the value 123456
	 * 
	 * @return the timestamp, or 0 if the filename is not numeric
	 */
	public final long getDatabaseTimestamp() {
		// Every ".db" in the name is removed, not only a trailing one. "123456.db" gives 123456,
		// and a non-numeric remainder gives 0.
		String str = databaseFileName.replace(".db", "");
		if (DebugLogger.isNumeric(str)) {
			return Long.parseLong(str);
		}
		return 0;
	}

	public static String getTableName(String id_mac,
			com.elvazo.driverUtilities.CalibrationType ct,
			com.elvazo.session.ConnectionType connection_type) {
		// A combination outside the four cases leaves the prefix empty, so the bare id_mac is
		// returned. The name is not quoted here.
		String query = "";
		if (ct == com.elvazo.driverUtilities.CalibrationType.CAL
				&& connection_type == com.elvazo.session.ConnectionType.PC_BT) {
			query = "Calibrated_BT_";
		} else if (ct == com.elvazo.driverUtilities.CalibrationType.CAL
				&& connection_type == com.elvazo.session.ConnectionType.SD) {
			query = "Calibrated_SD_";
		} else if (ct == com.elvazo.driverUtilities.CalibrationType.UNCAL
				&& connection_type == com.elvazo.session.ConnectionType.PC_BT) {
			query = "Uncalibrated_BT_";
		} else if (ct == com.elvazo.driverUtilities.CalibrationType.UNCAL
				&& connection_type == com.elvazo.session.ConnectionType.SD) {
			query = "Uncalibrated_SD_";
		}
		query = query + id_mac;

		return query;
	}

	/**
	 * List of all the Shimmer filter names in the database
	 *
	 * @return the filter names
	 */
	public static List getFilterNames() {
		List list = new ArrayList();

		// Both casings are listed, since string comparison is case sensitive and neither entry
		// covers the other.
		list.add("ECGToHR");
		list.add("ECGtoHR");
		list.add("PPGToHR");

		list.add("LPF");
		list.add("HPF");
		list.add("BSF");
		list.add("BPF");

		list.add(ChannelLabels.LOW_PASS_FILTER_NAME);
		list.add(ChannelLabels.HIGH_PASS_FILTER_NAME);
		list.add(ChannelLabels.BAND_STOP_FILTER_NAME);
		list.add(ChannelLabels.BAND_PASS_FILTER_NAME);
		list.add(ChannelLabels.LOW_PASS_FILTER_CHANNEL);
		list.add(ChannelLabels.HIGH_PASS_FILTER_CHANNEL);
		list.add(ChannelLabels.BAND_STOP_FILTER_CHANNEL);
		list.add(ChannelLabels.BAND_PASS_FILTER_CHANNEL);

		return list;
	}

	/**
	 * This function returns all the tables in the database
	 * @return  List of strings of all the tables in the database
	 */
	@SuppressWarnings("unchecked")
	@SneakyThrows
	private List getTableNames() {
		List table_names = new ArrayList();

		// 1: type, 2: name, 3: tbl_name, 4: rootpage, 5: sql
		String query = "SELECT NAME FROM sqlite_master WHERE type = 'table'";
		table_names = new ArrayList();
		table_names.add(0);

		try {
			table_names = statement.queryList(query, table_names);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return table_names;

	}

	@SneakyThrows
	private boolean isEventCodeUnused(long idx) {
		
		// The count spans every session, so a code is unused only if no event anywhere has it.
		String query = "SELECT COUNT(Code) FROM Events_Per_Session WHERE Code = "
				+ idx;
		// if code exists, return false
		
		long count = 0;
		
		try {
		
			statement.prepare(query);
			statement.reset();
			// An aggregate without GROUP BY always yields exactly one row, so the result of step
			// is not checked.
			statement.step();
			count = statement.columnLong(0);
		
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			statement.dispose();
		}
		
		if(count == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * True if Database_Info has at least one row. On failure the statement is released before the
	 * exception is rethrown.
	 */
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
	boolean tableExists(String tableName, boolean isInTransaction) {
		boolean tableExists;
		String query = "SELECT NAME FROM  sqlite_master WHERE type = 'table' AND name = " + quoteLiteral(tableName);
		if (isInTransaction) {
			tableExists = dbConnection.hasResultInTransaction(query);
		} else {
			tableExists = dbConnection.hasResult(query);
		}
		return tableExists;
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	String getConfigTableName(String macAddress) {
		String tableName;
		if (isStandardConfigTable(macAddress)) {
			tableName = "Shimmers_Config";
		} else {
			int shimmerType = getShimmerType(macAddress);
			if (ShimmerTypeRegistry.typeNames.containsKey(shimmerType)) {
				String shimmerTypeName = ShimmerTypeRegistry.typeNames.get(shimmerType);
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
	@SneakyThrows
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
			List columns = getCalibratedSdRows(macAddress);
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
	public final void removeStaleSyncRecords(Platform2 platform) {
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
				this.executeSql(query);
				if (platform != Platform2.GQ) {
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
					this.executeSql(deleteQuery);
					if (platform != Platform2.GQ) {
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
		return (appCode == AppEdition.ConsensysGQ.getId() || appCode == AppEdition.NeuroLynQ.getId()) ? 57 : 3;
	}

	/**
	 * Any non-zero RTC_Difference counts, including negative values; no matching row gives false.
	 */
	@SneakyThrows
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
	@SneakyThrows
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

	public final boolean hasEnabledSensor(String macAddress, ConnectionType connectionType, String sensor) throws SQLiteException {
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
		List sdEnabledColumns = getCalibratedSdRows(macAddress);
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
	@SneakyThrows
	public final boolean isRtcCalibrated(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasRecordsForIds(macAddress, ranges.get(0), ConnectionType.SD);
	}

	/**
	 * Only the presence of a row per Id is tested, not the column's value. Returns false at the
	 * first missing Id and true for an empty list. SD reads Real_Time_Clock, BT reads
	 * RealTimeSync.
	 */
	@SneakyThrows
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
	@SneakyThrows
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
	@SneakyThrows
	public final boolean hasAllRealTimeSync(String macAddress, List<Integer> idsToCheck) {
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

	@SneakyThrows
	public final boolean isClockSynced(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasAllRealTimeSync(macAddress, ranges.get(0));
	}

	@SneakyThrows
	public final boolean isTimestampSynced(String macAddress, int sessionId) {
		List<List<Integer>> ranges = this.getSdIterationRanges(macAddress, sessionId);
		return this.hasAllTimestampSync(macAddress, ranges.get(0));
	}

	/**
	 * True only if every Id has a row in the SD calibrated table; an empty list gives true.
	 */
	@SneakyThrows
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

	/**
	 * Returns true if a calibrated packet that was recorded on the
	 * SD card contains a value for the sensor specified channel.
	 * 
	 * @param sessionId
	 *            The ID of the session that contains the calibrated packet
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param fieldName
	 *            The ID of the sensor channel to check for
	 * @return Whether or not the calibrated packet contains the specified
	 *         channel
	 */
	public final boolean hasCalibratedSdValue(int sessionId, String devMac, String fieldName) {
		return hasMatchingValue(sessionId, devMac, fieldName, CalibrationType.CAL, com.elvazo.session.ConnectionType.SD);
	}

	/**
	 * Returns true if a uncalibrated packet that was recorded on the
	 * SD card contains a value for the sensor specified channel.
	 * 
	 * @param sessionId
	 *            The ID of the session that contains the packet
	 * @param devMac
	 *            The MAC/Address of the device for which the request is made
	 * @param fId
	 *            The ID of the sensor channel to check for
	 * @return Whether or not the uncalibrated packet contains the specified
	 *         channel
	 */
	private boolean hasUncalibratedSdValue(int sessionId, String devMac, String fId) {
		return hasMatchingValue(sessionId, devMac, fId, CalibrationType.UNCAL, com.elvazo.session.ConnectionType.SD);
	}

	/**
	 * Returns true if a calibrated packet that was streamed over bluetooth
	 * contains a value for the sensor specified channel.
	 * 
	 * @param sessionId
	 *            The ID of the session that contains the packet
	 * @param devMac
	 *            The MAC/Address of the device for which the request is made
	 * @param fId
	 *            The ID of the sensor channel to check for
	 * @return Whether or not the calibrated packet contains the specified
	 *         channel
	 */
	public final boolean hasCalibratedBtValue(int sessionId, String devMac, String fId) {
		return hasMatchingValue(sessionId, devMac, fId, CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT);
	}

	/**
	 * Returns true if a uncalibrated packet that was streamed over bluetooth
	 * contains a value for the sensor specified channel.
	 * 
	 * @param sessionId
	 *            The ID of the session that contains the packet
	 * @param devMac
	 *            The MAC/Address of the device for which the request is made
	 * @param fId
	 *            The ID of the sensor channel to check for
	 * @return Whether or not the uncalibrated packet contains the specified
	 *         channel
	 */
	private boolean hasUncalibratedBtValue(int sessionId, String devMac, String fId) {
		return hasMatchingValue(sessionId, devMac, fId, CalibrationType.UNCAL, com.elvazo.session.ConnectionType.PC_BT);
	}

	/**
	 * Returns true if a packet that was stored/streamed over
	 * SD/Bluetooth contains a value for the sensor specified channel.
	 * 
	 * @param sessionId
	 *            The ID of the session that contains the packet
	 * @param devMac
	 *            The MAC/Address of the device for which the request is made
	 * @param channelName
	 *            The name of the sensor channel to check for
	 * @param calibrated
	 *            Whether or not the packet should be calibrated
	 * @param connectionType
	 *            Whether the session was streamed over Bluetooth or
	 *            stored on the SD card of the device
	 * @return Whether or not the packet contains the specified
	 *         channel
	 */
	@SneakyThrows
	private boolean hasMatchingValue(int sessionId, String devMac, String channelName, CalibrationType calibrated,
			com.elvazo.session.ConnectionType connectionType) {
		
		String tableName;
		long iterID;
		List<List<Integer>> iterRanges = new ArrayList<List<Integer>>();

		/*
		 * Table name is built from the calibration type, the connection
		 * type and the MAC address.
		 */
		tableName = getTableName(devMac, calibrated, connectionType);
		// A device with no table for this calibration and connection type has no value, so no
		// query is run.
		if (!tableExists(tableName, false)) {
			return false;
		}
		
		if(connectionType==com.elvazo.session.ConnectionType.SD){
		
			iterRanges = getSdIterationRanges(devMac, sessionId);
		}
		else if (connectionType==com.elvazo.session.ConnectionType.PC_BT){
			iterRanges = getBtIterationRanges(devMac, sessionId);
		}

		/* If there is no iteration return false */
		if (iterRanges.get(0).size() == 0){
			return false;
		}
		
		/* Retrieve the iterID corresponding to the Session we want data from */
		iterID = (long) iterRanges.get(0).get(0);

		// Column names use underscores where channel names use hyphens, so "Accel-X" is looked up
		// as "Accel_X". This matches the fallback at the end of mapSensorName.
		channelName = channelName.replace('-', '_');

		/*
		 * The channel and table names are quoted as identifiers, so names
		 * starting with a digit are accepted as well
		 */
		String query = "SELECT " + quoteIdentifier(channelName) + " FROM " + quoteIdentifier(tableName)
				+ " WHERE Id = " + iterID;

		try {
			// Prepare the statement
			statement.prepare(query);

			statement.execute();

			// Step to the row (there should be only one)
			if (statement.step()) {

				// Get value
				if (statement.isNull(Database.DataType.OBJECT, 0)) {
					return false;
				} else {
					return true;
				}
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			// The stack trace is printed here and the exception is still passed to the caller.
			throw ex;
		} finally {
			// The statement is a shared field. It is reset on every path, including the rethrow,
			// so the next caller can prepare it again.
			statement.reset();
		}

		// Reached when no row has that Id.
		return false;
	}
	
	/**
	 * Returns the given column of the current row as text, or "-1" when it
	 * is null or empty.
	 */
	@SneakyThrows
	public final String getValueAsString(int i) {
		String result;
		Object o = statement.columnValue(i);
		if (o instanceof Double) {
			result = Double.toString((Double) o);
		} else if (o instanceof Long) {
			result = Long.toString((Long) o);
		} else if (o instanceof Integer) {
			result = Integer.toString((Integer) o);
		} else {
			result = (String) o;
		}

		if (result != null && !result.isEmpty()) {
			return result;
		} else {
			return "-1";
		}
	}

	/**
	 * Returns true if the session has any event markers recorded.
	 * 
	 * 
	 * @param targetSession
	 *            The ID of the session to check
	 * @param connectionType
	 *            The type (SD or BT) of the provided session ID
	 * @return Whether or not any events are recorded for the session
	 */
	@SneakyThrows
	public final boolean hasEventsInSession(int targetSession, com.elvazo.session.ConnectionType connectionType) {
		int ret = 0;

		// Every connection type other than PC_BT is looked up by the SD session column.
		String targetSessionColunm = connectionType==com.elvazo.session.ConnectionType.PC_BT ? "Id_Session_BT" : "Id_Session_SD";

		// COUNT(Code) counts only rows whose Code is not null.
		String query = "SELECT COUNT(Code) FROM Events_Per_Session WHERE " + targetSessionColunm + " = " + targetSession;

		try {
			statement.prepare(query);
			statement.execute();
			// COUNT always yields exactly one row, so the result of step is not checked.
			statement.step();
			ret = statement.columnInt(0);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			statement.reset();
		}

		if (ret == 0){
			return false;
		}
		else{
			return true;
		}

	}

	/**
	 * Returns true if the session has a toggle or pulse event recorded.
	 * 
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param sessionID
	 *            The ID of the session that contains the event
	 * @param fwVersion
	 *            The ID used to select the platform
	 * @return Whether or not a toggle or pulse event marker is present in the session
	 */
	@SneakyThrows
	public final boolean hasTogglePulseEvents(String devMac, int sessionID, int fwVersion) {
		
		// fwVersion is read as an app version ID and only picks the platform. Both TOGGLE and
		// PULSE lists are expected in the map. The method returns true if either list has an
		// entry.
		HashMap events = getDeviceEvents(devMac, sessionID, getPlatformForId(fwVersion));
		List toggleList = (List) events.get(com.elvazo.session.TriggerMode.TOGGLE);
		List pulseList = (List) events.get(com.elvazo.session.TriggerMode.PULSE);
		
		if (pulseList.isEmpty() && toggleList.isEmpty())
			return false;
		return true;
		
	}

	/**
	 * Returns true if the packet needs to be calibrated.
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param sessionID
	 *            The ID of the session that contains the packet
	 * @param connectionType
	 *            The type (SD or BT) of the provided session ID
	 * @return Whether or not the packet needs to be calibrated
	 */
	@SneakyThrows
	public final boolean needsCalibration(String devMac, int sessionID,	com.elvazo.session.ConnectionType connectionType) {
		
		List<List<Integer>> iterations;
		int iterID = 0;
		String calibTableName;
		boolean isBtSession = connectionType==com.elvazo.session.ConnectionType.PC_BT;

		// Without an Event column nothing can be checked, so the answer is false. With no
		// iterations the answer is true. Otherwise the answer depends only on whether the first
		// iteration has an event recorded.
		if(isBtSession){
			/* Event_Marker needs to exist in order to check */
			if (!hasBtConfigSensor(devMac, "Event")) {
				return false;
			}
			iterations = getBtIterationRanges(devMac, sessionID);
			// A session with no iteration rows is treated as needing calibration.
			if (iterations.get(0).size() == 0)
				return true;
			iterID = iterations.get(0).get(0);
			calibTableName = "Calibrated_BT_" + devMac;
		}
		else{

			/* Event_Marker needs to exist in order to check */
			if (!hasSdConfigSensor(devMac, "Event")) {
				return false;
			}
			iterations = getSdIterationRanges(devMac, sessionID);
			if (iterations.get(0).size() == 0)
				return true;
			iterID = iterations.get(0).get(0);
			calibTableName = "Calibrated_SD_" + devMac;
		}

		if (isEventRecorded(calibTableName, iterID)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true if the device's config for the given connection type
	 * has an event column.
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param connectionType
	 *            The type (SD or BT) to check
	 * @return Whether or not an event column is present
	 */
	public final boolean hasEventTable(String devMac,
			com.elvazo.session.ConnectionType connectionType) {
		// Every type other than PC_BT is checked against the SD config.
		boolean isBtSession = connectionType==com.elvazo.session.ConnectionType.PC_BT;
		
		if(isBtSession){
			if (hasBtConfigSensor(devMac, "Event"))
				return true;
			else
				return false;
		}
		else{
			if (hasSdConfigSensor(devMac, "Event"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Counts the uncalibrated SD rows that have an offset in each iteration
	 * of a session and stores each count.
	 * 
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param sessionID
	 *            The ID of the session to check
	 * @return The count of the last iteration
	 */
	@SneakyThrows
	public final int countUncalibratedRows(String devMac, int sessionID) {
		
		List<Integer> iterIds;
		List<Integer> maxIterIds;

		String query = "";
		String calibTableName;
		int returnNo = 0;
		
		calibTableName = "Uncalibrated_SD_" + devMac;

		// Index 0 holds the first Id and index 1 the last Id of each iteration. The two lists are
		// parallel, so the same index gives one range.
		List<List<Integer>> iterations = getSdIterationRanges(devMac, sessionID);

		iterIds = iterations.get(0);
		maxIterIds = iterations.get(1);

		// Go through each iteration, count rows with an offset.
		for (int i = 0; i < iterIds.size(); i++) {

			// BETWEEN includes both ends, so the range 100 to 149 covers up to 50 rows.
			// COUNT(OFFSET) already skips nulls, and the NOT NULL test gives the same count.
			query = "SELECT COUNT(OFFSET) FROM " + quoteIdentifier(calibTableName)
					+ " WHERE OFFSET NOT NULL AND Id BETWEEN  "
					+ iterIds.get(i) + " AND " + maxIterIds.get(i);

			try {
				statement.prepare(query);
				statement.execute();
				statement.step();

				// Get number returned
				returnNo = statement.columnInt(0);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				throw ex;
			} finally {
				statement.reset();
			}

			// Iteration numbers stored here start at 1, not 0. One record is written per
			// iteration.
			insertSessionSdInfo(devMac, sessionID, i + 1, returnNo);

		}

		// Only the last iteration's count is returned, or 0 when the session has no iterations.
		return returnNo;
	}

	/**
	 * Deletes all existing event markers in a session.
	 * 
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param sessionID
	 *            The ID of the session to delete the event markers from
	 * @param connectionType
	 *            bluetooth or SD
	 */
	@SneakyThrows
	public final void clearEventMarkers(int sessionID, String devMac,
			com.elvazo.session.ConnectionType connectionType) {	
		
		
		List<List<Integer>> iterations;
		String calibTableName;
		List<Integer> iterIds;
		Integer iterID;
		String query;

		// Only SD types read the SD ranges and table; every other type uses the Bluetooth ones.
		if(connectionType.isSd()){
			iterations = getSdIterationRanges(devMac, sessionID);
			calibTableName = "Calibrated_SD_" + devMac;
		}
		else{
			iterations = getBtIterationRanges(devMac, sessionID);
			calibTableName = "Calibrated_BT_" + devMac;
		}
		
		iterIds = iterations.get(0);

		// Go through each iteration, delete all markers
		for (int i = 0; i < iterIds.size(); i++) {
			iterID = iterIds.get(i);

			query = "UPDATE " + quoteIdentifier(calibTableName) + " SET " + "Event"
					+ " = Null "
					+ " WHERE Id = ?";

			statement.exec(query, iterID);
		}

	}

	/**
	 * Checks whether the physical device configuration has changed since
	 * the selected sample was taken.
	 * 
	 * @param devMac
	 *            The MAC/Address of the device for which the request to make
	 * @param sessionID
	 *            The ID of the session to retrieve the config from
	 * @param sampleRate
	 *            The current sample rate of the device
	 * @param enabledSensors
	 *            The current enabled sensors of the device
	 * @param derivedSensors
	 *            The current derived sensors of the device
	 * @param shimmerVersion
	 *            The revision number of the device
	 * @return 1 if the configs match, else a negative code for the first
	 *         field that differs
	 */
	@SneakyThrows
	public final int checkConfigMatch(String devMac,
			int sessionID, double sampleRate, double enabledSensors, double derivedSensors,
			int shimmerVersion, int firmwareId, int firmwareVersionMajor, int firmwareVersionMinor)
	{
		String table = "";
		
		// Versions 3 and 10 share one config table. Other registered versions use their registry
		// name with spaces turned into underscores, e.g. "A B" becomes "A_B_Config". Unregistered
		// versions fall back to a table named after the MAC.
		if (shimmerVersion != 3 && shimmerVersion != 10) {
			if (ShimmerTypeRegistry.appCodeNames.containsKey(shimmerVersion)) {
				table = ShimmerTypeRegistry.appCodeNames.get(shimmerVersion) + "_Config";
				table = table.replace(" ", "_");
			}
			else {
				table = devMac + "_Config";
			}
		} else {
			table = "Shimmers_Config";

		}

		// Single quotes in the MAC are doubled, so it stays one SQL string literal.
		String query = "SELECT " + "Sample_Rate, "
				+ "Enable_Sensors, Derived_Sensors, Shimmer_Version, FW_ID, FW_Version_Major, FW_Version_Minor FROM "
				+ quoteIdentifier(table) + " WHERE Mac_Address = '" + String.valueOf(devMac).replace("'", "''")
				+ "' AND " + "Id_Session = " + sessionID;

		double sample_rate_temp, enable_sensors_temp, derived_sensors_temp;
		double fwId, fwVerM, fwVerMin;
		
		List<Double> sample_rate_Final = new ArrayList<Double>();
		List<Double> enable_sensors_Final = new ArrayList<Double>();
		List<Double> derived_sensors_Final = new ArrayList<Double>();
		List<Double> shimmer_version_Final = new ArrayList<Double>();
		List<Double> fwId_Final = new ArrayList<Double>();
		List<Double> fwVerM_Final = new ArrayList<Double>();
		List<Double> fwVerMin_Final = new ArrayList<Double>();
		
		try {
			statement.prepare(query);
			statement.execute();

			// Collect every matching config row.
			while (statement.step()) {
				sample_rate_Final.add(statement.columnDouble(0));
				enable_sensors_Final.add(statement.columnDouble(1));
				derived_sensors_Final.add(statement.columnDouble(2));
				shimmer_version_Final.add(statement.columnDouble(3));
				fwId_Final.add(statement.columnDouble(4));
				fwVerM_Final.add(statement.columnDouble(5));
				fwVerMin_Final.add(statement.columnDouble(6));
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			statement.reset();
		}

		// Fields are checked in a fixed order and the first difference decides the code: sample
		// rate -1, enabled sensors -2, derived sensors -3, firmware ID -4, major -5, minor -6.
		// Values are compared as exact doubles, with the int arguments widened. If there are no
		// rows, nothing is compared and 1 is returned.
		for (int o = 0; o < sample_rate_Final.size(); o++) {
			
			sample_rate_temp = sample_rate_Final.get(o);			
			enable_sensors_temp = enable_sensors_Final.get(o);			
			derived_sensors_temp = derived_sensors_Final.get(o);			
			fwId = fwId_Final.get(o);			
			fwVerM =  fwVerM_Final.get(o);			
			fwVerMin = fwVerMin_Final.get(o);
			
			if (sampleRate != sample_rate_temp) {
				return -1;
			}

			if (enabledSensors != enable_sensors_temp) {
				return -2;
			}
			if (derivedSensors != derived_sensors_temp) {
				return -3;
			}
			if (firmwareId != fwId) {
				return -4;
			}
			if (firmwareVersionMajor != fwVerM) {
				return -5;
			}
			if (firmwareVersionMinor != fwVerMin) {
				return -6;
			}

		}

		// if no mismatchs has been found then the configs match
		return 1;
	}

	

	/**
	 * Returns null for any platform other than CONSENSYS and GQ.
	 */
	public static String getPlatformName(com.elvazo.session.Platform2 platform) {
		String shimmerPlatform = null;
		if (platform == com.elvazo.session.Platform2.CONSENSYS)
			shimmerPlatform = ChannelLabels.PLATFORM_NAME_CONSENSYS;
		else if (platform == com.elvazo.session.Platform2.GQ)
			shimmerPlatform = ChannelLabels.PLATFORM_NAME_GQ;
		return shimmerPlatform;
	}
	
	public final com.elvazo.session.Platform2 getPlatform() {
		return getPlatformForId(consensysVersion);
	}
	
	/**
	 * Any ID that is not a GQ app is treated as CONSENSYS.
	 */
	public static com.elvazo.session.Platform2 getPlatformForId(int verId) {
		if (ConsensysCommon.isGqApp(verId))
			return com.elvazo.session.Platform2.GQ;
		else
			return com.elvazo.session.Platform2.CONSENSYS;
	}
	
	/**
	 * The device argument is not passed on; mapSensorName gets null and so always uses the older
	 * lookup tables. Null entries stay null at the same index. Every non-null entry must be a
	 * String, or toArray throws ArrayStoreException.
	 */
	List toColumnNames (List input, ShimmerDevice dev) {
		String [] inputAry = (String[]) input.toArray(new String[input.size()]);
		String [] result = new String[inputAry.length];
		for (int i = 0; i < inputAry.length; i++){
			if (inputAry[i] != null){
				result[i] = mapSensorName(inputAry[i], consensysVersion, null);
			}
		}
		return toArrayList(result);
	}
	
	/**
	 * Tries the device-specific lookup tables first, and the first non-null, non-empty name wins.
	 * If none match, the fixed names below are used, and last of all source with '-' replaced by
	 * '_'. source must not be null.
	 */
	private static String mapSensorName (String source, int appCode, ShimmerDevice dev){
		
		String result = null;
		
		// The newer tables apply only when a device is given and it uses the new sensor set. A
		// null device always takes the older tables.
		if (dev != null && ShimmerBluetoothDevice.isNewImuSensorSet(dev.devicePacket, dev.daughterCardId)){
			result = MagChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			result = AccelChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			result = MpuChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			result = Bmp280Tables.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			result = Bmp581Tables.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
		} else {
			result = GyroChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			
			result = SecondaryAccelChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
		
			result = Bmp180Tables.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			result = ImuChannelNames.toColumnName(source);
			if (result != null && !result.isEmpty()) {
				return result;
			}
			
		}

		if (source.equals("Battery")) {
			result = "F5437a_Int_A2_Battery";
		} else if (source.equals(Msp430ChannelNames.EXT_A7)) {
			result = "F5437a_Ext_A7";
		} else if (source.equals(Msp430ChannelNames.EXT_A6)) {
			result = "F5437a_Ext_A6";
		} else if (source.equals(Msp430ChannelNames.EXT_A15)) {
			result = "F5437a_Ext_A15";
		} else if (source.equals(Msp430ChannelNames.INT_A12)) {
			result = "F5437a_Int_A12";
		} else if (source.equals(Msp430ChannelNames.INT_A13)) {
			result = "F5437a_Int_A13";
		} else if (source.equals(Msp430ChannelNames.INT_A14)) {
			result = "F5437a_Int_A14";
		} else if (source.equals(Msp430ChannelNames.INT_A1)) {
			result = "F5437a_Int_A1";
		} else if (source.equals(PpgChannelNames.PPG_A12)) {
			result = "F5437a_PPG_A12";
		} else if (source.equals(PpgChannelNames.PPG1_A12)) {
			result = "F5437a_PPG1_A12";
		} else if (source.equals(PpgChannelNames.PPG_A13)) {
			result = "F5437a_PPG_A13";
		} else if (source.equals(PpgChannelNames.PPG1_A13)) {
			result = "F5437a_PPG1_A13";
		} else if (source.equals(PpgChannelNames.PPG2_A14)) {
			result = "F5437a_PPG2_A14";
		} else if (source.equals(PpgChannelNames.PPG2_A1)) {
			result = "F5437a_PPG2_A1";
		} else if (source.equals(PpgChannelNames.PPG_A0)) {
			result = "F5437a_PPG_A0";
		} else if (source.equals(PpgChannelNames.PPG1_A0)) {
			result = "F5437a_PPG1_A0";
		} else if (source.equals(PpgChannelNames.PPG_A1)) {
			result = "F5437a_PPG_A1";
		} else if (source.equals(PpgChannelNames.PPG1_A1)) {
			result = "F5437a_PPG1_A1";
		} else if (source.equals(PpgChannelNames.PPG2_A2)) {
			result = "F5437a_PPG2_A2";
		} else if (source.equals(PpgChannelNames.PPG2_A3)) {
			result = "F5437a_PPG2_A3";
		} else if (source.equals("Bridge_Amp_High")) {
			result = "F5437a_Int_A13_BR_AMP_HIGH";
		} else if (source.equals("Bridge_Amp_Low")) {
			result = "F5437a_Int_A13_BR_AMP_LOW";
		} else if (source.equals("Skin_Temperature")) {
			result = "Philips_21091A_Int_A1_SKIN_TEMP";
		} else if (source.equals(ExtraSensorIds.GSR)) {
			result = "F5437a_Int_A1_GSR";
		} else if (source.equals(ExtraSensorIds.GSR_CONDUCTANCE)) {
			result = "GSR_Conductance";
		} else if (source.equals("Resistance_Amp")) {
			result = "F5437a_Int_A1_RES_AMP";
		} else if (ConsensysCommon.isGqApp(appCode) && source.equals(ChannelLabels.EXG1_CH2_24BIT_ALT)) {
			result = "ADS1292R_1_CH1_24BIT";
		} else if (ConsensysCommon.isGqApp(appCode) && source.equals(ChannelLabels.GQ_EXG_CH2_24BIT)) {
			result = "ADS1292R_1_CH2_24BIT";
		} else if (source.equals(ChannelLabels.SINGLE_EXG_CH1_24BIT) 
				|| source.equals(ChannelLabels.EXG1_CH1_24BIT_ALT) 
				|| source.equals(ChannelLabels.EXG1_CH1_24BIT) 
				|| source.equals(ChannelLabels.EXG1_CH1_24BIT_ALT2)) {
			result = "ADS1292R_1_CH1_24BIT";
		} else if (source.equals(ChannelLabels.SINGLE_EXG_CH2_24BIT) 
				|| source.equals(ChannelLabels.EXG1_CH2_24BIT_ALT) 
				|| source.equals(ChannelLabels.EXG1_CH2_24BIT) 
				|| source.equals(ChannelLabels.EXG1_CH2_24BIT_ALT2)) {
			result = "ADS1292R_1_CH2_24BIT";
		} else if (source.equals(ChannelLabels.EXG1_MAPPED_24BIT)) {
			result = SensorConstants.MAPPED_24BIT_COLUMN;
		} else if (source.equals(ChannelLabels.SINGLE_EXG_CH1_16BIT) 
				|| source.equals(ChannelLabels.EXG1_CH1_16BIT_ALT) 
				|| source.equals(ChannelLabels.EXG1_CH1_16BIT) 
				|| source.equals(ChannelLabels.EXG1_CH1_16BIT_ALT2)) {
			result = "ADS1292R_1_CH1_16BIT";
		} else if (source.equals(ChannelLabels.SINGLE_EXG_CH2_16BIT) 
				|| source.equals(ChannelLabels.EXG1_CH2_16BIT_ALT) 
				|| source.equals(ChannelLabels.EXG1_CH2_16BIT) 
				|| source.equals(ChannelLabels.EXG1_CH2_16BIT_ALT2)) {
			result = "ADS1292R_1_CH2_16BIT";
		} else if (source.equals(ChannelLabels.EXG1_MAPPED_16BIT)) {
			result = SensorConstants.MAPPED_16BIT_COLUMN;
		} else if (source.equals(ChannelLabels.EXG1_STATUS)) {
			result = "ADS1292R_1_STATUS";
		} else if (source.equals(ChannelLabels.EXG2_CH1_24BIT) 
				|| source.equals(ChannelLabels.EXG2_CH1_24BIT_ALT) 
				|| source.equals(ChannelLabels.EXG2_CH1_24BIT_ALT2)) {
			result = "ADS1292R_2_CH1_24BIT";
		} else if (source.equals(ChannelLabels.EXG2_CH2_24BIT) 
				|| source.equals(ChannelLabels.EXG2_CH2_24BIT_ALT) 
				|| source.equals(ChannelLabels.EXG2_CH2_24BIT_ALT2)) {
			result = "ADS1292R_2_CH2_24BIT";
		} else if (source.equals(ChannelLabels.EXG2_CH1_16BIT) 
				|| source.equals(ChannelLabels.EXG2_CH1_16BIT_ALT) 
				|| source.equals(ChannelLabels.EXG2_CH1_16BIT_ALT2)) {
			result = "ADS1292R_2_CH1_16BIT";
		} else if (source.equals(ChannelLabels.EXG2_CH2_16BIT) 
				|| source.equals(ChannelLabels.EXG2_CH2_16BIT_ALT) 
				|| source.equals(ChannelLabels.EXG2_CH2_16BIT_ALT2)) {
			result = "ADS1292R_2_CH2_16BIT";
		} else if (source.equals(ChannelLabels.EXG2_STATUS)) {
			result = "ADS1292R_2_STATUS";
		} else if (source.equals(ChannelLabels.ECG_TO_HR)){
			result = "ECGToHR";
		} else if (source.equals(ChannelLabels.EXG_CH1_24BIT_DEFAULT)){
			result = "ADS1292R_1_CH1_24BIT";
		} else if (source.equals(EcgChannelNames.ECG_TO_HR)) {
			result = "ECGToHR";
		} else if (source.equals("ECGtoHR_SW")) {
			result = "ECGToHR_LA_RA";
		} else if (source.equals(ChannelLabels.PPG_TO_HR)) {
			result = "PPGToHR";		
		} else if (source.equals(ChannelLabels.QUAT_MADGE_6DOF_W)){
			result = "QUAT_MADGE_6DOF_W";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_6DOF_X)){
			result = "QUAT_MADGE_6DOF_X";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_6DOF_Y)){
			result = "QUAT_MADGE_6DOF_Y";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_6DOF_Z)){
			result = "QUAT_MADGE_6DOF_Z";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_9DOF_W)){
			result = "QUAT_MADGE_9DOF_W";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_9DOF_X)){
			result = "QUAT_MADGE_9DOF_X";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_9DOF_Y)){
			result =  "QUAT_MADGE_9DOF_Y";
		} else if (source.equals(ChannelLabels.QUAT_MADGE_9DOF_Z)){
			result = "QUAT_MADGE_9DOF_Z";
		} else if (source.equals(ChannelLabels.EULER_6DOF_YAW)){
			result = "EULER_6DOF_YAW";
		} else if (source.equals(ChannelLabels.EULER_6DOF_PITCH)){
			result = "EULER_6DOF_PITCH";
		} else if (source.equals(ChannelLabels.EULER_6DOF_ROLL)){
			result = "EULER_6DOF_ROLL";
		} else if (source.equals(ChannelLabels.EULER_9DOF_YAW)){
			result = "EULER_9DOF_YAW";
		} else if (source.equals(ChannelLabels.EULER_9DOF_PITCH)){
			result = "EULER_9DOF_PITCH";
		} else if (source.equals(ChannelLabels.EULER_9DOF_ROLL)){
			result = "EULER_9DOF_ROLL";
		}
		else if (source.equals("RealTime")) {
			result = "Real_Time_Clock";
		} else if (source.equals("Timestamp")) {
			result = "TimeStamp";
		} else if (source.equals("Realtime_Sync")) {
			result = "RealTimeSync";
		} else if (source.equals("Timestamp_Sync")) {
			result = "TimeStampSync";
		} else if (source.equals("Event_Marker")) {
			result = "Event";
		} else if (source.equals("Devices_Total")) {
			result = "Total_Devices";
		} else if (source.equals("Devices_In_Aggregator")) {
			result = "Recent_Devices";
		} else if (source.equals("Percentage_Positive")) {
			result = "Percentage_Positive";
		} else if (source.equals("Percentage_Negative")) {
			result = "Percentage_Negative";
		} else if (source.equals("Any_Response")) {
			result = "Percentage_Sum_Response";
		} else if (source.equals("High_Response")) {
			result = "Percentage_High_Response";
		} else if (source.equals("Medium_Response")) {
			result = "Percentage_Some_Response";
		} else if (source.equals("No_Response")) {
			result = "Percentage_Invalid_Response";
		} else if (source.equals("No_Response")) {
			result = "Percentage_Invalid_Response";
		} else {
			// Unknown names pass through with only hyphens changed, e.g. "Foo-Bar" becomes
			// "Foo_Bar".
			result = source.replace("-", "_");
		}
		
		return result;
	
	}
	
	/**
	 * Maps a list of channel names held in the database to display channel names.
	 * @param sensorDbNames list of sensor names from the database
	 * @param shimmerMacId identifies the device whose configuration decides the mapping of some channels
	 * @return the mapped names, without null or empty ones
	 */
	public final List<String> mapSensorNames(List<String>sensorDbNames,String shimmerMacId){
		// Output keeps input order and can be shorter than the input, because names that map to
		// null or empty are dropped.
		List<String>mappedSensorNames =new ArrayList<String>();		
		for (String dbSensorName : sensorDbNames) {
			String mappedSensorName=mapNameForSensor(dbSensorName,shimmerMacId);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				mappedSensorNames.add(mappedSensorName);
			}
		}
		return mappedSensorNames;
	}

	@SneakyThrows
	private String mapNameForSensor(String dbSensorName,String shimmerMacId) {
		String mappedSensorName;
		 // The channel maps are tried in this order and the first non-empty result wins. The fixed
		 // names further down are reached only when no map knows the name, so they cannot override
		 // a map entry.
		 mappedSensorName=com.elvazo.sensors.core.CoreChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.core.CoreAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.board.BoardChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.board.BoardAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpExtraChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.addon.AddonChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.addon.AddonAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
			
		// Names with no rule in this chain fall through to the last line and come back unchanged.
		if(dbSensorName.equals("F5437a_Int_A2_Battery")){
			return "Battery";
		}
		else if(dbSensorName.equals("F5437a_Ext_A7")){
			return AdcChannels.EXT_A7;
		}
		else if(dbSensorName.equals("F5437a_Ext_A6")){
			return AdcChannels.EXT_A6;
		}
		else if(dbSensorName.equals("F5437a_Ext_A15")){
			return AdcChannels.EXT_A15;
		}
		
		else if(dbSensorName.equals("F5437a_Int_A12")){
			return AdcChannels.INT_A12;
		}
			
		else if(dbSensorName.equals("F5437a_Int_A13")){
			return AdcChannels.INT_A13;
		}
			
		else if(dbSensorName.equals("F5437a_Int_A14")){
			return AdcChannels.INT_A14;
		}				
		else if(dbSensorName.equals("F5437a_Int_A1")){
			return AdcChannels.INT_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG_A12")) {
			return PpgChannelNames.PPG_A12;
		}
		
		else if(dbSensorName.equals("F5437a_PPG1_A12")) {
			return PpgChannelNames.PPG1_A12;
		}
		
		else if(dbSensorName.equals("F5437a_PPG_A13")) {
			return PpgChannelNames.PPG_A13;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A13")) {
			return PpgChannelNames.PPG1_A13;
		}

		else if(dbSensorName.equals("F5437a_PPG2_A14")) {
			return PpgChannelNames.PPG2_A14;
		}
		
		else if(dbSensorName.equals("F5437a_PPG2_A1")) {
			return PpgChannelNames.PPG2_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG_A0")) {
			return PpgChannelNames.PPG_A0;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A0")) {
			return PpgChannelNames.PPG1_A0;
		}
		else if(dbSensorName.equals("F5437a_PPG_A1")) {
			return PpgChannelNames.PPG_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A1")) {
			return PpgChannelNames.PPG1_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG2_A2")) {
			return PpgChannelNames.PPG2_A2;
		}
		else if(dbSensorName.equals("F5437a_PPG2_A3")) {
			return PpgChannelNames.PPG2_A3;
		}
		
		else if(dbSensorName.equals("F5437a_Int_A13_BR_AMP_HIGH")){
			return "Bridge_Amp_High";
		}
		else if(dbSensorName.equals("F5437a_Int_A13_BR_AMP_LOW")){
			return "Bridge_Amp_Low";
		}
		else if(dbSensorName.equals("Philips_21091A_Int_A1_SKIN_TEMP")){
			return "Skin_Temperature";
		}
		else if(dbSensorName.equals("F5437a_Int_A1_RES_AMP")){
			return "Resistance_Amp";
		}
		else if(dbSensorName.equals("F5437a_Int_A1_GSR") || dbSensorName.equals("GSR_Conductance")){
			// A legacy Shimmer type always gets GSR_LEGACY, whatever the units are. Otherwise
			// units of exactly "uS" give conductance and any other units give resistance.
			String sensorUnits=getUnitsForSensor(dbSensorName);
			int shimmerType=getShimmerType(shimmerMacId);
			if(isLegacyShimmerType(shimmerType)) {
				return GsrChannels.GSR_LEGACY;
			}
			else {
				if(sensorUnits.equals("uS")) {
					return GsrChannels.GSR_CONDUCTANCE;
				}
				else {
					return GsrChannels.GSR_RESISTANCE;
				}
			}
		}
		else if(dbSensorName.equals("ADS1292R_1_CH1_24BIT") && AppTypeChecks.isConsensysChannel(consensysVersion)){
			return DriverChannelNames.EXG1_CH1_24BIT_CONSENSYS;
		}
		else if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")
				|| dbSensorName.equals("ADS1292R_1_CH1_16BIT")			
				|| dbSensorName.equals("ADS1292R_1_CH2_24BIT")
				|| dbSensorName.equals("ADS1292R_1_CH2_16BIT")
				|| dbSensorName.equals("ADS1292R_2_CH1_24BIT")
				|| dbSensorName.equals("ADS1292R_2_CH1_16BIT")
				|| dbSensorName.equals("ADS1292R_2_CH2_24BIT")
				|| dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
			// Variants 100, 103 and 106 reuse the BOARD100 or BOARD116 names. Only 103 has
			// BOARD103 names, for chip 2 channel 1. Variants 100 and 106 have no name for chip 2
			// channel 1.
			int adsBoardVariant=getExgConfigurationCode(shimmerMacId);
			if(adsBoardVariant==100) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD100;
				}
			}
			else if(adsBoardVariant==103) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD103;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD103;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD100;
				}
			}
			else if(adsBoardVariant==101) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					
				}
			}
			else if(adsBoardVariant==102) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD102;
				}
			}
			else if(adsBoardVariant==116) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD116;
				}
			}
			else if(adsBoardVariant==106) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD116;
				}
			}
			// no channel for this board: the null or empty result of the lookups above is returned
			return mappedSensorName;
		}
		else if(dbSensorName.equals(ExgExtraChannels.DB_NAME_24BIT)){
			return DriverChannelNames.EXG_EXTRA_24BIT;
		}
		else if(dbSensorName.equals(ExgExtraChannels.DB_NAME_16BIT)){
			return DriverChannelNames.EXG_EXTRA_16BIT;
		}
		else if(dbSensorName.equals("ADS1292R_1_STATUS")){
			return DriverChannelNames.EXG1_STATUS;
		}
		else if(dbSensorName.equals("ADS1292R_2_STATUS")){
			return DriverChannelNames.EXG2_STATUS;
		}
		else if(dbSensorName.equals("ECGToHR")){
			// The Consensys check picks the HeartRateChannels name. Every other case gets the
			// driver name.
			if(AppTypeChecks.isConsensysChannel(consensysVersion)) {
				return HeartRateChannels.ECG_TO_HR;
			}
			return DriverChannelNames.ECG_TO_HR;
		}
		else if(dbSensorName.equals("PPGToHR")){
			return DriverChannelNames.PPG_TO_HR;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_W")){
			return DriverChannelNames.QUAT_6DOF_W;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_X")){
			return DriverChannelNames.QUAT_6DOF_X;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_Y")){
			return DriverChannelNames.QUAT_6DOF_Y;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_Z")){
			return DriverChannelNames.QUAT_6DOF_Z;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_W")){
			return DriverChannelNames.QUAT_9DOF_W;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_X")){
			return DriverChannelNames.QUAT_9DOF_X;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_Y")){
			return DriverChannelNames.QUAT_9DOF_Y;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_Z")){
			return DriverChannelNames.QUAT_9DOF_Z;
		}
		else if(dbSensorName.equals("EULER_6DOF_YAW")){
			return DriverChannelNames.EULER_6DOF_YAW;
		}
		else if(dbSensorName.equals("EULER_6DOF_PITCH")){
			return DriverChannelNames.EULER_6DOF_PITCH;
		}
		else if(dbSensorName.equals("EULER_6DOF_ROLL")){
			return DriverChannelNames.EULER_6DOF_ROLL;
		}
		else if(dbSensorName.equals("EULER_9DOF_YAW")){
			return DriverChannelNames.EULER_9DOF_YAW;
		}
		else if(dbSensorName.equals("EULER_9DOF_PITCH")){
			return DriverChannelNames.EULER_9DOF_PITCH;
		}
		else if(dbSensorName.equals("EULER_9DOF_ROLL")){
			return DriverChannelNames.EULER_9DOF_ROLL;
		}
		else if(dbSensorName.equals("Real_Time_Clock")){
			return "RealTime";
		}
		else if(dbSensorName.equals("TimeStamp")){
			return "Timestamp";
		}
		else if(dbSensorName.equals("RealTimeSync")){
			return "Realtime_Sync";
		}
		else if(dbSensorName.equals("TimeStampSync")){
			return "Timestamp_Sync";
		}
		else if(dbSensorName.equals("Event")){
			return "Event_Marker";
		}
	
		else if(dbSensorName.equals("ECGToHR_LA_RA") && AppTypeChecks.isConsensysChannel(consensysVersion)){
			return "ECGtoHR_SW";
		}
		else if(dbSensorName.equals("Total_Devices")){
			return "Devices_Total";
		}
		else if(dbSensorName.equals("Recent_Devices")){
			return "Devices_In_Aggregator";
		}
		else if(dbSensorName.equals("Percentage_Positive")){
			return "Percentage_Positive";
		}
		else if(dbSensorName.equals("Percentage_Negative")){
			return "Percentage_Negative";
		}
		else if(dbSensorName.equals("Percentage_Sum_Response")){
			return "Any_Response";
		}
		else if(dbSensorName.equals("Percentage_High_Response")){
			return "High_Response";
		}
		else if(dbSensorName.equals("Percentage_Some_Response")){
			return "Medium_Response";
		}
		else if(dbSensorName.equals("Percentage_No_Response")){
			return "No_Response";
		}
		else if(dbSensorName.equals("Percentage_Invalid_Response")){
			return "Invalid_Response";
		}
		
		
		// Unknown names pass through as they are, so mapSensorNames keeps them.
		return dbSensorName;
}
	
	private static ArrayList toArrayList(String[] array) {
		ArrayList arrayList = new ArrayList();
        for( int i =0; i<array.length; i++) {
        	arrayList.add(array[i]);

        }
        return arrayList;
    }

	/**
	 * @param progressCallback the progressCallback to set
	 */
	public final void setProgressCallback(DatabaseCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	public final void ensureShimmerTypeColumn() {
		// The column is added only when it is missing, so repeated calls leave the table
		// unchanged.
		if(!hasConfigColumn("Shimmer_Type")) {
			addColumn("Shimmers", "Shimmer_Type"," INTEGER ");
		}
		
	}



	/**
	 * Returns the Id of the first row SQLite yields with the column value in the inclusive range,
	 * or -1 when no row matches. The bounds are written as Java double text, so 2.0 becomes "2.0".
	 */
	private int selectIdBetween(String macAdr, String columnName, double leftBound, double rightBound, ConnectionType connectionType, CalibrationType calibType) throws SQLiteException {

		String calTable = getTableName(macAdr, calibType, connectionType);

		String sql="SELECT Id FROM "+calTable+" WHERE "+columnName+" BETWEEN "+leftBound+" AND "+rightBound;

		List<Integer> results = new ArrayList<Integer>();
		try {
			queryStatement.prepare(sql);
			queryStatement.start();

			while (queryStatement.step()) {
				results.add(queryStatement.columnInt(0));
			}
		}
		catch(SQLiteException ex) {
			// The error is logged and rethrown. The finally block still closes the statement.
			ex.printStackTrace();
			throw(ex);
		}
		finally {
			queryStatement.dispose();
		}
		if(results.size()>0) {
			return results.get(0);
		}
		return -1;
	}
	
	public final int queueIndexWhereGreater(String selectTable, String selectColumn, double minValue, double maxValue, ConnectionType connectionType, CalibrationType calibType) {
		String queueDescription = "queueGetIndexWhereColumnValueIsGreater from " + selectTable;
		// The count is raised before the instruction is built, so the log line and the instruction
		// carry the same number.
		queueInstructionCount++;

		logger.logInfo("Inserting queue instruction number " + queueInstructionCount + ", " + queueDescription);
		IndexQueryInstruction instruction = new IndexQueryInstruction(this, queueDescription, queueInstructionCount, selectTable, selectColumn, minValue, maxValue, connectionType, calibType);

		// The queued result is cast to Integer, so the instruction must produce an Integer.
		return queue.submit(instruction).getResult();
	}




	public static String getSourceName(ConnectionType connectionType) {
		return getChannelDetails(connectionType).objectClusterName;
	}

	public static ChannelDetails getChannelDetails(ConnectionType connectionType) {
		ChannelDetails sourceDetails;
		// Only PC_BT uses the system timestamp. Every other type, including null, gets the
		// calculated real-time channel.
		if(connectionType == ConnectionType.PC_BT){
			sourceDetails = TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP;

		}
		else{
			sourceDetails = TimestampChannels.CHANNEL_DETAILS_REALTIME_CALCULATED;
		}
		return sourceDetails;
	}

	@SneakyThrows
	public final void clearEventRange(String macAdr, int firstByteArrayVal, int secondByteArrayVal, ConnectionType connectionType) {
		String calTable= "";
		// Only SD selects the SD table. Every other type clears events in the BT table.
		if(connectionType==ConnectionType.SD) {
			calTable="Calibrated_SD_"+macAdr;
		}else{
			calTable="Calibrated_BT_"+macAdr;
		}
		// BETWEEN includes both ends. When the first Id is greater than the second, no row is
		// updated.
		executeSql("UPDATE  "+quoteIdentifier(calTable)+" set Event = null where Id between "+Integer.toString(firstByteArrayVal)+" and "+Integer.toString(secondByteArrayVal));

	}

	@Override
	final void initialise() {
	}
	
	@Override
	final void release() {
	}
	
	private LinkedHashMap readCalibratedPairs(String startDate,String endDate,String macAdr,boolean isEnhancedRadio,ConnectionType connectionType) throws SQLiteException {
		// Rows come back keyed by timestamp in result order. A repeated timestamp keeps its first
		// position but takes the value of the later row.
		LinkedHashMap xyPairs=new LinkedHashMap();

		String timeStampTs, table;
		String gsr="F5437a_Int_A1_GSR";
		// PC_BT reads the BT table by System_Timestamp. Every other type reads the SD table, by
		// RealTimeSync on an enhanced radio and by Real_Time_Clock otherwise.
		if(connectionType == ConnectionType.PC_BT) {
			table= "Calibrated_BT_"+macAdr;
			timeStampTs= "System_Timestamp";
			
		} else {
			table= "Calibrated_SD_"+macAdr;
			if(isEnhancedRadio) {
				timeStampTs= "RealTimeSync";
			}
			else {
				timeStampTs= "Real_Time_Clock";
			}
		}
		
		// Tables that have GSR_Conductance read that column. All others fall back to the F5437a
		// GSR column.
		if(containsColumn("GSR_Conductance",table)) {
			gsr="GSR_Conductance";
		}
		
	    // The dates are compared as quoted text literals against the chosen timestamp column.
	    String sql = "SELECT "+timeStampTs+" , "+
	            gsr+" FROM "+quoteIdentifier(table)+" "+
	            "WHERE "+timeStampTs+" BETWEEN "+quoteLiteral(startDate)+" AND "+quoteLiteral(endDate);
	    
		try
		{
			queryStatement.prepare(sql);
		    queryStatement.start();

		    while (queryStatement.step())
		    {
		    	xyPairs.put(queryStatement.columnValue(0),queryStatement.columnValue(1));
		    }
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			queryStatement.dispose();
			throw(e);
		} 
		finally
		{
			queryStatement.dispose();
		}
		
		return xyPairs;
	}	
    private double progress;

    /**
     * Sums the GSR peaks over every event with this code in the given iteration, each window
     * clipped to the time span of the shimmer's recording for that iteration. Returns 0 when the
     * shimmer has no data for the iteration. The iteration must not be null.
     */
    public final int countPeaks(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType, GsrMetricsAlgorithm gsrAlgorithm) throws SQLiteException {
        int totalPeaks = 0;
        boolean clockSynced = false;
        // Only SD recordings check clock sync. It picks RealTimeSync over Real_Time_Clock as the
        // time column.
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return 0;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        // The first entry of the first list is the start Id and the first entry of the second list
        // is the end Id.
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            // Clip the event to the recording span. For example, event 5..20 with recording 10..15
            // gives 10..15.
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            // An empty or inverted window aborts the whole count instead of skipping that event.
            if (rangeEnd - rangeStart <= 0.0) {
                throw new SQLiteException(-1, "No Data Available");
            }
            String rangeStartText = String.valueOf(rangeStart);
            String rangeEndText = String.valueOf(rangeEnd);
            String table;
            String timeColumn;
            if (connectionType == ConnectionType.PC_BT) {
                table = "Calibrated_BT_" + shimmerName;
                timeColumn = "System_Timestamp";
            } else {
                table = "Calibrated_SD_" + shimmerName;
                if (clockSynced) {
                    timeColumn = "RealTimeSync";
                } else {
                    timeColumn = "Real_Time_Clock";
                }
            }
            String gsrColumn = "F5437a_Int_A1_GSR";
            // GSR_Conductance is used when the table has it. Otherwise the fallback column is
            // used.
            if (containsColumn("GSR_Conductance", table)) {
                gsrColumn = "GSR_Conductance";
            }
            totalPeaks += countPeaksInRange(timeColumn, gsrColumn, table, rangeStartText, rangeEndText, gsrAlgorithm);
        }
        return totalPeaks;
    }

    /**
     * Returns -1.0 when no row has this Id. If several rows match, the last one read wins.
     */
    private Double getBtSystemTimestamp(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_BT_" + shimmerName;
        String query = "SELECT System_Timestamp FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    private Double getSdRealTimeClock(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_SD_" + shimmerName;
        String query = "SELECT Real_Time_Clock FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    /**
     * True when the query yields at least one row. Any SQLiteException is printed and reported as
     * false.
     */
    private boolean hasRows(String query) {
        try {
            db.prepare(query);
            db.reset();
            return db.step();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Double getSdRealTimeSync(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_SD_" + shimmerName;
        String query = "SELECT RealTimeSync FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    /**
     * Collects calibrated rows for each clipped event window of the iteration. Returns an empty
     * map when the shimmer has no data for it.
     */
    public final LinkedHashMap getCalibratedDataMap(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType) throws SQLiteException {
        LinkedHashMap dataMap = new LinkedHashMap();
        boolean clockSynced = false;
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return dataMap;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            // Windows are merged in sorted order. A key seen again takes the later value but keeps
            // its first position in the map.
            dataMap.putAll(readCalibratedPairs(String.valueOf(rangeStart), String.valueOf(rangeEnd), shimmerName, clockSynced, connectionType));
        }
        return dataMap;
    }

    /**
     * Returns null when the shimmer has no data for the iteration. The same result object is
     * passed through each event window, so the window of the last sorted event sets its value
     * last.
     */
    public final StdDevResult computeStdDev(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType, StdDevResult stdDevResult) throws SQLiteException {
        boolean clockSynced = false;
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return null;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            String rangeStartText = String.valueOf(rangeStart);
            String rangeEndText = String.valueOf(rangeEnd);
            String gsrColumn = "F5437a_Int_A1_GSR";
            String table;
            String timeColumn;
            if (connectionType == ConnectionType.PC_BT) {
                table = "Calibrated_BT_" + shimmerName;
                timeColumn = "System_Timestamp";
            } else {
                table = "Calibrated_SD_" + shimmerName;
                if (clockSynced) {
                    timeColumn = "RealTimeSync";
                } else {
                    timeColumn = "Real_Time_Clock";
                }
            }
            if (containsColumn("GSR_Conductance", table)) {
                gsrColumn = "GSR_Conductance";
            }
            // An empty window is not checked here. It fails inside computeStdDevInRange with "No
            // Data Available".
            stdDevResult = computeStdDevInRange(gsrColumn, table, timeColumn, rangeStartText, rangeEndText, stdDevResult);
        }
        return stdDevResult;
    }

    /**
     * Uses the Id bounds of the iteration directly, with no conversion to time, and both ends are
     * included.
     */
    public final StdDevResult computeStdDevForId(Integer iteration, String shimmerName, ConnectionType connectionType, StdDevResult stdDevResult) throws SQLiteException {
        String gsrColumn = "F5437a_Int_A1_GSR";
        String table;
        if (connectionType == ConnectionType.PC_BT) {
            table = "Calibrated_BT_" + shimmerName;
        } else {
            table = "Calibrated_SD_" + shimmerName;
        }
        if (containsColumn("GSR_Conductance", table)) {
            gsrColumn = "GSR_Conductance";
        } else if (containsColumn(ExtraSensorIds.GSR, table)) { // an SD import keeps the resistance under its channel name
            gsrColumn = ExtraSensorIds.GSR;
        }
        List<List<Integer>> ids = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = ids.get(0).get(0).intValue();
        int endId = ids.get(1).get(0).intValue();
        return computeStdDevBetweenIds(gsrColumn, table, startId, endId, stdDevResult);
    }


    /**
     * JDBC errors are printed, and the input object is returned without a new value. An empty
     * range throws "No Data Available".
     */
    private StdDevResult computeStdDevInRange(String vars, String table, String timeField, String startID, String endID, StdDevResult stdsInputObj) throws SQLiteException {
        String filepath = databaseFile.getAbsolutePath();
        Connection conn = open(filepath, stdsInputObj);
        try {
        	String query = "SELECT " + vars + " FROM " + quoteIdentifier(table) + " WHERE " + timeField + " BETWEEN '" + startID + "' AND '" + endID + "'";

            // Row existence is checked through the sqlite4java handle, while the aggregate runs on
            // a separate JDBC connection to the same file.
            if(hasRows(query)) {
            	query = "SELECT stdDev(" + vars + ") FROM " + quoteIdentifier(table) + " WHERE " + timeField+" BETWEEN '" + startID + "' AND '" + endID + "'";

                Statement stmt = conn.createStatement();
            	ResultSet result = stmt.executeQuery(query);
                // The label is the exact text of the select expression, so it has to follow any
                // change to the query above.
                double stdD = result.getDouble("stdDev("+vars+")");
                stdsInputObj.setStdDev(stdsInputObj.getLabel(), stdD);
                closeConnection(conn);
            } else  {
                throw new SQLiteException(-1, "No Data Available");
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return stdsInputObj;
    }


    /**
     * JDBC errors are rethrown as SQLiteException with the same code and message. An empty Id
     * range throws "No Data Available".
     */
    private StdDevResult computeStdDevBetweenIds(String vars, String table, int startID, int endID, StdDevResult stdsInputObj) throws SQLiteException {
    	String filepath = databaseFile.getAbsolutePath();
        Connection conn = open(filepath, stdsInputObj);
        try {
            if(hasRows("SELECT " + vars + " FROM " + quoteIdentifier(table) + " WHERE " + "Id" + " BETWEEN '" + startID + "' AND '" + endID + "'")) {
            	Statement stmt = conn.createStatement();
            	ResultSet result = stmt.executeQuery("SELECT stdDev(" + vars + ") FROM " + quoteIdentifier(table) + " WHERE " + "Id"  + " BETWEEN '" + startID + "' AND '" + endID + "'");
                double stdD = result.getDouble("stdDev(" + vars + ")");
                stdsInputObj.setStdDev(stdsInputObj.getLabel(), stdD);
                closeConnection(conn);
                return stdsInputObj;
            } else {
                throw new SQLiteException(-1, "No Data Available");
            }
        } catch(SQLException e) {
            throw new SQLiteException(e.getErrorCode(), e.getMessage());
        }
    }
    
    
    /**
     * Time bounds are inclusive and passed as text literals. An empty range or a JDBC error is
     * thrown as SQLiteException.
     */
    public final int countPeaksInRange(String uVar, String var, String table, String startID, String endID, GsrMetricsAlgorithm gsrInputObj) throws SQLiteException {
      String filepath = databaseFile.getAbsolutePath();
      int peaks = 0;
      Connection conn = openPeak(filepath, gsrInputObj);
      try {
    	  String query = "SELECT " + uVar +" , " + var + " FROM " + quoteIdentifier(table) + " WHERE " + uVar + " BETWEEN '" + startID + "' AND '" + endID + "'";

          if(hasRows(query)) {
          	query = "SELECT countPeak(" + uVar +" , " + var +") FROM " + quoteIdentifier(table) + " WHERE " + uVar+" BETWEEN '" + startID + "' AND '" + endID + "'";          
          	
              Statement stmt = conn.createStatement();
          	ResultSet result = stmt.executeQuery(query);
          	// The column label must match the select expression character for character, including
          	// the spaces around the comma, so both strings have to change together.
          	peaks += result.getInt("countPeak("+uVar+" , " + var +")");
            closeConnection(conn);
          } else  {
              throw new SQLiteException(-1, "No Data Available");
          }

      } catch(SQLException e) {
          e.printStackTrace();
          throw new SQLiteException(e.getErrorCode(), e.getMessage());
        }
      return peaks;

    }
    
    
    // Opens a JDBC connection with the countPeak SQL function registered
    private Connection openPeak(String filepath, GsrMetricsAlgorithm gsrInputObj) {
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + filepath);
            Function myFFI = new CountPeakFunction(this,gsrInputObj);
            Function.create(conn, "countPeak", myFFI);
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    
    // Opens a JDBC connection with the stdDev SQL function registered
    private Connection open(String filepath, StdDevResult stdsInputObj) {
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + filepath);
            Function myFFI = new StdDevFunction(this, stdsInputObj);
            Function.create(conn, "stdDev", myFFI);
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    /**
     * True as soon as one row falls in the inclusive range minUVar..maxUVar. Any query error is
     * printed and reported as false.
     */
    @SneakyThrows
    public final boolean hasDataInRange(ConnectionType conntype, String shimName, String var, String uVar, double minUVar, double maxUVar) {
        boolean hasData = false;
        String table = "";
        // Only SD and PC_BT map to a table name. Any other type leaves the name empty.
        if (conntype == ConnectionType.SD)
        {
            table = "Calibrated_SD_" + shimName;
        }
        else if (conntype == ConnectionType.PC_BT)
        {
            table = "Calibrated_BT_" + shimName;
        }
        if (tableExists(table) == false)
        {
            return false;
        }
        var = quoteIdentifier(var);
        
        String query = "SELECT " + var +  "  FROM " + quoteIdentifier(table) +" WHERE " + quoteIdentifier(uVar) + " BETWEEN " + minUVar + " AND " + maxUVar;
        double data;
        try
        {
            db.prepare(query);
            db.reset();
            while(db.step())
            {
                // Aggregator tables use -1 for missing values
                if(shimName.contains("Aggregator_"))
                {
                    data = db.columnDouble(0);
                    if(data!= -1)
                    {
                        hasData = true;
                        break;
                    }
                    else {
                        continue;
                    }
                }
                // For tables not named with Aggregator_, any matching row counts as data.
                hasData = true;
                break;
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            try
            {
                db.dispose();
            }
            catch (SQLiteException disposeError)
            {
                disposeError.printStackTrace();
            }
        }
        return hasData;
    }

    private static void closeConnection(Connection conn){
        try {
            if (conn != null) {
                conn.close();
            }
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Reports 0 before and 100 after the recalculation steps. The progress callback must be set
     * before this is called, and the value is truncated to int.
     */
    @SneakyThrows
    public final void recalculateAll() {
      progress = 0.0;
      progressCallback.onProgress((int) progress);
      prepareRecalculation();
      recalculate();
      finishRecalculation();
      progress = 100.0;
      progressCallback.onProgress((int) progress);
   }


	/** The timestamp written in an export's first column; the order is the export panel's. */
	public enum EXPORT_TIMESTAMP_TYPE {
		UNIX("_Unix"), FORMATTED_LOCAL("_Formatted_Local"), SHIMMER("_Shimmer");

		private final String suffix;

		EXPORT_TIMESTAMP_TYPE(String suffix) {
			this.suffix = suffix;
		}

		/** The suffix of the timestamp column's header, e.g. Timestamp_Unix. */
		@Override
		public String toString() {
			return suffix;
		}
	}

	/** Records which application and version wrote this trial database. */
	public final void insertDatabaseInfo(String appName, int versionMajor, int versionMinor, int build, int revision)
			throws SQLiteException {
		int appCode = AppEdition.Consensys.getId();
		for (AppEdition edition : AppEdition.values()) {
			if (edition.getName().equals(appName)) {
				appCode = edition.getId();
			}
		}
		writeDatabaseInfo(appCode, versionMajor + "." + versionMinor + "." + build + "." + revision,
				videoAssistantVersion, SettingsDefaults.getDefaultInfoValue(), SettingsDefaults.getDefaultInfoDetail());
	}

	/** Recalculation runs in one transaction. */
	private void prepareRecalculation() throws SQLiteException {
		db.exec("BEGIN");
	}

	/** Recalculates the statistics SQLite keeps on every table and index. */
	private void recalculate() throws SQLiteException {
		db.exec("ANALYZE");
	}

	private void finishRecalculation() throws SQLiteException {
		db.exec("COMMIT");
	}

	/** The name an export of a device's data is given: the trial file's name, then the device. */
	public final String getExportFileName(String device) {
		return databaseFileName.replace(".db", "") + "_" + device;
	}

	/** The most rows any data table of this trial holds. */
	@SneakyThrows
	public final int getMaxSamples() {
		int max = 0;
		for (Object table : getTableNames()) {
			if (((String) table).startsWith("Calibrated_")) {
				max = Math.max(max, db.queryInt("SELECT COUNT(*) FROM " + quoteIdentifier((String) table)));
			}
		}
		return max;
	}

	/** The unit of each column as the Units table records it; no_units where it records none. */
	@SneakyThrows
	public final List formatColumnNames(List columns) {
		List units = new ArrayList();
		for (Object column : columns) {
			String unit = getUnitsForSensor((String) column);
			units.add(unit.isEmpty() ? "no_units" : unit);
		}
		return units;
	}

	@SneakyThrows
	public final String getTimeZoneName() {
		return (String) db.queryObject("SELECT Time_Zone FROM Database_Info");
	}

	private int readTimeZoneOffset() throws SQLiteException {
		return db.queryInt("SELECT Time_Zone_Offset FROM Database_Info");
	}

	/** The column the session tables' start and end times are read from. */
	private static String getTimeFieldName(ConnectionType connectionType) {
		return connectionType == ConnectionType.PC_BT ? "System_Timestamp" : "TimeStamp";
	}

	private int countSessions(ConnectionType connectionType) throws SQLiteException {
		String table = connectionType == ConnectionType.PC_BT ? "Bluetooth_System" : "File_System";
		return db.queryInt("SELECT COUNT(DISTINCT Id_Session) FROM " + table);
	}

	private int queryCount(String query) throws SQLiteException {
		return db.queryInt(query);
	}

	private static void reportException(SQLiteException e) {
		logger.logError(e.getMessage());
		e.printStackTrace();
	}

	/** Each channel name as the device's column of it: "<device>_<channel>". */
	private static List withDevicePrefix(List channels, String deviceName) {
		List prefixed = new ArrayList();
		for (Object channel : channels) {
			prefixed.add(deviceName + "_" + channel);
		}
		return prefixed;
	}

	/**
	 * Deletes the streamed uncalibrated rows of a device that no remaining Bluetooth session
	 * covers, once a stale session record has been removed.
	 */
	private void deleteUncalibratedBtDataByMac(String macAddress, String tableSuffix, int dayId, int session)
			throws SQLiteException {
		String table = "Uncalibrated_BT_" + macAddress + tableSuffix;
		if (tableExists(table)) {
			db.exec("DELETE FROM " + quoteIdentifier(table) + " WHERE Id > (SELECT IFNULL(MAX(Id_Data_End), 0) "
					+ "FROM Bluetooth_System WHERE Mac_Address = ?)", macAddress);
		}
	}

	/** A queued row selection: the rows of a query as arrays of doubles. */
	private static final class QueueInstruction extends ShimmerSQLiteQueue.Job<List<double[]>> {
		private final String query;
		private final int columns;

		QueueInstruction(DatabaseHandler handler, String description, int number, String query, int columns) {
			super(handler, description, number);
			this.query = query;
			this.columns = columns;
		}

		@Override
		List<double[]> run() throws SQLiteException {
			return handler.queryRows(query, columns);
		}
	}

	/** A queued look-up of the first Id whose column value lies in a range. */
	private static final class IndexQueryInstruction extends ShimmerSQLiteQueue.Job<Integer> {
		private final String device;
		private final String column;
		private final double min;
		private final double max;
		private final ConnectionType connectionType;
		private final CalibrationType calibrationType;

		IndexQueryInstruction(DatabaseHandler handler, String description, int number, String device, String column,
				double min, double max, ConnectionType connectionType, CalibrationType calibrationType) {
			super(handler, description, number);
			this.device = device;
			this.column = column;
			this.min = min;
			this.max = max;
			this.connectionType = connectionType;
			this.calibrationType = calibrationType;
		}

		@Override
		Integer run() throws SQLiteException {
			return handler.selectIdBetween(device, column, min, max, connectionType, calibrationType);
		}
	}

	/** A queued insert of the devices' session rows. */
	private static final class InsertUserDeviceSessionsTask extends ShimmerSQLiteQueue.Job<Boolean> {
		private final LinkedHashMap<String, Integer> sessions;
		private final int rowId;

		InsertUserDeviceSessionsTask(DatabaseHandler handler, String description, int number,
				LinkedHashMap<String, Integer> sessions, int rowId) {
			super(handler, description, number);
			this.sessions = sessions;
			this.rowId = rowId;
		}

		@Override
		Boolean run() throws SQLiteException {
			handler.insertSessionMap(sessions, rowId);
			return Boolean.TRUE;
		}
	}

	/** A queued look-up of a device's last streamed iteration in a session. */
	private static class LastBtIterationQuery extends ShimmerSQLiteQueue.Job<Integer> {
		private final String device;
		private final int session;

		LastBtIterationQuery(DatabaseHandler handler, String description, int number, String device, int session) {
			super(handler, description, number);
			this.device = device;
			this.session = session;
		}

		@Override
		Integer run() {
			return handler.getMaxIteration(device, session, "Bluetooth_System");
		}
	}

	private static final class LastIterationQuery extends LastBtIterationQuery {
		LastIterationQuery(DatabaseHandler handler, String description, int number, String device, int session) {
			super(handler, description, number, device, session);
		}
	}

	// ---- The SD log import (LogFileImporter, ImportManager) ----
	// A device's data goes to Calibrated_SD_<experiment> and Uncalibrated_SD_<experiment>; each
	// imported file gets a File_System row (Id_Session the import session, Iteration the
	// experiment's session id, Backup_Folder the import's copy folder), each experiment session a
	// Sessions_SD_Info row, and with activity enabled an ActivitySummary row.

	/** Closes the file after the queued writes are done; errors are printed. */
	public final void closeConnection() {
		try {
			closeQueue();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True when the database holds any imported file. */
	public final boolean hasPreviousImport() throws SQLiteException {
		return tableExists("File_System") && hasRows("SELECT 1 FROM File_System LIMIT 1");
	}

	/** The trial table and the database's info table, which the import reads before writing it. */
	public final void createTrialTables() throws SQLiteException {
		createTrialTable();
		createDatabaseInfoTable();
	}

	public final void createSessionTables() throws SQLiteException {
		createFileSystemTable();
	}

	public final void createGqSessionTables() throws SQLiteException {
		createSessionTables();
		createUserDeviceSessionTable();
	}

	public final void createDeviceTables() throws SQLiteException {
		createShimmersTable();
		createShimmerDeviceTable();
	}

	/** Writes the program's edition, version and time zone as the database's info. */
	public final void insertAppInfo(int appCode, String appVersion, String databaseVersion, Object timeZoneOffset, Object timeZone)
			throws SQLiteException {
		writeDatabaseInfo(appCode, appVersion, databaseVersion, timeZoneOffset, timeZone);
	}

	public final void createExperimentTables() throws SQLiteException {
		createSessionsSdInfoTable();
	}

	public final void initialiseExperimentTable() throws SQLiteException {
		createSessionsSdInfoTable();
	}

	public final boolean hasExperiments() throws SQLiteException {
		return hasRows("SELECT 1 FROM Sessions_SD_Info LIMIT 1");
	}

	/** The last session id of the experiment in the import session; 0 when it has none. */
	public final int getLastSessionId(String experimentName, int sessionNumber) throws SQLiteException {
		try {
			db.prepare("SELECT MAX(Iteration) FROM Sessions_SD_Info WHERE Mac_Address = ? AND Id_Session = ?");
			db.bind(1, experimentName);
			db.bind(2, sessionNumber);
			return db.step() ? db.columnInt(0) : 0;
		} finally {
			db.dispose();
		}
	}

	/** Records a session of the experiment (its device) in the import session. */
	public final void insertSessionSdInfo(String experimentName, int sessionNumber, int sessionId, long offset) throws SQLiteException {
		db.exec("INSERT INTO Sessions_SD_Info (Mac_Address, Id_Session, Iteration, OFFSET) VALUES (?, ?, ?, ?)",
				experimentName, sessionNumber, sessionId, offset);
	}

	/** The trial the experiment's logs are imported into, named after its database (as a recorded trial is). */
	public final void insertTrial(String experimentName, String trialName, String firmwareLabel) throws SQLiteException {
		String name = databaseFileName.substring(0, databaseFileName.length() - ".db".length());
		db.exec("INSERT OR IGNORE INTO Trial (Trial_Name, Shimmers, Synchronize) VALUES (?, ?, ?)", name, 1, 0);
	}

	/** Links the user to the device of the session: the device under its MAC (upper case, as the import names it). */
	public final void insertUserDevice(String userName, String deviceName, String deviceId) throws SQLiteException {
		insertShimmer(deviceId.toUpperCase(), deviceName, -1);
	}

	public final void insertUncalibratedData(String experimentName, String[] channels, double[][] data) {
		queueInsert("Uncalibrated_SD_" + experimentName, channels, data, "queueInsertUncalibratedDataFromSD for " + experimentName);
	}

	/** One imported file: its rows (after firstRowId up to lastRowId), size and sessions. */
	public final void insertTrialInfo(String experimentName, int folderId, int fileId, int firstRowId, int lastRowId, int firstChunk,
			long size, int samples, int sessionNumber, int sessionId, String backupFolder) throws SQLiteException {
		db.exec("INSERT INTO File_System (Mac_Address, Id_Folder, Id_File, Id_Data_Start, Id_Data_End, First_Chunk, Size, Duration, "
				+ "Id_Session, Iteration, Backup_Folder) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", experimentName, folderId, fileId,
				firstRowId + 1, lastRowId, firstChunk, size, samples, sessionNumber, sessionId, backupFolder);
	}

	public final void createActivityTables() throws SQLiteException {
		executeSql("CREATE TABLE IF NOT EXISTS ActivitySummary (Mac_Address TEXT, Id_Folder INTEGER, Id_File INTEGER, Id_Session INTEGER, "
				+ "Iteration INTEGER, Average_Activity REAL, Percentage_Active REAL, Percentage_Sedentary REAL, Active_Epochs INTEGER, "
				+ "Sedentary_Epochs INTEGER, Total_Epochs INTEGER)");
	}

	public final void insertActivitySummary(String experimentName, int folderId, int fileId, int sessionNumber, int sessionId,
			double averageActivity, double percentageActive, double percentageSedentary, int activeEpochs, int sedentaryEpochs,
			int totalEpochs) throws SQLiteException {
		db.exec("INSERT INTO ActivitySummary VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", experimentName, folderId, fileId, sessionNumber,
				sessionId, averageActivity, percentageActive, percentageSedentary, activeEpochs, sedentaryEpochs, totalEpochs);
	}

	/** Removes the files of the experiment's session that the sync step had recorded for the data format. */
	public final void deleteParsedRecord(String experimentName, int sessionNumber, int dataFormatId) throws SQLiteException {
		db.exec("DELETE FROM File_System WHERE Mac_Address = ? AND Id_Session = ? AND Id_Folder = ?", experimentName, sessionNumber, dataFormatId);
	}

	/** The timestamp column of a platform's streamed rows, as getTimestamp chooses it. */
	public static String getTimestampChannelName(Platform2 platform) {
		return platform == Platform2.CONSENSYS ? "TimeStamp" : platform == Platform2.GQ ? "System_Timestamp" : null;
	}

	/** Links each action (event) of the map to the given Bluetooth session. */
	@SneakyThrows
	public final void insertRemainingActions(LinkedHashMap map, int sessionId) {
		for (Object action : map.values())
			db.exec("INSERT INTO Events_Per_Session (Id_Session_BT, Code) VALUES (?, ?)", sessionId, ((Device) action).getCode());
	}

	/** Webcam samples: a colour value, a grid cell or a position, by frame index and time. */
	@SneakyThrows
	public final void insertColourSample(int index, long time, double rgba) {
		db.execute("CREATE TABLE IF NOT EXISTS Colour_Samples (Frame INTEGER, Time INTEGER, Rgba REAL)");
		db.exec("INSERT INTO Colour_Samples VALUES (?, ?, ?)", index, time, rgba);
	}

	@SneakyThrows
	public final void insertGridSample(int index, long time, double row, double col) {
		db.execute("CREATE TABLE IF NOT EXISTS Grid_Samples (Frame INTEGER, Time INTEGER, Row REAL, Col REAL)");
		db.exec("INSERT INTO Grid_Samples VALUES (?, ?, ?, ?)", index, time, row, col);
	}

	@SneakyThrows
	public final void insertPositionSample(int index, long time, double x, double y) {
		db.execute("CREATE TABLE IF NOT EXISTS Position_Samples (Frame INTEGER, Time INTEGER, X REAL, Y REAL)");
		db.exec("INSERT INTO Position_Samples VALUES (?, ?, ?, ?)", index, time, x, y);
	}

	/** True when this database's platform stamps its data with the PC's time only (System_Timestamp). */
	public final boolean isPcTimestampOnly() {
		return "System_Timestamp".equals(getTimestampChannelName(getPlatform()));
	}

	/** The number of rows of the device's SD session that hold a RealTimeSync (real) timestamp. */
	public final int getRealTimestampCount(String macAddress, int sessionId) throws SQLiteException {
		String table = "Calibrated_SD_" + macAddress;
		if (!tableExists(table) || !getCalibratedSdRows(macAddress).contains("RealTimeSync")) return 0;
		List ranges = getSdIterationRanges(macAddress, sessionId);
		List starts = (List) ranges.get(0);
		List ends = (List) ranges.get(1);
		int count = 0;
		for (int i = 0; i < starts.size(); i++) {
			try {
				db.prepare("SELECT COUNT(*) FROM " + quoteIdentifier(table) + " WHERE Id BETWEEN ? AND ? AND RealTimeSync IS NOT NULL");
				db.bind(1, starts.get(i));
				db.bind(2, ends.get(i));
				if (db.step()) count += db.columnInt(0);
			} finally {
				db.dispose();
			}
		}
		return count;
	}

	/** Frees the space of deleted data and rebuilds the indexes. */
	public final void compactDatabase() throws SQLiteException {
		db.exec("VACUUM");
		db.exec("REINDEX");
	}
}
