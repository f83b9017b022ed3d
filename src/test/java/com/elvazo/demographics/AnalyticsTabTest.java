package com.elvazo.demographics;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Segment;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.gui.ConsensysFrame;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.guiComponents.BaseTableModel;
import com.elvazo.session.ConnectionType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 15: the Analytics tab's jobs on a study database, read back (needs a display). */
public class AnalyticsTabTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ConsensysMainPanel main;
	private AnalyticsPanel panel;
	private StudyDatabaseHandler db;

	private interface Step {
		void run() throws Exception;
	}

	private static void onEdt(Step step) throws Exception {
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

	@Before
	public void openStudy() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		if (main == null) {
			ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
			new AppConfig();
			AppConfig.setEdition(AppConfig.detectEdition());
			AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
			AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
			AppConfig.workspaceDir = AppConfig.databaseDir = AppConfig.documentationDir = AppConfig.backupDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
			onEdt(() -> main = new ConsensysMainPanel(new ConsensysFrame()));
		}
		// a fresh study database (the sample studies) for each job
		AppConfig.analyticsDatabaseDir = tmp.newFolder().getPath();
		java.lang.reflect.Field field = ConsensysMainPanel.class.getDeclaredField("studyDatabase");
		field.setAccessible(true);
		field.set(main, null);
		db = main.getStudyDatabase();
		db.populateSampleData(false);
		onEdt(() -> {
			panel = new AnalyticsPanel(main);
			panel.reloadStudies();
		});
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			T found = k instanceof Container ? find((Container) k, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> names(List demographics) {
		List<String> names = new ArrayList<String>();
		for (Object d : demographics) {
			names.add(((Demographic) d).getName());
		}
		return names;
	}

	/** Job 1: a demographic copied from another study and a value given to a respondent are saved to the study. */
	@Test
	public void demographicCopiedAndAssignedIsSaved() throws Exception {
		String age = ((Demographic) db.getDemographics(2).get(0)).getValues().keySet().iterator().next().toString();
		String[] respondent = new String[1];
		onEdt(() -> {
			panel.demographicsPanel.addStudyDemographics(Long.valueOf(2));
			JTable table = find(find(panel.demographicsPanel, DemographicsTableModel.class), JTable.class);
			respondent[0] = String.valueOf(table.getValueAt(0, 1));
			table.setValueAt(age, 0, table.getColumnCount() - 1);
			assertTrue(panel.hasUnsavedChanges());
			assertTrue(panel.saveChanges());
			assertFalse(panel.hasUnsavedChanges());
		});
		assertEquals(names(db.getDemographics(2)).get(0), names(db.getDemographics(1)).get(1));
		for (RespondentDetails r : db.getRespondentsBySource(1, "1435065448", ConnectionType.PC_BT, 1)) {
			if (r.getRespondentId().equals(respondent[0])) {
				assertEquals(age, r.demographics.get(r.getDemographic(names(db.getDemographics(1)).get(1))).getName());
				return;
			}
		}
		fail("respondent " + respondent[0] + " not read back");
	}

	/** Job 2: the study's segments are listed; the respondents chosen for one are saved with it. */
	@Test
	public void segmentRespondentsAreSaved() throws Exception {
		SegmentPanel segments = panel.segmentPanel;
		onEdt(() -> {
			assertEquals(db.getSegments(1).size(), segments.segmentTable.getRowCount());
			segments.segmentTable.setRowSelectionInterval(0, 0);
			segments.showSelectedSegment();
			segments.selectAllCheckBox.setSelected(true);
			segments.actionPerformed(new ActionEvent(segments, ActionEvent.ACTION_PERFORMED, "Select/unselect all respondents"));
			assertTrue(panel.saveChanges());
		});
		Segment first = (Segment) db.getSegments(1).get(0);
		int chosen = ((List) segments.segmentRespondents.get(first.getName())).size();
		assertTrue(chosen > 0);
		assertEquals(chosen, db.getRespondentsForSegment(1, first.getId().longValue()).size());
	}

	/** Job 3: the studies are offered; picking one lists its recordings by trial. */
	@Test
	public void pickingAStudyListsItsTrials() throws Exception {
		onEdt(() -> {
			assertEquals(db.getStudyIds().size(), panel.optionCombo.getItemCount());
			panel.optionCombo.setSelectedIndex(1);
			assertEquals(db.getStudy(2).trials.keySet(), panel.demographicsPanel.treeTableController.source.getSessionList().keySet());
			assertTrue(panel.demographicsPanel.treeTableController.treeTable.getRowCount() > db.getStudy(2).trials.size());
		});
	}

	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			AbstractButton found = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) ? (AbstractButton) k
					: k instanceof Container ? button((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Job 4: a Z-score run over the study's segments shows its progress until DONE and reports the
	 * respondent's GSR in its trial: samples 1 and 5 give mean 3, SD 2 and largest Z-score 1.
	 */
	@Test
	public void algorithmRunShowsProgressUntilDone() throws Exception {
		DatabaseHandler trial = new DatabaseHandler("1435065448", AppConfig.databaseDir);
		trial.openConnection();
		String[] columns = { "System_Timestamp", "GSR_Conductance" };
		trial.createDataTable("aabbccdd01100", Arrays.asList(columns), ConnectionType.PC_BT);
		trial.database.insertData("Calibrated_BT_aabbccdd01100", columns, new double[][] { { 1000, 1 }, { 2000, 5 } });
		trial.close();
		onEdt(() -> {
			panel.analyticsTable.setRowSelectionInterval(0, 0);
			panel.updateSelection();
			button(panel.collapsiblePanel, "Run").doClick();
		});
		AbstractButton done = null;
		for (int i = 0; i < 100 && (done == null || !done.isEnabled()); i++) {
			Thread.sleep(100);
			done = main.algorithmProcess == null ? null : button(main.algorithmProcess.getContentPane(), "DONE");
		}
		assertTrue(done.isEnabled());
		assertFalse(button(main.algorithmProcess.getContentPane(), "CANCEL").isEnabled());
		BaseTableModel results = main.analyticsPanel.dataModel;
		assertEquals(1, results.getRowCount());
		assertEquals("Avery", results.getValueAt(0, results.findColumn("Respondent")));
		assertEquals(3.0, (Double) results.getValueAt(0, results.findColumn("Mean")), 1e-9);
		assertEquals(2.0, (Double) results.getValueAt(0, results.findColumn("SD")), 1e-9);
		assertEquals(1.0, (Double) results.getValueAt(0, results.findColumn("Max Z-Score")), 1e-9);
		main.algorithmProcess.dispose();
	}
}
