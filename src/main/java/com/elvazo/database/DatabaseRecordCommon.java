package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.binaryfile.ShimmerSDLog;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.TimestampChannels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the writers that record one device's session into a trial database: the handler, the
 * device and session they write for, and the channels they store (one column each, named after
 * the channel).
 */
public abstract class DatabaseRecordCommon extends ShimmerDriver {
	protected DatabaseHandler handler;
	protected String trialId;
	protected String trialName;
	protected int sessionId;
	protected String deviceName;
	protected String dockUserName;
	protected int sessionNumber;
	protected Collection enabledChannels = new ArrayList();

	/** Starts the record with no channels chosen. */
	protected void initialiseRecord() {
		enabledChannels = new ArrayList();
	}

	/** The channels to store, in column order. */
	protected void applyChannelList(List channels) {
		enabledChannels = new ArrayList(channels);
	}

	/**
	 * The channels of the device's packets on the connection: for a device with a channel table
	 * (an SD log) its signals in packet order with the units of its last packet and its enabled
	 * algorithms' outputs, else its channel map.
	 */
	protected List getChannelList(ShimmerDevice device, ConnectionType connectionType, boolean includeHidden) {
		List channels = new ArrayList();
		// A device without a channel table (its channels named by the device itself) lists its channel map.
		if (device instanceof ShimmerBluetoothDevice && ((ShimmerBluetoothDevice) device).numChannels > 0) {
			ShimmerBluetoothDevice table = (ShimmerBluetoothDevice) device;
			for (int i = 0; i < table.numChannels; i++) {
				String name = table.signalNames[i];
				// the calibrated unit the last packet read gave the channel
				String unit = table.latestPacket != null ? table.latestPacket.calibratedUnits[i] : "no_units";
				channels.add(new ChannelDetails(name, name, name, unit, null));
			}
			if (table.rtcDifference != 0)
				channels.add(TimestampChannels.CHANNEL_DETAILS_REAL_TIME_CLOCK);
			// the outputs of the algorithms the log's derived bitmap turned on (e.g. GSR_Trend)
			for (com.elvazo.algorithms.Algorithm algorithm : device.getAlgorithms()) {
				if (algorithm.isEnabled() && algorithm.getOutputChannels(includeHidden) != null)
					channels.addAll(algorithm.getOutputChannels(includeHidden));
			}
		} else {
			channels.addAll(device.getChannelMap().values());
		}
		return channels;
	}

	/**
	 * Records the device of the session (its experiment name, device name and hardware version)
	 * and, for a logged (not streamed) session, the session itself with the device's last sync
	 * offset and, for an SD log, its configuration row (Backup_Folder: the import's folder), in the
	 * trial database. A streamed session's row is its Bluetooth_System row; a span sensor's streamed
	 * session also gets its configuration row (Backup_Folder empty, as getBtSampleRate reads it).
	 */
	protected void storeTrialMetadata(ShimmerDevice device, String experimentName, ConnectionType connectionType,
			String sessionTag, int sessionNumber, int sessionId, boolean streamed) throws SQLiteException {
		int hardwareVersion = device.devicePacket != null ? device.devicePacket.hardwareVersion : -1;
		handler.insertShimmer(experimentName, device.getDeviceName(), hardwareVersion);
		long offset = device instanceof ShimmerBluetoothDevice ? ((ShimmerBluetoothDevice) device).lastOffset : 0;
		if (!streamed)
			handler.insertSessionSdInfo(experimentName, sessionNumber, sessionId, offset);
		if (!streamed && device instanceof ShimmerSDLog) {
			// the logging's configuration as its header gives it, which the checks of an SD session read
			// (checkConfigMatch, hasRtcDifference) and the export's channel names (getExgConfigurationCode) and loadConfig
			ShimmerSDLog log = (ShimmerSDLog) device;
			LinkedHashMap config = new LinkedHashMap();
			config.put("Sample_Rate", log.getSamplingRate());
			config.put("Enable_Sensors", log.getEnabledSensors());
			config.put("Derived_Sensors", log.derivedSensors);
			config.put("Shimmer_Version", hardwareVersion);
			config.put("FW_ID", log.versionInfo.firmwareIdentifier);
			config.put("FW_Version_Major", log.versionInfo.firmwareMajor);
			config.put("FW_Version_Minor", log.versionInfo.firmwareMinor);
			config.put("RTC_Difference", log.rtcDifference);
			config.put("Master", log.getMasterShimmer());
			config.put("F5437a_Int_A1_GSR_Range", log.getGsrRange());
			config.put("FW_Version_Internal", log.versionInfo.firmwareInternal);
			config.put("Config_Time", log.configTime);
			// the two EXG chips' registers, CONFIG1 to RESP2, from the header's two blocks
			String[] registers = { "Config1", "Config2", "LOff", "Ch1_Set", "Ch2_Set", "RLD_Sense", "LOff_Sense", "LOff_Status", "Resp1", "Resp2" };
			for (int chip = 1; chip <= 2; chip++) {
				for (int i = 0; i < registers.length; i++) {
					config.put("ADS1292R_" + chip + "_" + registers[i], (chip == 1 ? log.infoBlockLow : log.infoBlockHigh)[i] & 0xFF);
				}
			}
			config.put("Exp_Board_Id", log.expansionBoard.id);
			config.put("Exp_Board_Rev", log.expansionBoard.revision);
			config.put("Exp_Board_Rev_Special", log.expansionBoard.specialRevision);
			String table = handler.getConfigTableName(experimentName);
			String alias = table.substring(0, table.length() - "_Config".length());
			handler.createConfigTable(alias, config.keySet(), false);
			handler.insertConfigRowWithSuffix(alias, experimentName, sessionTag, sessionNumber, sessionId, config, false);
		}
		if (streamed && device instanceof ExgSensorDevice) {
			// a span sensor's settings, under the columns its defaults gave the GQ trial's Shimmers_Config
			LinkedHashMap config = device.generateConfigMap(connectionType);
			handler.insertShimmerConfig(experimentName, sessionTag, sessionNumber, sessionId, new ArrayList(config.keySet()), new ArrayList(config.values()));
		}
	}

	/** The column of each stored channel. */
	protected List getColumnNames() {
		return java.util.Arrays.asList(getChannelNames(enabledChannels));
	}

	public String[] getChannelNames() {
		return getChannelNames(enabledChannels);
	}

	/** The column of each channel given: its name in the packets as the handler maps it to a column (Timestamp: TimeStamp). */
	public String[] getChannelNames(Collection channels) {
		List columns = new ArrayList();
		for (Object channel : channels) {
			columns.add(((ChannelDetails) channel).objectClusterName);
		}
		return (String[]) handler.toColumnNames(columns, null).toArray(new String[0]);
	}

	/** The unit of each stored channel, in column order. */
	protected String[] getUserInfo() {
		return getChannelUnits(enabledChannels);
	}

	/** The unit of each channel given. */
	public String[] getChannelUnits(Collection channels) {
		List units = new ArrayList();
		for (Object channel : channels) {
			units.add(((ChannelDetails) channel).unit);
		}
		return (String[]) units.toArray(new String[0]);
	}
}
