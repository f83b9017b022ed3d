package com.elvazo.gui.gqTab;

import com.elvazo.driver.DataPacket;
import com.elvazo.plot.PlotSeries;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * The plot card of the GQ set-up: the latest value of each channel of each device as the data
 * arrives, the devices' status, and a log. The device tree nodes and the plotted series are shared
 * by every card (static), the main window reads them.
 */
public class GqPlotCard extends JPanel {

	/** The GQ devices' tree nodes by device name. */
	public static LinkedHashMap treeNodes = new LinkedHashMap();
	/** One series per device that has sent data, by device name. */
	private static LinkedHashMap plotSeriesMap = new LinkedHashMap();
	private static List cards = new ArrayList();

	private ValuesModel values = new ValuesModel();
	private JTable valuesTable = new JTable(values);
	private JLabel statusLabel = new JLabel(" ");
	private JTextArea logArea = new JTextArea(6, 40);

	public GqPlotCard() {
		super(new BorderLayout());
		logArea.setEditable(false);
		add(statusLabel, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(valuesTable), new JScrollPane(logArea)), BorderLayout.CENTER);
		cards.add(this);
	}

	public static LinkedHashMap getPlotSeriesMap() {
		return plotSeriesMap;
	}

	/** Repaints the values of every card. */
	public static void refreshPlots() {
		for (Object card : cards) {
			((GqPlotCard) card).values.fireTableDataChanged();
		}
	}

	/** Takes a data packet, or an array of them; other objects carry no values. */
	public void addDataObject(Object object) {
		for (DataPacket packet : ValuesModel.packetsOf(object)) {
			if (!plotSeriesMap.containsKey(packet.getDeviceName())) {
				plotSeriesMap.put(packet.getDeviceName(), new PlotSeries(packet.getDeviceName(), packet.deviceId, 1.0));
			}
			values.add(packet);
		}
	}

	public void logDataObject(Object object) {
		appendLog(String.valueOf(object));
	}

	public void updateStatus(Object status) {
		statusLabel.setText(String.valueOf(status));
	}

	public void appendLog(String message) {
		logArea.append(message + "\n");
	}

	/** True shows every channel; false only the signals chosen for the GQ plots (GqStatusPanel). */
	public void setPlotMode(boolean allChannels) {
		values.allChannels = allChannels;
		values.clear();
	}

	/** Rows of devices with the latest value of each channel (columns) they have sent. */
	static final class ValuesModel extends DefaultTableModel {
		boolean allChannels = true;

		ValuesModel() {
			addColumn("DEVICE");
		}

		static List<DataPacket> packetsOf(Object object) {
			List<DataPacket> packets = new ArrayList<DataPacket>();
			if (object instanceof DataPacket) {
				packets.add((DataPacket) object);
			} else if (object instanceof DataPacket[]) {
				for (DataPacket packet : (DataPacket[]) object) {
					packets.add(packet);
				}
			}
			return packets;
		}

		void add(DataPacket packet) {
			int row = 0;
			while (row < getRowCount() && !getValueAt(row, 0).equals(packet.getDeviceName())) {
				row++;
			}
			if (row == getRowCount()) {
				addRow(new Object[] { packet.getDeviceName() });
			}
			for (String channel : packet.getChannelNames()) {
				if (!allChannels && !GqStatusPanel.isSignalShown(channel)) {
					continue;
				}
				if (findColumn(channel) < 0) {
					addColumn(channel);
				}
				setValueAt(String.format("%.2f", packet.getValue(channel, "CAL")), row, findColumn(channel));
			}
		}

		void clear() {
			setRowCount(0);
			setColumnCount(1);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
}
