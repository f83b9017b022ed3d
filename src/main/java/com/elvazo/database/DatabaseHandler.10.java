package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.ConsensysCommon;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.calibration.CalibDetails;
import com.elvazo.driver.calibration.CalibDetailsKinematic;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.sensors.CalibratedSensor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import lombok.SneakyThrows;

/**
 * A class for importing data from a Shimmer SQL database of PC Logged or SD
 * Logged data. Requires the SQLite API
 */
public class DatabaseHandler extends AbstractDatabaseHandler {

	private double cachedValue;

	/**
	 * @return the value with its single quotes doubled, for use inside an SQL
	 *         string literal
	 */
	private static String escapeLiteral(String value) {
		// String.valueOf turns null into the text "null". For example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * @return the name as a quoted SQL identifier
	 */
	private static String quoteIdentifier(String name) {
		// Embedded double quotes are doubled and the whole name is wrapped, so a"b becomes "a""b".
		// Table names built from a MAC address are therefore used exactly as written.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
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
		String temp = "d1";
		String temp2 = "d2";
		String temp3 = "startTimestamp";
		String temp4 = "endTimestamp";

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

		stringBuilder.append(temp);
		stringBuilder.append(".");
		stringBuilder.append(tbl_field);
		stringBuilder.append(" AS ");
		stringBuilder.append(temp3);
		stringBuilder.append(", ");

		stringBuilder.append(temp2);
		stringBuilder.append(".");
		stringBuilder.append(tbl_field);
		stringBuilder.append(" AS ");
		stringBuilder.append(temp4);

		stringBuilder.append(" FROM ");
		stringBuilder.append(session_table);
		// The data table is joined twice, under the aliases d1 and d2. One row then gives the time
		// value both at the iteration's Id_Data_Start row and at its Id_Data_End row.
		stringBuilder.append(" INNER JOIN ");
		stringBuilder.append(quoteIdentifier(tblName));
		stringBuilder.append(" AS ");
		stringBuilder.append(temp);
		stringBuilder.append(" ON ");
		stringBuilder.append("Id_Data_Start");
		stringBuilder.append(" = ");
		stringBuilder.append(temp);
		stringBuilder.append(".");
		stringBuilder.append("Id");

		stringBuilder.append(" INNER JOIN ");
		stringBuilder.append(quoteIdentifier(tblName));
		stringBuilder.append(" AS ");

		stringBuilder.append(temp2);
		stringBuilder.append(" ON ");
		stringBuilder.append("Id_Data_End");
		stringBuilder.append(" = ");
		stringBuilder.append(temp2);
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
			logException(e);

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
	public final double getMinCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, List list_of_sensors_to_graph) {
		double first_timestamp = 0;
		for (String curr_channel_name : (List<String>) getChannelNames()) {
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
				first_timestamp = (double) getSingleValue(curr_channel_name, timeFieldName, curr_id_num, connection_type,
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
	public final double getMaxCalibrated(int int_session,
			com.elvazo.session.ConnectionType connection_type, List list_of_sensors_to_graph) {
		double last_timestamp = 0;
		for (String curr_channel_name : (List<String>) getChannelNames()) {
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
	public final int getTimeZoneOffset() {

		if (hasColumn("Time_Zone_Offset"))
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
			count = (long) statement.columnLong(0);
		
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

}
