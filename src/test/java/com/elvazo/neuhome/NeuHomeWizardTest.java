/*
 * Runs the NeuHome wizard in a real ConsensysMainPanel. It is driven by button clicks on the event
 * thread and by a SurveySoftwareStandIn peer on a free port, together with a copied Bluetooth tool
 * script and a sensor answering on a pseudo terminal. One window is shared by all tests, and
 * methods run in ascending name order. The manual-pairing test therefore runs before the full
 * trial, which resets pairing itself before scanning. Every test is skipped on headless machines.
 */
package com.elvazo.neuhome;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.gui.ConsensysFrame;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.TemporaryWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import stubs.bt.BluetoothSensorStandIn;
import stubs.neuhome.SurveySoftwareStandIn;
import stubs.pty.PseudoTerminal;

/**
 * The NeuHome wizard in the real window (edition set in code behind the licence check),
 * led by the survey software stand-in, with the Bluetooth sensor stand-in and the pairing tool
 * stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NeuHomeWizardTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ConsensysMainPanel main;
	private static int port;
	private static File tool;

	@BeforeClass
	public static void openWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The release type, the edition and the temporary workspace are all set before the window
		// is built.
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.NeuHome);
		TemporaryWorkspace.use(tmp);
		// Binding port 0 and closing the socket gives a port free at that moment; it reaches the
		// app through neuhome.port and the survey peer through its constructor.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("neuhome.port", String.valueOf(port));
		tool = new File(tmp.getRoot(), "bluetooth-tool.sh");
		// The script is read relative to the working directory, made executable and named through
		// shimmer.bluetooth.tool; readTool reads the .log file beside it.
		Files.copy(new File("stubs/bttools/bluetooth-tool.sh").toPath(), tool.toPath());
		tool.setExecutable(true);
		System.setProperty("shimmer.bluetooth.tool", tool.getPath());
		// The main panel is built on the event thread, and invokeAndWait returns only once it
		// exists.
		SwingUtilities.invokeAndWait(() -> main = new ConsensysMainPanel(new ConsensysFrame()));
	}

	private static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			// A depth-first search returns the first visible JButton with exactly this text. A
			// hidden match is passed over, but its children are still searched.
			if (k instanceof JButton && text.equals(((JButton) k).getText()) && k.isVisible()) {
				return (JButton) k;
			}
			JButton found = k instanceof Container ? button((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String label(Container c, String part) {
		for (Component k : c.getComponents()) {
			// Returns the full text of the first JLabel containing the part. A label that does not
			// match is still searched as a container.
			String found = k instanceof javax.swing.JLabel && ((javax.swing.JLabel) k).getText().contains(part) ? ((javax.swing.JLabel) k).getText()
					: k instanceof Container ? label((Container) k, part) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(String text) throws Exception {
		// invokeAndWait runs the click on the event thread and returns only after the click's
		// listeners have run, including any modal dialog they open.
		SwingUtilities.invokeAndWait(() -> button(main.getCardPanel(), text).doClick());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 polls 50 ms apart, about 15 s, before the final assertion.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Answers the modal option dialog of the title while the timer runs. */
	private static Timer answer(String title, Object option) {
		// The Swing timer fires every 300 ms on the event thread, still pumped while a modal
		// dialog is open. It sets the option on any showing JDialog with this title, which closes
		// a JOptionPane dialog. The caller must stop the timer.
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(option);
				}
			}
		});
		timer.start();
		return timer;
	}

	/** A scan that finds no sensor offers manual pairing, which shows its step. */
	@Test
	public void aScanFindingNothingLeadsToManualPairing() throws Exception {
		try (SurveySoftwareStandIn survey = new SurveySoftwareStandIn(port)) {
			// The survey peer is greeted with Step 1, and three Next clicks bring the wizard to
			// Step 5.
			assertEquals("STATE Step 1", survey.greeting);
			for (int i = 0; i < 3; i++) {
				click("Next");
			}
			assertEquals("STATE Step 5", survey.send("STATE"));
			// Armed before the click, because Scan blocks inside invokeAndWait until the
			// pairing-failure dialog is answered with manual pairing.
			Timer manual = answer(AppConfig.labelBundle.getString("PairingFail"), AppConfig.labelBundle.getString("ManualPairing"));
			click("Scan");
			manual.stop();
			assertEquals("Step 6", NeuHomeController.getStepTitle());
			assertNotNull(button(main.getCardPanel(), "Next"));
		}
	}

	/** From the scan to the completed trial: the body sensor pairs, connects, streams and records its ECG. */
	@Test
	public void surveySoftwareLeadsATrialToItsEnd() throws Exception {
		try (PseudoTerminal pty = new PseudoTerminal(); SurveySoftwareStandIn survey = new SurveySoftwareStandIn(port)) {
			new Thread(new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream(), "CHARLIE", 84, 45)).start();
			// Maps the sensor address to the pty's slave path, so the app opens the pty while the
			// CHARLIE sensor thread answers on the master side.
			System.setProperty("shimmer.bluetooth.ports", "0006668011A1=" + pty.getSlavePath());
			SwingUtilities.invokeAndWait(() -> NeuHomeController.resetPairing());
			// START is refused while no sensor is connected.
			assertEquals("ERROR no connected sensor to record, or the trial is not at its start", survey.send("START"));
			click("Scan");
			waitFor(() -> "Step 7".equals(NeuHomeController.getStepTitle()));
			// Waits until the tool script's log shows it was asked about the sensor address.
			waitFor(() -> new String(readTool()).contains("0006668011A1"));
			waitFor(() -> label(main.getCardPanel(), "Sine") != null); // the test step shows the sensor's values
			System.out.println("Test step: " + label(main.getCardPanel(), "Sine"));

			// The reply is "STARTED " followed by a session name. substring(8) removes that
			// eight-character prefix, and the name must come back after STOPPED and also names the
			// SQLite database file.
			String started = survey.send("START");
			assertTrue(started, started.startsWith("STARTED "));
			assertEquals("STATE Step 9", survey.send("STATE"));
			// 1.5 s of streaming before STOP gives the calibrated ECG table its more than 20 rows.
			Thread.sleep(1500);
			assertEquals("STOPPED " + started.substring(8), survey.send("STOP"));
			assertEquals("STATE Step 10", survey.send("STATE"));
			assertEquals("CLOSED", survey.send("CLOSE"));
			assertEquals("Step 11", NeuHomeController.getStepTitle());
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, started.substring(8) + ".db"));
					ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(ECG_LA_RA_24BIT) FROM Calibrated_BT_charlie")) {
				assertTrue(rows.getInt(1) > 20);
			}
		} finally {
			// Cleared even when the test fails, so the address-to-port mapping does not outlive
			// the test.
			System.clearProperty("shimmer.bluetooth.ports");
		}
	}

	private static byte[] readTool() {
		try {
			// Returns an empty array until the log exists, so waitFor keeps polling instead of
			// failing.
			return Files.readAllBytes(new File(tool.getPath() + ".log").toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
