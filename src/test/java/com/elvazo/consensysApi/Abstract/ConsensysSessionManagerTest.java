package com.elvazo.consensysApi.Abstract;

import static org.junit.Assert.assertTrue;

import com.elvazo.driver.SensorDevice;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.dock.DockStandIn;

public class ConsensysSessionManagerTest {

	/** Job 5: the dock manager's messages reach the session's device callbacks (the Setup tab's). */
	@Test
	public void dockedDevicesReachTheDeviceCallback() throws Exception {
		DockStandIn standIn = new DockStandIn(Files.createTempDirectory("docks").toFile());
		final List<String> updated = new CopyOnWriteArrayList<String>();
		try {
			System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
			ConsensysSessionManager session = new ConsensysSessionManager() {
				@Override
				public void onDeviceUpdated(SensorDevice device) {
					if (!device.macId.isEmpty()) {
						updated.add(device.macId);
					}
				}
			};
			session.applyManagers(Arrays.asList(ManagerType.DOCK_MANAGER));
			session.loadDocks();
			for (int i = 0; i < 300 && updated.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertTrue(updated.toString(), !updated.isEmpty());
		} finally {
			System.clearProperty(PlatformHwManager.DOCKS_SETTING);
			standIn.close();
		}
	}
}
