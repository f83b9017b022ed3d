/*
 * A ShimmerDevice test double with a single sensor, which turns each packet's 8 bytes into one
 * double on the signal channel and stores the time passed to processData as the Timestamp channel.
 * read encodes the value, and processData sends it through the sensor registered in initSensors.
 * Channels are calibrated only, and callback messages are ignored.
 */
package com.elvazo.algorithms;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device with one sensor that reports the device clock (Timestamp, ms) and one signal channel
 * whose value is the 8-byte double of each packet.
 */
public class TestDevice extends ShimmerDevice
{
	private final String signal;

	public TestDevice(String signal, DevicePacket version, double samplingRate)
	{
		// signal is assigned before initConfig because initSensors reads it to name the signal
		// channel; the version and the rate come from the caller.
		this.signal = signal;
		devicePacket = version;
		initConfig();
		setSamplingRate(samplingRate);
	}

	@Override
	public void initSensors()
	{
		// Both channels list CAL as their only calibration, so tests read them with "CAL".
		final ChannelDetails timestamp = new ChannelDetails(ChannelLabels.TIMESTAMP, ChannelLabels.TIMESTAMP, "ms", Arrays.asList(CalibrationType.CAL));
		final ChannelDetails value = new ChannelDetails(signal, signal, "no_units", Arrays.asList(CalibrationType.CAL));
		AbstractSensor sensor = new AbstractSensor(SensorType.SYSTEM_TIMESTAMP, this)
		{
			@Override
			public void setupChannels()
			{
				// LinkedHashMap keeps the timestamp ahead of the signal, the same order as the
				// channel group's list.
				Map byName = new LinkedHashMap();
				byName.put(ChannelLabels.TIMESTAMP, timestamp);
				byName.put(signal, value);
				// One group, keyed 1 and named after the signal, holds both channels.
				setChannelMaps(Collections.singletonMap(1, new ChannelGroup(signal, null, Arrays.asList(ChannelLabels.TIMESTAMP, signal))), byName);
			}

			@Override
			public DataPacket processData(SensorPacket packet, byte[] bytes, ConnectionType type, DataPacket data,
					boolean millis, double time)
			{
				// The device time given to read is stored unchanged, in ms.
				data.addValue(timestamp, time);
				// getDouble reads the 8 bytes in ByteBuffer's default big-endian order, the order
				// read's putDouble wrote them in.
				data.addValue(value, ByteBuffer.wrap(bytes).getDouble());
				return data;
			}
		};
		sensor.initChannels();
		// read always passes BLUETOOTH, so the sensor is given a packet source for that connection
		// type.
		sensor.addPacketSource(ConnectionType.BLUETOOTH, true, 1);
		sensor.linkSensorPackets();
		addSensor(SensorType.SYSTEM_TIMESTAMP, sensor);
	}

	/** One packet of the signal at the device time given (ms). */
	public DataPacket read(double value, double timeMs)
	{
		return processData(ByteBuffer.allocate(8).putDouble(value).array(), ConnectionType.BLUETOOTH, true, timeMs);
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message)
	{
	}
}
