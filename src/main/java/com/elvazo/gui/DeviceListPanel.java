/*
 * Lists the available updates in a non-modal table and downloads the ones not ignored. showUpdates
 * fills two parallel lists, names and entries, and the table model reads rows straight from them.
 * The Ignore check box writes back into the shared UpdateEntry, and download reads that flag.
 * download also looks up each name in DriverInitializer.availableUpdates to build the UpdateSet it
 * hands to the update manager. showProgress then reports that set's counts in the status label.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.elvazo.updates.DriverInitializer;
import com.elvazo.updates.UpdateManager;
import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import com.elvazo.updates.model.UpdateFile;
import com.elvazo.updates.model.UpdateSet;
import com.elvazo.updates.model.UpdateStage;

/**
 * The update list: one row per available update with its web page and an "Ignore" box. Ticking
 * "Ignore" marks the entry ignored; "OPEN PAGE" hands the selected update's page to the browser;
 * "DOWNLOAD" has the update manager download the updates not ignored into its download folder.
 */
public final class DeviceListPanel extends JDialog {

	/**
	 * Row i of the table is names.get(i) with entries.get(i); showUpdates keeps both lists the
	 * same length.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<UpdateEntry> entries = new ArrayList<UpdateEntry>();
	private final UpdateTableModel model = new UpdateTableModel();
	private final JTable table = new JTable(model);
	private final JLabel statusLabel = new JLabel(" ");
	/**
	 * This holds the set built by the last download. showProgress reads its counts, so it expects
	 * download to have run first.
	 */
	private UpdateSet downloads;

	public DeviceListPanel(ConsensysMainPanel mainPanel) {
		// Non-modal, so the main window stays usable while the list is open.
		super(ConsensysMainPanel.mainFrame, "Updates", false);
		setSize(600, 300);
		JButton openButton = new JButton("OPEN PAGE");
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// A row of -1 means that nothing is selected. Only the text before the first
				// "<splitMe>" of the link is opened, so a link with no separator is opened whole.
				if (row >= 0 && entries.get(row).webLink != null) {
					NotificationsPopup.openPage(entries.get(row).webLink.split("<splitMe>")[0]);
				}
			}
		});
		JButton downloadButton = new JButton("DOWNLOAD");
		downloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				download();
			}
		});
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(downloadButton);
		buttons.add(openButton);
		buttons.add(closeButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getContentPane().add(statusLabel, BorderLayout.NORTH);
		setLocationRelativeTo(null);
	}

	/** Lists the updates of sortedMap (UpdateEntry by name); the catalog holds the saved state. */
	public void showUpdates(TreeMap sortedMap, UpdateCatalog catalog, Boolean saveState) {
		// Both lists are cleared together to keep them in step, and a null map leaves the table
		// empty.
		names.clear();
		entries.clear();
		if (sortedMap != null) {
			for (Object o : sortedMap.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				names.add((String) entry.getKey());
				entries.add((UpdateEntry) entry.getValue());
			}
		}
		// This makes the table read the row count and all cells again from the refilled lists.
		model.fireTableDataChanged();
	}

	void download() {
		// A new set each time, so files queued by an earlier download do not carry over.
		downloads = new UpdateSet();
		for (int i = 0; i < names.size(); i++) {
			UpdateFile file = DriverInitializer.availableUpdates.get(names.get(i));
			// A row is queued only when its name is a key of availableUpdates and it is not
			// ignored. For example, with three rows where the second is ignored and the third has
			// no file, only the first is marked selected and queued.
			if (file != null && !entries.get(i).ignored) {
				file.selected = true;
				downloads.files.put(names.get(i), file);
			}
		}
		// If nothing is queued or no update manager exists, the label explains and no download
		// starts.
		if (downloads.files.isEmpty() || ConsensysMainPanel.updateManager == null) {
			statusLabel.setText("Nothing to download");
			return;
		}
		statusLabel.setText("Downloading...");
		ConsensysMainPanel.updateManager.beginDownloads(downloads, false);
	}

	/** Shows the download's progress, and where the files went when it ends. */
	void showProgress(ProgressEvent event) {
		// Only two stages change the label, one with the final counts and folder and one with the
		// percent done; any other stage leaves the text as it was.
		if (event.stage == UpdateStage.FINISHED - 1) {
			statusLabel.setText("Downloaded " + downloads.completedCount + " of " + downloads.selectedCount + " to " + UpdateManager.downloadDir);
		} else if (event.stage == UpdateStage.PROGRESS - 1) {
			statusLabel.setText("Downloading... " + event.done + "%");
		}
	}

	/**
	 * The model holds no data of its own and reads every cell from the dialog's names and entries
	 * lists.
	 */
	private final class UpdateTableModel extends AbstractTableModel {
		private final String[] columns = { "Update", "Web page", "Ignore" };

		@Override
		public int getRowCount() {
			return names.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Returning Boolean for column 2 makes JTable draw and edit the Ignore cell as a check
			// box.
			return column == 2 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2;
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
			case 0:
				return names.get(row);
			case 1:
				return entries.get(row).webLink;
			default:
				// The default branch serves column 2, the Ignore flag.
				return entries.get(row).ignored;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only column 2 is editable, so this always writes the ignored flag of that row's
			// entry.
			entries.get(row).ignored = (Boolean) value;
		}
	}
}
