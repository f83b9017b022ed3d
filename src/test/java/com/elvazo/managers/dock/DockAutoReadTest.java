package com.elvazo.managers.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import java.nio.file.Files;

import org.junit.Test;

import stubs.dock.DockStandIn;

public class DockAutoReadTest {

	@Test
	public void loadDocksSetsUpBothDocksAndReadsTheWiredDocksDevice() throws Exception {
		DockStandIn standIn = new DockStandIn(Files.createTempDirectory("docks").toFile());
		try {
			System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
			PlatformHwManager phm = new PlatformHwManager(false);
			phm.initialise(false, false);
			DockManager dm = new DockManager(phm);
			dm.loadDocks();
			DockedShimmerBase wired = null, base = null;
			for (int i = 0; i < 400; i++) {
				Thread.sleep(100);
				// The id maps turn a dock's serial into the key used by getAllDevicesMap.
				wired = dm.getAllDevicesMap().get(PlatformHwManager.mMapOfBasicDockIds.get("SD0000002"));
				base = dm.getAllDevicesMap().get(PlatformHwManager.mMapOfSmartDockIds.get("SB6000001"));
				if (wired != null && base != null && read(wired, 1) && read(base, 1) && read(base, 3)) break;
			}
			assertTrue(read(wired, 1));
			// The key set's string shows that only slots 1 and 3 are occupied, in that order.
			assertEquals("[1, 3]", base.getDockedDevices().keySet().toString());
			// the base reads one slot when docked, the other on a later auto-read
			assertTrue(read(base, 1) && read(base, 3));
			assertTrue(dm.refreshDockedShimmers().contains(base.getDeviceById(3)));
			assertEquals("BASE6.01.03", base.getDeviceById(3).getDeviceName()); // named by dock and slot
		} finally {
			// Cleared in finally, so later tests do not pick up this settings path.
			System.clearProperty(PlatformHwManager.DOCKS_SETTING);
			standIn.close();
		}
	}

	private static boolean read(DockedShimmerBase dock, int slot) {
		ShimmerDevice d = dock.getDeviceById(slot);
		return d != null && d.macId != null && !d.macId.isEmpty();
	}
}
