package com.elvazo.gui.gqTab;

import com.elvazo.treeTable.device.ShimmerNode;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The status of the GQ devices (the nodes of RespondentTable): name, respondent, state, heart rate and GSR,
 * and which signals the GQ plots show (heart rate, GSR; shared by every panel).
 */
public class GqStatusPanel extends JPanel {

	private static boolean heartRateShown = true;
	private static boolean gsrShown = true;
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "RESPONDENT", "STATE", "HEART RATE", "GSR" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public GqStatusPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("STATUS"));
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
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

	public void refresh() {
		model.setRowCount(0);
		for (Iterator it = RespondentTable.shimmerNodes.values().iterator(); it.hasNext();) {
			ShimmerNode node = (ShimmerNode) it.next();
			if (node != null) {
				model.addRow(new Object[] { node.name, node.respondentId, node.getStatusText(), heartRateShown ? node.getHeartRateText() : "", gsrShown ? node.getGsrText() : "" });
			}
		}
	}
}
