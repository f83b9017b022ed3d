package com.elvazo.managers.dock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dock.DockStandIn;

/** The SD card and configuration jobs of DockManager on the stand-in's wired dock. */
public class DockSdJobsTest {

	private static DockStandIn standIn;
	private static DockManager dm;
	private static WiredDockDevice wired;

	@BeforeClass
	public static void loadDocks() throws Exception {
		new AppConfig();
		standIn = new DockStandIn(Files.createTempDirectory("docks").toFile());
		System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
		PlatformHwManager phm = new PlatformHwManager(false);
		phm.initialise(false, false);
		dm = new DockManager(phm);
		dm.loadDocks();
		String id = PlatformHwManager.mMapOfBasicDockIds.get("SD0000002");
		// Polls up to 30 s; getDock is called again on each pass because the dock may not be
		// registered yet.
		for (int i = 0; i < 300 && (wired == null || wired.getDeviceById(1) == null || wired.getDeviceById(1).macId.isEmpty()); i++) {
			Thread.sleep(100);
			wired = dm.getDock(id);
		}
	}

	@AfterClass
	public static void close() {
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		standIn.close();
	}

	/** Scans the wired dock's card through DockManager and returns its records. */
	private static List<LogRecord> scan() throws Exception {
		// Raw list holding only slot 1's uniqueId, the one device the scan covers.
		List ids = new ArrayList(Arrays.asList(wired.getDeviceById(1).uniqueId));
		wired.getDeviceById(1).sensors = new ArrayList();
		dm.refreshDockedShimmers(); // as the docked-device list does before the user picks
		dm.startSdScan(ids);
		// Waits up to 10 s for the scan to fill the list, then returns a copy, so later changes to
		// the dock's list do not affect the caller.
		for (int i = 0; i < 100 && wired.getSensorList().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return new ArrayList<>(wired.getSensorList());
	}

	/**
	 * Polls every 100 ms for up to 10 s, then returns one last check so the caller can assert on
	 * it.
	 */
	private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return done.getAsBoolean();
	}

	@Test
	public void scanListsTheLogFilesOfTheDockedDevice() throws Exception {
		List<LogRecord> files = scan();
		assertFalse(files.isEmpty());
		for (LogRecord r : files) {
			assertEquals("00066680B201", r.macId);
			assertTrue(new File(standIn.wired.device.sdCard, r.originalPath).isFile());
		}
	}

	@Test
	public void copyPutsTheFilesInTheWorkspaceWhereTheyAreListed() throws Exception {
		List<LogRecord> files = scan();
		File local = Files.createTempDirectory("local").toFile();
		dm.copySdFiles(files, local.getPath());
		for (LogRecord r : files) {
			// Copies are laid out as <mac>/<dockId>.01/<originalPath>; each file counts as done
			// once its length equals the record's fileSize.
			File copy = new File(local, "00066680B201/" + wired.dockId + ".01/" + r.originalPath);
			assertTrue(waitFor(() -> copy.length() == r.fileSize));
		}
		// the workspace lists the copies from their SD headers
		assertEquals(files.size(), dm.findLogFiles(local.getPath(), "00066680B201").size());
	}

	@Test
	public void deleteRemovesTheFileFromTheCard() throws Exception {
		LogRecord r = scan().get(0);
		File onCard = new File(standIn.wired.device.sdCard, r.originalPath);
		dm.deleteSdFiles(new ArrayList(Arrays.asList(r)));
		assertTrue(waitFor(() -> !onCard.exists()));
	}

	@Test
	public void writeConfigStoresTheBytesOnTheDevice() throws Exception {
		ShimmerDevice device = wired.getDeviceById(1);
		// Parses 100 bytes of 0x5A into the device, so writeConfig has these bytes to send.
		byte[] config = new byte[100];
		Arrays.fill(config, (byte) 0x5A);
		device.parseConfigBytes(config);
		dm.writeConfig(new ArrayList(Arrays.asList(device)));
		// the wired dock writes where the configuration is read from
		assertTrue(waitFor(() -> standIn.wired.device.infoMem[0] == 0x5A));
		assertArrayEquals(config, Arrays.copyOfRange(standIn.wired.device.infoMem, 0, 100));
	}

	@Test
	public void expansionBoardMemoryIsWrittenToTheDevice() throws Exception {
		ShimmerDevice device = wired.getDeviceById(1);
		byte[] memory = new byte[16];
		Arrays.fill(memory, (byte) 0x33);
		// Raw map from the device's uniqueId to the 16 bytes for that device.
		java.util.HashMap bytes = new java.util.HashMap();
		bytes.put(device.uniqueId, memory);
		dm.writeExpBrdMemory(new ArrayList(Arrays.asList(device)), 0, bytes);
		// Only the first 16 bytes of the device's expansion memory are compared.
		assertTrue(waitFor(() -> Arrays.equals(memory, Arrays.copyOf(standIn.wired.device.expBoardMemory, 16))));
	}
}
