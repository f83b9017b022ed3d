package com.elvazo.treeTable.common;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * One row of a TreeTable. A row with a panel (getPanel) is drawn as that panel, otherwise as its
 * text; rowColor is the text colour, getColor the background (null: the table's).
 */
public class BaseTreeRow {
	public Color rowColor = null;
	public boolean enabled = true;
	public boolean leaf = true;
	public boolean showChildren = true;
	public int rowHeight = 20;
	public Object panelBuilder;
	public JPanel panel;

	public int getPanelHeight() {
		return rowHeight;
	}

	/** Builds the row's panel; null draws the row as text. */
	protected JPanel createPanel() {
		return null;
	}

	/** Rebuilt on each call, so the panel shows the row's current values. */
	protected JPanel getPanel() {
		panel = createPanel();
		return panel;
	}

	protected Color getBackgroundColor() {
		return null;
	}

	protected Color getRowColor() {
		return getBackgroundColor();
	}

	protected Color getColor() {
		return getRowColor();
	}
}
