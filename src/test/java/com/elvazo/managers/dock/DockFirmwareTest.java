package com.elvazo.managers.dock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driverUtilitiesClosed.FirmwareInfo;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.progress.DeviceEntry;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.ItemStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.dock.DockStandIn;

public class DockFirmwareTest {

	private DockStandIn standIn;
	private DockManager dm;
	/**
	 * Blocking queue, so a test can wait with a timeout for a result raised on another thread.
	 */
	private final LinkedBlockingQueue<CallbackMessage> results = new LinkedBlockingQueue<>();

	@Before
	public void loadDocks() throws Exception {
		standIn = new DockStandIn(Files.createTempDirectory("docks").toFile(), true);
		System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
		PlatformHwManager phm = new PlatformHwManager(false);
		phm.initialise(false, false);
		dm = new DockManager(phm);
		dm.loadDocks();
	}

	@After
	public void close() {
		try {
			// Shutdown can throw while a base is still answering; this is caught so the cleanup
			// below still runs.
			dm.shutdown();
		} catch (Exception e) {
			// a base answering late while it is removed: not what these tests check
		}
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		// Cleared after every test, including those that never set it.
		System.clearProperty("stm32.programmer");
		standIn.close();
	}

	/** The key of the device in the dock's slot, once the dock manager lists it (and has read it, if read). */
	private String key(String dockId, int slot, boolean read) throws Exception {
		// The key is the dock id plus a dot and the slot in two digits: slot 1 gives ".01".
		String key = dockId + String.format(".%02d", slot);
		// Polls up to 30 s (300 × 100 ms) and returns the key whether or not the device appeared.
		for (int i = 0; i < 300 && !dm.refreshDockedShimmers().stream()
				.anyMatch(d -> d.uniqueId.equals(key) && (!read || d.macId != null && !d.macId.isEmpty())); i++) {
			Thread.sleep(100);
		}
		return key;
	}

	/** Programs hex into the device of key as the program does, and returns the dock's 30 (done) or 32 (failed). */
	private CallbackMessage program(String key, File hex) throws Exception {
		dm.programFirmware(new ArrayList<>(Arrays.asList(key)), new FirmwareInfo(hex), false, false, -1);
		// If no result comes within 60 s this returns null, and the caller's messageType read then
		// throws.
		return results.poll(60, TimeUnit.SECONDS);
	}

	private void listen(String dockKey) {
		// The callback sits on the dock object rather than the manager, and only events 30 and 32
		// are queued.
		dm.getAllDevicesMap().get(dockKey).passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
			}

			public void sendEvent(int id, Object payload) {
				if (id == 30 || id == 32) {
					results.add((CallbackMessage) payload);
				}
			}
		});
	}

	@Test
	public void firmwareIsProgrammedIntoTheWiredDocksDevice() throws Exception {
		String id = PlatformHwManager.mMapOfBasicDockIds.get("SD0000002"), key = key(id, 1, true);
		listen(id);
		File hex = new File(standIn.folder, "fw.txt");
		StringBuilder text = new StringBuilder("@4400");
		// Writes 600 bytes after "@4400", 16 per line; a newline goes before every 16th byte, the
		// first included. Each byte is i * 7 & 0xFF, so i = 37 gives 259 & 255 = 3, written "03".
		for (int i = 0; i < 600; i++) {
			text.append(i % 16 == 0 ? "\n" : " ").append(String.format("%02X", i * 7 & 0xFF));
		}
		// A second section at @FF80 holds four bytes and "q" ends the file. The whole text must
		// reach flash.txt unchanged.
		Files.write(hex.toPath(), text.append("\n@FF80\n01 02 03 04\nq\n").toString().getBytes("US-ASCII"));
		assertEquals(30, program(key, hex).messageType);
		assertArrayEquals(Files.readAllBytes(hex.toPath()), Files.readAllBytes(new File(standIn.folder, "dock/flash.txt").toPath()));

		// "@44G0" holds a non-hex digit, which the test expects to fail with event 32 and
		// sub-error 1041.
		Files.write(hex.toPath(), "@44G0\n01 02\nq\n".getBytes("US-ASCII"));
		CallbackMessage failed = program(key, hex);
		assertEquals(32, failed.messageType);
		assertEquals(1041, failed.subErrorCode);
	}

	@Test
	public void baseDocksOwnFirmwareIsProgrammed() throws Exception {
		String id = PlatformHwManager.mMapOfSmartDockIds.get("SB6000001");
		// Waits for the base to read slot 3 before its firmware is programmed.
		key(id, 3, true); // the base has read its devices
		listen(id);
		File hex = new File(standIn.folder, "dock-fw.txt");
		Files.write(hex.toPath(), "@8000\n31 40 00 24 B0 12 00 80\n@FFFE\n00 80\nq\n".getBytes("US-ASCII"));
		dm.programDocks(new ArrayList<>(Arrays.asList(id)), new FirmwareInfo(hex));
		assertEquals(30, results.poll(60, TimeUnit.SECONDS).messageType);
		assertArrayEquals(Files.readAllBytes(hex.toPath()), Files.readAllBytes(new File(standIn.folder, "base/dock-flash.txt").toPath()));
	}

	@Test
	public void shimmer3rFirmwareIsFlashedByDfu() throws Exception {
		// The programmer path is resolved against the working directory.
		System.setProperty("stm32.programmer", new File("stubs/stm32-programmer-cli").getAbsolutePath());
		String id = PlatformHwManager.mMapOfShimmer3RIds.get(DockStandIn.SHIMMER3R_SERIAL), key = key(id, 1, true);
		assertEquals("00066680C301", dm.getDockedShimmer(key).macId); // read over its UART
		LinkedBlockingQueue<DockJob> jobs = new LinkedBlockingQueue<>();
		dm.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
			}

			public void sendEvent(int type, Object payload) {
				// Keeps only events 1003 whose message carries msgId 201; the existing note says
				// that message means the job has ended.
				if (type == 1003 && ((CallbackMessage2) payload).msgId == 201) { // the Dock Log's job has ended
					jobs.add((DockJob) ((CallbackMessage2) payload).payload);
				}
			}
		});
		// a file that is not there: the programmer refuses it
		dm.programFirmware(new ArrayList<>(Arrays.asList(key)), new FirmwareInfo(new File(standIn.folder, "none.bin")), false, false, 10);
		DeviceEntry failed = (DeviceEntry) jobs.poll(60, TimeUnit.SECONDS).items.get(key);
		assertEquals(ItemStatus.FAIL_OUTRIGHT, failed.status);
		assertEquals(3205, failed.configEntries.get(0).revision);
		dm.awaitQueue(10000); // the dock manager has put its ended job away, so the next job is not lost

		// A Random seeded with 1 gives the same 10,008 bytes every run.
		byte[] bytes = new byte[10008];
		new java.util.Random(1).nextBytes(bytes);
		File bin = new File(standIn.folder, "fw.bin");
		Files.write(bin.toPath(), bytes);
		dm.programFirmware(new ArrayList<>(Arrays.asList(key)), new FirmwareInfo(bin), false, false, 10);
		assertEquals(ItemStatus.SUCCESS, ((DeviceEntry) jobs.poll(60, TimeUnit.SECONDS).items.get(key)).status);
		// The test expects the programmer stub to leave the image it received at
		// /tmp/dfu-image.bin.
		assertArrayEquals(bytes, Files.readAllBytes(new File("/tmp/dfu-image.bin").toPath()));
		key(id, 1, true); // rebooted, found again and read
		assertEquals("00066680C301", dm.getDockedShimmer(key).macId);
	}
}
