package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "SELECT SIGNALS TO PROCESS" card: the selected data, one line per device and session. NEXT goes on to
 * the progress card, CANCEL closes the processing window.
 */
public final class ProcessDataConfigurePanel extends JPanel {

	private final JLabel trialLabel = new JLabel();
	private final DefaultListModel<String> signals = new DefaultListModel<String>();

	public ProcessDataConfigurePanel(final ConsensysMainPanel mainPanel, TreeMap stages) {
		super(new BorderLayout());
		JButton nextButton = new JButton("NEXT");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.processDataCardHolder.showCard("ProcessData Progress Card");
			}
		});
		JButton cancelButton = new JButton("CANCEL");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.processDataCardHolder.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(nextButton);
		add(trialLabel, BorderLayout.NORTH);
		add(new JScrollPane(new JList<String>(signals)), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void configureFilters(String trialName, HashMap selections, Object filterSettings, Object cardType) {
		trialLabel.setText("Trial: " + trialName);
		signals.clear();
		addSignals("", selections);
	}

	/**
	 * One line per device of the selection, which nests trial, source, session and device maps
	 * down to the device's list of channels.
	 */
	private void addSignals(String path, Map selection) {
		for (Object o : selection.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String name = path + (path.isEmpty() ? "" : " / ") + entry.getKey();
			if (entry.getValue() instanceof Map) {
				addSignals(name, (Map) entry.getValue());
			} else if (entry.getValue() instanceof Collection) {
				signals.addElement(name + ": " + ((Collection) entry.getValue()).size() + " channel(s)");
			}
		}
	}
}
