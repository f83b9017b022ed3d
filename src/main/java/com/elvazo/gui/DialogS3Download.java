/*
 * Downloads a trial database file from an S3 bucket into AppConfig.databaseDir. DOWNLOAD checks
 * the two fields, builds the key and the target file, and runs the transfer on a new thread that
 * blocks until it completes. The result or the error message then goes back to the event thread,
 * which shows it and enables the button again. CANCEL sets the static cancelled flag, tells the
 * session manager that the transfer is done when one is running, and closes the dialog.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * DOWNLOAD of the Manage Data tab: fetches a trial database from cloud storage into the workspace's
 * database folder through the session's S3 download manager; the dialog shows the result or the
 * SDK's error. cancelled tells the main panel that the user gave the download up.
 */
public final class DialogS3Download extends JDialog {

	/**
	 * This is static, so it is shared by all instances: each new dialog sets it to false and
	 * CANCEL sets it to true.
	 */
	public static boolean cancelled;

	final JTextField bucketField = new JTextField();
	final JTextField trialField = new JTextField();
	final JLabel statusLabel = new JLabel(" ");
	final JButton download = new JButton("DOWNLOAD");
	/** Whether a transfer runs. */
	private volatile boolean running;

	public DialogS3Download(JFrame owner) {
		super(owner, "Download Trial from S3 Server");
		// This reset keeps an earlier dialog's cancel from carrying over to a new one.
		cancelled = false;
		JPanel fields = new JPanel(new GridLayout(3, 2, 10, 10));
		fields.add(new JLabel("Bucket"));
		bucketField.setColumns(20);
		fields.add(bucketField);
		fields.add(new JLabel("Trial (database name)"));
		fields.add(trialField);
		fields.add(new JLabel("Download to"));
		fields.add(new JLabel(AppConfig.databaseDir));

		download.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				download(bucketField.getText().trim(), trialField.getText().trim());
			}
		});
		JButton cancel = new JButton("CANCEL");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				// The session manager is told that the transfer is done only while a download
				// thread is running.
				if (running) {
					ConsensysSessionManager.sessionManager.onTransferDone();
				}
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(download);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(fields, BorderLayout.NORTH);
		content.add(statusLabel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Downloads s3://bucket/trial.db into the database folder on a thread of its own. */
	private void download(String bucket, String trial) {
		// Both fields are required, after trimming, before anything starts.
		if (bucket.isEmpty() || trial.isEmpty()) {
			showStatus("Enter the bucket and the trial to download.");
			return;
		}
		// ".db" is added when it is missing: "trial7" becomes "trial7.db" and "trial7.db" stays
		// the same. That name is both the object key and the local file name.
		String name = trial.endsWith(".db") ? trial : trial + ".db";
		File target = new File(AppConfig.databaseDir, name);
		String source = "s3://" + bucket + "/" + name;
		showStatus("Downloading " + source + " ...");
		// Disabled so a second download cannot start while one runs; it is enabled again on the
		// event thread when the thread ends.
		download.setEnabled(false);
		running = true;
		new Thread(() -> {
			String result;
			try {
				// waitForCompletion blocks only this worker thread. On failure, the exception's
				// message becomes the status text.
				ConsensysSessionManager.sessionManager.s3Download.download(bucket, name, target).waitForCompletion();
				result = "Downloaded " + source + " into " + target.getPath() + ".";
			} catch (Exception e) {
				result = e.getMessage();
			}
			running = false;
			// An effectively final copy, because the lambda cannot capture result, which is
			// assigned in two branches.
			String text = result;
			SwingUtilities.invokeLater(() -> {
				showStatus(text);
				download.setEnabled(true);
			});
		}, "S3 download").start();
	}

	private void showStatus(String text) {
		// The HTML body with a fixed width wraps long messages, and pack resizes the dialog to fit
		// them.
		statusLabel.setText("<html><body style='width:380px'>" + text + "</body></html>");
		pack();
	}
}
