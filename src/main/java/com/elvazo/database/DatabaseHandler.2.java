package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.activity.ActivityColumns;
import com.elvazo.session.ConnectionType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DatabaseHandler extends AbstractDatabaseHandler {
	DatabaseCallback progressCallback;

	private double numberOfSessionsToProcess;
	private double percentageProgress;
	private int queueInstructionCount;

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
				connectionType.getDatabaseValue() +
				")";
		executeUpdate(sql);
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
				connectionType.getDatabaseValue() +
				")";
		executeUpdate(sql);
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
				connectionType.getDatabaseValue() +
				")";
		executeUpdate(sql);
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
				connectionType.getDatabaseValue() +
				")";
		executeUpdate(sql);
	}

	public final void insertSessionCounter(int idSessionBT) throws SQLiteException {
		String sql = "INSERT INTO Session_Counter VALUES (" + idSessionBT + ")";

		executeUpdate(sql);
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
		executeUpdate(sql);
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
		executeUpdate(insertUserDeviceSessionBuilder.toString());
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

		executeUpdate(sql);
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

		executeUpdate(sql);
	}

	private void deleteActivitySingleValues(String macAddress, int rowId) throws SQLiteException {
		String sql = "DELETE FROM ActivitySingleValue WHERE Id_Session = " + rowId + " " +
				"AND Mac_Address = '" + macAddress + "'";
		executeUpdate(sql);
	}

	private void deleteFileSystemBackup(int rowId, String backupFolder) throws SQLiteException {
		String sql = "DELETE FROM File_System WHERE Id_Session = " + rowId + " " +
				"AND Backup_Folder = '" + backupFolder + "'";
		executeUpdate(sql);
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
					clearColumns(sessionType + nameDevice, channels, indexStart, currentIndexStart);
					indexStart = indexStart + individualDeleteLength;
				}
			}
			if (currentIndexStart < indexEnd) {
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
								currentIndexStart);
						indexStart = indexStart + individualDeleteLength;
					}
				}
				if (currentIndexStart < indexEnd) {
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
			String sql = "DELETE FROM " + getConfigurationTableName(nameDevice) + " WHERE Mac_Address = '" +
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
		executeUpdate(sql);
		sql = "DELETE FROM Sessions_SD_Info WHERE Id_Session = " +
				idSession + " AND Mac_Address = '" + nameDevice + "'";
		executeUpdate(sql);

		if (isSessionTableEmpty(idSession, ConnectionType.SD)) {
			sql = "DELETE FROM Descriptions_SD WHERE Id_Session = " + idSession;
			executeUpdate(sql);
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

		String tableName = getConfigurationTableName(nameDevice);

		if (tableExists(tableName, false)) {
			String sql = "DELETE FROM " + getConfigurationTableName(nameDevice) + " WHERE Mac_Address = '" +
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
		executeUpdate(sql);

		if (isSessionTableEmpty(idSession, ConnectionType.PC_BT)) {
			sql = "DELETE FROM Descriptions_BT WHERE Id_Session = " + idSession;
			executeUpdate(sql);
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
		String tableName = getConfigurationTableName(nameDevice);
		String sql = "DELETE FROM " + tableName + " WHERE Mac_Address = '" +
				nameDevice + "' AND Backup_Folder = '" + backupFolder +
				"' AND Id_Session = " + idSession +
				" AND Iteration = " + iteration;
		executeUpdate(sql);
	}

	public final void deleteFiltersByChannel(String macAddress, int idSession, String outputChannel) throws SQLiteException {
		String sql = "DELETE FROM Filters WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Channel = '" + outputChannel + "'";
		executeUpdate(sql);
	}

	public final void deleteEcgPpgToHRByChannel(String macAddress, int idSession, String outputChannel) throws SQLiteException {
		String sql = "DELETE FROM EcgPpgToHR WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Channel = '" + outputChannel + "'";
		executeUpdate(sql);
	}

	public final void deleteIMUToQuaternion(String macAddress, int idSession, String outputQ1Channel, String outputQ2Channel, String outputQ3Channel, String outputQ4Channel) throws SQLiteException {
		String sql = "DELETE FROM IMUToQuaternion WHERE "
				+ "Id_Session = " + idSession + " AND "
				+ "Mac_Address = '" + macAddress + "' AND "
				+ "Output_Q1 = '" + outputQ1Channel + "' AND "
				+ "Output_Q2 = '" + outputQ2Channel + "' AND "
				+ "Output_Q3 = '" + outputQ3Channel + "' AND "
				+ "Output_Q4 = '" + outputQ4Channel + "'";
		executeUpdate(sql);
	}

	public final void deleteEventByCode(long code) throws SQLiteException {
		String sql = "DELETE FROM Events WHERE Code = " + code;
		executeUpdate(sql);
	}

	public final void renameDescriptionsToSd() throws SQLiteException {
		executeUpdate("ALTER TABLE Descriptions RENAME TO Descriptions_SD");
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
		executeUpdate(sql);
	}

	public final void updateDatabaseInfo(String columnName, Object newValue) throws SQLiteException {
		String sql = "UPDATE Database_Info SET " + columnName;
		if (newValue instanceof String) {
			sql = sql + " = '" + newValue + "' WHERE 1 = 1";
		} else {
			sql = sql + " = " + newValue + " WHERE 1 = 1";
		}
		executeUpdate(sql);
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
				executeUpdate(sql);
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
		updateColumnValues(tableName, "TimeStampSync",
				idSession, timestampSyncData);
	}
}
