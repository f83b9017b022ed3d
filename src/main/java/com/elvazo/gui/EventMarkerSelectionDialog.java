/*
 * Fills a table with one row per enabled event marker found for the given session IDs across every
 * source of the trial. The dialog also keeps a list of those markers in the same order as the
 * rows. OK maps the selected row back to its marker, and CANCEL clears the choice. Because the
 * dialog is application-modal, the caller's setVisible returns only after dispose. The caller then
 * reads the marker's time, name and description through the getters.
 */
package com.elvazo.gui;

import com.elvazo.session.EventMarker;
import com.elvazo.session.Trial;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lets the user pick the event marker an export starts at, from the enabled markers of the selected
 * sessions. Modal; after it closes getSelectedTime is the marker's time, or 0 when none was chosen.
 */
final class EventMarkerSelectionDialog extends JDialog {

	/**
	 * Index i of this list is row i of the table model; OK relies on that pairing. The table has
	 * no row sorter, so view rows match model rows.
	 */
	private final List markers = new ArrayList();
	private EventMarker selected;

	EventMarkerSelectionDialog(Trial trial, List sessionIds) {
		super(ConsensysMainPanel.mainFrame, "Select an event marker", ModalityType.APPLICATION_MODAL);
		final DefaultTableModel model = new DefaultTableModel(new Object[] { "SESSION", "NAME", "DESCRIPTION", "TIME (ms)" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// A null trial leaves both the list and the table empty, and the label then says there are
		// no markers.
		if (trial != null) {
			// The loop runs over sources first and sessions second. A session with markers under
			// two sources gives rows from each, and a session missing from a source is skipped.
			for (Object bySession : trial.eventsBySource.values()) {
				for (Object id : sessionIds) {
					List list = (List) ((LinkedHashMap) bySession).get(id);
					if (list == null) continue;
					for (Object m : list) {
						EventMarker marker = (EventMarker) m;
						// Disabled markers are neither listed nor selectable.
						if (!marker.isEnabled()) continue;
						markers.add(marker);
						model.addRow(new Object[] { id, marker.name, marker.description, Long.valueOf(marker.getTime()) });
					}
				}
			}
		}
		final JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// If no row is selected, pressing OK acts like CANCEL, and getSelectedTime then
				// returns 0.
				selected = row < 0 ? null : (EventMarker) markers.get(row);
				dispose();
			}
		});
		JButton cancel = new JButton("CANCEL");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selected = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		// The prompt depends on whether any enabled marker was found.
		content.add(new JLabel(markers.isEmpty() ? "The selected sessions have no event markers." : "Export the data from this event marker on:"), BorderLayout.NORTH);
		content.add(new JScrollPane(table), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(600, 350);
		setLocationRelativeTo(ConsensysMainPanel.mainFrame);
	}

	/**
	 * Returns the chosen marker's time in milliseconds, or 0 when the dialog was cancelled or
	 * closed without a choice.
	 */
	long getSelectedTime() {
		return selected == null ? 0 : selected.getTime();
	}

	String getMarkerName() {
		return selected == null ? "" : selected.name;
	}

	/**
	 * A null description is returned as an empty string, so callers can concatenate it directly.
	 */
	String getMarkerDescription() {
		return selected == null || selected.description == null ? "" : selected.description;
	}
}
