package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.elvazo.driverUtilitiesClosed.ConfigEntry;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.JobType;
import com.elvazo.progress.ProgressBase;

/**
 * A progress window of the main panel: a progress bar over a log of the messages received, and a
 * CLOSE button. The dock, configure and pairing dialogs are built on it.
 */
public class ProgressConfigureHolder extends JDialog {

	protected final ConsensysMainPanel mainPanel;
	protected final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JTextArea logArea = new JTextArea(12, 50);

	public ProgressConfigureHolder(ConsensysMainPanel mainPanel) {
		this(mainPanel, "Progress");
	}

	protected ProgressConfigureHolder(ConsensysMainPanel mainPanel, String title) {
		super(ConsensysMainPanel.mainFrame, title, false);
		this.mainPanel = mainPanel;
		logArea.setEditable(false);
		progressBar.setStringPainted(true);
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().add(progressBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	public void showMessage(String content) {
		logArea.append(content + "\n");
	}

	/** Shows the job's share done and state, and each item's state and error codes. */
	public void updateJob(DockJob job) {
		if (job.jobType == JobType.NONE) { // the dock manager's idle job, reported between jobs
			return;
		}
		progressBar.setValue((int) job.percent);
		showMessage(job.jobType + " " + job.dockType + ": " + (int) job.percent + "% (" + job.status + ")");
		for (Object key : job.items.keySet()) {
			ProgressBase item = (ProgressBase) job.items.get(key);
			String line = key + ": " + item.status;
			for (ConfigEntry failure : item.configEntries) {
				line += ", error " + failure.firmwareType + "/" + failure.revision + " " + failure.releaseDate;
			}
			showMessage(line);
		}
	}
}
