/*
 * Drives the Analytics tab end to end through real Swing components, against databases in a
 * temporary folder. openWindow writes two SD log files, imports them into two trials, waits for
 * the import thread and builds the main panel once for the class, so every test shares main and
 * db. Helpers walk component trees depth first, poll open windows for a dialog by title, and run
 * each Swing step on the event thread through onEdt. Actions that open a modal dialog are posted
 * with invokeLater instead, because invokeAndWait would block until the dialog closed.
 */
package com.elvazo.demographics;

import static org.junit.Assert.*;

import com.elvazo.binaryfile.SdLogFiles;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.database.DatabaseManager;
import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Segment;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.gui.ConsensysFrame;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.guiComponents.BaseTableModel;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.session.ConnectionType;
import com.elvazo.treeTable.general.ConfigNodeType;
import com.elvazo.treeTable.general.ConfigTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The Analytics tab of the GQ edition (set in code behind the licence check) opened
 * from its toolbar button; a study made in Manage Studies from two SD-imported trials holding GSR;
 * its demographics, segments and GSR analyses (needs a display).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the study made by b_ is the one c_ works on
public class AnalyticsTabTest {

	/**
	 * The folder is class-wide because the imported trials and the study database must outlive
	 * each test; later tests build on earlier ones.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ConsensysMainPanel main;
	private static StudyDatabaseHandler db;
	/** Raw GSR of each trial's device: plateaus, so the peaks can be counted by hand. */
	private static final int[][] GSR = { { 1000, 1000, 3000, 3000, 1000, 1000, 3000, 3000, 1000, 1000 }, { 2000, 2000, 2000, 3500, 3500, 1500, 1500, 1500, 1500, 1500 } };
	/**
	 * MACS[d] belongs to the device whose raw values are GSR[d]; gsr() also uses it as the suffix
	 * of the calibrated table's name.
	 */
	private static final String[] MACS = { "0006667788A1", "0006667788B2" };

	/**
	 * Like Runnable, but run may throw checked exceptions, so steps can call test helpers that
	 * throw.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step on the event thread and waits for it. A checked exception is caught there and
	 * rethrown on the test thread. An Error such as a failed assertion skips the catch and reaches
	 * the caller wrapped by invokeAndWait in an InvocationTargetException.
	 */
	private static void onEdt(Step step) throws Exception {
		// A one-element array is used because the lambda cannot assign a local variable.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Two trials (1797498000, 1797499000), one device each, imported from SD logs as the import dialog does. */
	@BeforeClass
	public static void openWindow() throws Exception {
		// Skips the whole class, rather than failing it, when there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysGQ);
		AppConfig.pathSeparator = "/";
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		// Every general directory is the same workspace folder, so the trial databases land where
		// gsr() reads them through databaseDir.
		AppConfig.workspaceDir = AppConfig.databaseDir = AppConfig.documentationDir = AppConfig.backupDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
		AppConfig.analyticsDatabaseDir = tmp.newFolder("analytics").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		List<LogRecord> records = new ArrayList<LogRecord>();
		for (int d = 0; d < 2; d++) {
			int[][] samples = new int[GSR[d].length][];
			for (int n = 0; n < samples.length; n++) {
				// Four fixed channel values, then the raw GSR. Every GSR value is below 0x4000, so
				// the OR sets that bit without changing the value.
				samples[n] = new int[] { 2048, 2048, 2048, 3000, 0x4000 | GSR[d][n] };
			}
			File file = SdLogFiles.write(new File(tmp.getRoot(), "sd/Dev" + d + "-001/000"), MACS[d], d + 1, 0, samples);
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				f.seek(252); // the RTC difference, which gives the rows their Real_Time_Clock
				// writeInt writes big-endian, so reverseBytes stores the number little-endian;
				// 32768 × 1000 = 32768000, which fits in an int.
				f.writeInt(Integer.reverseBytes(32768 * 1000));
			}
			LogRecord r = new LogRecord();
			// Trials are named Walk_1797498000 and Walk_1797499000, 1000 apart, matching the ids
			// checked in b_.
			r.trialName = "Walk_" + (1797498000 + 1000 * d);
			r.sessionName = "Walk";
			r.importSessionId = r.sessionId = 1;
			r.folderId = "Dev" + d + "-001";
			r.configTime = d + 1;
			r.macId = MACS[d];
			r.deviceId = r.deviceName = "Dev" + d;
			r.originalPath = file.getPath();
			r.fileName = "000";
			records.add(r);
		}
		// The loop below joins every thread named Import thread for up to 20 s, so the trials
		// exist before the panel opens. A thread that has already ended is not found, and nothing
		// is waited for.
		new ImportManager(new DatabaseManager()).startImport(ImportManager.groupByTrial(records), false);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Import thread")) {
				t.join(20000);
			}
		}
		onEdt(() -> main = new ConsensysMainPanel(new ConsensysFrame()));
		db = main.getStudyDatabase();
		db.populateSampleData(false); // other studies to copy demographics from
	}

	/**
	 * Searches depth first and returns the first component of the type in child order, or null if
	 * none matches.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			T found = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Matches a button by its text or by its tooltip text. The search is depth first and the first
	 * match wins.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			AbstractButton found = k instanceof AbstractButton && (text.equals(((AbstractButton) k).getText()) || text.equals(((AbstractButton) k).getToolTipText()))
					? (AbstractButton) k : k instanceof Container ? button((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects text components in depth-first order, which is the index order that fillAndOk and
	 * demographicDialog rely on. It does not look inside a text component.
	 */
	private static List<JTextComponent> texts(Container c, List<JTextComponent> into) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextComponent) {
				into.add((JTextComponent) k);
			} else if (k instanceof Container) {
				texts((Container) k, into);
			}
		}
		return into;
	}

	/** The modal dialog of that title once it shows (opened by an action posted with invokeLater). */
	private static JDialog dialog(String title) throws Exception {
		// Polls every 100 ms for up to 10 s, then fails with an AssertionError.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Fills the dialog's text fields in order (null leaves one as it is) and presses OK. */
	private static void fillAndOk(String title, String... values) throws Exception {
		JDialog d = dialog(title);
		onEdt(() -> {
			// values[i] goes to the i-th text field of the content pane. Passing more values than
			// there are fields throws IndexOutOfBoundsException.
			List<JTextComponent> fields = texts(d.getContentPane(), new ArrayList<JTextComponent>());
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					fields.get(i).setText(values[i]);
				}
			}
		});
		onEdt(() -> button(d.getContentPane(), "OK").doClick());
	}

	/** Shows the message, reads it and closes it with OK. */
	private static String message(String title) throws Exception {
		JDialog d = dialog(title);
		// The message comes from the option pane inside the dialog; String.valueOf turns a
		// non-string message into text.
		String text = String.valueOf(find(d.getContentPane(), JOptionPane.class).getMessage());
		onEdt(() -> button(d.getContentPane(), "OK").doClick());
		return text;
	}

	/** The toolbar's ANALYTICS button shows the Analytics tab. */
	@Test
	public void a_analyticsButtonOpensTheTab() throws Exception {
		onEdt(() -> main.analyticsButton.doClick());
		// The tab counts as shown once the panel has a parent and is visible.
		onEdt(() -> assertTrue(main.analyticsPanel.getParent() != null && main.analyticsPanel.isVisible()));
	}

	/** Manage Studies' Add a Study makes a study of the two trials' sessions; an empty name is refused first. */
	@Test
	public void b_studyMadeFromTwoTrials() throws Exception {
		AnalyticsPanel panel = main.analyticsPanel;
		// Posted with invokeLater because the button opens a modal dialog; fillAndOk then finds
		// that dialog by title.
		SwingUtilities.invokeLater(() -> button(panel.demographicsPanel, "Add a Study").doClick());
		// First attempt: an empty name and the description two walks. The Error message is read
		// and closed, and the Add a Study dialog is found again below, still open.
		fillAndOk("Add a Study", "", "two walks");
		assertEquals("Study name cannot be empty!", message("Error"));
		JDialog d = dialog("Add a Study");
		onEdt(() -> {
			JTable sessions = find(d.getContentPane(), JTable.class);
			// There is one session row per imported trial; ticking column 0 of both rows puts both
			// sessions into the study.
			assertEquals(2, sessions.getRowCount());
			sessions.setValueAt(Boolean.TRUE, 0, 0);
			sessions.setValueAt(Boolean.TRUE, 1, 0);
		});
		// Now the name is given; null keeps the description typed earlier.
		fillAndOk("Add a Study", "Walks", null);
		onEdt(() -> {
			assertEquals("Walks", panel.selectedOption);
			// The session list keys are the two trial ids, in ascending order.
			assertEquals("[1797498000, 1797499000]", panel.demographicsPanel.treeTableController.source.getSessionList().keySet().toString());
		});
		long id = db.getStudyId("Walks");
		assertEquals("two walks", db.getStudy(id).getDescription());
		List<RespondentDetails> respondents = db.getRespondents(id);
		assertEquals(2, respondents.size());
		assertEquals("Dev0", respondents.get(0).getRespondentId());
		assertEquals(ConnectionType.SD, respondents.get(0).connectionType);
		// Ten samples per device give an end time minus start time of 9.
		assertTrue(respondents.get(0).endTime - respondents.get(0).startTime == GSR[0].length - 1);
	}

	/** Gives the dialog of that title a name and values. */
	private static void demographicDialog(String title, String name, String... values) throws Exception {
		JDialog d = dialog(title);
		onEdt(() -> {
			List<JTextComponent> fields = texts(d.getContentPane(), new ArrayList<JTextComponent>());
			fields.get(0).setText(name);
			for (String value : values) {
				fields.get(1).setText(value);
				button(d.getContentPane(), "Add").doClick();
			}
		});
		onEdt(() -> button(d.getContentPane(), "OK").doClick());
	}

	private static List<String> names(List demographics) {
		List<String> names = new ArrayList<String>();
		for (Object d : demographics) {
			names.add(((Demographic) d).getName());
		}
		return names;
	}

	/** The GSR (skin resistance) rows of a trial's device, read from its trial database. */
	private static List<Double> gsr(String trial, String mac) throws Exception {
		List<Double> values = new ArrayList<Double>();
		// Opens the trial's own SQLite file directly; ORDER BY Id returns the rows in insertion
		// order.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, trial + ".db"));
				ResultSet r = c.createStatement().executeQuery("SELECT F5437a_Int_A1_GSR FROM Calibrated_SD_" + mac + " ORDER BY Id")) {
			while (r.next()) {
				values.add(r.getDouble(1));
			}
		}
		return values;
	}

	/**
	 * Scans rows from last to first and returns the first non-null value of the column for that
	 * respondent. The newest run therefore wins, and rows where an analysis left the column empty
	 * are passed over.
	 */
	private static Object cell(BaseTableModel results, String respondent, String column) {
		for (int row = results.getRowCount() - 1; row >= 0; row--) {
			Object value = results.getValueAt(row, results.findColumn(column));
			if (respondent.equals(results.getValueAt(row, results.findColumn("Respondent"))) && value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Finds the respondent tree by its component name and casts it.
	 */
	private static com.elvazo.treeTable.common.TreeTable respondentTree(Container c) {
		for (Component k : c.getComponents()) {
			Object found = "Manage Data TreeTable".equals(k.getName()) ? k : k instanceof Container ? respondentTree((Container) k) : null;
			if (found != null) {
				return (com.elvazo.treeTable.common.TreeTable) found;
			}
		}
		return null;
	}

	/** Runs the ticked analytics type and waits for DONE. */
	private static void run(AnalyticsPanel panel, int type) throws Exception {
		onEdt(() -> {
			// Clears the previous run, selects the given row of the analytics table and applies
			// that selection before Run is pressed.
			panel.reset();
			panel.analyticsTable.setRowSelectionInterval(type, type);
			panel.updateSelection();
			button(panel.collapsiblePanel, "Run").doClick();
		});
		AbstractButton done = null;
		// Polls every 100 ms, for up to 10 s, until the progress window main.algorithmProcess
		// exists and its DONE button is enabled.
		for (int i = 0; i < 100 && (done == null || !done.isEnabled()); i++) {
			Thread.sleep(100);
			done = main.algorithmProcess == null ? null : button(main.algorithmProcess.getContentPane(), "DONE");
		}
		onEdt(() -> button(main.algorithmProcess.getContentPane(), "DONE").doClick());
	}

	/**
	 * Two demographics defined, one copied from another study, one renamed, one deleted,
	 * values assigned, saved and read back; two segments with their respondents; GSR Z-Score and
	 * Peak Count over the two respondents equal a hand computation on their GSR rows.
	 */
	@Test
	public void c_demographicsSegmentsAndAnalyses() throws Exception {
		AnalyticsPanel panel = main.analyticsPanel;
		DemographicsPanel demographics = panel.demographicsPanel;
		// invokeLater again, because the add dialog is modal.
		SwingUtilities.invokeLater(() -> demographics.showAddDemographicDialog());
		demographicDialog("Add a Demographic", "Age", "Young", "Old");
		SwingUtilities.invokeLater(() -> demographics.showAddDemographicDialog());
		demographicDialog("Add a Demographic", "Group", "A", "B");
		// Copies the demographics of study 1 from the sample data; the column check below shows
		// that this brings in Gender.
		onEdt(() -> demographics.addStudyDemographics(Long.valueOf(1)));
		SwingUtilities.invokeLater(() -> demographics.editDemographic("Group"));
		// Renames Group to Team. Team is then deleted, which leaves Age and Gender.
		fillAndOk("Edit a Demographic", "Team");
		SwingUtilities.invokeLater(() -> demographics.deleteDemographic("Team"));
		JDialog delete = dialog("Delete Demographic?");
		onEdt(() -> button(delete.getContentPane(), "OK").doClick());
		onEdt(() -> {
			JTable table = find(find(demographics, DemographicsTableModel.class), JTable.class);
			// Device and Respondent come first, then one column per demographic.
			assertEquals("[Device, Respondent, Age, Gender]", "[" + table.getColumnName(0) + ", " + table.getColumnName(1) + ", " + table.getColumnName(2) + ", " + table.getColumnName(3) + "]");
			// Gives the first respondent the Age value Old before saving; the database read-back
			// below checks it.
			table.setValueAt("Old", 0, 2);
			button(demographics, "Save Demographics").doClick();
			assertFalse(panel.hasUnsavedChanges());
		});
		long id = db.getStudyId("Walks");
		assertEquals("[Age, Gender]", names(db.getDemographics(id)).toString());
		// The respondent of the earlier trial's session 1.
		RespondentDetails first = db.getRespondentsBySource(id, "1797498000", ConnectionType.SD, 1).get(0);
		assertEquals("Old", first.demographics.get(first.getDemographic("Age")).getName());

		SegmentPanel segments = panel.segmentPanel;
		onEdt(() -> panel.showView("Manage Segments"));
		SwingUtilities.invokeLater(() -> button(segments, "Add a Segment").doClick());
		fillAndOk("Add a Segment", "Everyone", "both walks");
		onEdt(() -> {
			// setSelected fires no ActionEvent, so the action the check box would send is
			// delivered by hand with its command string.
			segments.selectAllCheckBox.setSelected(true);
			segments.actionPerformed(new java.awt.event.ActionEvent(segments, 0, "Select/unselect all respondents"));
		});
		SwingUtilities.invokeLater(() -> button(segments, "Add a Segment").doClick());
		fillAndOk("Add a Segment", "Second", "the later walk");
		onEdt(() -> {
			com.elvazo.treeTable.common.TreeTable tree = respondentTree(segments);
			for (int row = 0; row < tree.getRowCount(); row++) { // the last device: the later trial's
				if (((ConfigTreeNode) tree.getPathForRow(row).getLastPathComponent()).nodeType == ConfigNodeType.DEVICE) {
					tree.tree.setSelectionRow(row);
				}
			}
			// setSelectionRow sends no mouse event, so a mouse release is dispatched on the tree
			// by hand; the checks below show that the Second segment then holds only Dev1.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
			button(segments, "Save All Segments").doClick();
		});
		// The checks rely on creation order: Everyone with both respondents, then Second.
		List<Segment> saved = db.getSegments(id);
		assertEquals(2, saved.size());
		assertEquals(2, db.getRespondentsForSegment(id, saved.get(0).getId().longValue()).size());
		List<RespondentDetails> second = db.getRespondentsForSegment(id, saved.get(1).getId().longValue());
		assertEquals(1, second.size());
		assertEquals("Dev1", second.get(0).getRespondentId());

		onEdt(() -> panel.showView("Analyse Segments"));
		// Runs analytics type 0, then type 1; cell() takes each respondent's value from whichever
		// run filled that column.
		run(panel, 0);
		run(panel, 1);
		BaseTableModel results = panel.dataModel;
		for (int d = 0; d < 2; d++) {
			List<Double> gsr = gsr(String.valueOf(1797498000 + 1000 * d), MACS[d]);
			double sum = 0, squares = 0, max = Double.NEGATIVE_INFINITY;
			int peaks = 0;
			boolean rose = false;
			// A peak is counted when a fall follows a rise, however long the plateau between them.
			// For 1, 3, 3, 1, the rise at the second value and the fall at the fourth give one
			// peak; equal neighbours change nothing.
			for (int i = 0; i < gsr.size(); i++) {
				sum += gsr.get(i);
				max = Math.max(max, gsr.get(i));
				if (i > 0 && gsr.get(i) > gsr.get(i - 1)) {
					rose = true;
				} else if (i > 0 && gsr.get(i) < gsr.get(i - 1) && rose) {
					peaks++;
					rose = false;
				}
			}
			double mean = sum / gsr.size();
			for (double v : gsr) {
				squares += (v - mean) * (v - mean);
			}
			double sd = Math.sqrt(squares / (gsr.size() - 1)); // the sample SD, as the trial database's stdDev gives
			assertEquals(mean, (Double) cell(results, "Dev" + d, "Mean"), 1e-9);
			assertEquals(sd, (Double) cell(results, "Dev" + d, "SD"), 1e-9);
			// Max Z-Score is (max − mean) / SD, using the sample SD computed above.
			assertEquals((max - mean) / sd, (Double) cell(results, "Dev" + d, "Max Z-Score"), 1e-9);
			assertEquals(Integer.valueOf(peaks), cell(results, "Dev" + d, "Peak Count"));
		}

		// With no study chosen, Run must show a warning instead of running.
		onEdt(() -> panel.optionCombo.setSelectedIndex(-1));
		onEdt(() -> panel.selectedOption = null);
		SwingUtilities.invokeLater(() -> button(panel.collapsiblePanel, "Run").doClick());
		assertEquals("Please select a study first!", message("Warning"));
	}
}
