package com.elvazo.sensors;

import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.driverUtilities.DevicePacket;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The GSR of a radio sensor: its range, bits 1-3 of configuration byte 2, and its values in the
 * radio data packets (packet source 19): after a 3-byte sample counter, the skin conductance in
 * 0.01 uS (16 bits, big-endian), given with the packet's time (ms) as the conductance (uS) and
 * the skin resistance (kOhms) the GSR algorithms read, and the time it was read (System_Timestamp, which
 * a GQ trial's rows are timed by, as a Bluetooth device's are).
 */
public class MagRangeTables extends AbstractSensor implements SensorModule, Serializable {
	public static final int RANGE_INDEX = 2;
	public static final int RANGE_SHIFT = 1;
	public static final int RANGE_MASK = 7;
	/** The range codes; the code does not name the ranges, so the labels give the code, 4 (the default) being automatic. */
	public static final Integer[] RANGE_VALUES = {0, 1, 2, 3, 4};
	public static final String[] RANGE_LABELS = {"Range 0", "Range 1", "Range 2", "Range 3", "Auto Range"};
	/** The same ranges for the conductance channel. */
	public static final String[] ALT_RANGE_LABELS = RANGE_LABELS;
	public static final int SOURCE_ID = 19;

	private static final ChannelDetails timestamp = new ChannelDetails(ChannelLabels.TIMESTAMP, ChannelLabels.TIMESTAMP, "ms", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails conductance = new ChannelDetails(GsrChannels.GSR_CONDUCTANCE, GsrChannels.GSR_CONDUCTANCE, "uS", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails resistance = new ChannelDetails(ExtraSensorIds.GSR, ExtraSensorIds.GSR, "kOhms", Arrays.asList(CalibrationType.CAL));
	private static final Map<String, ChannelDetails> channelsByName = new LinkedHashMap<String, ChannelDetails>();
	static {
		for (ChannelDetails channel : Arrays.asList(timestamp, TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP, conductance, resistance)) {
			channelsByName.put(channel.objectClusterName, channel);
		}
	}
	private static final Map channelsById = Collections.singletonMap(SOURCE_ID,
			new ChannelGroup("GSR", null, Arrays.asList(ChannelLabels.TIMESTAMP, ChannelLabels.SYSTEM_TIMESTAMP, GsrChannels.GSR_CONDUCTANCE, ExtraSensorIds.GSR)));

	public final DevicePacket version;
	/** 0-3 a fixed range, 4 auto range. */
	public int range = 4;

	public MagRangeTables(DevicePacket version) {
		super(SensorType.GSR, null);
		this.version = version;
		initChannels();
		addPacketSource(ConnectionType.IEEE802154, true, SOURCE_ID);
		linkSensorPackets();
	}

	@Override
	public void setupChannels() {
		setChannelMaps(channelsById, channelsByName);
	}

	@Override
	public DataPacket processData(SensorPacket sensorPacket, byte[] newBytes, ConnectionType connectionType,
			DataPacket dataPacket, boolean millis, double newTimeStamp) {
		if (newBytes == null || newBytes.length < 5) {
			return dataPacket; // an acknowledgement carries no sample
		}
		double microSiemens = ((newBytes[3] & 255) << 8 | newBytes[4] & 255) / 100.0;
		dataPacket.addValue(timestamp, newTimeStamp);
		dataPacket.addValue(TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP, System.currentTimeMillis());
		dataPacket.addValue(conductance, microSiemens);
		dataPacket.addValue(resistance, 1000.0 / microSiemens);
		return dataPacket;
	}

	@Override
	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		configBytes[RANGE_INDEX] = (byte)(configBytes[RANGE_INDEX] & ~(RANGE_MASK << RANGE_SHIFT) | (range & RANGE_MASK) << RANGE_SHIFT);
	}

	@Override
	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		range = configBytes[RANGE_INDEX] >> RANGE_SHIFT & RANGE_MASK;
	}
}
