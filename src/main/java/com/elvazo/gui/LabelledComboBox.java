package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A combo box with its label above it, as the export options show them.
 */
class LabelledComboBox extends JPanel {

	final JComboBox comboBox;

	LabelledComboBox(String label, String[] options) {
		super(new BorderLayout(0, 5));
		setOpaque(false);
		JLabel title = new JLabel(label);
		title.setFont(new Font("Calibri", Font.BOLD, 13));
		title.setForeground(Color.gray);
		comboBox = new JComboBox(options);
		comboBox.setBackground(Color.white);
		add(title, BorderLayout.NORTH);
		add(comboBox, BorderLayout.CENTER);
	}

	/** Selects the option at this index, when there is one. */
	final void applySelectedIndex(int index) {
		if (index >= 0 && index < comboBox.getItemCount()) comboBox.setSelectedIndex(index);
	}
}
