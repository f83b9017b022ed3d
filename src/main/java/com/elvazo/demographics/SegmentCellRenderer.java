/*
 * Draws each cell of the segments table as the base row renderer does, then sets an icon from the
 * panel's segmentRespondents map.
 */
package com.elvazo.demographics;

import com.elvazo.gui.TableRowRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

/** Draws a segment's name, with the red cross while the segment has no respondents. */
final class SegmentCellRenderer extends TableRowRenderer {
	private SegmentPanel panel;

	SegmentCellRenderer(SegmentPanel panel) {
		this.panel = panel;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cell value is turned into text to look up the segment's list, so a segment missing
		// from the map counts as empty.
		List respondents = (List) this.panel.segmentRespondents.get(String.valueOf(value));
		setIcon(respondents == null || respondents.isEmpty() ? this.panel.crossRedIcon : null);
		// LEADING puts the text before the icon.
		setHorizontalTextPosition(LEADING);
		return this;
	}
}
