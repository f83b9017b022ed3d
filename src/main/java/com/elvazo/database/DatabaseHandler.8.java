package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.activity.ActivityColumns;
import com.elvazo.algorithms.fusion.FusionAlgorithm;
import com.elvazo.algorithms.fusion.GSRHRVFusionAlgorithm;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.ActivitySummary;
import com.elvazo.session.ConnectionType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;


public class DatabaseHandler extends AbstractDatabaseHandler {

	private int queueInstructionCount;
	private String delimiter ="\t";

	
	
	/*****************************************TABLE RELATED QUERIES ****************************************/
	
	protected final boolean containsColumn(String columnName, String tableName) {
		// List.contains compares with equals, so the column name must match exactly, including
		// case.
		List<String> listOfColumns = getColumnNames(tableName, false);
		return listOfColumns.contains(columnName);
	}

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

	/**
	 * Doubles single quotes so the value stays one SQL string literal. A null value becomes the
	 * text null.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Doubles double quotes so table names built from MAC addresses stay one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/*****************************************BASIC QUERIES ****************************************/

	
	/**
	 * 
	 * @param type SD or PC_BT
	 */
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
				object.addData(GSRHRVFusionAlgorithm.FUSION_CHANNEL, fused);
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

	public final boolean isHrvEnabled2() {
		boolean hrvEnabled = false;
		if (hasTable("Shimmers_Config")) {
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
	private static void removeExcludedColumns(List column, int sessionName) {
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
				for (String channel : (List<String>) allChannelNames) {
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
}
