package com.elvazo.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.updates.DriverInitializer;

/**
 * The popup under the toolbar's bell: one row per notification and one for the available
 * updates. A click on the updates row opens the update list, one on an "Application Update"
 * entry opens its download page, one on another entry with a web link opens that page. The popup
 * closes when it loses the focus.
 */
public final class NotificationsPopup extends JDialog {

	private final ConsensysMainPanel mainPanel;
	private final JPanel rows = new JPanel(new GridLayout(0, 1, 0, 1));

	public NotificationsPopup(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
		setUndecorated(true);
		setModal(false);
		rows.setBorder(BorderFactory.createLineBorder(Color.gray));
		setContentPane(rows);
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	/** Rebuilds the rows from the notifications (NotificationItem by key) and the update list. */
	public void setNotifications(HashMap notifications) {
		rows.removeAll();
		if (notifications != null) {
			for (Object value : notifications.values()) {
				final NotificationItem item = (NotificationItem) value;
				addRow(item.title, item.detail, item.icon, new Runnable() {
					@Override
					public void run() {
						if (item.title.contains("Application Update")) {
							mainPanel.openApplicationUpdate();
						} else if (item.webLink != null) {
							openPage(item.webLink);
						}
					}
				});
			}
		}
		int updates = DriverInitializer.availableUpdates.size();
		if (updates > 0) {
			addRow(updates + " update(s) available", "Click to view the list of updates", null, new Runnable() {
				@Override
				public void run() {
					mainPanel.showUpdateDialog(Boolean.TRUE);
				}
			});
		}
		setSize(new Dimension(450, Math.max(1, rows.getComponentCount()) * 50));
		rows.revalidate();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (rows != null) {
			rows.setBackground(color);
		}
	}

	private void addRow(String title, String detail, Image icon, final Runnable action) {
		JLabel row = new JLabel("<html><b>" + title + "</b>" + (detail == null ? "" : "<br>" + detail) + "</html>");
		if (icon != null) {
			row.setIcon(new ImageIcon(icon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
		}
		row.setFont(new Font("Calibri", Font.PLAIN, 13));
		row.setOpaque(true);
		row.setBackground(Color.white);
		row.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		row.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		row.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setVisible(false);
				action.run();
			}
		});
		rows.add(row);
	}

	/** Hands the page to the desktop's browser. */
	static void openPage(String link) {
		try {
			Desktop.getDesktop().browse(new URI(link));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
