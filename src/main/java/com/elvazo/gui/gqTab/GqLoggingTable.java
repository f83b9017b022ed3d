package com.elvazo.gui.gqTab;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.treeTable.device.ShimmerNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The respondent id dialog of a GQ trial: one row per docked device (RespondentTable's nodes) that
 * has no respondent id yet. OK gives each device the id typed in its row; rows left empty stay, so
 * a trial only goes on once the table is empty. Modal: the caller reads the rows after it closes.
 */
public class GqLoggingTable extends JDialog {

	private ConsensysSessionManager session;
	private int loggedCount = 0;
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "RESPONDENT ID" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}
	};
	private JTable table = new JTable(model);

	public GqLoggingTable(String name, String title, String message, ConsensysSessionManager session) {
		this.session = session;
		setName(name);
		setTitle(title);
		setModal(true);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> applyIds());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		buttons.add(cancel);
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(450, 300);
		setLocationRelativeTo(null);
	}

	/** Lists the docked devices without a respondent id. */
	public void refresh() {
		model.setRowCount(0);
		for (Iterator it = RespondentTable.shimmerNodes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			ShimmerNode node = (ShimmerNode) entry.getValue();
			if (node != null && node.docked && node.respondentId.isEmpty()) {
				model.addRow(new Object[] { entry.getKey(), "" });
			}
		}
	}

	/** A device reported while the dialog is open gets a row, unless it has one. */
	public void addDevice(ExgSensorDevice device) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (model.getValueAt(row, 0).equals(device.getName())) {
				return;
			}
		}
		model.addRow(new Object[] { device.getName(), "" });
	}

	/** Devices still waiting for a respondent id. */
	public int getRowCount() {
		return model.getRowCount();
	}

	/** Respondent ids given through this dialog. */
	public int getLoggedCount() {
		return loggedCount;
	}

	private void applyIds() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		for (int row = model.getRowCount() - 1; row >= 0; row--) {
			String id = String.valueOf(model.getValueAt(row, 1)).trim();
			ShimmerNode node = (ShimmerNode) RespondentTable.shimmerNodes.get(model.getValueAt(row, 0));
			if (!id.isEmpty()) {
				if (node != null) {
					RespondentTable.setRespondentId(node, id);
				}
				model.removeRow(row);
				loggedCount++;
			}
		}
		setVisible(false);
	}
}
