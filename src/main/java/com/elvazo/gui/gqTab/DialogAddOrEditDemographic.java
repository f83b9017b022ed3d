/*
 * Collects a demographic name and an ordered list of distinct values in a modal dialog. showDialog
 * builds the window and blocks until it closes; the list buttons edit the model through addValue,
 * and selecting a value copies it into the text field so Rename can start from it. OK runs
 * confirm, which validates and then stores the name and values before disposing. Callers read
 * getResult, getDemographicName and the static getDemographicValues after showDialog returns; the
 * values live in a static field, so every instance reports the most recent confirmation.
 */
package com.elvazo.gui.gqTab;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Modal dialog for adding or editing a demographic: its name and the list of its values. Values are
 * added, renamed and removed in the list. The result is JOptionPane.OK_OPTION (0) once a valid name
 * and at least one value were confirmed, else CANCEL_OPTION.
 */
public class DialogAddOrEditDemographic {

	/** The values confirmed by the last dialog closed with OK. */
	private static String[] demographicValues = new String[0];

	private final String title;
	/**
	 * May be null, which skips the duplicate-name check; confirm refuses any name it contains,
	 * including an unchanged name when editing.
	 */
	private final List takenNames;
	private final JTextField nameField = new JTextField(20);
	private final JTextField valueField = new JTextField(15);
	private final DefaultListModel valueModel = new DefaultListModel();
	private final JList valueList = new JList(valueModel);
	private String demographicName;
	private int result = JOptionPane.CANCEL_OPTION;
	private JDialog dialog;

	public DialogAddOrEditDemographic(String title, List takenNames) {
		this.title = title;
		this.takenNames = takenNames;
	}

	public DialogAddOrEditDemographic(String name, String[] values, String title, List takenNames) {
		this(title, takenNames);
		nameField.setText(name);
		// Preset values go straight into the model, so they are not checked for blanks or
		// duplicates as typed values are.
		for (String value : values) {
			valueModel.addElement(value);
		}
	}

	public void showDialog() {
		// Modal with no owner: setVisible(true) below blocks until the dialog is disposed or
		// hidden, so showDialog returns only after OK succeeds or the dialog is cancelled or
		// closed.
		dialog = new JDialog((java.awt.Frame) null, title, true);
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel("Demographic name:"));
		namePanel.add(nameField);

		JPanel valueButtons = new JPanel(new GridLayout(0, 1, 5, 5));
		JButton add = new JButton("Add");
		// An index of -1 tells addValue to append rather than replace.
		add.addActionListener(e -> addValue(-1));
		JButton rename = new JButton("Rename");
		rename.addActionListener(e -> {
			if (valueList.getSelectedIndex() >= 0) {
				addValue(valueList.getSelectedIndex());
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			if (valueList.getSelectedIndex() >= 0) {
				valueModel.remove(valueList.getSelectedIndex());
			}
		});
		valueButtons.add(add);
		valueButtons.add(rename);
		valueButtons.add(remove);
		valueList.addListSelectionListener(e -> {
			if (valueList.getSelectedValue() != null) {
				valueField.setText((String) valueList.getSelectedValue());
			}
		});

		JPanel valuePanel = new JPanel(new BorderLayout(5, 5));
		valuePanel.setBorder(BorderFactory.createTitledBorder("Demographic values"));
		valuePanel.add(valueField, BorderLayout.NORTH);
		valuePanel.add(new JScrollPane(valueList), BorderLayout.CENTER);
		valuePanel.add(valueButtons, BorderLayout.EAST);

		JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> confirm());
		JButton cancel = new JButton("Cancel");
		// Closing without confirm leaves result at CANCEL_OPTION and the static values from any
		// earlier confirmation.
		cancel.addActionListener(e -> dialog.dispose());
		okPanel.add(ok);
		okPanel.add(cancel);

		dialog.getContentPane().add(namePanel, BorderLayout.NORTH);
		dialog.getContentPane().add(valuePanel, BorderLayout.CENTER);
		dialog.getContentPane().add(okPanel, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	/** Adds the typed value, or renames the value at index; an empty or repeated value is refused. */
	private void addValue(int index) {
		String value = valueField.getText().trim();
		// The check uses the exact trimmed text, so renaming "Male" to "Male" is refused as a
		// repeat, while "male" is accepted.
		if (value.isEmpty() || valueModel.contains(value)) {
			JOptionPane.showMessageDialog(dialog, "Enter a new, non-empty value.", title, JOptionPane.WARNING_MESSAGE);
		} else if (index < 0) {
			valueModel.addElement(value);
		} else {
			valueModel.set(index, value);
		}
		// The field is cleared even after a refusal, so the user retypes.
		valueField.setText("");
	}

	private void confirm() {
		String name = nameField.getText().trim();
		String error = null;
		// Checks run in order and only the first failure is shown: an empty name hides a missing
		// value.
		if (name.isEmpty()) {
			error = "Enter a demographic name.";
		} else if (takenNames != null && takenNames.contains(name)) {
			error = "A demographic named \"" + name + "\" already exists.";
		} else if (valueModel.isEmpty()) {
			error = "Add at least one demographic value.";
		}
		if (error != null) {
			JOptionPane.showMessageDialog(dialog, error, title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		demographicName = name;
		// Copies the model into a fresh array, so later edits to the list cannot change the stored
		// values.
		List values = new ArrayList();
		for (int i = 0; i < valueModel.size(); i++) {
			values.add(valueModel.get(i));
		}
		demographicValues = (String[]) values.toArray(new String[0]);
		result = JOptionPane.OK_OPTION;
		dialog.dispose();
	}

	public int getResult() {
		return result;
	}

	public String getDemographicName() {
		return demographicName;
	}

	public static String[] getDemographicValues() {
		return demographicValues;
	}
}
