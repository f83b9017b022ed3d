/*
 * A modeless progress window whose setters can be called from any thread: each one hands its Swing
 * update to later, which runs it at once on the event dispatch thread and queues it there
 * otherwise. A run calls setTaskCount (or setDeviceCount) first to size the bar and reset the
 * count. While working it calls setCurrentItem, setTaskRows, setStatusText and taskDone. At the
 * end, finish fills the bar and enables CLOSE. The counters are plain fields written on the
 * caller's thread; queued bar updates only use values copied into final locals.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Progress of an export or a deletion: the item being worked on, its rows ({name, size}), a bar
 * counting the finished tasks out of the task count, and a status line. CLOSE is enabled at the
 * end. The task methods may be called from the worker thread.
 */
final class ProgressDialog extends JDialog {

	private final JLabel itemLabel = new JLabel(" ");
	private final JLabel statusLabel = new JLabel(" ");
	private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "ITEM", "SIZE" }, 0);
	/**
	 * Maximum 1 until setTaskCount sets the real task count.
	 */
	private final JProgressBar bar = new JProgressBar(0, 1);
	private final JButton closeButton = new JButton("CLOSE");
	private int taskCount;
	private int doneCount;

	ProgressDialog() {
		super(ConsensysMainPanel.mainFrame, "Progress", ModalityType.MODELESS);
		itemLabel.setFont(new Font("Calibri", Font.BOLD, 18));
		itemLabel.setForeground(Color.gray);
		bar.setStringPainted(true);
		bar.setForeground(AppConfig.sageColor);
		closeButton.setEnabled(false);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel south = new JPanel(new BorderLayout(0, 5));
		south.add(bar, BorderLayout.NORTH);
		south.add(statusLabel, BorderLayout.CENTER);
		south.add(closeButton, BorderLayout.EAST);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(itemLabel, BorderLayout.NORTH);
		content.add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(600, 400);
		setLocationRelativeTo(ConsensysMainPanel.mainFrame);
	}

	void setTaskCount(int count) {
		taskCount = count;
		doneCount = 0;
		later(new Runnable() {
			@Override
			public void run() {
				// Never below 1: a count of 0 or less gives maximum 1, so the bar stays at 0%
				// until finish fills it.
				bar.setMaximum(Math.max(1, taskCount));
				bar.setValue(0);
			}
		});
	}

	/** One task per device. */
	void setDeviceCount(int count) {
		setTaskCount(count);
	}

	void setCurrentItem(final String title) {
		later(new Runnable() {
			@Override
			public void run() {
				itemLabel.setText(title);
			}
		});
	}

	void setTaskRows(final String[][] taskRows) {
		later(new Runnable() {
			@Override
			public void run() {
				rows.setRowCount(0);
				for (String[] row : taskRows) {
					rows.addRow(row);
				}
			}
		});
	}

	void showStatus(String title, String text) {
		setCurrentItem(title);
		setStatusText(text);
	}

	void setStatusText(final String text) {
		later(new Runnable() {
			@Override
			public void run() {
				// Empty text is shown as a single space, like the label's initial text; null text
				// would throw here.
				statusLabel.setText(text.isEmpty() ? " " : text);
			}
		});
	}

	/** Counts one finished task. */
	void taskDone() {
		doneCount++;
		// Copied into a final local so the queued update shows this call's count even if more
		// taskDone calls run first; three of five tasks done shows 60%.
		final int done = doneCount;
		later(new Runnable() {
			@Override
			public void run() {
				bar.setValue(done);
			}
		});
	}

	/** Ends the run with a message and enables CLOSE. */
	void finish(final String message, final boolean failed) {
		later(new Runnable() {
			@Override
			public void run() {
				// Fills the bar whatever count was reached, so a failed run also ends full, only
				// coloured coral instead of sage.
				bar.setValue(bar.getMaximum());
				bar.setForeground(failed ? AppConfig.coralColor : AppConfig.sageColor);
				statusLabel.setText(message);
				closeButton.setEnabled(true);
			}
		});
	}

	int getDoneCount() {
		// Read directly on the calling thread, not through the event dispatch thread.
		return doneCount;
	}

	private static void later(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
