package com.elvazo.sensors;

import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads a sensor's raw values from its bytes: one value per channel that has a data format, in
 * the order of the channels, each taking its byte count, least significant byte first (the
 * STANDARD byte order).
 */
public class SensorParser {

	public final List<ChannelDetails> channels;

	public SensorParser(Collection<ChannelDetails> channels) {
		this.channels = new ArrayList<ChannelDetails>(channels);
	}

	/** Adds each raw value to the packet under the channel's raw format; returns the packet. */
	public DataPacket parse(byte[] data, DataPacket packet) {
		int offset = 0;
		for (ChannelDetails channel : channels) {
			if (channel.dataFormat != null) {
				int count = channel.byteCount;
				long value = 0;
				for (int i = count - 1; i >= 0; i--) {
					value = (value << 8) | (data[offset + i] & 0xFF);
				}
				if (channel.dataFormat.signed && (value & (1L << (count * 8 - 1))) != 0) {
					value -= 1L << (count * 8);
				}
				packet.addValue(channel, value, CalibrationType.UNCAL);
				offset += count;
			}
		}
		return packet;
	}
}
