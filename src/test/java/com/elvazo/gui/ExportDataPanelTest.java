/*
 * Drives ExportDataPanel's export, delete and description editing against a small trial database
 * that is built on disk in a temporary folder. Each test first calls panelWithDeviceSelected,
 * which builds the database, points AppConfig at it, reloads the trials and selects the first
 * device row in the panel's tree. The test then runs ExportTask or DeleteTask directly with run(),
 * or calls the edit handler itself, and checks the files written or the trials as a fresh
 * DatabaseManager reads them. The helper's assumption skips every test on a headless JVM.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseHandlerTest;
import com.elvazo.database.DatabaseManager;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.general.DataTreeNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Manage Data tab's export and delete of a selected device (needs a display). */
public class ExportDataPanelTest {

	/**
	 * Each test gets a new folder, so no database or export files carry over from one test to the
	 * next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ExportDataPanel panelWithDeviceSelected() throws Exception {
		// A failed assumption makes JUnit report the test as skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseHandler h = DatabaseHandlerTest.buildTrial(tmp.newFolder("db"), 5);
		h.createDescriptionsBtTable();
		// The handler is closed before DatabaseManager reloads the trials from the same folder.
		h.close();
		// AppConfig.databaseDir is static, so this setting stays in force for later tests in the
		// same JVM.
		AppConfig.databaseDir = new File(tmp.getRoot(), "db").getPath();
		AppConfig.setEdition(AppEdition.ConsensysPro);
		DatabaseManager.getInstance().refreshTrials();
		ExportDataPanel panel = new ExportDataPanel(null);
		JTree tree = panel.manageDataTreeTable.tree;
		DataTreeNode root = (DataTreeNode) tree.getModel().getRoot();
		// The first child is taken at each level: the first trial, its first source and that
		// source's first session; the path then ends at the session's first child.
		DataTreeNode trial = root.getChildAt(0), source = trial.getChildAt(0), session = source.getChildAt(0);
		tree.setSelectionPath(new TreePath(new Object[] { root, trial, source, session, session.getChildAt(0) }));
		panel.applyTrialSelection(panel.trialSelection.getTrials());
		panel.progressDialog = new ProgressDialog();
		return panel;
	}

	@Test
	public void exportWritesTheSelectedDeviceAndTheDescription() throws Exception {
		ExportDataPanel panel = panelWithDeviceSelected();
		// The options as the export dialog builds them (sensor data on by default)
		java.lang.reflect.Method options = ExportDataPanel.class.getDeclaredMethod("buildExportOptionsPanel");
		options.setAccessible(true);
		java.lang.reflect.Field field = ExportDataPanel.class.getDeclaredField("exportOptionsPanel");
		field.setAccessible(true);
		// buildExportOptionsPanel and exportOptionsPanel are private, so the panel is built and
		// stored through reflection.
		field.set(panel, options.invoke(panel));
		panel.exportPath = new File(tmp.getRoot(), "export").getPath();
		// run() executes on the test thread, so the export has finished before the assertions read
		// the files.
		new ExportTask(panel).run();
		List lines = Files.readAllLines(new File(panel.exportPath, "1435065448_Shimmer_A1B2_Session1_BT.csv").toPath());
		// The expected line count is two plus the 5 that was passed to buildTrial.
		assertEquals(2 + 5, lines.size());
		assertTrue(new File(panel.exportPath, "1435065448_Description.txt").exists());
	}

	@Test
	public void deleteRemovesTheSelectedDevicesSession() throws Exception {
		ExportDataPanel panel = panelWithDeviceSelected();
		new DeleteTask(panel).run();
		// A separate DatabaseManager, not the getInstance one, supplies the trial checked here.
		Trial trial = (Trial) new DatabaseManager().getTrials().get("1435065448");
		assertTrue(trial.getMapForSource(ConnectionType.PC_BT).isEmpty());
	}

	@Test
	public void anOpenBluetoothDescriptionIsSavedAsBluetooth() throws Exception {
		ExportDataPanel panel = panelWithDeviceSelected();
		panel.showSection("Trial Selected");
		((JToggleButton) panel.editToggleButtons.get("1_BT")).setSelected(true);
		((JTextPane) panel.descriptionPanes.get("1_BT")).setText("walk");
		// Editing the trial's description saves and closes the open session description first
		JToggleButton trialEdit = (JToggleButton) panel.editToggleButtons.get("0_SD");
		trialEdit.setSelected(true);
		// setSelected does not fire an ActionEvent, so editDescription is called directly with an
		// event whose source is the trial's toggle.
		panel.editDescription(new ActionEvent(trialEdit, ActionEvent.ACTION_PERFORMED, "EDIT"));
		Trial trial = (Trial) new DatabaseManager().getTrials().get("1435065448");
		// The session sits under key 1 of the PC_BT map, which matches the "1_BT" pane edited
		// above.
		assertEquals("walk", ((Session2) trial.getMapForSource(ConnectionType.PC_BT).get(1)).description);
	}
}
