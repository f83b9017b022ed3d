package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppVersion;
import com.elvazo.consensys.common.ConsensysCommon;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ShimmerTypeRegistry;
import com.elvazo.sensors.EcgChannelNames;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.sensors.Msp430ChannelNames;
import com.elvazo.sensors.PpgChannelNames;
import com.elvazo.sensors.SensorConstants;
import com.elvazo.sensors.accel.AccelChannelNames;
import com.elvazo.sensors.accel.SecondaryAccelChannelNames;
import com.elvazo.sensors.bmpX80.Bmp180Tables;
import com.elvazo.sensors.bmpX80.Bmp280Tables;
import com.elvazo.sensors.bmpX80.Bmp581Tables;
import com.elvazo.sensors.magGyro.GyroChannelNames;
import com.elvazo.sensors.magGyro.MagChannelNames;
import com.elvazo.sensors.mpu.ImuChannelNames;
import com.elvazo.sensors.mpu.MpuChannelNames;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHandler extends AbstractDatabaseHandler {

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
	 * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. SQLite
	 * then reads it as one identifier, even when it starts with a digit or holds characters like
	 * ':'.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	/**
	 * Returns the given column of the current row as text, or "-1" when it
	 * is null or empty.
	 */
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
	public final boolean hasTogglePulseEvents(String devMac, int sessionID, int fwVersion) {
		
		// fwVersion is read as an app version ID and only picks the platform. Both TOGGLE and
		// PULSE lists are expected in the map. The method returns true if either list has an
		// entry.
		HashMap events = getEventsByTrigger(devMac, sessionID, getPlatformForId(fwVersion));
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
			insertFileSystem(devMac, sessionID, i + 1, returnNo);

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

			executeUpdate(query);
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

	/**
	 * Defaults to the running app's version ID. It selects the platform and the GQ-specific column
	 * names.
	 */
	private int consensysVersion = AppVersion.Consensys.getId();
	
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
	private List toColumnNames (List input, ShimmerDevice dev) {
		String [] inputAry = (String[]) input.toArray(new String[input.size()]);
		String [] result = new String[inputAry.length];
		for (int i = 0; i < inputAry.length; i++){
			if (inputAry[i] != null){
				result[i] = mapSensorName(inputAry[i], consensysVersion, null);
			}
		}
		return toList(result);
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
		if (dev != null && ShimmerBluetoothDevice.usesNewSensorSet(dev.versionObject, dev.boardDetails)){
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


}
