package com.elvazo.gui.gqTab;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.gui.ConsensysMainPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows how many of the trial's GQ devices are logging (connected and streaming), one row per
 * device. While it is open the main window keeps the record button off; closing it gives the
 * button back, START begins the trial's recording with the devices as they are.
 */
public class DialogNumberOfShimmerGQsLogging extends JDialog {

	private ConsensysMainPanel mainPanel;
	private JLabel countLabel = new JLabel(" ");
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "DEVICE", "CONNECTED", "STREAMING" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public DialogNumberOfShimmerGQsLogging(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
		setTitle("Shimmer GQs logging");
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(countLabel, BorderLayout.NORTH);
		content.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton("Close");
		close.addActionListener(e -> {
			setVisible(false);
			this.mainPanel.refreshRecordToggle();
		});
		// START goes on with the trial's recording, past this dialog.
		JButton start = new JButton("START");
		start.addActionListener(e -> {
			setVisible(false);
			this.mainPanel.pairSensors();
			ConsensysMainPanel.flagNine = true;
			this.mainPanel.startRecording();
			this.mainPanel.refreshRecordToggle();
		});
		buttons.add(start);
		buttons.add(close);
		// The title bar's close box closes it as the Close button does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close.doClick();
			}
		});
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(450, 300);
		setLocationRelativeTo(null);
	}

	/** Lists the devices with their connection and streaming state. */
	public void showDevices(Map<String, ShimmerDevice> devices) {
		model.setRowCount(0);
		for (ShimmerDevice device : devices.values()) {
			model.addRow(new Object[] { device.getName(), device.isConnected() ? "Yes" : "No", device.isStreaming() ? "Yes" : "No" });
		}
		reset();
	}

	public void refreshDevices(Map<String, ShimmerDevice> devices) {
		showDevices(devices);
	}

	public void clearDevices() {
		model.setRowCount(0);
		reset();
	}

	/** Recounts the logging devices shown. */
	public void reset() {
		int logging = 0;
		for (int row = 0; row < model.getRowCount(); row++) {
			if ("Yes".equals(model.getValueAt(row, 1)) && "Yes".equals(model.getValueAt(row, 2))) {
				logging++;
			}
		}
		countLabel.setText(logging + " of " + model.getRowCount() + " Shimmer GQ(s) logging");
	}
}
