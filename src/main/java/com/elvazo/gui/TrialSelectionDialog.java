/*
 * Puts the keys of the given map, in its sorted key order, into a list that allows several picks.
 * As the dialog is modal, setVisible(true) returns once LOAD or CANCEL hides it, and
 * getSelectedSessionIds then gives the keys kept.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Asks which trials to load: one line per trial of the map (by id). LOAD keeps the selection,
 * CANCEL or closing the window selects nothing.
 */
public final class TrialSelectionDialog extends JDialog {

	private final JList<Object> list;
	/**
	 * Starts as an empty list; LOAD replaces it with the keys selected at that moment, which may
	 * also be none.
	 */
	private List<Object> selectedIds = new ArrayList<Object>();

	public TrialSelectionDialog(TreeMap sessionMap) {
		super(ConsensysMainPanel.mainFrame, "Select Trial", true);
		// Only the keys are shown; the map's values are not used.
		list = new JList<Object>(sessionMap.keySet().toArray());
		JButton loadButton = new JButton("LOAD");
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedIds = list.getSelectedValuesList();
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton("CANCEL");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(loadButton);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 300);
		setLocationRelativeTo(null);
	}

	public List getSelectedSessionIds() {
		return selectedIds;
	}
}
