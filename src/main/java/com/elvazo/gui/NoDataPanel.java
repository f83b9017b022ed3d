/*
 * Builds a centred notice from an image resource, a bold grey title and a wrapped grey message.
 * The three labels are stacked vertically in a transparent inner panel, and that panel is the only
 * child of this one.
 */
package com.elvazo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A card telling that there is nothing to show: an image, a title and a hint, centred.
 */
final class NoDataPanel extends JPanel {

	NoDataPanel(String title, String imagePath, String message) {
		// A GridBagLayout holding one component with no constraints keeps it at its preferred size
		// and centred both ways.
		super(new GridBagLayout());
		JLabel image = new JLabel(new ImageIcon(getClass().getResource(imagePath)));
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(new Font("Calibri", Font.BOLD, 22));
		titleLabel.setForeground(Color.gray);
		// The fixed 300px HTML div makes a long message wrap and centre. The message is inserted
		// as it is, so any markup in it is rendered.
		JLabel messageLabel = new JLabel("<html><div style='text-align:center;width:300px'>" + message + "</div></html>");
		messageLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		messageLabel.setForeground(Color.gray);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		// Each label is centred on the vertical axis and followed by a 5-pixel gap, including the
		// last one.
		for (JLabel label : new JLabel[] { image, titleLabel, messageLabel }) {
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			content.add(label);
			content.add(Box.createRigidArea(new Dimension(0, 5)));
		}
		add(content);
	}
}
