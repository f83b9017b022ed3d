package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.DemographicValue;
import com.elvazo.database.analyticsmodule.RespondentDetails;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The respondents x demographics table of DemographicsPanel: one row per respondent of the selected
 * session, one column per demographic. Choosing a value in a demographic's cell stores it in the
 * respondent's demographics map (the panel's own objects); an empty choice stores null (no value).
 */
public class DemographicsTableModel extends JPanel {

	private static final int FIXED_COLUMNS = 2;

	/** The demographics shown as columns, index-aligned with the panel's list. */
	public ArrayList<Demographic> demographicList = new ArrayList<Demographic>();
	private List<RespondentDetails> respondents = new ArrayList<RespondentDetails>();
	private final Model model = new Model();
	private final JTable table = new JTable(model);

	public DemographicsTableModel() {
		super(new BorderLayout());
		table.setRowHeight(24);
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void stopEditing() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	public void setData(ArrayList respondents, ArrayList demographics) {
		this.respondents = respondents == null ? new ArrayList<RespondentDetails>() : respondents;
		this.demographicList = new ArrayList<Demographic>(demographics);
		refresh();
	}

	/** Whether a demographic of that name is shown. */
	public boolean containsDemographic(Demographic demographic) {
		return getDemographicNames().contains(demographic.getName());
	}

	/** A new list of the shown demographics' names, which the caller may change. */
	public List getDemographicNames() {
		List names = new ArrayList();
		for (Demographic demographic : demographicList) {
			names.add(demographic.getName());
		}
		return names;
	}

	public void addDemographic(Demographic demographic) {
		demographicList.add(demographic);
		refresh();
	}

	/** The respondents' removed values are already gone from their maps; the cells are redrawn. */
	public void removeValues(String demographicName, ArrayList valueNames) {
		refresh();
	}

	public void renameDemographic(Demographic oldDemographic, Demographic newDemographic) {
		replaceDemographic(oldDemographic, newDemographic);
	}

	/** Puts newDemographic in the column of oldDemographic (found by name, or already in place). */
	public void replaceDemographic(Demographic oldDemographic, Demographic newDemographic) {
		for (int i = 0; i < demographicList.size(); i++) {
			Demographic shown = demographicList.get(i);
			if (shown == newDemographic || shown.getName().equals(oldDemographic.getName())) {
				demographicList.set(i, newDemographic);
			}
		}
		refresh();
	}

	public void removeDemographic(String name) {
		demographicList.removeIf(demographic -> demographic.getName().equals(name));
		refresh();
	}

	private void refresh() {
		model.fireTableStructureChanged();
		for (int i = 0; i < demographicList.size(); i++) {
			JComboBox combo = new JComboBox();
			combo.addItem("");
			for (String value : new TreeSet<String>(demographicList.get(i).getValues().keySet())) {
				combo.addItem(value);
			}
			table.getColumnModel().getColumn(FIXED_COLUMNS + i).setCellEditor(new DefaultCellEditor(combo));
		}
	}

	/** The respondent's entry for a column: its key is found by name, as the panel keys them. */
	private static Demographic keyOf(RespondentDetails respondent, Demographic demographic) {
		Demographic key = respondent.getDemographic(demographic.getName());
		return key == null ? demographic : key;
	}

	private class Model extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return respondents.size();
		}

		@Override
		public int getColumnCount() {
			return FIXED_COLUMNS + demographicList.size();
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "Device";
			}
			return column == 1 ? "Respondent" : demographicList.get(column - FIXED_COLUMNS).getName();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column >= FIXED_COLUMNS;
		}

		@Override
		public Object getValueAt(int row, int column) {
			RespondentDetails respondent = respondents.get(row);
			if (column == 0) {
				return respondent.deviceName;
			}
			if (column == 1) {
				return respondent.getRespondentId();
			}
			DemographicValue value = respondent.demographics.get(keyOf(respondent, demographicList.get(column - FIXED_COLUMNS)));
			return value == null ? "" : value.getName();
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			RespondentDetails respondent = respondents.get(row);
			Demographic demographic = demographicList.get(column - FIXED_COLUMNS);
			respondent.demographics.put(keyOf(respondent, demographic), demographic.getValues().get(aValue));
			fireTableCellUpdated(row, column);
		}
	}
}
