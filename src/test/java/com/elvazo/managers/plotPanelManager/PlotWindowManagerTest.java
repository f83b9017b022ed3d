/*
 * Drives PlotWindowManager from a ConsensysSessionManager the way a session does. Packets sent
 * with sendCallBackMsg(2, ...) feed the plots, and the tests cover windows, the 3D view and
 * outgoing messages. setUp sizes the main panel to 1000×600 and lays it out, so tiling gives fixed
 * sizes, and keeps only msgId 1001 payloads in `sent`. Work happens off the test thread, so the
 * tests poll with waitFor, and find() searches component trees by name or text.
 */
package com.elvazo.managers.plotPanelManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvazo.algorithms.orientation.Orientation6DofAlgorithm;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.managers.video.WebcamDevice2;
import com.elvazo.plot.PlotDeviceType;
import com.elvazo.plot.PlotMessage;
import com.elvazo.plot.PlotSeries;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The plot desktop as a session drives it: plots fed by the session's packets, windows, the 3D view and messages. */
public class PlotWindowManagerTest {

	private static final ChannelDetails GSR = new ChannelDetails("GSR_Skin_Conductance", "GSR", "uS", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails PPG = new ChannelDetails("PPG_A13", "PPG", "mV", Arrays.asList(CalibrationType.CAL));

	private final ConsensysSessionManager session = new ConsensysSessionManager();
	/**
	 * Copy-on-write, because the callback may add messages while a test thread reads the list.
	 */
	private final List<PlotMessage> sent = new CopyOnWriteArrayList<PlotMessage>();
	private PlotWindowManager manager;

	@Before
	public void setUp() {
		// The test is skipped, not failed, where no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		manager = new PlotWindowManager(PlotDeviceType.UNKNOWN, session);
		manager.getMainPanel().setSize(1000, 600);
		manager.getMainPanel().doLayout();
		manager.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
				if (msg.msgId == 1001) {
					sent.add((PlotMessage) msg.payload);
				}
			}

			public void sendEvent(int event, Object msg) {
			}
		});
	}

	/**
	 * Polls up to 4 s (200 × 20 ms), then asserts, so a condition that never holds fails the test.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/**
	 * Returns the name addPlot gives, which may be generated when name is empty; the plot gets one
	 * series "A" of device Shimmer_A with the GSR channel.
	 */
	private String addGsrPlot(String name) {
		String plot = manager.addPlot(name);
		ConcurrentSkipListMap<String, PlotSeries> data = new ConcurrentSkipListMap<String, PlotSeries>();
		PlotSeries series = new PlotSeries("A", "Shimmer_A", 1.0);
		series.channels.add(new ConfigChannel("Shimmer_A", GSR));
		data.put("A", series);
		manager.setPlotData(plot, data);
		return plot;
	}

	/**
	 * Each packet carries one value of one channel, at the given time.
	 */
	private static DataPacket packet(String device, double time, ChannelDetails channel, double value) {
		DataPacket packet = new DataPacket(device);
		packet.setTimestamp(time);
		packet.addValue(channel, value);
		return packet;
	}

	@Test
	public void showsItsDesktopPane() {
		assertTrue(manager.getMainPanel().getComponent(0) instanceof JDesktopPane);
		// The desktop pane must be the panel's first component.
		assertEquals(manager.desktopPane, manager.getMainPanel().getComponent(0));
	}

	@Test
	public void plotsTheSessionsPacketsOfItsDevice() throws Exception {
		final String plot = addGsrPlot("GSR");
		assertEquals(1, manager.desktopPane.getAllFrames().length);
		// Shimmer_B is not in the plot's data, so after 100 ms no plot may hold any data.
		session.sendCallBackMsg(2, packet("Shimmer_B", 0, GSR, 5));
		Thread.sleep(100);
		assertFalse(manager.anyPlotHasData());
		for (int i = 0; i < 10; i++) {
			// Ten packets, at times 0 to 900 and values 0 to 9. Their series is named by the
			// device, a space, then the channel name.
			session.sendCallBackMsg(2, packet("Shimmer_A", i * 100, GSR, i));
		}
		waitFor(() -> manager.getPlotByName(plot).getChart().series.get("Shimmer_A GSR_Skin_Conductance").getSize() == 10);

		// Adding PPG makes a second series; a plot name that does not exist returns false.
		assertTrue(manager.addSensorToPlot(plot, new ConfigChannel("Shimmer_A", PPG)));
		assertEquals(2, manager.getPlotByName(plot).getChart().series.size());
		assertFalse(manager.addSensorToPlot("none", new ConfigChannel("Shimmer_A", PPG)));
		// Resetting drops the channels' traces; the frame's marker trace stays.
		manager.getPlotByName(plot).resetPlot();
		assertEquals(1, manager.getPlotByName(plot).getChart().getTraces().size());

		// Adds a plot under a generated name. After the close, plotCounter stands at 1, and after
		// clearAll the next generated name is "Plot 1".
		addGsrPlot("");
		manager.closeFrame(plot);
		assertNull(manager.getPlotByName(plot));
		assertEquals(1, manager.plotCounter);
		manager.clearAll();
		assertEquals(0, manager.frames.size());
		assertEquals(0, manager.desktopPane.getAllFrames().length);
		assertEquals("Plot 1", manager.addPlot(""));
	}

	@Test
	public void tilesPopsOutAndDocksWindows() throws Exception {
		addGsrPlot("A");
		addGsrPlot("B");
		manager.tileFrames();
		// Two windows are stacked, each as wide as the pane and half as high.
		assertEquals(1000, manager.getPlotByName("A").internalFrame.getWidth());
		assertEquals(300, manager.getPlotByName("B").internalFrame.getY());

		manager.popOutAllFrames();
		assertEquals(2, manager.popOutFrames.size());
		// Popped-out plots hide their internal frames.
		assertFalse(manager.getPlotByName("A").internalFrame.isVisible());
		manager.dockAllFrames();
		assertTrue(manager.popOutFrames.isEmpty());
		assertTrue(manager.getPlotByName("A").internalFrame.isVisible());
		assertTrue(manager.getPlotByName("A").internalFrame.getContentPane().isAncestorOf(manager.getPlotByName("A").getChart()));
		// Once docked, the frame is taller than its tiled height of 300.
		assertTrue(manager.getPlotByName("A").internalFrame.getHeight() > 300);

		WebcamDevice2 camera = new WebcamDevice2();
		camera.uniqueId = "Webcam_1";
		manager.registerWebcam(camera, true);
		assertEquals(1, manager.getVideoFrames().size());
		manager.closeWebcamFrame("Webcam_1");
		assertEquals(0, manager.getVideoFrames().size());
		assertTrue(manager.getWebcamFrameMap().isEmpty());
	}

	@Test
	public void orientationViewFollowsTheAlgorithmsQuaternion() throws Exception {
		// The empty override makes a device that can be built here without a connection.
		ShimmerDevice device = new ShimmerDevice() {
			protected void processMsgFromCallback(CallbackMessage2 msg) {
			}
		};
		// Both names are set, so the dialog's checkbox reads Shimmer_A.
		device.deviceName = device.friendlyName = "Shimmer_A";
		Orientation6DofAlgorithm algorithm = new Orientation6DofAlgorithm(device);
		algorithm.setEnabled(true);
		algorithm.initialize();
		device.addAlgorithm(algorithm);
		// The dialog offers only devices in the session's map.
		session.getDeviceMap().put("Shimmer_A", device);

		// invokeLater leaves the test thread free to poll until the dialog shows; later steps use
		// invokeAndWait so each one finishes first.
		SwingUtilities.invokeLater(() -> manager.showVisualization(false));
		waitFor(() -> manager.visualizationDialog != null && manager.visualizationDialog.isShowing());
		JCheckBox box = find(manager.visualizationDialog, JCheckBox.class, "Shimmer_A");
		SwingUtilities.invokeAndWait(() -> box.doClick());

		DataPacket packet = new DataPacket("Shimmer_A");
		List<ChannelDetails> quaternion = Orientation6DofAlgorithm.DETAILS.outputChannels;
		// The label shows three decimals, so 0.7071 appears as 0.707.
		double[] q = {0.7071, 0, 0.7071, 0};
		for (int i = 0; i < 4; i++) {
			packet.addValue(quaternion.get(i), q[i]);
		}
		session.sendCallBackMsg(2, packet);
		waitFor(() -> find(manager.visualizationDialog, JLabel.class, "0.707, 0.000, 0.707, 0.000") != null);
		SwingUtilities.invokeAndWait(() -> manager.visualizationDialog.setVisible(false));
	}

	@Test
	public void answersPlotMessagesAndReportsLayout() throws Exception {
		addGsrPlot("A");
		addGsrPlot("B");
		manager.queueMethod(1001, new PlotMessage(PlotDeviceType.UNKNOWN, 152, "", true));
		// The test expects message 152 to leave plotCount at 0.
		waitFor(() -> manager.plotCount == 0);

		// The frame's own close action, as a user would trigger it, must remove the plot and send
		// a 151 that names it.
		manager.getPlotByName("A").internalFrame.doDefaultCloseAction();
		waitFor(() -> manager.getPlotByName("A") == null);
		waitFor(() -> sent.stream().anyMatch(m -> m.messageId == 151 && m.plotName.equals("A")));

		// Popping out and docking again are expected to send messages 153 and 154.
		manager.popOutAllFrames();
		manager.dockAllFrames();
		waitFor(() -> sent.stream().anyMatch(m -> m.messageId == 153));
		waitFor(() -> sent.stream().anyMatch(m -> m.messageId == 154));
	}

	/**
	 * Depth-first over the tree, returning the first component of the type whose name, label text
	 * or checkbox text equals text; returns null if none.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text.equals(c.getName()) || (c instanceof JLabel && text.equals(((JLabel) c).getText()))
					|| (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText())))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
