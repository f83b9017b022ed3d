package com.elvazo.gui.gqTab;

import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.treeTable.device.ShimmerNode;

import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The status of the spans (state, channel, the spectrum scan's power on that channel, sensors, the
 * span log's accumulated sample time) and of the GQ devices (the nodes of RespondentTable): name,
 * respondent, state, heart rate and GSR, and which signals the GQ plots show (heart rate, GSR;
 * shared by every panel).
 */
public class GqStatusPanel extends JPanel {

	private static boolean heartRateShown = true;
	private static boolean gsrShown = true;
	/** The last spectrum scan's result, rows of power, channel and frequency (SpanMessage 4). */
	public static double[][] spectrum;
	/** The span log's accumulated sample time in ms (SpanMessage 24). */
	public static double spanLogTime = Double.NaN;
	private DefaultTableModel spans = new DefaultTableModel(new Object[] { "SPAN", "STATE", "CHANNEL", "SPECTRUM", "SENSORS", "SPAN LOG" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "RESPONDENT", "STATE", "HEART RATE", "GSR" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public GqStatusPanel() {
		super(new GridLayout(2, 1));
		setBorder(BorderFactory.createTitledBorder("STATUS"));
		add(new JScrollPane(new JTable(spans)));
		add(new JScrollPane(new JTable(model)));
	}

	public static void setSignalsShown(boolean heartRate, boolean gsr) {
		heartRateShown = heartRate;
		gsrShown = gsr;
	}

	/** Whether a channel belongs to a signal the GQ plots show. */
	static boolean isSignalShown(String channelName) {
		String name = channelName.toUpperCase();
		boolean heartRate = name.contains("HEART") || name.contains("HR");
		boolean gsr = name.contains("GSR");
		return (heartRate && heartRateShown) || (gsr && gsrShown);
	}

	/** The power the spectrum scan measured on the channel, "" before a scan. */
	private static String powerOn(int channel) {
		for (int i = 0; spectrum != null && i < spectrum.length; i++) {
			if ((int) spectrum[i][1] == channel) {
				return String.format("%.0f dBm", spectrum[i][0]);
			}
		}
		return "";
	}

	public void refresh() {
		spans.setRowCount(0);
		for (Object o : SpanManager2.getSpans().values()) {
			SpanManager span = (SpanManager) o;
			spans.addRow(new Object[] { span.spanId, span.spanState, span.spanChannel, powerOn(span.spanChannel), span.shimmerDevices.size(),
					Double.isNaN(spanLogTime) ? "" : String.format("%.0f ms", spanLogTime) });
		}
		model.setRowCount(0);
		for (Iterator it = RespondentTable.shimmerNodes.values().iterator(); it.hasNext();) {
			ShimmerNode node = (ShimmerNode) it.next();
			if (node != null) {
				model.addRow(new Object[] { node.name, node.respondentId, node.getStatusText(), heartRateShown ? node.getHeartRateText() : "", gsrShown ? node.getGsrText() : "" });
			}
		}
	}
}
