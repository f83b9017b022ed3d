package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;

/**
 * The update list: one row per available update with its web page and an "Ignore" box. Ticking
 * "Ignore" marks the entry ignored; "OPEN PAGE" hands the selected update's page to the browser.
 */
public final class DeviceListPanel extends JDialog {

	private final List<String> names = new ArrayList<String>();
	private final List<UpdateEntry> entries = new ArrayList<UpdateEntry>();
	private final UpdateTableModel model = new UpdateTableModel();
	private final JTable table = new JTable(model);

	public DeviceListPanel(ConsensysMainPanel mainPanel) {
		super(ConsensysMainPanel.mainFrame, "Updates", false);
		setSize(600, 300);
		JButton openButton = new JButton("OPEN PAGE");
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if (row >= 0 && entries.get(row).webLink != null) {
					NotificationsPopup.openPage(entries.get(row).webLink.split("<splitMe>")[0]);
				}
			}
		});
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(openButton);
		buttons.add(closeButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setLocationRelativeTo(null);
	}

	/** Lists the updates of sortedMap (UpdateEntry by name); the catalog holds the saved state. */
	public void showUpdates(TreeMap sortedMap, UpdateCatalog catalog, Boolean saveState) {
		names.clear();
		entries.clear();
		if (sortedMap != null) {
			for (Object o : sortedMap.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				names.add((String) entry.getKey());
				entries.add((UpdateEntry) entry.getValue());
			}
		}
		model.fireTableDataChanged();
	}

	private final class UpdateTableModel extends AbstractTableModel {
		private final String[] columns = { "Update", "Web page", "Ignore" };

		@Override
		public int getRowCount() {
			return names.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 2 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2;
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
			case 0:
				return names.get(row);
			case 1:
				return entries.get(row).webLink;
			default:
				return entries.get(row).ignored;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			entries.get(row).ignored = (Boolean) value;
		}
	}
}
