/*
 * Tests HostCpuUsageDevice both directly and through a ShimmerDriver that receives its messages.
 * Called directly, the usage is read from the packet of the second processData call, made 100 ms
 * after the first. In the second test the driver's processMsgFromCallback is overridden to queue
 * each message, and the test waits up to 3 s for the first one after streaming starts.
 */
package com.elvazo.thirdpartyDevices.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDriver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HostCpuUsageDeviceTest {

	@Test
	public void secondReadingGivesCpuUsageInPercent() throws Exception {
		HostCpuUsageDevice device = new HostCpuUsageDevice();
		assertTrue(device.getChannelMap().containsKey(CpuUsageLabel.usageLabel));
		// The first call's packet is discarded, and the 100 ms pause lies between it and the
		// reading that is checked.
		device.processData(null, ConnectionType.HID, true, System.currentTimeMillis());
		Thread.sleep(100);
		DataPacket packet = device.processData(null, ConnectionType.HID, true, System.currentTimeMillis());
		double usage = packet.getSamples(CpuUsageLabel.usageLabel).get(0).value;
		assertTrue(usage >= 0 && usage <= 100);
	}

	@Test
	public void streamingPollsReachTheWaitingDriver() throws Exception {
		final BlockingQueue<CallbackMessage2> received = new LinkedBlockingQueue<CallbackMessage2>();
		ShimmerDriver monitor = new ShimmerDriver() {
			@Override
			protected void processMsgFromCallback(CallbackMessage2 message) {
				received.add(message);
			}
		};
		HostCpuUsageDevice device = new HostCpuUsageDevice();
		monitor.setWaitForData(device);
		device.startDevice();
		device.startStreaming();
		// poll returns null if nothing arrives within 3 s, and the device is stopped before the
		// message is inspected.
		CallbackMessage2 message = received.poll(3, TimeUnit.SECONDS);
		device.stopDevice();
		// Id 2 carries a DataPacket, and its channels must include System_Timestamp.
		assertEquals(2, message.msgId);
		assertTrue(((DataPacket) message.payload).channelData.containsKey("System_Timestamp"));
	}
}
