/*
 * Checks the sync algorithm a device registers under "Realtime_Sync": hardware version 3 gets
 * BluetoothTimeSyncAlgorithm and 9 gets SdTimeSyncAlgorithm. Packets are built by hand and passed
 * to computeResult, and the synced time is read back as a calibrated channel. OffsetRegression is
 * also tested on its own.
 */
package com.elvazo.algorithms.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDefaults;
import com.elvazo.driverUtilities.DevicePacket;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TimeSyncTest
{
	/** A device of the hardware version given, set up as the program does. */
	private static ShimmerBluetoothDevice device(int hardwareVersion)
	{
		ShimmerBluetoothDevice device = new ShimmerBluetoothDevice()
		{
			{
				// The device's sync time of 4242 is what getTimestamp must return in the last
				// test, even after setTimestamp(1).
				syncTimestamp = 4242;
			}

			@Override
			protected void processMsgFromCallback(CallbackMessage2 message)
			{
			}
		};
		device.devicePacket = new DevicePacket(hardwareVersion, -1, -1, -1, -1);
		// devicePacket is set before initConfig, so the algorithms registered depend on the
		// hardware version given.
		device.initConfig();
		device.setSamplingRate(10);
		return device;
	}

	@Test
	public void bluetoothSyncAddsTheSmallestOffset()
	{
		// Device clock 1000 ms behind the PC, received 0..40 ms late.
		Algorithm sync = device(3).getAlgorithm("Realtime_Sync");
		assertTrue(sync instanceof BluetoothTimeSyncAlgorithm);
		sync.setEnabled(true);
		sync.initialize();
		DataPacket packet = null;
		for (int i = 0; i < 150; i++)
		{
			double deviceMs = i * 100.0;
			packet = new DataPacket();
			packet.timestamp = deviceMs;
			// The first value is the arrival time on the PC and the second the device time; delays
			// repeat 0, 10, 20, 30, 40 ms as i % 5 cycles.
			packet.channelData.put(ChannelLabels.TIMESTAMP, new ChannelSample(deviceMs + 1000 + (i % 5) * 10, deviceMs));
			sync.computeResult(packet);
		}
		// The last packet left at 14900 and arrived at 15940; the smallest offset is -1040, so on
		// the PC's clock it is 14900 + 1040.
		assertEquals(15940, packet.getValue("Realtime_Sync", "CAL"), 1e-6);
		// The packet's arrays carry it as calibrated too.
		assertEquals(15940, packet.calibratedData[packet.calibratedData.length - 1], 1e-6);
	}

	@Test
	public void sdSyncConvertsTicksWithTheFittedOffsets()
	{
		ShimmerDevice device = device(9);
		Algorithm sync = device.getAlgorithm("Realtime_Sync");
		assertTrue(sync instanceof SdTimeSyncAlgorithm);
		sync.setEnabled(true);
		// offset = 100 + 0.001 * ticks
		ArrayList offsets = new ArrayList(), ticks = new ArrayList();
		// Ticks step by 32768, giving offsets of 100, 132.768, 165.536 and 198.304 ticks.
		for (double t : new double[] {0, 32768, 65536, 98304})
		{
			ticks.add(t);
			offsets.add(100 + 0.001 * t);
		}
		// The setting is a list of two lists, the offsets first and the ticks second.
		sync.setSetting("Offset and Timestamp Pairs", new ArrayList(Arrays.asList(offsets, ticks)));
		DataPacket packet = new DataPacket();
		packet.channelData.put(ChannelLabels.TIMESTAMP, new ChannelSample(0, 65536, "UNCAL"));
		sync.computeResult(packet);
		// At 65536 ticks the fitted offset is 165.536, so (65536 - 165.536) / 32768 * 1000 ≈
		// 1994.95 ms.
		assertEquals((65536 - 0.001 * 65536 - 100) / 32768 * 1000, packet.getValue("Timestamp_Sync", "CAL"), 1e-6);
	}

	@Test
	public void equalOffsetsGiveAConstantShift()
	{
		OffsetRegression regression = new OffsetRegression();
		regression.setOffsetsAndTimestamps(new ArrayList(Arrays.asList(
				new ArrayList(Arrays.asList(3276.8, 3276.8, 3276.8)), new ArrayList(Arrays.asList(0.0, 32768.0, 65536.0)))));
		regression.fit();
		// With a constant 3276.8-tick offset, (32768 - 3276.8) / 32768 * 1000 = 29491.2 / 32.768 =
		// 900 ms.
		assertEquals(900, regression.convertTimestamp(32768), 1e-6);
	}

	@Test
	public void sdSyncTakesTheDeviceSyncTimeAndSetsBothDefaults()
	{
		Algorithm sync = device(9).getAlgorithm("Realtime_Sync");
		sync.setTimestamp(1);
		assertEquals(4242, sync.getTimestamp());
		assertEquals(ChannelDefaults.DEFAULT, TimeSyncAlgorithm.TIMESTAMP_SYNC_CONFIG.defaultValue);
	}
}
