package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.managers.plotPanelManager.PlotWindowManager;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.state.DeviceState;
import com.elvazo.treeTable.liveData.ButtonType;
import com.elvazo.treeTable.liveData.IconKey;
import com.elvazo.treeTable.liveData.LiveDataNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bt.BluetoothSensorStandIn;
import stubs.pty.PseudoTerminal;

/** Live Data with two stand-in sensors (72 BPM turning 30 deg/s, 90 BPM): the device tree, its buttons, plots and algorithms. */
public class LiveDataCardTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static final String A = "0006668011A1", B = "0006668011B2";
	private static ConsensysMainPanel main;
	private static LiveDataCard card;
	private static PseudoTerminal ptyA, ptyB;

	@BeforeClass
	public static void connectTwoSensors() throws Exception {
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		TemporaryWorkspace.use(tmp);
		ptyA = new PseudoTerminal();
		ptyB = new PseudoTerminal();
		new Thread(new BluetoothSensorStandIn(ptyA.getInputStream(), ptyA.getOutputStream(), "Shimmer_A1", 72, 30)).start();
		new Thread(new BluetoothSensorStandIn(ptyB.getInputStream(), ptyB.getOutputStream(), "Shimmer_B2", 90, -45)).start();
		System.setProperty("shimmer.bluetooth.ports", A + "=" + ptyA.getSlavePath() + "," + B + "=" + ptyB.getSlavePath());
		SwingUtilities.invokeAndWait(() -> {
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setSize(1280, 900);
			frame.setVisible(true);
			main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "Live Data Card"));
		});
		card = main.liveDataCard;
		// SCAN's two notices are answered OK
		answer(JOptionPane.OK_OPTION, () -> main.onScanStarted());
		card.connect(A);
		card.connect(B);
		waitFor(() -> rowOf(A) != null && rowOf(B) != null && !rowOf(B).getChildren().isEmpty());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		card.disconnect(A);
		card.disconnect(B);
		// later tests connecting these addresses get devices of their own
		DeviceRegistry.devices.remove(A);
		DeviceRegistry.devices.remove(B);
		System.clearProperty("shimmer.bluetooth.ports");
		ptyA.close();
		ptyB.close();
	}

	/** Each device is its own row, streams and disconnects from its own buttons, into its own plot. */
	@Test
	public void twoDevicesStreamAndDisconnectFromTheirRows() throws Exception {
		card.stream(null);
		assertEquals("Connect a device first", find(card, JLabel.class, "Connect a device first").getText());
		LiveDataNode a = rowOf(A), b = rowOf(B);
		assertEquals(A + " (Shimmer_A1)", a.label);
		assertEquals(B + " (Shimmer_B2)", b.label);
		assertEquals(DeviceState.CONNECTED, value(a, 2));
		assertEquals("256Hz", value(b, 5));

		click(a, ButtonType.BTN_CONFIGURE);
		assertEquals("Configure Panel", main.currentCard);
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "Live Data Card")));

		Object samplesB = value(b, 8);
		click(a, ButtonType.BTN_STREAM);
		waitFor(() -> (Integer) value(a, 8) > 100);
		assertEquals(samplesB, value(b, 8));
		assertEquals(DeviceState.STREAMING, a.connectionState);
		assertEquals(LiveDataCard.liveIcons.get(IconKey.STREAMING), a.streamingIcon);
		assertNotNull(main.getPlotManager().getPlotByName(A));
		assertNull(main.getPlotManager().getPlotByName(B));

		click(b, ButtonType.BTN_STREAM);
		waitFor(() -> (Integer) value(b, 8) > 100);
		assertNotNull(main.getPlotManager().getPlotByName(B));
		click(a, ButtonType.BTN_CONNECT_DISCONNECT);
		// the row turns DISCONNECTED before the disconnect, on its own thread, closes the plot
		waitFor(() -> a.connectionState == DeviceState.DISCONNECTED && main.getPlotManager().getPlotByName(A) == null);
		int samples = (Integer) value(b, 8);
		waitFor(() -> (Integer) value(b, 8) > samples + 100);
		assertEquals(DeviceState.STREAMING, b.connectionState);

		click(a, ButtonType.BTN_CONNECT_DISCONNECT);
		waitFor(() -> a.connectionState == DeviceState.CONNECTED);
	}

	/**
	 * A row's CONFIGURE shows its device's rate as configuration bytes, WRITE sets the rate on
	 * that device alone, whose heart rate runs on (after a reconnect too), and an unwritten edit warns;
	 * CALIBRATE gives the mean of each channel of the chosen sensor, per device, and leaving asks before
	 * dropping it. Both cards go back to Live Data.
	 */
	@Test
	public void configureAndCalibrateFromTheRows() throws Exception {
		LiveDataNode a = rowOf(A), b = rowOf(B);
		card.stream(A);
		card.stream(B);
		for (LiveDataNode row : new LiveDataNode[] { a, b }) {
			tickHeartRate(row, true);
		}
		click(a, ButtonType.BTN_CONFIGURE);
		javax.swing.JTextArea bytes = first(ConsensysMainPanel.configurePanel, javax.swing.JTextArea.class);
		assertEquals("80 00", bytes.getText()); // 32768 Hz / 256 Hz
		SwingUtilities.invokeAndWait(() -> {
			bytes.dispatchEvent(new java.awt.event.KeyEvent(bytes, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, '1'));
			bytes.setText("00 01"); // 128 Hz
		});
		List<Object> warnings = onSwingThread(() -> answer(JOptionPane.CANCEL_OPTION, () -> main.actionPerformed(new ActionEvent(main, 0, "Setup Card"))));
		assertTrue(warnings.get(0).toString().contains("unsaved Shimmer configuration"));
		assertEquals("Configure Panel", main.currentCard);
		SwingUtilities.invokeAndWait(() -> find(ConsensysMainPanel.configurePanel, javax.swing.JButton.class, "WRITE").doClick());
		waitFor(() -> "128Hz".equals(value(a, 5)) && a.connectionState == DeviceState.STREAMING);
		int samplesA = (Integer) value(a, 8), samplesB = (Integer) value(b, 8);
		Thread.sleep(2000);
		assertEquals(256, (Integer) value(a, 8) - samplesA, 40);
		assertEquals(512, (Integer) value(b, 8) - samplesB, 60);
		assertEquals("256Hz", value(b, 5));
		// the heart rate runs on from the 128 Hz stream, and on B; the row's tick acts on A's new algorithm
		double written = heartRate(A)[1];
		waitFor(() -> heartRate(A)[1] > written + 5 && Math.abs(heartRate(A)[0] - 72) < 3);
		assertEquals(90, heartRate(B)[0], 3);
		tickHeartRate(a, false);
		assertTrue(!plotted(A).contains("LA-RA") && !DeviceRegistry.devices.get(A).getAlgorithm("ECGtoHR_LA_RA").isEnabled());
		tickHeartRate(a, true);
		SwingUtilities.invokeAndWait(() -> find(ConsensysMainPanel.configurePanel, javax.swing.JButton.class, "BACK").doClick());
		assertEquals("Live Data Card", main.currentCard);

		for (LiveDataNode row : new LiveDataNode[] { a, b }) {
			calibrate(row, "Gyro");
			SwingUtilities.invokeAndWait(() -> find(main.calibratePanel, javax.swing.JButton.class, "BACK").doClick());
			assertEquals("Live Data Card", main.currentCard);
		}
		calibrate(a, "Accel");
		assertEquals(30, (Double) CalibratePanel.changedCalibrations.get("Shimmer_A1 Gyro Gyro_Z"), 0.5);
		assertEquals(-45, (Double) CalibratePanel.changedCalibrations.get("Shimmer_B2 Gyro Gyro_Z"), 0.5);
		assertEquals(981, (Double) CalibratePanel.changedCalibrations.get("Shimmer_A1 Accel Accel_LN_Z"), 0.5);
		assertTrue(CalibratePanel.gyroCalibrationChanged && CalibratePanel.accelCalibrationChanged);
		List<Object> prompts = onSwingThread(() -> answer(JOptionPane.NO_OPTION, () -> main.actionPerformed(new ActionEvent(main, 0, "Setup Card"))));
		assertTrue(prompts.get(0).toString().contains("unsaved calibration changes"));
		assertEquals("Calibrate Panel", main.currentCard);
		onSwingThread(() -> answer(JOptionPane.YES_OPTION, () -> main.actionPerformed(new ActionEvent(main, 0, "Live Data Card"))));
		assertEquals("Live Data Card", main.currentCard);
		assertTrue(CalibratePanel.changedCalibrations.isEmpty());
		DeviceRegistry.devices.get(A).writeConfigBytes(new byte[] { (byte) 0x80, 0 }); // back to 256 Hz

		// connected again, A's row shows the heart rate running, as it does
		card.disconnect(A);
		card.connect(A);
		card.stream(A);
		assertEquals(true, onSwingThread(() -> card.table.getValueAt(findRow(a, "ECGtoHR_LA_RA", 0), 9)));
		waitFor(() -> Math.abs(heartRate(A)[0] - 72) < 3);
		for (LiveDataNode row : new LiveDataNode[] { a, b }) { // as the other tests find them
			tickHeartRate(row, false);
			main.getPlotManager().closeFrame(row.deviceKey);
		}
	}

	/** Ticks or unticks the row's ECG to HR; ticked, its heart rate comes into the plot. */
	private static void tickHeartRate(LiveDataNode row, boolean ticked) throws Exception {
		SwingUtilities.invokeAndWait(() -> card.table.setValueAt(ticked, findRow(row, "ECGtoHR_LA_RA", 0), 9));
		assertEquals(ticked, onSwingThread(() -> card.table.getValueAt(findRow(row, "ECGtoHR_LA_RA", 0), 9)));
		if (ticked) {
			waitFor(() -> heartRate(row.deviceKey)[0] > 0);
		}
	}

	/** The last heart rate in the device's plot and its time (s); zeros before the first. */
	private static double[] heartRate(String key) {
		double[] last = { 0, 0 };
		for (java.util.Map.Entry<String, info.monitorenter.gui.chart.ITrace2D> trace : main.getPlotManager().getPlotByName(key).getChart().series.entrySet()) {
			if (trace.getKey().contains("toHR")) {
				for (java.util.Iterator<info.monitorenter.gui.chart.ITracePoint2D> points = trace.getValue().iterator(); points.hasNext();) {
					info.monitorenter.gui.chart.ITracePoint2D point = points.next();
					last = point.getY() > 0 ? new double[] { point.getY(), point.getX() } : last;
				}
			}
		}
		return last;
	}

	/** CALIBRATE on the row, the sensor chosen, 2 s of RECORD, STOP. */
	private static void calibrate(LiveDataNode row, String sensor) throws Exception {
		click(row, ButtonType.BTN_CALIBRATE);
		assertEquals("Calibrate Panel", main.currentCard);
		SwingUtilities.invokeAndWait(() -> {
			first(main.calibratePanel, javax.swing.JComboBox.class).setSelectedItem(sensor);
			find(main.calibratePanel, javax.swing.JButton.class, "RECORD").doClick();
		});
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> {
			find(main.calibratePanel, javax.swing.JButton.class, "STOP").doClick();
		});
	}

	/** Each test starts with both devices connected, not streaming. */
	@After
	public void stopStreaming() throws Exception {
		for (String key : new String[] { A, B }) {
			if (rowOf(key).connectionState == DeviceState.STREAMING) {
				card.stream(key);
			}
		}
	}

	/** An unticked channel leaves the device's plot, a ticked one joins it; the plots pop out and dock. */
	@Test
	public void tickedChannelsArePlotted() throws Exception {
		LiveDataNode a = rowOf(A);
		card.stream(A);
		waitFor(() -> main.getPlotManager().getPlotByName(A) != null);
		int sine = findRow(a, "Sine", 1);
		SwingUtilities.invokeAndWait(() -> card.table.setValueAt(false, sine, 9));
		assertTrue(!plotted(A).contains("Sine") && plotted(A).contains("Ramp"));
		SwingUtilities.invokeAndWait(() -> card.table.setValueAt(true, sine, 9));
		assertTrue(plotted(A).contains("Sine"));

		PlotWindowManager plots = main.getPlotManager();
		SwingUtilities.invokeAndWait(() -> find(card, javax.swing.JButton.class, "POP OUT").doClick());
		assertTrue(plots.popOutFrames.containsKey(A));
		SwingUtilities.invokeAndWait(() -> find(card, javax.swing.JButton.class, "DOCK").doClick());
		assertEquals(0, plots.popOutFrames.size());
	}

	/** ECG to heart rate gives the stand-in's rate; the orientation opens the 3D view, which turns with the sensor. */
	@Test
	public void algorithmsRunOnTheDevice() throws Exception {
		LiveDataNode a = rowOf(A);
		card.stream(A);
		waitFor(() -> { // the algorithm rows come once the streaming device has listed its channels
			try {
				return findRow(a, "ECGtoHR_LA_RA", 0) >= 0;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		// found and ticked on the Swing thread, where the tree's rows change
		SwingUtilities.invokeAndWait(() -> card.table.setValueAt(true, findRow(a, "ECGtoHR_LA_RA", 0), 9));
		waitFor(() -> "LA-RA".equals(onSwingThread(() -> card.table.getValueAt(findRow(a, "ECGtoHR_LA_RA", 0) + 1, 0))));
		assertTrue(plotted(A).contains("LA-RA"));
		Thread.sleep(8000);
		for (int i = 0; i < 5; i++) {
			assertEquals(72, Double.parseDouble((String) value(a, 7)), 2);
			Thread.sleep(700);
		}

		SwingUtilities.invokeAndWait(() -> card.table.setValueAt(true, findRow(a, "Orientation_9DOF", 0), 9));
		waitFor(() -> view() != null);
		JCheckBox box = find(view(), JCheckBox.class, "Shimmer_A1");
		SwingUtilities.invokeAndWait(() -> box.doClick());
		// (w, 0, 0, z) turning 30 deg/s about Z: w = cos(angle / 2) moves on
		waitFor(() -> quaternion() != null);
		double angle = 2 * Math.acos(quaternion()[0]);
		Thread.sleep(1000);
		double turned = Math.toDegrees(Math.abs(2 * Math.acos(quaternion()[0]) - angle));
		assertTrue(turned > 5 && turned < 60);
		SwingUtilities.invokeAndWait(() -> view().setVisible(false));
	}

	private static JDialog view() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && "Shimmer 3D Visualization".equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** The 3D view's quaternion (w, x, y, z), once it shows one. */
	private static double[] quaternion() {
		List<JLabel> labels = new ArrayList<JLabel>();
		collect(view(), JLabel.class, labels);
		for (JLabel label : labels) {
			String[] parts = label.getText().split(", ");
			if (label.getText().matches("-?\\d\\.\\d{3}(, -?\\d\\.\\d{3}){3}")) {
				return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]) };
			}
		}
		return null;
	}

	/** Read on the Swing thread, where the tree's rows are collapsed and expanded again as they change. */
	private static <T> T onSwingThread(java.util.function.Supplier<T> read) {
		if (SwingUtilities.isEventDispatchThread()) {
			return read.get();
		}
		List<T> result = new ArrayList<T>();
		try {
			SwingUtilities.invokeAndWait(() -> result.add(read.get()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return result.get(0);
	}

	private static LiveDataNode rowOf(String key) {
		return onSwingThread(() -> {
			for (int row = 0; row < card.table.getRowCount(); row++) {
				Object node = card.table.getPathForRow(row).getLastPathComponent();
				if (((LiveDataNode) node).deviceKey.equals(key) && ((LiveDataNode) node).label.startsWith(key)) {
					return (LiveDataNode) node;
				}
			}
			return null;
		});
	}

	/** The table row of the device's row labelled so, at that depth below it (0: sensor or algorithm, 1: channel). */
	private static int findRow(LiveDataNode device, String label, int depth) {
		return onSwingThread(() -> {
			for (int row = 0; row < card.table.getRowCount(); row++) {
				Object[] path = card.table.getPathForRow(row).getPath();
				if (path.length == 3 + depth && path[1] == device && label.equals(((LiveDataNode) path[path.length - 1]).label)) {
					return row;
				}
			}
			throw new AssertionError(label);
		});
	}

	/** Runs the action, answering each message it shows so; the messages shown. */
	private static List<Object> answer(int option, Runnable action) {
		List<Object> shown = new ArrayList<Object>();
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					shown.add(pane.getMessage());
					pane.setValue(option);
				}
			}
		});
		timer.start();
		action.run();
		timer.stop();
		return shown;
	}

	private static Object value(LiveDataNode node, int column) {
		return onSwingThread(() -> card.table.getValueAt(
				card.table.tree.getRowForPath(new javax.swing.tree.TreePath(new Object[] { card.table.tree.getModel().getRoot(), node })), column));
	}

	private static List<String> plotted(String plot) {
		List<String> names = new ArrayList<String>();
		for (ConfigChannel channel : main.getPlotManager().getPlotByName(plot).data.firstEntry().getValue().channels) {
			names.add(channel.getDetails().label);
		}
		return names;
	}

	/** Presses and releases the row's button where the row draws it. */
	private static void click(LiveDataNode node, ButtonType button) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			int row = card.table.tree.getRowForPath(new javax.swing.tree.TreePath(new Object[] { card.table.tree.getModel().getRoot(), node }));
			Rectangle cell = card.table.getCellRect(row, 0, false);
			Component drawn = card.table.prepareRenderer(card.table.getCellRenderer(row, 0), row, 0);
			drawn.setBounds(0, 0, cell.width, cell.height);
			layout(drawn);
			Component label = find((Container) drawn, JLabel.class, button.name());
			Rectangle at = SwingUtilities.convertRectangle(label.getParent(), label.getBounds(), drawn);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				card.table.dispatchEvent(new MouseEvent(card.table, id, System.currentTimeMillis(), 0, cell.x + at.x + at.width / 2,
						cell.y + at.y + at.height / 2, 1, false));
			}
		});
	}

	private static void layout(Component component) {
		component.doLayout();
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				layout(child);
			}
		}
	}

	private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	private static <T extends Component> T first(Container container, Class<T> type) {
		List<T> all = new ArrayList<T>();
		collect(container, type, all);
		return all.get(0);
	}

	/** The component named so, or a label, button or box with that text. */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		List<T> all = new ArrayList<T>();
		collect(container, type, all);
		for (T c : all) {
			if (text.equals(c.getName()) || c instanceof JLabel && text.equals(((JLabel) c).getText())
					|| c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) {
				return c;
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
