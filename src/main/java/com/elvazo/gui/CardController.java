package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.SensorDevice;
import com.elvazo.renderedSlotsAndDocks.SlotView;

/**
 * The Setup card ("MANAGE DEVICES"): the docks and their slots on the left, the devices reported
 * by the managers on the right, and buttons to refresh, configure or calibrate the selected
 * device. GQ builds add the GQ parts beside the devices: the GQ view, the respondent table, the
 * status panel and the plot card.
 */
public final class CardController extends JPanel {

	/** Set when a dock job ends, so the docks and devices are read again. */
	private static boolean busy;
	public static boolean firstLoad = true;
	public static boolean recordingStarted;
	private static CardController current;

	public ConsensysMainPanel mainPanel;
	public com.elvazo.gui.gqTab.RespondentTable gqTabPanel;
	public com.elvazo.gui.gqTab.GqStatusPanel statusPanel;
	public com.elvazo.gui.gqTab.GqView gqView;
	public com.elvazo.gui.gqTab.GqPlotCard gqPlotCard;

	private DockManagerPanel dockManager;
	private PanelConfigure configurePanel;
	private final List<SensorDevice> devices = new ArrayList<SensorDevice>();
	private final List<String> doneKeys = new ArrayList<String>();
	private final DeviceTableModel deviceModel = new DeviceTableModel();
	private final JTable deviceTable = new JTable(deviceModel);
	private final JPanel dockHolder = new JPanel(new BorderLayout());
	private final JPanel settingsHolder = new JPanel(new BorderLayout());
	private final JButton refreshButton = new JButton("REFRESH");
	private final JButton configureButton = new JButton("CONFIGURE");
	private final JButton calibrateButton = new JButton("CALIBRATE");
	private final JButton importButton = new JButton("IMPORT");

	public CardController(ConsensysMainPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		current = this;
		setBackground(Color.white);
		deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setBackground(Color.white);
		buttons.add(refreshButton);
		buttons.add(configureButton);
		buttons.add(calibrateButton);
		buttons.add(importButton);
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CardController.this.mainPanel.refreshDock();
				refreshAll();
			}
		});
		configureButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SensorDevice device = getSelectedDevice();
				if (device != null && configurePanel != null) {
					PanelConfigure.configureSource = ConfigureSource.DOCKED;
					configurePanel.updateDevice(device);
					CardController.this.mainPanel.switchCard("Configure Panel");
				}
			}
		});
		calibrateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SensorDevice device = getSelectedDevice();
				if (device != null && CardController.this.mainPanel.calibratePanel != null) {
					CardController.this.mainPanel.calibratePanel.setDevice(device);
					CardController.this.mainPanel.switchCard("Calibrate Panel");
				}
			}
		});
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openImport();
			}
		});
		JLabel title = new JLabel("MANAGE DEVICES");
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(Color.white);
		top.add(title, BorderLayout.WEST);
		top.add(buttons, BorderLayout.EAST);
		JPanel right = new JPanel(new BorderLayout());
		if (AppConfig.isGqOrNeuroLynQ()) {
			gqTabPanel = new com.elvazo.gui.gqTab.RespondentTable();
			statusPanel = new com.elvazo.gui.gqTab.GqStatusPanel();
			gqView = new com.elvazo.gui.gqTab.GqView();
			gqPlotCard = new com.elvazo.gui.gqTab.GqPlotCard();
			JTabbedPane gqTabs = new JTabbedPane();
			gqTabs.addTab("DEVICES", new JScrollPane(deviceTable));
			gqTabs.addTab("GQ VIEW", gqView);
			gqTabs.addTab("RESPONDENTS", gqTabPanel);
			gqTabs.addTab("STATUS", statusPanel);
			gqTabs.addTab("PLOTS", gqPlotCard);
			right.add(gqTabs, BorderLayout.CENTER);
		} else {
			right.add(new JScrollPane(deviceTable), BorderLayout.CENTER);
			// the Pro edition refreshes the GQ view on every device update (onDeviceUpdated)
			if (AppConfig.isProEdition()) gqView = new com.elvazo.gui.gqTab.GqView();
		}
		right.add(settingsHolder, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dockHolder, right), BorderLayout.CENTER);
		updateButtons();
		// The docks are read again each time the card is shown.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				refreshAll();
			}
		});
	}

	public static void setBusy(boolean isBusy) {
		busy = isBusy;
		if (busy && current != null) {
			current.refreshAll();
		}
	}

	public void setDockManager(DockManagerPanel dockManager) {
		this.dockManager = dockManager;
		dockHolder.removeAll();
		dockHolder.add(dockManager, BorderLayout.CENTER);
	}

	public void setConfigurePanel(PanelConfigure configurePanel) {
		this.configurePanel = configurePanel;
	}

	/** Adds the device to the list, or updates its row. */
	public void addDevice(SensorDevice device) {
		int row = indexOf(device.getDeviceLabel());
		if (row < 0) {
			devices.add(device);
		} else {
			devices.set(row, device);
		}
		// The device may have come from a dock, so its slot is shown too.
		refreshAll();
	}

	public SlotView findSlot(String slotKey) {
		return dockManager == null ? null : dockManager.findSlot(slotKey);
	}

	/** Marks the device's dock job done. */
	public void markDone(String key, Boolean done) {
		doneKeys.remove(key);
		if (done) {
			doneKeys.add(key);
		}
		deviceModel.fireTableDataChanged();
	}

	/** Selects the device row of a clicked slot. */
	void onSlotSelected(String deviceName) {
		int row = indexOf(deviceName);
		if (row >= 0) {
			deviceTable.setRowSelectionInterval(row, row);
		}
	}

	/** Clears the device list and the job marks. */
	public void reset() {
		devices.clear();
		doneKeys.clear();
		deviceModel.fireTableDataChanged();
	}

	public void refreshAll() {
		if (dockManager != null) {
			dockManager.refresh();
		}
		deviceModel.fireTableDataChanged();
		refreshLayout();
	}

	public void reloadAll() {
		reset();
		refreshAll();
	}

	/** Opens the import dialog on its scan card and scans the docked devices' SD cards. */
	void openImport() {
		mainPanel.scanCardHolder.showCard("Scan SD Panel");
		mainPanel.scanCardHolder.setVisible(true);
		ConsensysSessionManager.getDockManager().scanSdCards();
	}

	public void resetView() {
		deviceTable.clearSelection();
	}

	public void reloadSettings() {
		updateButtons();
	}

	public void rebuildPlots() {
		if (gqView != null) {
			gqView.refresh();
		}
	}

	public void refreshLayout() {
		revalidate();
		repaint();
	}

	public void updateView() {
		refreshLayout();
	}

	public void onRecordStarted() {
		updateButtons();
	}

	/** Shows the GQ plot settings under the device list. */
	public void setPlotSettings(Component plotSettings) {
		settingsHolder.removeAll();
		if (plotSettings != null) {
			settingsHolder.add(plotSettings, BorderLayout.CENTER);
		}
		refreshLayout();
	}

	public void releasePlotSettings() {
		settingsHolder.removeAll();
		refreshLayout();
	}

	private void updateButtons() {
		boolean enabled = !recordingStarted;
		configureButton.setEnabled(enabled);
		calibrateButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
	}

	private SensorDevice getSelectedDevice() {
		int row = deviceTable.getSelectedRow();
		return row < 0 ? null : devices.get(row);
	}

	private int indexOf(String label) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDeviceLabel().equals(label)) {
				return i;
			}
		}
		return -1;
	}

	private final class DeviceTableModel extends AbstractTableModel {
		private final String[] columns = { "Device", "Firmware", "Job" };

		@Override
		public int getRowCount() {
			return devices.size();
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
		public Object getValueAt(int row, int column) {
			SensorDevice device = devices.get(row);
			switch (column) {
			case 0:
				return device.getDeviceLabel();
			case 1:
				return device.getVersionString();
			default:
				return doneKeys.contains(device.getDeviceLabel()) ? "Done" : "";
			}
		}
	}
}
