package com.elvazo.gui;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.managers.dock.DockManager2;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The GQ device list shown in the GQ view: every device reported to it, whether it streams, and
 * the dock slot it sits in; and the dock managers whose devices it shows. Inactive (greyed out)
 * while a dock job runs.
 */
public class GqListener extends JPanel {

	private com.elvazo.consensysApi.Abstract.ConsensysSessionManager session;
	private List dockManagers = new ArrayList();
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "STREAMING", "SLOT" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable table = new JTable(model);

	public GqListener(com.elvazo.consensysApi.Abstract.ConsensysSessionManager session) {
		super(new BorderLayout());
		this.session = session;
		setBorder(BorderFactory.createTitledBorder("DEVICES"));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Adds a device (a row under its name); a null device is ignored. */
	public void addDevice(Object device) {
		if (device != null) {
			rowOf(nameOf(device));
		}
	}

	public void setStreaming(Object device, boolean streaming) {
		model.setValueAt(streaming ? "Yes" : "No", rowOf(nameOf(device)), 1);
	}

	/** Shows the slot of the device with the given key. */
	public void setSlotIndex(String slotKey, int index) {
		model.setValueAt(Integer.valueOf(index), rowOf(slotKey), 2);
	}

	public void addDockManager(DockManager dockManager) {
		if (!dockManagers.contains(dockManager)) {
			dockManagers.add(dockManager);
		}
	}

	public void addMultiDockManager(DockManager2 dockManager) {
		if (!dockManagers.contains(dockManager)) {
			dockManagers.add(dockManager);
		}
	}

	public void setActive(boolean active) {
		table.setEnabled(active);
	}

	private static String nameOf(Object device) {
		return device instanceof ShimmerDevice ? ((ShimmerDevice) device).getName() : String.valueOf(device);
	}

	private int rowOf(String name) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (model.getValueAt(row, 0).equals(name)) {
				return row;
			}
		}
		model.addRow(new Object[] { name, "No", "" });
		return model.getRowCount() - 1;
	}
}
