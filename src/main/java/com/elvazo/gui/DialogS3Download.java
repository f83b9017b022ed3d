package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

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

import stubs.s3.CloudStorageStandIn;

/**
 * DOWNLOAD of the Manage Data tab: fetches a trial database from cloud storage into the workspace's
 * database folder. The storage service is answered by stubs.s3.CloudStorageStandIn, which reports
 * what would be fetched. cancelled tells the main panel that the user gave the download up.
 */
public final class DialogS3Download extends JDialog {

	public static boolean cancelled;

	private final JTextField bucketField = new JTextField();
	private final JTextField trialField = new JTextField();
	private final JLabel statusLabel = new JLabel(" ");

	public DialogS3Download(JFrame owner) {
		super(owner, "Download Trial from S3 Server");
		cancelled = false;
		JPanel fields = new JPanel(new GridLayout(3, 2, 10, 10));
		fields.add(new JLabel("Bucket"));
		bucketField.setColumns(20);
		fields.add(bucketField);
		fields.add(new JLabel("Trial (database name)"));
		fields.add(trialField);
		fields.add(new JLabel("Download to"));
		fields.add(new JLabel(AppConfig.databaseDir));

		JButton download = new JButton("DOWNLOAD");
		download.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				statusLabel.setText("<html><body style='width:380px'>" + CloudStorageStandIn.download(bucketField.getText(), trialField.getText(), new File(AppConfig.databaseDir)) + "</body></html>");
			}
		});
		JButton cancel = new JButton("CANCEL");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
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
}
