/*
 * Builds a card that lists the entries of a progress collection in a read-only three-column table,
 * under a bold heading and a message. showErrors can be called again for each failed run, and it
 * replaces the rows each time. BACK flips the parent card container to its first card. The panel
 * therefore has to sit directly in a container whose layout is a CardLayout.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.elvazo.demographics.AlgorithmProgressPanel;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;

/**
 * A card of a progress dialog that lists the items of a failed run with their status and
 * details. BACK returns to the dialog's first card.
 */
public final class ErrorReviewPanel extends JPanel {

	/**
	 * Cells cannot be edited, so the rows only report what the run recorded.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Item", "Status", "Details" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public ErrorReviewPanel(AlgorithmProgressPanel owner, String heading, String message) {
		super(new BorderLayout());
		JButton backButton = new JButton("BACK");
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getParent must be the CardLayout container holding this card; the cast fails if
				// the panel is nested in another container.
				Container cards = getParent();
				((CardLayout) cards.getLayout()).first(cards);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		// The label is rendered as HTML, so the heading appears bold on its own line with the
		// message below it.
		add(new JLabel("<html><b>" + heading + "</b><br>" + message + "</html>"), BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Lists the items of the run, one row each. */
	public void showErrors(ProgressCollection progress) {
		// Clearing first keeps rows from an earlier call from piling up; an empty collection
		// leaves an empty table.
		model.setRowCount(0);
		for (Object o : progress.items.entrySet()) {
			// The item column shows the map key, and the other two columns show the entry's status
			// and details.
			Map.Entry entry = (Map.Entry) o;
			ProgressBase item = (ProgressBase) entry.getValue();
			model.addRow(new Object[] { entry.getKey(), item.status, item.details });
		}
	}
}
