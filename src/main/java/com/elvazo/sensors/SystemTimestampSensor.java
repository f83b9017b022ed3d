/*
 * Stamps each data packet with the time passed in. The two static maps describe a single source,
 * id -101, with a single millisecond System_Timestamp channel. The constructor calls initChannels,
 * and setupChannels hands those maps to setChannelMaps. processData copies newTimeStamp into every
 * channel of the packet source.
 */
package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Stamps each packet with the system time it was read at (packet source -101).
 */
public class SystemTimestampSensor extends AbstractSensor {

	public static final String CHANNEL_NAME = "System_Timestamp";

	private static final ChannelDetails timestampChannel = new ChannelDetails(CHANNEL_NAME, CHANNEL_NAME, CHANNEL_NAME,
			"ms", Arrays.asList(CalibrationType.CAL));
	/**
	 * The group lists its channel by CHANNEL_NAME, the same key channelsByName uses for
	 * timestampChannel.
	 */
	private static final Map channelsById = Collections.singletonMap(-101,
			new ChannelGroup("System Timestamp", null, Arrays.asList(CHANNEL_NAME)));
	private static final Map channelsByName = Collections.singletonMap(CHANNEL_NAME, timestampChannel);

	public SystemTimestampSensor(ShimmerDevice device) {
		super(SensorType.SYSTEM_TIMESTAMP, device);
		initChannels();
	}

	@Override
	public void setupChannels() {
		setChannelMaps(channelsById, channelsByName);
	}

	@Override
	public DataPacket processData(SensorPacket sensorPacket, byte[] newBytes, ConnectionType connectionType,
			DataPacket dataPacket, boolean millis, double newTimeStamp) {
		// Only newTimeStamp is written. The bytes, connection type and millis flag are not read,
		// and an empty channel list returns the packet unchanged.
		for (ChannelDetails channel : sensorPacket.channels) {
			dataPacket.addValue(channel, newTimeStamp);
		}
		return dataPacket;
	}
}
