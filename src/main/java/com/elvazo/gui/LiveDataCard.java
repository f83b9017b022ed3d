package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.plot.PlotSeries;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.state.DeviceState;

/**
 * The Live Data card: one row per connected device (state, firmware, battery, rate, progress,
 * heart rate, samples) above the plot windows of the main panel's plot manager, and a status line
 * with the last message and the SD and database recording timers.
 */
public final class LiveDataCard extends JPanel {

	public static final Map icons = new HashMap();
	public static JLabel sdTimerLabel = new JLabel("00:00:00");
	public static JLabel dbTimerLabel = new JLabel("00:00:00");

	static {
		icons.put(IconKey.DISABLED_WEBCAM_GREY, loadIcon("/webcam disabled grey.png"));
		icons.put(IconKey.ADD_WEBCAM_GREY, loadIcon("/webcam add grey.png"));
	}

	private final ConsensysMainPanel mainPanel;
	private final Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
	private final List<String> labels = new ArrayList<String>();
	private final StatusModel model = new StatusModel();
	private final JLabel messageLabel = new JLabel(" ");
	private final JLabel summaryLabel = new JLabel(" ");
	private final JPanel plotHolder = new JPanel(new BorderLayout());
	private final JComboBox<String> bluetoothList = new JComboBox<String>();

	public LiveDataCard(ConsensysMainPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		setBackground(Color.white);
		JPanel status = new JPanel();
		status.setBackground(Color.white);
		status.add(summaryLabel);
		status.add(messageLabel);
		status.add(new JLabel("SD:"));
		status.add(sdTimerLabel);
		status.add(new JLabel("DB:"));
		status.add(dbTimerLabel);
		JScrollPane table = new JScrollPane(new JTable(model));
		table.setPreferredSize(new java.awt.Dimension(0, 120));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, plotHolder);
		split.setResizeWeight(0.3);
		add(split, BorderLayout.CENTER);
		JPanel bluetooth = new JPanel();
		bluetooth.setBackground(Color.white);
		JButton scanButton = new JButton("SCAN");
		JButton connectButton = new JButton("CONNECT");
		JButton streamButton = new JButton("START STREAMING");
		scanButton.addActionListener(e -> mainPanel.onScanStarted());
		connectButton.addActionListener(e -> new Thread(this::connectSelected, "Bluetooth connect").start());
		streamButton.addActionListener(e -> streamSelected());
		bluetooth.add(scanButton);
		bluetooth.add(bluetoothList);
		bluetooth.add(connectButton);
		bluetooth.add(streamButton);
		add(bluetooth, BorderLayout.NORTH);
		add(status, BorderLayout.SOUTH);
	}

	/** A label with an icon and a tooltip, greyed out when not enabled. */
	public static JLabel createIconLabel(ImageIcon icon, String toolTip, boolean enabled) {
		JLabel label = new JLabel("", icon, JLabel.CENTER);
		label.setToolTipText(toolTip);
		label.setEnabled(enabled);
		label.setFont(new Font("Calibri", Font.PLAIN, 12));
		return label;
	}

	private static ImageIcon loadIcon(String path) {
		return new ImageIcon(LiveDataCard.class.getResource(path));
	}

	/** True while a connected device is streaming into a recording. */
	public boolean isRecording() {
		return !ConsensysMainPanel.playbackInProgress && com.elvazo.database.DatabaseManager.isRecording();
	}

	/** Called when the tab opens: shows the plot windows and refreshes the rows. */
	public void activate(boolean active) {
		if (active) {
			showPlots();
			refresh();
		}
	}

	/** Lists the Bluetooth devices the computer sees, to connect to. */
	public void setBluetoothDevices(List<String> addresses) {
		bluetoothList.removeAllItems();
		for (String address : addresses) {
			bluetoothList.addItem(address);
		}
	}

	private void connectSelected() {
		String address = (String) bluetoothList.getSelectedItem();
		try {
			if (address != null) {
				showMessage(mainPanel.connectBluetoothDevice(address).getDeviceLabel() + " connected");
			}
		} catch (Exception e) {
			showMessage(address + ": " + e.getMessage());
		}
	}

	/** Starts (or stops) the selected device's stream, with a plot of its channels. */
	private void streamSelected() {
		SensorDevice device = (SensorDevice) mainPanel.getDeviceMap().get(bluetoothList.getSelectedItem());
		if (device == null || !device.isConnected()) {
			showMessage("Connect a device first");
		} else if (device.isStreaming()) {
			device.stopStreaming();
		} else {
			plotChannels(device.getDeviceLabel(), device.getChannelMap().values());
			device.startStreaming();
		}
		updateDevice(device);
	}

	/** Plots the channels of the device (its packets' name) but its system time, in its plot or a new one. */
	public void plotChannels(String name, java.util.Collection<ChannelDetails> channels) {
		showPlot(name);
		java.util.concurrent.ConcurrentSkipListMap<String, PlotSeries> data = new java.util.concurrent.ConcurrentSkipListMap<String, PlotSeries>();
		PlotSeries series = new PlotSeries(name, name, 1.0);
		for (ChannelDetails channel : channels) {
			if (!com.elvazo.driver.ChannelLabels.SYSTEM_TIMESTAMP.equals(channel.objectClusterName)) {
				series.channels.add(new ConfigChannel(name, channel));
			}
		}
		data.put(name, series);
		mainPanel.getPlotManager().setPlotData(name, data);
	}

	public void setLiveDataEnabled(boolean enabled) {
		messageLabel.setText(enabled ? " " : "Live data is not available");
	}

	public void updateDevice(SensorDevice device) {
		Object[] row = row(device.getDeviceLabel());
		row[1] = device.macAddress;
		row[2] = device.state;
		row[3] = device.getVersionString();
		row[5] = String.format("%.1f", device.getSamplingRate());
		refresh();
	}

	public void updateDeviceName(String deviceLabel) {
		row(deviceLabel);
		refresh();
	}

	public void updateDeviceStatus(String deviceLabel, String address, DeviceState deviceState, DevicePacket devicePacketType,
			DaughterCardId daughterCardId, String fwVersion, boolean newFw, boolean newExp, boolean dataStatus, boolean multiHr,
			boolean lostTimestamp, boolean gsrError, boolean ppgError, boolean usingEcgCalibration, boolean firstDataValid,
			boolean wideBand, Double chargePercent, Object boardInfo, Double hrVal, int sampleCount, String rawValue) {
		Object[] row = row(deviceLabel);
		row[1] = address;
		row[2] = deviceState;
		row[3] = fwVersion + (newFw ? " (update available)" : "");
		row[4] = chargePercent == null ? "" : String.format("%.0f %%", chargePercent);
		row[7] = hrVal == null ? "" : String.format("%.0f", hrVal);
		row[8] = sampleCount;
		if (gsrError || ppgError || lostTimestamp) {
			showMessage(deviceLabel + ": " + (gsrError ? "GSR error " : "") + (ppgError ? "PPG error " : "") + (lostTimestamp ? "timestamps lost" : ""));
		}
		refresh();
	}

	public void updateProgress(String deviceLabel, double progressValue) {
		row(deviceLabel)[6] = String.format("%.0f %%", progressValue);
		refresh();
	}

	public void updateRate(String deviceLabel, double rate) {
		row(deviceLabel)[5] = String.format("%.1f", rate);
		refresh();
	}

	public void removeDevice(String id) {
		rows.remove(id);
		labels.remove(id);
		refresh();
	}

	public void updateAddress(String id) {
		refresh();
	}

	public void updateBattery(String id) {
		refresh();
	}

	public void refreshStates() {
		refresh();
	}

	public void showMessage(String content) {
		messageLabel.setText(content);
	}

	/** Counts the devices and the streaming ones. */
	public void refreshSummary() {
		int streaming = 0;
		for (Object[] row : rows.values()) {
			if (row[2] == DeviceState.STREAMING) {
				streaming++;
			}
		}
		summaryLabel.setText(rows.size() + " device(s), " + streaming + " streaming");
	}

	public void refresh() {
		model.fireTableDataChanged();
		refreshSummary();
		revalidate();
		repaint();
	}

	public void refreshPlot() {
		mainPanel.getPlotManager().refreshAllPlots();
	}

	/** Opens a plot window for the device unless it has one. */
	public void showPlot(String id) {
		showPlots();
		if (mainPanel.getPlotManager().getPlotByName(id) == null) {
			mainPanel.getPlotManager().addPlot(id);
		}
	}

	public void stopPlot() {
		mainPanel.getPlotManager().resetPlotWindows();
	}

	public void plotValue(String message, double value) {
		messageLabel.setText(message + ": " + value);
	}

	public void plotDone(String message) {
		messageLabel.setText(message);
	}

	public void resetPlayback() {
		rows.clear();
		labels.clear();
		sdTimerLabel.setText("00:00:00");
		dbTimerLabel.setText("00:00:00");
	}

	private void showPlots() {
		if (plotHolder.getComponentCount() == 0 && mainPanel.getPlotManager() != null) {
			plotHolder.add(mainPanel.getPlotManager().getMainPanel(), BorderLayout.CENTER);
		}
	}

	private Object[] row(String label) {
		Object[] row = rows.get(label);
		if (row == null) {
			row = new Object[] { label, "", DeviceState.DISCONNECTED, "", "", "", "", "", 0 };
			rows.put(label, row);
			labels.add(label);
		}
		return row;
	}

	private final class StatusModel extends AbstractTableModel {
		private final String[] columns = { "Device", "Address", "State", "Firmware", "Battery", "Rate (Hz)", "Progress", "Heart rate", "Samples" };

		@Override
		public int getRowCount() {
			return labels.size();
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
			return rows.get(labels.get(row))[column];
		}
	}
}
