package com.elvazo.gui.gqTab;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.gui.GqListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The GQ view: the device list (the panel the main window puts the GqListener in), the state of
 * each device as the devices report it (shared, static: reports arrive by device name), and the
 * latest values of the data received. Until the view is ready it shows a waiting message.
 */
public class GqView extends JPanel {

	/** Holds the device list (GqListener) once the docks are up. */
	public static JPanel panel = new JPanel(new BorderLayout());
	private static DefaultTableModel devices = new DefaultTableModel(new Object[] { "DEVICE", "STATE", "LABEL", "BATTERY", "RECEPTION", "SD", "LOGGING", "FLAG" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public GqListener listener;
	private GqPlotCard.ValuesModel values = new GqPlotCard.ValuesModel();
	private JLabel seriesLabel = new JLabel(" ");
	private JPanel cards = new JPanel(new CardLayout());

	public GqView() {
		super(new BorderLayout());
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(devices)), new JScrollPane(new JTable(values))), BorderLayout.CENTER);
		content.add(seriesLabel, BorderLayout.SOUTH);
		cards.add(new JLabel("Waiting for data...", SwingConstants.CENTER), "waiting");
		cards.add(content, "ready");
		add(panel, BorderLayout.WEST);
		add(cards, BorderLayout.CENTER);
	}

	public void addDevice(ExgSensorDevice device) {
		rowOf(device.getName());
	}

	/** Adds a row for a device that registered its sensors. */
	public static void updateDevice(String deviceLabel) {
		rowOf(deviceLabel);
	}

	public void flagDevice(String deviceName) {
		devices.setValueAt("!", rowOf(deviceName), 7);
	}

	public static void updateDeviceState(String deviceName, OperatingState state, boolean remoteEnabled,
			boolean loggingEnabled, boolean isDongle, boolean databaseOpen, Double batteryValue, int packetSuccess,
			boolean isSdPresent, String userLabel, long startTimestamp, int millisPassed) {
		int row = rowOf(deviceName);
		devices.setValueAt(isDongle ? "Dongle" : String.valueOf(state), row, 1);
		devices.setValueAt(userLabel, row, 2);
		devices.setValueAt(batteryValue == null ? "" : String.format("%.0f%%", batteryValue), row, 3);
		devices.setValueAt(packetSuccess + "%", row, 4);
		devices.setValueAt(isSdPresent ? "Yes" : "No", row, 5);
		devices.setValueAt(loggingEnabled && databaseOpen ? "Yes" : "No", row, 6);
	}

	public void addDataPackets(DataPacket[] packets) {
		for (DataPacket packet : packets) {
			values.add(packet);
		}
	}

	public void setSeriesData(double[][] seriesData) {
		int points = 0;
		for (double[] series : seriesData) {
			points += series.length;
		}
		seriesLabel.setText(seriesData.length + " series, " + points + " points");
	}

	public void setReady(boolean ready) {
		((CardLayout) cards.getLayout()).show(cards, ready ? "ready" : "waiting");
	}

	public void refresh() {
		devices.fireTableDataChanged();
		revalidate();
		repaint();
	}

	/** Drops the data and goes back to waiting. */
	public void stop() {
		values.clear();
		setSeriesData(new double[0][]);
		setReady(false);
	}

	private static int rowOf(String name) {
		for (int row = 0; row < devices.getRowCount(); row++) {
			if (devices.getValueAt(row, 0).equals(name)) {
				return row;
			}
		}
		devices.addRow(new Object[] { name, "", "", "", "", "", "", "" });
		return devices.getRowCount() - 1;
	}
}
