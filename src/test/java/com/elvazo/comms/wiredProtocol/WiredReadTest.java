/*
 * Exercises BinaryProtocol reads, writes and error reporting against the dock that DockStandIn
 * serves. Class setup points the PlatformHwManager.DOCKS_SETTING system property at DockStandIn's
 * settings file, runs scanLinux so the dock appears in PlatformHwManager's maps, and then clears
 * the property again. It then opens one BinaryProtocol at 115200 baud, which all three tests
 * share; teardown closes the port before DockStandIn. The connection is static, so memory written
 * by one test stays visible to later tests in the same run.
 */
package com.elvazo.comms.wiredProtocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.serial.SerialPortConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dock.DockStandIn;

public class WiredReadTest {

	private static DockStandIn standIn;
	private static BinaryProtocol uart;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new DockStandIn(Files.createTempDirectory("wired").toFile());
		System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
		PlatformHwManager.scanLinux();
		// The property is only needed while scanLinux runs, so it is cleared straight away to keep
		// it from leaking into other tests.
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		// The lookup takes two steps: the basic ID "SD0000002" gives the key into mMapOfDocks,
		// whose DeviceDockInfo supplies the MAC address and dock ID that open the port.
		DeviceDockInfo dock = PlatformHwManager.mMapOfDocks.get(PlatformHwManager.mMapOfBasicDockIds.get("SD0000002"));
		uart = new BinaryProtocol(dock.macAddress, dock.dockId, new SerialPortConnection(dock.macAddress, dock.dockId, 115200));
	}

	@AfterClass
	public static void stop() throws Exception {
		uart.closePort();
		standIn.close();
	}

	@Test
	public void readsIdentityBatteryClockAndSettings() throws Exception {
		assertEquals("00066680B201", uart.readMacId());
		assertTrue(uart.sendAndReceive(DeviceInfoCommands.GET_DEVICE_INFO, 7022, null).length >= 7);
		assertEquals(3, uart.sendAndReceive(BatteryCommands.GET_BATTERY, 7023, null).length);
		// The dock clock must read within five seconds, that is 5000 ms, of the host clock.
		assertTrue(Math.abs(uart.readRealTimeClock() - System.currentTimeMillis()) < 5000);
		// Only the first byte of the returned block is checked, and it must be 6.
		assertEquals(6, uart.readMemory(SettingsCommands.SENSOR_CONFIG, 2016, 16, 7029)[0]);
	}

	@Test
	public void writtenConfigurationReadsBack() throws Exception {
		byte[] block = new byte[128];
		block[5] = 42;
		uart.writeMemory(128, block);
		// The two-argument readMemory reads back the same 128 bytes at offset 128, and the single
		// non-zero byte at index 5 checks both position and contents.
		assertArrayEquals(block, uart.readMemory(128, 128));
		uart.writeProperty(UartPropertyList.CONFIG_BYTES, new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, uart.readProperty(UartPropertyList.CONFIG_BYTES, null));
	}

	@Test
	public void refusedAndOversizedRequestsThrow() throws Exception {
		try {
			uart.readMemory(400, 128); // past the 512-byte memory
			fail();
		} catch (WiredProtocolException e) {
			assertEquals(7015, e.errorCode);
			assertEquals(7031, e.operationCode);
		}
	}
}
