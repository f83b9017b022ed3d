/*
 * Checks how PlatformHwManager lists docks from macOS tool output. Four executables named ioreg,
 * system_profiler, diskutil and ls are written into a temporary folder, each running
 * macos_tools.py with the docks.properties path in SHIMMER_DOCKS, and the macos.tools property
 * points the manager there during initialise. The asserts read both docks back through the smart
 * and basic dock id maps.
 */
package com.elvazo.managerPlatformHw;

import static org.junit.Assert.assertEquals;

import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MacDockListingTest {

	@Test
	public void docksComeFromTheToolsPlistOutput() throws Exception {
		File dir = Files.createTempDirectory("macos").toFile();
		File docks = new File(dir, "docks.properties");
		Files.writeString(docks.toPath(), "dock.1.kind=BASE15\ndock.1.serialId=SB15X\ndock.1.sdCardPath=/tmp/b15sd\n"
				+ "dock.2.kind=BASICDOCK\ndock.2.serialId=SDX\ndock.2.sdCardPath=/tmp/docksd\n");
		String tools = new File("stubs/macos-tools/macos_tools.py").getAbsolutePath();
		for (String tool : new String[] { "ioreg", "system_profiler", "diskutil", "ls" }) {
			File f = new File(dir, tool);
			Files.writeString(f.toPath(), "#!/bin/sh\nSHIMMER_DOCKS=" + docks + " exec python3 " + tools + " " + tool + " \"$@\"\n");
			f.setExecutable(true);
		}
		System.setProperty("macos.tools", dir.getPath());
		try {
			new PlatformHwManager(false).initialise(false, false);
		} finally {
			// Cleared in finally, so a failing initialise does not leave the tools folder set for
			// other tests.
			System.clearProperty("macos.tools");
		}
		DeviceDockInfo base = PlatformHwManager.mMapOfDocks.get(PlatformHwManager.mMapOfSmartDockIds.get("SB15X"));
		assertEquals(DeviceKind.BASE15, base.kind);
		assertEquals("/tmp/b15sd", base.sdCardPath);
		assertEquals("/dev/tty.usbserial-SB15XB", base.uartPortName);
		DeviceDockInfo dock = PlatformHwManager.mMapOfDocks.get(PlatformHwManager.mMapOfBasicDockIds.get("SDX"));
		assertEquals("/dev/tty.usbserial-SDXB", dock.macAddress);
		assertEquals("/tmp/docksd", dock.sdCardPath);
	}
}
