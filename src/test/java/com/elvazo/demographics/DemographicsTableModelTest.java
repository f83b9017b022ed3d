/*
 * Loads the sample study data into a fresh study database and shows one study's respondents and
 * demographics in DemographicsTableModel. It then edits a cell of the model's table and checks
 * that the respondent's demographics map follows. A chosen name sets the matching stored value,
 * and an empty string removes the entry.
 */
package com.elvazo.demographics;

import static org.junit.Assert.*;

import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.session.ConnectionType;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import javax.swing.JTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A value chosen in the Define Demographics table lands in the respondent's map as the study's stored value. */
public class DemographicsTableModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The model is itself a component tree; the first JTable found depth first is the one edited.
	 */
	private static JTable table(Container c) {
		for (Component k : c.getComponents()) {
			JTable t = k instanceof JTable ? (JTable) k : k instanceof Container ? table((Container) k) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void choosingAValueAssignsItToTheRespondent() throws Exception {
		StudyDatabaseHandler h = new StudyDatabaseHandler("study", tmp.getRoot().getPath());
		h.open();
		h.populateSampleData(false);
		ArrayList<RespondentDetails> respondents = h.getRespondentsBySource(1, "1435065448", ConnectionType.PC_BT, 1);
		ArrayList<Demographic> demographics = h.getDemographics(1);
		DemographicsTableModel model = new DemographicsTableModel();
		model.setData(respondents, demographics);
		JTable t = table(model);
		RespondentDetails first = respondents.get(0);
		Demographic gender = first.getDemographic("Gender");
		// Picks whichever value differs from the current one, so the edit is a real change.
		String other = "Male".equals(t.getValueAt(0, 2)) ? "Female" : "Male";

		t.setValueAt(other, 0, 2);
		assertEquals(other, first.demographics.get(gender).getName());
		// Relies on the first demographic of study 1 being Gender, the one shown in column 2.
		assertEquals(demographics.get(0).getValues().get(other).getId(), first.demographics.get(gender).getId());
		t.setValueAt("", 0, 2);
		assertNull(first.demographics.get(gender));
		h.close();
	}
}
