/*
 * Runs the dock jobs offered on the Setup card's device table against the wired dock and the
 * multi-slot base of a DockStandIn, and checks both the state of the DockStandIn and the text in
 * the dock log dialog. openWindow gives the platform hardware manager the DockStandIn's settings,
 * moves every AppConfig directory into the temporary folder, opens the main window on Setup and
 * waits until the table lists three devices. All tests share that window and that DockStandIn, and
 * NAME_ASCENDING runs them alphabetically, so the a_ to e_ prefixes set their order. Several tests
 * first wait for a row to come back, because the job before them leaves its device being read
 * again.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.managers.dock.IdentifyPattern;
import com.elvazo.renderedSlotsAndDocks.SlotItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import stubs.dock.DockStandIn;

/** The dock jobs a user starts from Manage Devices, on the dock stand-in (needs a display). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManageDevicesWindowTest {

	/**
	 * A static class rule, so the folder lasts as long as the DockStandIn and the workspace
	 * created in openWindow.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static DockStandIn standIn;
	private static ConsensysMainPanel main;
	private static JTable devices;

	@BeforeClass
	public static void openWindow() throws Exception {
		standIn = new DockStandIn(tmp.newFolder("docks"));
		// The property is set before the main panel is built below, and close clears it again.
		System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		// One folder serves the workspace, analytics database, documentation, export and log
		// directories.
		AppConfig.workspaceDir = AppConfig.analyticsDatabaseDir = AppConfig.documentationDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
		AppConfig.databaseDir = tmp.newFolder("db").getPath();
		AppConfig.backupDir = tmp.newFolder("backup").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("documents").getPath();
		SwingUtilities.invokeAndWait(() -> {
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setSize(1280, 800);
			frame.setVisible(true);
			main.actionPerformed(new java.awt.event.ActionEvent(main, 0, "Setup Card"));
		});
		// With null text, the first JTable of any kind under the card controller is returned.
		devices = find(ConsensysMainPanel.cardController, JTable.class, null);
		// Waits up to 90 s (900 tenths of 100 ms) for three listed devices.
		waitFor(() -> devices.getRowCount() == 3, 900);
	}

	@AfterClass
	public static void close() {
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		standIn.close();
	}

	/**
	 * Polls every 100 ms up to the given number of times, then checks once more, so a condition
	 * still false at the end fails the test; 300 gives about 30 s.
	 */
	private static void waitFor(BooleanSupplier done, int tenths) throws InterruptedException {
		for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The first component of the type (and, for a button, the text) under c. */
	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// The cast to AbstractButton is reached only when text is non-null, so a lookup by
			// text must ask for a button type.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			// Depth-first: a match inside an earlier child wins over any later sibling.
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Container c, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(c, AbstractButton.class, text).doClick());
	}

	/**
	 * Column 0 holds the slot key, such as "BASE6.01.01"; -1 means that key is not listed, which
	 * the tests use to detect an undock.
	 */
	private static int row(String key) {
		for (int i = 0; i < devices.getRowCount(); i++) {
			if (key.equals(devices.getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}

	private static void select(String key) throws Exception {
		SwingUtilities.invokeAndWait(() -> devices.setRowSelectionInterval(row(key), row(key)));
	}

	/** Picks the file in the chooser the next button opens. */
	private static javax.swing.Timer choose(File file) {
		// The timer fires on the event dispatch thread every 200 ms until stopped and approves any
		// showing chooser with the file, so one timer can answer several FIRMWARE clicks and the
		// caller must stop it.
		javax.swing.Timer pick = new javax.swing.Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				JFileChooser chooser = w.isShowing() && w instanceof Container ? find((Container) w, JFileChooser.class, null) : null;
				if (chooser != null) {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			}
		});
		pick.start();
		return pick;
	}

	private static String dockLog() {
		// The log is read from the first text area in dataLogDialog.
		return find(main.dataLogDialog.getContentPane(), JTextArea.class, null).getText();
	}

	@Test
	public void a_theListFollowsTheDocksAndKeepsItsSelection() throws Exception {
		assertEquals("00066680B201", devices.getValueAt(row("BASICDOCK.01.01"), 1));
		select("BASE6.01.01");
		// undocked while the base's periodic read (about every 12 s) has the slot on its line
		DockStandIn.Device slot3 = standIn.base.docked.get(3);
		// First waits until the base has moved off slot 3, then spins in 5 ms steps (up to 30 s)
		// until slot 3 is current again, so the undock lands during that slot's read.
		waitFor(() -> standIn.base.current() != slot3, 300);
		for (int i = 0; i < 6000 && standIn.base.current() != slot3; i++) {
			Thread.sleep(5);
		}
		standIn.base.undock(3);
		waitFor(() -> row("BASE6.01.03") < 0, 600);
		// the wired dock's auto-reads (every 3 s) leave the selection
		Thread.sleep(4000);
		// The row is looked up again because removing a row can shift the indices.
		assertEquals(row("BASE6.01.01"), devices.getSelectedRow());
		standIn.base.dock(3, "00066680A103");
		waitFor(() -> row("BASE6.01.03") >= 0, 900);
		// a click on the wired dock's slot selects its device
		SlotItem slot = (SlotItem) main.dockManager.findSlot("BASICDOCK.01.1").items.get("BASICDOCK.01.1");
		SwingUtilities.invokeAndWait(() -> main.dockManager.onSlotMouse(new MouseEvent(slot.slot, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false), slot.slot));
		assertEquals(row("BASICDOCK.01.01"), devices.getSelectedRow());
	}

	@Test
	public void b_configureWritesTheConfigurationToTheDevice() throws Exception {
		select("BASICDOCK.01.01");
		click(ConsensysMainPanel.cardController, "CONFIGURE");
		// the card shows the bytes read from the device's memory
		JTextArea text = find(ConsensysMainPanel.configurePanel, JTextArea.class, null);
		waitFor(() -> text.getText().startsWith("00 01 02 03"), 300);
		// typed over, as a user edits (a typed key keeps the auto-reads from replacing the edit), then written
		SwingUtilities.invokeAndWait(() -> {
			String read = text.getText();
			text.dispatchEvent(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, ' '));
			// The first five characters, the first two bytes, are replaced and the rest of the
			// read text is kept.
			text.setText("5A 5A" + read.substring(5));
		});
		click(ConsensysMainPanel.configurePanel, "WRITE");
		// Byte 2 must still be 2, which shows the bytes after the edit were written unchanged.
		waitFor(() -> standIn.wired.device.infoMem[0] == 0x5A && standIn.wired.device.infoMem[1] == 0x5A && standIn.wired.device.infoMem[2] == 2, 300);
		// and reads them back from it after the write
		waitFor(() -> text.getText().startsWith("5A 5A 02 03"), 300);
		click(ConsensysMainPanel.configurePanel, "BACK");
	}

	@Test
	public void c_firmwareIsProgrammedFromTheWindow() throws Exception {
		File hex = new File(tmp.getRoot(), "fw.txt"), flash = new File(standIn.folder, "dock/flash.txt");
		// Builds the text file: the address line, then 300 bytes, each i * 7 kept to its low byte
		// as two hex digits, with a new line before every 16th (i = 37 gives 259 & 0xFF = 3,
		// "03"), then a closing "q" line.
		StringBuilder text = new StringBuilder("@4400");
		for (int i = 0; i < 300; i++) {
			text.append(i % 16 == 0 ? "\n" : " ").append(String.format("%02X", i * 7 & 0xFF));
		}
		Files.write(hex.toPath(), text.append("\nq\n").toString().getBytes("US-ASCII"));
		select("BASICDOCK.01.01");
		javax.swing.Timer pick = choose(hex);
		click(ConsensysMainPanel.cardController, "FIRMWARE");
		// The flash file must equal the source byte for byte; until it exists, read returns an
		// empty array and the check stays false.
		waitFor(() -> flash.exists() && Arrays.equals(read(hex), read(flash)), 600);
		waitFor(() -> dockLog().contains("BASICDOCK.01.01: SUCCESS"), 300);
		// a corrupt file ends in the loader's error, and the device is read again
		Files.write(hex.toPath(), "@44G0\n01 02\nq\n".getBytes("US-ASCII"));
		// The device must be listed again after the first job before it can be selected.
		waitFor(() -> row("BASICDOCK.01.01") >= 0, 600);
		select("BASICDOCK.01.01");
		click(ConsensysMainPanel.cardController, "FIRMWARE");
		waitFor(() -> dockLog().contains("/1041 "), 600);
		// The timer is stopped only after the second FIRMWARE click, so it answered both choosers.
		pick.stop();
		waitFor(() -> row("BASICDOCK.01.01") >= 0, 600);
	}

	private static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// An unreadable file gives an empty array, so polling comparisons stay false instead
			// of throwing.
			return new byte[0];
		}
	}

	@Test
	public void d_identifyLightsTheSlotsLedsAndTheLedPatternEnds() throws Exception {
		waitFor(() -> row("BASE6.01.01") >= 0, 600);
		select("BASE6.01.01");
		click(ConsensysMainPanel.cardController, "IDENTIFY");
		waitFor(() -> dockLog().contains("PERFORM_IDENTIFY_SLOT") && dockLog().contains("BASE6.01: SUCCESS"), 300);
		// an off-time of 200 once doubled the pattern's list 199 times
		ConsensysSessionManager.getDockManager().setIndicatorLeds(new ArrayList<>(Arrays.asList("BASE6.01")), IdentifyPattern.SWING, 10, 200, false);
		waitFor(() -> standIn.base.leds == 1, 300);
	}

	@Test
	public void d1_resetOnABaseDeviceAndTheBaseReadsOn() throws Exception {
		waitFor(() -> row("BASE6.01.01") >= 0, 600);
		select("BASE6.01.01");
		// Only the log text added after this point is searched, so a SUCCESS line from an earlier
		// job cannot end the wait.
		int logged = dockLog().length();
		// clicked while the base's periodic read switches through its slots: the read's end is not the reset's
		DockStandIn.Device before = standIn.base.current();
		// Waits in 5 ms steps (up to 30 s) until the base switches to another device, so the reset
		// is clicked just as a periodic read moves through the slots.
		for (int i = 0; i < 6000 && standIn.base.current() == before; i++) {
			Thread.sleep(5);
		}
		click(ConsensysMainPanel.cardController, "RESET");
		waitFor(() -> dockLog().substring(logged).contains("BASE6.01: SUCCESS"), 300);
		assertEquals("the reset's end gives the device its BSL mask back", "1", standIn.base.bslShimmer);
		// the base's periodic read goes on: it has slot 3's device on its line again
		waitFor(() -> standIn.base.current() == standIn.base.docked.get(3), 300);
	}

	@Test
	public void e_theScanCardListsTheDockedDevicesAndEnds() throws Exception {
		// Waits until all three docked devices have a non-empty macId before IMPORT starts.
		waitFor(() -> ConsensysSessionManager.getDockManager().getDockedShimmers().values().stream()
				.filter(d -> !((ShimmerDevice) d).macId.isEmpty()).count() == 3, 900);
		click(ConsensysMainPanel.cardController, "IMPORT");
		javax.swing.JProgressBar bar = find(main.importPanel, javax.swing.JProgressBar.class, null);
		waitFor(() -> bar.getValue() == 100, 600);
		javax.swing.JList list = find(main.importPanel, javax.swing.JList.class, null);
		waitFor(() -> list.getModel().getSize() >= 2, 300);
		String first = String.valueOf(list.getModel().getElementAt(0));
		// The entry's own text is the failure message, so a failed check shows what was listed.
		assertTrue(first, first.endsWith(": SUCCESS"));
		// The holder is closed on the event dispatch thread through a method reference, ending the
		// import for the shared window.
		SwingUtilities.invokeAndWait(main.scanCardHolder::close);
	}
}
