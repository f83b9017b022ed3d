package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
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
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilitiesClosed.FirmwareInfo;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.renderedSlotsAndDocks.SlotView;

/**
 * The Setup card ("MANAGE DEVICES"): the docks and their slots on the left, the devices reported
 * by the managers on the right, and buttons to refresh, configure or calibrate the selected
 * device, program its firmware or its base's, light its slot's LEDs or reset it, each dock job in
 * the dock log window. GQ builds add the GQ parts beside the devices: the GQ view, the respondent table, the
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
	private final JButton firmwareButton = new JButton("FIRMWARE");
	private final JButton dockFirmwareButton = new JButton("DOCK FIRMWARE");
	private final JButton identifyButton = new JButton("IDENTIFY");
	private final JButton resetButton = new JButton("RESET");
	/** The key ("dockId.NN") of the slot last clicked. */
	private String slotKey;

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
		buttons.add(firmwareButton);
		buttons.add(dockFirmwareButton);
		buttons.add(identifyButton);
		buttons.add(resetButton);
		ActionListener dockJobs = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startDockJob(e.getSource());
			}
		};
		firmwareButton.addActionListener(dockJobs);
		dockFirmwareButton.addActionListener(dockJobs);
		identifyButton.addActionListener(dockJobs);
		resetButton.addActionListener(dockJobs);
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CardController.this.mainPanel.refreshDock();
				CardController.this.mainPanel.updateConnectedSlots();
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
		dockHolder.setPreferredSize(new Dimension(600, 400)); // a base's six slots show beside the devices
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

	/** Removes the device of the key (a dock slot's device that left, or a device gone). */
	public void removeDevice(String key) {
		SensorDevice selected = getSelectedDevice();
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (devices.get(i).getDeviceLabel().equals(key) || key.equals(devices.get(i).uniqueId)) {
				devices.remove(i);
			}
		}
		refreshRows(selected);
	}

	/** Adds the device to the list, or updates its row. */
	public void addDevice(SensorDevice device) {
		if (device.connectionType == ConnectionType.DOCK && !device.isDocked()) {
			removeDevice(device.getDeviceLabel()); // it has left its dock
			return;
		}
		SensorDevice selected = getSelectedDevice();
		int row = indexOf(device.getDeviceLabel());
		if (row < 0) {
			devices.add(device);
		} else {
			devices.set(row, device);
		}
		// The device may have come from a dock, so its slot is shown too.
		refreshRows(selected == null ? null : devices.get(indexOf(selected.getDeviceLabel())));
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
		refreshAll();
	}

	/** Selects the device row of a clicked slot (key "dockId.NN"), or none for an empty slot. */
	void onSlotSelected(String key) {
		slotKey = key;
		int row = indexOf(key);
		if (row >= 0) {
			deviceTable.setRowSelectionInterval(row, row);
		} else {
			deviceTable.clearSelection();
		}
	}

	/** Clears the device list and the job marks; a recording's hold on the dock jobs ends. */
	public void reset() {
		devices.clear();
		doneKeys.clear();
		deviceModel.fireTableDataChanged();
		recordingStarted = false;
		updateButtons();
	}

	public void refreshAll() {
		refreshRows(getSelectedDevice());
	}

	/** Reads the docks and the rows again; the selected device stays selected. */
	private void refreshRows(SensorDevice selected) {
		if (dockManager != null) {
			dockManager.refresh();
		}
		deviceModel.fireTableDataChanged();
		int row = selected == null ? -1 : devices.indexOf(selected);
		if (row >= 0) {
			deviceTable.setRowSelectionInterval(row, row);
		}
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
		firmwareButton.setEnabled(enabled);
		dockFirmwareButton.setEnabled(enabled);
		calibrateButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
	}

	/**
	 * Starts the button's dock job on the selected device, or on the clicked slot's device when no
	 * row is selected, and shows the dock log, where the job's progress and result appear.
	 */
	private void startDockJob(Object button) {
		SensorDevice selected = getSelectedDevice();
		String key = selected != null ? selected.uniqueId : slotKey;
		DockManager docks = ConsensysSessionManager.getDockManager();
		ShimmerDevice device = key == null || docks == null ? null : docks.getDockedShimmer(key);
		if (device == null) {
			return;
		}
		File file = null;
		if (button == firmwareButton || button == dockFirmwareButton) {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Select Firmware File");
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			file = chooser.getSelectedFile();
		}
		mainPanel.dataLogDialog.setVisible(true);
		if (button == firmwareButton) {
			docks.programFirmware(new ArrayList(Arrays.asList(key)), new FirmwareInfo(file), false, false, device.hardwareVersion);
		} else if (button == dockFirmwareButton) {
			docks.programDocks(new ArrayList(Arrays.asList(device.dockId)), new FirmwareInfo(file));
		} else if (button == identifyButton) {
			docks.identifySlot(key);
		} else {
			docks.resetShimmer(key);
		}
	}

	private SensorDevice getSelectedDevice() {
		int row = deviceTable.getSelectedRow();
		return row < 0 || row >= devices.size() ? null : devices.get(row);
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
		private final String[] columns = { "Device", "MAC", "Firmware", "Battery", "Job" };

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
				return device.macId;
			case 2:
				return device.getVersionString();
			case 3:
				return device.battStatusDetails == null ? "" : String.format("%.0f%%", device.battStatusDetails.getPercentage());
			default:
				return doneKeys.contains(device.getDeviceLabel()) ? "Done" : "";
			}
		}
	}
}
