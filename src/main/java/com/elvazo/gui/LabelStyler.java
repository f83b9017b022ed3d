package com.elvazo.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Styles the large icon labels of the APPLY/SKIP choice: white bold text under the icon, hand
 * cursor.
 */
final class LabelStyler {

	private LabelStyler() {
	}

	static void style(JLabel label) {
		label.setFont(new Font("Calibri", Font.BOLD, 20));
		label.setForeground(Color.white);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
