/*
 * A BaseTreeRow carrying flags and a colour, whose panel height is its row height and whose panel
 * is a details panel only when hasDetailsPanel is set.
 */
package com.elvazo.treeTable.common;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Row with an optional details panel built by detailsRenderer.
 */
public class TreeTableNode extends BaseTreeRow {
	public boolean isEditable = false;
	public boolean isDataRow = false;
	public boolean hasDetailsPanel = false;
	public Object detailsRenderer;
	public Color foregroundColor = Color.BLACK;
	public JPanel detailsPanel;

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@Override
	public int getPanelHeight() {
		return getRowHeight();
	}

	protected JPanel createDetailsPanel() {
		// Returns no panel unless overridden.
		return null;
	}

	@Override
	protected JPanel createPanel() {
		// The row colour is taken from foregroundColor on every build, even when no details panel
		// is made.
		rowColor = foregroundColor;
		return hasDetailsPanel ? createDetailsPanel() : null;
	}
}
