package com.elvazo.gui.gqTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.gui.ConsensysFrame;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.RecordTrialTest;
import com.elvazo.gui.TemporaryWorkspace;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.span.SpanState;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import stubs.dock.DockStandIn;
import stubs.span.SpanBaseStandIn;

/**
 * The GQ edition (set in code) with a span stand-in (sensors 1 and 2, WiFi on 2412 and
 * 2437 MHz) and a base dock whose two docked sensors are EXG sensors: the span is found and
 * reset, START pairs the docked sensors with it and their GSR streams (the record toggle records it), STOP stops it, unplugged
 * it goes; START with nothing to pair pairs nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GqSpanTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static DockStandIn docks;
	private static SpanBaseStandIn span;
	private static ConsensysMainPanel main;

	@BeforeClass
	public static void openWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("dock.standin.hardware", "57");
		docks = new DockStandIn(tmp.newFolder("docks"));
		System.clearProperty("dock.standin.hardware");
		span = new SpanBaseStandIn("SPAN-T", new int[] { 1, 2 }, new int[] { 2412, 2437 });
		try (FileWriter w = new FileWriter(docks.settings, true)) {
			w.write("dock.3.kind=SPAN\ndock.3.serialId=SP1\ndock.3.bslVersion=SPAN_SR1_3_1\ndock.3.comPort=" + span.getBslPath()
					+ "\ndock.3.macAddress=" + span.getUartPath() + "\n");
		}
		System.setProperty(PlatformHwManager.DOCKS_SETTING, docks.settings.getPath());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysGQ);
		TemporaryWorkspace.use(tmp);
		SwingUtilities.invokeAndWait(() -> main = new ConsensysMainPanel(new ConsensysFrame()));
	}

	@AfterClass
	public static void close() {
		if (docks == null) {
			return; // no display
		}
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		PlatformHwManager.mMapOfSpanIds.clear(); // the next span found is Span1 again
		docks.close();
		span.close();
		RespondentTable.shimmerNodes.clear();
		GqPlotCard.treeNodes.clear();
	}

	private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static SpanManager span1() {
		return SpanManager2.getSpan("Span1");
	}

	/** START with no sensor to pair pairs none; asking for respondent ids then gives the code's warning. */
	@Test
	public void a_startWithoutSensorsGivesTheWarning() throws Exception {
		String[] shown = new String[1];
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Warning".equals(((JDialog) w).getTitle())) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					shown[0] = String.valueOf(pane.getMessage());
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(() -> {
			main.gqPanel.headerPanel.startButton.doClick();
			setRespondentIds();
		});
		timer.stop();
		assertTrue(shown[0].startsWith("Respondent ID(s) can only be set after Lumen(s) have been paired to a span!"));
		assertTrue(RespondentTable.shimmerNodes.isEmpty());
	}

	/** The toolbar's Set Respondent ID (its listener, as a press fires it; without a licence it stays disabled). */
	private static void setRespondentIds() {
		for (ActionListener l : button(main.getCardPanel(), "Set Respondent ID").getActionListeners()) {
			l.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	/** The first button under c with that text or tool tip. */
	private static AbstractButton button(Container c, String label) {
		for (Component k : c.getComponents()) {
			AbstractButton found = k instanceof AbstractButton && (label.equals(((AbstractButton) k).getText()) || label.equals(((AbstractButton) k).getToolTipText()))
					? (AbstractButton) k : k instanceof Container ? button((Container) k, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The model of the first table under c that is which. */
	private static TableModel table(Container c, Predicate<TableModel> which) {
		for (Component k : c.getComponents()) {
			TableModel found = k instanceof JTable && which.test(((JTable) k).getModel()) ? ((JTable) k).getModel()
					: k instanceof Container ? table((Container) k, which) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int rowOf(TableModel model, Object sensor) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (((ExgSensorDevice) sensor).getName().equals(model.getValueAt(row, 0))) {
				return row;
			}
		}
		return -1;
	}

	/** The dock scan's span reaches the span manager, which opens and initialises it. */
	@Test
	public void b_spanIsFoundAndInitialised() throws Exception {
		waitFor(() -> span1() != null && span1().isConnected(), 30);
		assertEquals("SPAN SR1.3.1 2.1.0", span1().firmwareVersion);
	}

	/**
	 * START pairs both docked sensors with the span on a channel away from the WiFi
	 * centres; the span streams, the sensors have respondent rows with their GSR, STATUS shows the span and the
	 * span log's time; STOP stops the sensors.
	 */
	@Test
	public void c_startPairsTheDockedSensorsAndStopStops() throws Exception {
		waitFor(() -> main.getDeviceList().size() == 2, 90);
		SwingUtilities.invokeAndWait(() -> main.gqPanel.headerPanel.startButton.doClick());
		waitFor(() -> span1().spanState == SpanState.STREAMING && span.isStreaming(1) && span.isStreaming(2), 30);
		assertEquals(2, span1().shimmerDevices.size());
		int mhz = 2405 + 5 * (span1().spanChannel - 11);
		assertTrue(Math.abs(mhz - 2412) > 11 && Math.abs(mhz - 2437) > 11);
		assertEquals(span1().spanChannel, span.getChannel());
		assertEquals(2, RespondentTable.shimmerNodes.size());
		// both sensors' GSR (the stand-in's 6 and 7 uS, swinging by 0.5) reaches their rows
		waitFor(() -> RespondentTable.shimmerNodes.values().stream()
				.allMatch(n -> Double.parseDouble(((com.elvazo.treeTable.device.ShimmerNode) n).getGsrText().trim()) > 5), 10);
		assertTrue(ConsensysMainPanel.anyGqChecked());
		// GQ VIEW: the sensors, each in the state its status reports, with the GSR metrics its expansion
		// board gives it; stopped too, it lists them alone (the span tick's nameless placeholder is not handed on)
		TableModel state = table(ConsensysMainPanel.cardController.gqView, m -> "STATE".equals(m.getColumnName(1)));
		GqPlotCard.ValuesModel values = (GqPlotCard.ValuesModel) table(ConsensysMainPanel.cardController.gqView, m -> m instanceof GqPlotCard.ValuesModel);
		waitFor(() -> values.getRowCount() == 2 && values.findColumn("GSR_Trend") > 0 && span1().shimmerDevices.values().stream()
				.allMatch(sensor -> rowOf(state, sensor) >= 0 && "STREAMING".equals(state.getValueAt(rowOf(state, sensor), 1))), 10);
		for (Object sensor : span1().shimmerDevices.values()) {
			assertFalse(String.valueOf(values.getValueAt(rowOf(values, sensor), values.findColumn("GSR_Trend"))).isEmpty());
		}
		waitFor(() -> GqStatusPanel.spanLogTime > 0, 10);
		giveRespondentIds();
		recordBothSensors();
		studyNamesTheRespondents();
		SwingUtilities.invokeAndWait(() -> main.gqPanel.headerPanel.stopButton.doClick());
		waitFor(() -> !span.isStreaming(1) && !span.isStreaming(2), 10);
		Thread.sleep(1000); // the span still ticks, with no data from the sensors
		assertEquals(2, values.getRowCount());
		assertEquals(SpanState.IDLE, span1().spanState);
	}

	/**
	 * Ids 101 and 202 typed into the Set Respondent ID dialog (Add Respondent ID(s)) stay on the
	 * sensors: after a status report (every 3 s) RESPONDENTS and STATUS show them.
	 */
	private static void giveRespondentIds() throws Exception {
		Timer typed = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof GqLoggingTable && w.isShowing()) {
					TableModel ids = table((Container) w, m -> true);
					for (int row = 0; row < ids.getRowCount(); row++) {
						ids.setValueAt(String.valueOf(101 * (row + 1)), row, 1);
					}
					button((Container) w, "OK").doClick();
				}
			}
		});
		typed.start();
		SwingUtilities.invokeAndWait(GqSpanTest::setRespondentIds);
		typed.stop();
		Thread.sleep(3500);
		SwingUtilities.invokeAndWait(() -> {
			TableModel respondents = table(ConsensysMainPanel.cardController.gqTabPanel, m -> true);
			TableModel status = table(ConsensysMainPanel.cardController.statusPanel, m -> "RESPONDENT".equals(m.getColumnName(1)));
			for (TableModel shown : new TableModel[] { respondents, status }) {
				assertEquals(2, shown.getRowCount());
				assertEquals("[101, 202]", "[" + shown.getValueAt(0, 1) + ", " + shown.getValueAt(1, 1) + "]");
			}
		});
	}

	/** Analytics' Add a Study, the recorded session ticked, names the respondents by their ids. */
	private static void studyNamesTheRespondents() throws Exception {
		Timer add = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Add a Study".equals(((JDialog) w).getTitle())) {
					first((Container) w, JTextField.class).setText("Span");
					TableModel sessions = table((Container) w, m -> true);
					for (int row = 0; row < sessions.getRowCount(); row++) {
						sessions.setValueAt(Boolean.TRUE, row, 0);
					}
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		add.start();
		SwingUtilities.invokeAndWait(() -> button(main.analyticsPanel, "Add a Study").doClick());
		add.stop();
		StudyDatabaseHandler studies = main.getStudyDatabase();
		TreeSet<String> ids = new TreeSet<String>();
		for (RespondentDetails respondent : studies.getRespondents(studies.getStudyId("Span"))) {
			ids.add(respondent.getRespondentId());
		}
		assertEquals("[101, 202]", ids.toString());
	}

	private static <T> T first(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			T found = type.isInstance(k) ? type.cast(k) : k instanceof Container ? first((Container) k, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The record toggle (its listener, as a press fires it; without a licence it stays disabled) records the
	 * streaming span sensors into the trial START set up: a Bluetooth_System row each, with the recording's
	 * duration, naming its data table, which holds the stand-in's GSR (6 and 7 uS, swinging by 0.5), and a
	 * User_Device_Session row under that name with the sensor's respondent id.
	 */
	private static void recordBothSensors() throws Exception {
		JToggleButton record = (JToggleButton) RecordTrialTest.find(main.getCardPanel(), "recordBtn");
		SwingUtilities.invokeAndWait(() -> RecordTrialTest.toggle(record, true));
		Thread.sleep(3000);
		Timer no = RecordTrialTest.answer("Save Trial?", JOptionPane.NO_OPTION);
		SwingUtilities.invokeAndWait(() -> RecordTrialTest.toggle(record, false));
		no.stop();
		assertFalse(com.elvazo.gui.CardController.recordingStarted); // Manage Devices offers its dock jobs again
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, ConsensysSessionManager.trialName + ".db"));
				ResultSet recorded = db.createStatement().executeQuery("SELECT Mac_Address, Duration, Id_Session FROM Bluetooth_System")) {
			TreeSet<String> ids = new TreeSet<String>();
			while (recorded.next()) {
				ResultSet gsr = db.createStatement().executeQuery("SELECT COUNT(*), MIN(GSR_Conductance), MAX(GSR_Conductance) FROM Calibrated_BT_" + recorded.getString(1));
				assertTrue(recorded.getLong(2) > 1000 && gsr.getInt(1) > 5 && gsr.getDouble(2) > 5.4 && gsr.getDouble(3) < 7.6);
				ResultSet id = db.createStatement().executeQuery("SELECT Id_User FROM User_Device_Session WHERE Mac_Address = '" + recorded.getString(1)
						+ "' AND Id_Session = " + recorded.getInt(3));
				ids.add(id.next() ? id.getString(1) : "none");
			}
			assertEquals("[101, 202]", ids.toString());
		}
	}

	/** Unplugged (its ports gone), the span is dropped at the next dock scan. */
	@Test
	public void d_unpluggedSpanIsDropped() throws Exception {
		span.close();
		waitFor(() -> !new File(span.getUartPath()).exists(), 5);
		main.refreshDock();
		assertFalse(SpanManager2.getSpans().containsKey("Span1"));
	}
}
