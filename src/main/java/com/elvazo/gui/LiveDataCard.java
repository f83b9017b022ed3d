package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.orientation.Orientation6DofAlgorithm;
import com.elvazo.algorithms.orientation.Orientation9DofAlgorithm;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.parser.DataParser;
import com.elvazo.plot.PlotSeries;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.TimestampChannels;
import com.elvazo.state.DeviceState;
import com.elvazo.treeTable.common.AbstractTreeTableModel;
import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.TreeTableModel;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.liveData.ButtonType;
import com.elvazo.treeTable.liveData.LiveDataNode;
import com.elvazo.treeTable.liveData.NodeType;

/**
 * The Live Data card: the device tree (LiveDataNode rows in a TreeTable: one row per device keyed
 * by its unique key, with its connect/disconnect, configure, calibrate and stream buttons, then its
 * sensors' channels and its algorithms) above the plot windows of the main panel's plot manager, one
 * per device, and a status line with the last message and the SD and database recording timers.
 * Ticked channels are plotted; a ticked algorithm runs on the device and its outputs join the tree.
 */
public final class LiveDataCard extends JPanel {

	public static final Map icons = new HashMap();
	public static JLabel sdTimerLabel = new JLabel("00:00:00");
	public static JLabel dbTimerLabel = new JLabel("00:00:00");
	/** The device rows' icons: a blank placeholder for each key, described by the key's name. */
	public static final HashMap<com.elvazo.treeTable.liveData.IconKey, ImageIcon> liveIcons = new HashMap<com.elvazo.treeTable.liveData.IconKey, ImageIcon>();

	static {
		icons.put(IconKey.DISABLED_WEBCAM_GREY, loadIcon("/webcam disabled grey.png"));
		icons.put(IconKey.ADD_WEBCAM_GREY, loadIcon("/webcam add grey.png"));
		for (com.elvazo.treeTable.liveData.IconKey key : com.elvazo.treeTable.liveData.IconKey.values()) {
			liveIcons.put(key, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), key.name()));
		}
	}

	private final ConsensysMainPanel mainPanel;
	/** Status values the managers report, by device label: progress and heart rate. */
	private final Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
	private final LiveDataNode root = new LiveDataNode(NodeType.ROOT, "Devices", new ArrayList());
	/** The device rows and their devices, by the device's unique key. */
	private final Map<String, LiveDataNode> deviceRows = new LinkedHashMap<String, LiveDataNode>();
	private final Map<String, ShimmerDevice> devices = new ConcurrentHashMap<String, ShimmerDevice>();
	/** Packets received and the last heart rate, by device name. */
	private final Map<String, Integer> sampleCounts = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Double> heartRates = new ConcurrentHashMap<String, Double>();
	private final TreeModel model = new TreeModel(root);
	public final TreeTable table = new TreeTable(model, ViewMode.UNKNOWN);
	private final JLabel messageLabel = new JLabel(" ");
	private final JLabel summaryLabel = new JLabel(" ");
	private final JPanel plotHolder = new JPanel(new BorderLayout());
	private final JComboBox<String> bluetoothList = new JComboBox<String>();
	private final JButton streamButton = new JButton("START STREAMING");
	private final Timer refreshTimer = new Timer(500, e -> refresh());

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
		table.setDefaultRenderer(Boolean.class, new TickRenderer());
		table.addMouseListener(new RowButtonListener());
		table.getColumnModel().getColumn(0).setPreferredWidth(700);
		JScrollPane tablePane = new JScrollPane(table);
		tablePane.setPreferredSize(new java.awt.Dimension(0, 260));
		JPanel plots = new JPanel(new BorderLayout());
		JPanel plotButtons = new JPanel();
		plotButtons.setBackground(Color.white);
		plotButtons.add(plotButton("TILE", () -> mainPanel.getPlotManager().tileFrames()));
		plotButtons.add(plotButton("POP OUT", () -> mainPanel.getPlotManager().popOutAllFrames()));
		plotButtons.add(plotButton("DOCK", () -> mainPanel.getPlotManager().dockAllFrames()));
		plots.add(plotButtons, BorderLayout.NORTH);
		plots.add(plotHolder, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, plots);
		split.setResizeWeight(0.3);
		add(split, BorderLayout.CENTER);
		JPanel bluetooth = new JPanel();
		bluetooth.setBackground(Color.white);
		JButton scanButton = new JButton("SCAN");
		JButton connectButton = new JButton("CONNECT");
		scanButton.addActionListener(e -> mainPanel.onScanStarted());
		connectButton.addActionListener(e -> new Thread(() -> connect((String) bluetoothList.getSelectedItem()), "Bluetooth connect").start());
		streamButton.addActionListener(e -> stream(deviceKeyOf((String) bluetoothList.getSelectedItem())));
		bluetooth.add(scanButton);
		bluetooth.add(bluetoothList);
		bluetooth.add(connectButton);
		bluetooth.add(streamButton);
		add(bluetooth, BorderLayout.NORTH);
		add(status, BorderLayout.SOUTH);
	}

	private static JButton plotButton(String text, Runnable action) {
		JButton button = new JButton(text);
		button.addActionListener(e -> action.run());
		return button;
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

	/** Called when the tab opens: shows the plot windows and refreshes the rows (again every half second). */
	public void activate(boolean active) {
		if (active) {
			showPlots();
			refresh();
			refreshTimer.start();
		}
	}

	/** Lists the Bluetooth devices the computer sees, to connect to. */
	public void setBluetoothDevices(List<String> addresses) {
		bluetoothList.removeAllItems();
		for (String address : addresses) {
			bluetoothList.addItem(address);
		}
	}

	/** Connects the Bluetooth device of the address (not on the event thread: it waits for the device). */
	public void connect(String address) {
		if (address == null) {
			showMessage(AppConfig.labelBundle.getString("PleaseSelectShimmerDevice"));
			return;
		}
		try {
			showMessage(mainPanel.connectBluetoothDevice(address).getDeviceLabel() + " connected");
		} catch (Exception e) {
			showMessage(address + ": " + e.getMessage());
		}
	}

	/** Disconnects the device; its row stays, to connect again. */
	public void disconnect(String key) {
		ShimmerDevice device = devices.get(key);
		if (device != null && device.streaming) {
			stream(key);
		}
		mainPanel.disconnectBluetoothDevice(key);
		mainPanel.getPlotManager().closeFrame(key);
		showMessage(key + " disconnected");
	}

	/** Starts (or stops) the device's stream, with a plot of its ticked channels. */
	public void stream(String key) {
		SensorDevice device = (SensorDevice) (key == null ? null : devices.get(key));
		if (device == null || !device.isConnected()) {
			showMessage("Connect a device first");
			return;
		} else if (device.isStreaming()) {
			device.stopStreaming();
		} else {
			replot(key);
			device.startStreaming();
		}
		updateDevice(device);
	}

	/** The unique key of the device of the address (the Bluetooth list holds addresses). */
	private String deviceKeyOf(String address) {
		for (Map.Entry<String, ShimmerDevice> entry : devices.entrySet()) {
			if (entry.getValue().macAddress != null && entry.getValue().macAddress.equals(address)) {
				return entry.getKey();
			}
		}
		return address;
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

	/** Shows the device's ticked channels in its plot (named by its key); the series follows the packets' device name. */
	private void replot(String key) {
		LiveDataNode row = deviceRows.get(key);
		showPlot(key);
		PlotSeries series = new PlotSeries(row.deviceName, row.deviceName, 1.0);
		for (LiveDataNode channel : channelRows(row)) {
			if (channel.isSelected()) {
				Map parsers = channel.collectDataMap();
				series.channels.addAll(((DataParser) parsers.get(key)).channels);
			}
		}
		java.util.concurrent.ConcurrentSkipListMap<String, PlotSeries> data = new java.util.concurrent.ConcurrentSkipListMap<String, PlotSeries>();
		data.put(row.deviceName, series);
		mainPanel.getPlotManager().setPlotData(key, data);
	}

	/** The channel rows below the device row, algorithm outputs included. */
	private static List<LiveDataNode> channelRows(LiveDataNode device) {
		List<LiveDataNode> channels = new ArrayList<LiveDataNode>();
		for (Object sensor : device.getChildren()) {
			for (Object channel : ((LiveDataNode) sensor).getChildren()) {
				channels.add((LiveDataNode) channel);
			}
		}
		return channels;
	}

	/** A channel row ticked or unticked: the channel joins the device's plot, or the plot is drawn again without it. */
	private void setChannelPlotted(LiveDataNode channel, boolean plotted) {
		channel.setSelected(plotted);
		if (mainPanel.getPlotManager().getPlotByName(channel.deviceKey) == null) {
			return;
		}
		if (plotted) {
			DataParser parser = (DataParser) channel.collectDataMap().get(channel.deviceKey);
			mainPanel.getPlotManager().addSensorToPlot(channel.deviceKey, parser.channels.get(0));
		} else {
			replot(channel.deviceKey);
		}
	}

	/**
	 * An algorithm row ticked or unticked: the device runs the algorithm or stops, and its output
	 * channels show under it (ticked, so they plot) or leave; an orientation algorithm opens the 3D view.
	 */
	private void setAlgorithmEnabled(LiveDataNode row, boolean enabled) {
		ShimmerDevice device = devices.get(row.deviceKey);
		device.setAlgorithmEnabled(row.algorithm.getOutputName(), enabled);
		List children = new ArrayList();
		if (enabled) {
			for (Object output : row.algorithm.getOutputChannels(false)) {
				LiveDataNode channel = new LiveDataNode(NodeType.CHANNEL, (ChannelDetails) output, liveIcons, row.deviceKey, row.deviceName,
						device.getSamplingRate(), false, null);
				channel.setSelected(true);
				children.add(channel);
			}
		}
		row.setChildren(children);
		structureChanged();
		if (mainPanel.getPlotManager().getPlotByName(row.deviceKey) != null) {
			replot(row.deviceKey);
		}
		if (enabled && (row.algorithm instanceof Orientation6DofAlgorithm || row.algorithm instanceof Orientation9DofAlgorithm)) {
			// the 3D view is a modal dialog: it opens once this event is done
			SwingUtilities.invokeLater(() -> {
				mainPanel.getPlotManager().rebuildAlgorithmPanels();
				mainPanel.getPlotManager().showVisualization(true);
			});
		}
	}

	public void setLiveDataEnabled(boolean enabled) {
		messageLabel.setText(enabled ? " " : "Live data is not available");
	}

	/** The device's row (made when the device first shows), with its sensors' channels and its algorithms once it has reported them. */
	public void updateDevice(SensorDevice device) {
		String key = device.macAddress != null && !device.macAddress.isEmpty() ? device.macAddress : device.getDeviceLabel();
		devices.put(key, device);
		LiveDataNode row = deviceRows.get(key);
		if (row == null) {
			row = new LiveDataNode(NodeType.SHIMMER_DEVICE, device, String.valueOf(device.connectionType), key, key, liveIcons, device.state, key, null);
			deviceRows.put(key, row);
			root.getChildren().add(row);
		} else {
			row.loadFromDevice(device);
		}
		if (device.isConnected() && row.getChildren().isEmpty()) {
			buildChildren(row, device);
		}
		// the device builds its algorithms anew when it reads its info again: the rows follow them
		for (Object child : row.getChildren()) {
			LiveDataNode algorithmRow = (LiveDataNode) child;
			Algorithm current = algorithmRow.algorithm == null ? null : device.getAlgorithm(algorithmRow.algorithm.getOutputName());
			if (current != null) {
				algorithmRow.algorithm = current;
			}
		}
		structureChanged();
	}

	/** Sensor rows (channels grouped by name, X/Y/Z together) with their channels ticked as the plot setting says, then one row per algorithm the device has the inputs of. */
	private void buildChildren(LiveDataNode row, ShimmerDevice device) {
		boolean plotAll = ConsensysPreferences.plotModeCheckBox.isSelected();
		Map<String, List> sensors = new LinkedHashMap<String, List>();
		for (ChannelDetails channel : device.getChannelMap().values()) {
			String name = channel.objectClusterName;
			if (name.equals(TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP.objectClusterName) || name.equals(com.elvazo.driver.ChannelLabels.TIMESTAMP)) {
				continue;
			}
			String sensor = name.matches(".*_[XYZ]") ? name.substring(0, name.length() - 2) : name;
			LiveDataNode channelRow = new LiveDataNode(NodeType.CHANNEL, channel, liveIcons, row.deviceKey, device.getDeviceName(), device.getSamplingRate(), false, null);
			channelRow.setSelected(plotAll || sensors.isEmpty());
			sensors.computeIfAbsent(sensor, s -> new ArrayList()).add(channelRow);
		}
		List children = new ArrayList();
		for (Map.Entry<String, List> sensor : sensors.entrySet()) {
			children.add(new LiveDataNode(NodeType.SENSOR, sensor.getKey(), liveIcons, row.deviceKey, device.getDeviceName(), device.getSamplingRate(), row.deviceKey, sensor.getValue()));
		}
		for (Algorithm algorithm : device.getAlgorithms()) {
			List<String> inputs = device.getChannelsForAlgorithm(algorithm.getOutputName());
			if (inputs != null && !inputs.isEmpty()) {
				LiveDataNode algorithmRow = new LiveDataNode(NodeType.SENSOR, algorithm.getOutputName(), liveIcons, row.deviceKey, device.getDeviceName(), device.getSamplingRate(), row.deviceKey, null);
				algorithmRow.algorithm = algorithm;
				children.add(algorithmRow);
			}
		}
		row.setChildren(children);
	}

	/** Counts the packets of each device and keeps the heart rate its algorithms give. */
	public void onDataPacket(DataPacket packet) {
		sampleCounts.merge(packet.deviceName, 1, Integer::sum);
		for (String channel : packet.getChannelNames()) {
			double value = packet.getValue(channel, "CAL");
			if (channel.contains("toHR") && value > 0) {
				heartRates.put(packet.deviceName, value);
			}
		}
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
		row[1] = hrVal;
		if (gsrError || ppgError || lostTimestamp) {
			showMessage(deviceLabel + ": " + (gsrError ? "GSR error " : "") + (ppgError ? "PPG error " : "") + (lostTimestamp ? "timestamps lost" : ""));
		}
		refresh();
	}

	public void updateProgress(String deviceLabel, double progressValue) {
		row(deviceLabel)[0] = String.format("%.0f %%", progressValue);
		refresh();
	}

	public void updateRate(String deviceLabel, double rate) {
		refresh();
	}

	public void removeDevice(String id) {
		rows.remove(id);
		devices.remove(id);
		root.getChildren().remove(deviceRows.remove(id));
		structureChanged();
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
		for (ShimmerDevice device : devices.values()) {
			if (device.state == DeviceState.STREAMING) {
				streaming++;
			}
		}
		summaryLabel.setText(devices.size() + " device(s), " + streaming + " streaming");
	}

	/** Reads each device row from its device again and repaints. */
	public void refresh() {
		for (Map.Entry<String, LiveDataNode> row : deviceRows.entrySet()) {
			ShimmerDevice device = devices.get(row.getKey());
			if (device != null) {
				row.getValue().loadFromDevice(device);
			}
		}
		refreshSummary();
		String selectedKey = deviceKeyOf((String) bluetoothList.getSelectedItem());
		ShimmerDevice selected = selectedKey == null ? null : devices.get(selectedKey);
		streamButton.setText(selected != null && selected.isStreaming() ? "STOP STREAMING" : "START STREAMING");
		table.repaint();
	}

	/** The tree's rows changed: the table follows, every row expanded. */
	private void structureChanged() {
		Runnable update = () -> {
			model.fireTreeStructureChanged();
			table.expandAll();
			refresh();
		};
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			SwingUtilities.invokeLater(update);
		}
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
		sdTimerLabel.setText("00:00:00");
		dbTimerLabel.setText("00:00:00");
	}

	private void showPlots() {
		if (plotHolder.getComponentCount() == 0 && mainPanel.getPlotManager() != null) {
			plotHolder.add(mainPanel.getPlotManager().getMainPanel(), BorderLayout.CENTER);
		}
	}

	private Object[] row(String label) {
		return rows.computeIfAbsent(label, l -> new Object[] { "", null });
	}

	/** The status values the managers reported for the device (progress, heart rate), by its label or name. */
	private Object[] statusOf(LiveDataNode row) {
		Object[] status = rows.get(row.deviceName);
		return status != null ? status : rows.getOrDefault(row.deviceKey, new Object[] { "", null });
	}

	/** A click on a device row's button: pressed and released follow updateButtonState, the release acts. */
	private final class RowButtonListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			press(e, true);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			press(e, false);
		}

		private void press(MouseEvent e, boolean pressed) {
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			if (row < 0 || column != 0) {
				return;
			}
			Object node = table.getPathForRow(row).getLastPathComponent();
			ButtonType button = buttonAt(row, e.getX(), e.getY());
			if (!(node instanceof LiveDataNode) || ((LiveDataNode) node).nodeType != NodeType.SHIMMER_DEVICE || button == null) {
				return;
			}
			LiveDataNode device = (LiveDataNode) node;
			device.updateButtonState(button.ordinal(), pressed, model);
			table.repaint();
			if (!pressed) {
				act(device, button);
			}
		}

		/** The button of the device row's panel under the point, as the row is drawn. */
		private ButtonType buttonAt(int row, int x, int y) {
			Rectangle cell = table.getCellRect(row, 0, false);
			Component drawn = table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
			drawn.setBounds(0, 0, cell.width, cell.height);
			layout(drawn);
			Component hit = SwingUtilities.getDeepestComponentAt(drawn, x - cell.x, y - cell.y);
			for (ButtonType type : ButtonType.values()) {
				if (hit != null && type.name().equals(hit.getName())) {
					return type;
				}
			}
			return null;
		}

		private void layout(Component component) {
			component.doLayout();
			if (component instanceof Container) {
				for (Component child : ((Container) component).getComponents()) {
					layout(child);
				}
			}
		}
	}

	/** What a device row's button does: connect or disconnect, open the configure or calibrate card, start or stop streaming. */
	public void act(LiveDataNode row, ButtonType button) {
		String key = row.deviceKey;
		SensorDevice device = (SensorDevice) devices.get(key);
		if (button == ButtonType.BTN_CONNECT_DISCONNECT) {
			boolean connected = device.isConnected();
			new Thread(() -> {
				if (connected) {
					disconnect(key);
				} else {
					connect(device.macAddress);
				}
			}, "Bluetooth connect").start();
		} else if (!device.isConnected()) {
			showMessage("Connect a device first");
		} else if (button == ButtonType.BTN_CONFIGURE) {
			PanelConfigure.configureSource = ConfigureSource.BLUETOOTH;
			ConsensysMainPanel.configurePanel.updateDevice(device);
			mainPanel.switchCard("Configure Panel");
		} else if (button == ButtonType.BTN_CALIBRATE) {
			mainPanel.calibratePanel.setDevice(device);
			mainPanel.switchCard("Calibrate Panel");
		} else if (button == ButtonType.BTN_STREAM) {
			stream(key);
		}
	}

	/** Tick boxes only on channel and algorithm rows. */
	private static final class TickRenderer extends DefaultTableCellRenderer {
		private final JCheckBox box = new JCheckBox();

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value == null) {
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			}
			box.setSelected((Boolean) value);
			box.setHorizontalAlignment(JLabel.CENTER);
			box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return box;
		}
	}

	/** The device tree's columns: the rows themselves, then what the device reports. */
	private final class TreeModel extends AbstractTreeTableModel {
		private final String[] columns = { "Device", "Address", "State", "Firmware", "Battery", "Rate (Hz)", "Progress", "Heart rate", "Samples", "On" };

		TreeModel(LiveDataNode root) {
			super(root);
		}

		@Override
		public int getChildCount(Object node) {
			return ((LiveDataNode) node).getChildren().size();
		}

		@Override
		public Object getChild(Object node, int index) {
			return ((LiveDataNode) node).getChildren().get(index);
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
		public Class getColumnClass(int column) {
			return column == 0 ? TreeTableModel.class : column == columns.length - 1 ? Boolean.class : Object.class;
		}

		@Override
		public Object getValueAt(Object node, int column) {
			LiveDataNode row = (LiveDataNode) node;
			if (column == 0) {
				return row.label;
			}
			if (row.nodeType == NodeType.SHIMMER_DEVICE) {
				SensorDevice device = (SensorDevice) devices.get(row.deviceKey);
				switch (column) {
				case 1:
					return device.macAddress;
				case 2:
					return row.connectionState;
				case 3:
					return device.getVersionString();
				case 4:
					return row.getBatteryLevelText();
				case 5:
					return row.samplingRateLabel;
				case 6:
					return statusOf(row)[0];
				case 7:
					Double rate = heartRates.get(device.getDeviceName());
					return rate != null ? String.format("%.0f", rate) : statusOf(row)[1] != null ? String.format("%.0f", statusOf(row)[1]) : "";
				case 8:
					return sampleCounts.getOrDefault(device.getDeviceName(), 0);
				default:
					return null;
				}
			}
			if (column == columns.length - 1) {
				return row.algorithm != null ? Boolean.valueOf(row.algorithm.isEnabled()) : row.nodeType == NodeType.CHANNEL ? Boolean.valueOf(row.isSelected()) : null;
			}
			return "";
		}

		@Override
		public boolean isCellEditable(Object node, int column) {
			return column == columns.length - 1 && getValueAt(node, column) != null;
		}

		@Override
		public void setValueAt(Object value, Object node, int column) {
			LiveDataNode row = (LiveDataNode) node;
			if (row.algorithm != null) {
				setAlgorithmEnabled(row, (Boolean) value);
			} else {
				setChannelPlotted(row, (Boolean) value);
			}
		}
	}
}
