/*
 * Asks, in a modal dialog, which of a trial's sessions to import into. The caller builds it, shows
 * it (setVisible blocks until it closes) and then reads getSelectedSessionId.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.DeviceSession;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks which of a trial's sessions the selected recordings join. Modal; getSelectedSessionId is the
 * chosen session number, or -1 when the dialog was cancelled.
 */
public class DialogExistingSessionPicker extends JDialog {
	private final JComboBox sessionBox;
	/**
	 * This stays -1 when the dialog is closed with Cancel or the window's close box.
	 */
	private int selectedSessionId = -1;

	public DialogExistingSessionPicker(DeviceSession trial, List sessions) {
		// There is no owner frame, and the dialog is modal, so setVisible returns only after
		// dispose.
		super((Frame) null, "Import to Existing Session", true);
		// The sessions are expected to be Integer session numbers, because OK casts the selected
		// item to Integer.
		sessionBox = new JComboBox(sessions.toArray());
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
		center.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
		center.add(new JLabel("Session of trial " + trial.trialName + ":"));
		center.add(sessionBox);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// OK stores the chosen number before closing; Cancel closes and leaves the -1.
			selectedSessionId = ((Integer) sessionBox.getSelectedItem()).intValue();
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	public int getSelectedSessionId() {
		return selectedSessionId;
	}
}
