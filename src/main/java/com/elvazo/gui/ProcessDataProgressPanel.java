package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.elvazo.progress.ProcessResult;
import com.elvazo.progress.ProgressBase;

/**
 * The "APPLY PROCESSING" card: the progress of each file of a processing run. DONE closes the
 * processing window.
 */
public class ProcessDataProgressPanel extends JPanel {

	protected final ConsensysMainPanel mainPanel;
	private final JLabel statusLabel = new JLabel("Processing...");
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "File", "Progress", "Status" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public ProcessDataProgressPanel(ConsensysMainPanel mainPanel, TreeMap stages) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		JButton doneButton = new JButton("DONE");
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(doneButton);
		add(statusLabel, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** One row per file of the result, with its share done and status. */
	public void showResult(ProcessResult result) {
		model.setRowCount(0);
		int done = 0;
		for (Object o : result.fileProgress.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			ProgressBase progress = (ProgressBase) entry.getValue();
			model.addRow(new Object[] { entry.getKey(), String.format("%.0f %%", progress.getPercent()), progress.status });
			if (progress.getPercent() >= 100) {
				done++;
			}
		}
		statusLabel.setText(result.processType + ": " + done + " of " + result.fileProgress.size() + " done" + (result.endTime > 0 ? ", finished" : ""));
	}

	/** Closes the window; Manage Data reads the trials again, with the channels the run added. */
	protected void close() {
		mainPanel.processDataCardHolder.setVisible(false);
		ConsensysMainPanel.dataManager.refreshData();
	}
}
