package com.elvazo.gui.gqTab;

import com.elvazo.database.SingleTrialShimmerBTDatabase;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.treeTable.device.ShimmerNode;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The GQ tab's table of devices and the respondent each one is on. The device nodes are shared
 * (static): the main window checks them for docked devices before asking for respondent ids.
 */
public class RespondentTable extends JPanel {

	/** The GQ devices' nodes by device name. */
	public static LinkedHashMap shimmerNodes = new LinkedHashMap();

	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "RESPONDENT ID" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			super.setValueAt(value, row, column);
			ShimmerNode node = (ShimmerNode) shimmerNodes.get(getValueAt(row, 0));
			if (node != null) {
				setRespondentId(node, String.valueOf(value).trim());
			}
		}
	};

	public RespondentTable() {
		super(new BorderLayout());
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	/**
	 * The respondent id of each paired sensor that has one, by the name of its table in the trial
	 * (the key the trial's readers look the respondent up by).
	 */
	public LinkedHashMap getRespondents() {
		LinkedHashMap respondents = new LinkedHashMap();
		for (Iterator it = shimmerNodes.values().iterator(); it.hasNext();) {
			ShimmerNode node = (ShimmerNode) it.next();
			ShimmerDevice device = node == null ? null : pairedSensor(node);
			if (device != null && !node.respondentId.isEmpty()) {
				respondents.put(SingleTrialShimmerBTDatabase.getTableName(device), node.respondentId);
			}
		}
		return respondents;
	}

	/** The span's sensor the node shows (null when it is not paired). */
	private static ShimmerDevice pairedSensor(ShimmerNode node) {
		return (ShimmerDevice) SpanManager2.getAllSpanConfigs().get(node.macId);
	}

	/** Gives the id to the node and to the paired sensor it is updated from (each status report copies it to the node). */
	static void setRespondentId(ShimmerNode node, String id) {
		node.respondentId = id;
		ShimmerDevice device = pairedSensor(node);
		if (device != null) {
			device.respondentId = id;
		}
	}

	public void refreshTable() {
		model.setRowCount(0);
		for (Iterator it = shimmerNodes.entrySet().iterator(); it.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
			ShimmerNode node = (ShimmerNode) entry.getValue();
			if (node != null) {
				model.addRow(new Object[] { entry.getKey(), node.respondentId });
			}
		}
	}
}
