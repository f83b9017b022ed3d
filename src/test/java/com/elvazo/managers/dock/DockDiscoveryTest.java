package com.elvazo.managers.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

import stubs.dock.DockStandIn;
import stubs.pty.PseudoTerminal;

public class DockDiscoveryTest {

	@Test
	public void settingListsTheStandInsDocksWithStableIds() throws Exception {
		File dir = Files.createTempDirectory("docks").toFile();
		DockStandIn standIn = new DockStandIn(dir);
		try {
			System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
			new PlatformHwManager(false).initialise(false, false);
			assertEquals(2, PlatformHwManager.mMapOfDocks.size());
			String baseId = PlatformHwManager.mMapOfSmartDockIds.get("SB6000001");
			DeviceDockInfo base = PlatformHwManager.mMapOfDocks.get(baseId);
			assertEquals(DeviceKind.BASE6, base.kind);
			assertTrue(base.uartPortName.startsWith("/dev/pts/"));
			assertEquals(DeviceKind.BASICDOCK, PlatformHwManager.mMapOfDocks.get(PlatformHwManager.mMapOfBasicDockIds.get("SD0000002")).kind);
			// A rescan must not re-key or duplicate a dock already known.
			PlatformHwManager.scanLinux();
			assertEquals(baseId, PlatformHwManager.mMapOfSmartDockIds.get("SB6000001"));
			assertTrue(PlatformHwManager.mMapOfDocks.containsKey(baseId));
			assertEquals(2, PlatformHwManager.mMapOfDocks.size());
		} finally {
			System.clearProperty(PlatformHwManager.DOCKS_SETTING);
			standIn.close();
		}
	}

	/** A base command whose first reply is lost is sent once more, and the second reply is taken. */
	@Test
	public void aBaseCommandWhoseReplyIsLostIsSentAgain() throws Exception {
		try (PseudoTerminal base = new PseudoTerminal()) {
			SerialCommThread uart = new SerialCommThread(new DockManager2(new DeviceDockInfo()), base.getSlavePath(), "BASE6.01");
			uart.openPort();
			Thread answer = new Thread(() -> {
				try {
					InputStream in = base.getInputStream();
					// Each '$' byte starts a command, so the reply is written only after the
					// second command has been read.
					for (int commands = 0; commands < 2;) {
						if (in.read() == '$') {
							commands++;
						}
					}
					// The last field of the reply, 9, is what the test expects as the build
					// number.
					base.getOutputStream().write("V,1,1,0,0,9\r\n".getBytes());
				} catch (java.io.IOException e) {
					// closed
				}
			});
			answer.start();
			assertEquals(9, uart.getVersionInfo().build);
			uart.disconnect();
		}
	}
}
