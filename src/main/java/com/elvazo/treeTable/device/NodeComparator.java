/*
 * Orders ShimmerNode rows for the tree table by the column that sortColumn names, comparing each
 * column's value either as a number or as text.
 */
package com.elvazo.treeTable.device;

import java.util.Comparator;

// Sorts tree table rows by the selected column
public final class NodeComparator implements Comparator {
	/**
	 * Must be set before compare is called, because the switch reads it.
	 */
	public ColumnType sortColumn;

	public NodeComparator(ColumnType sortColumn) {
		this.sortColumn = sortColumn;
	}

	public NodeComparator() {
	}

	@Override
	public final int compare(Object a, Object b) {
		ShimmerNode nodeA = (ShimmerNode) a;
		ShimmerNode nodeB = (ShimmerNode) b;

		// A null row compares equal to any other row.
		if (nodeA == null || nodeB == null) {
			return 0;
		}

		switch (sortColumn) {
			case BATTERY_LEVEL:
				return nodeA.getBatteryPercent().compareTo(nodeB.getBatteryPercent());
			case RECEPTION_RATE:
				return Double.valueOf(nodeA.receptionRate).compareTo(Double.valueOf(nodeB.receptionRate));
			case SHIMMER_NAME:
				// String.valueOf turns a null value into the text "null", so a null sorts as that
				// word.
				return String.valueOf(nodeA.alias).compareTo(String.valueOf(nodeB.alias));
			case CHECK_BOX:
				// Booleans compare as text, so "false" sorts before "true" and unchecked rows come
				// first in ascending order.
				return String.valueOf(nodeA.selected).compareTo(String.valueOf(nodeB.selected));
			case MAC:
				return nodeA.macId.compareTo(nodeB.macId);
			case RADIO_DEVICE_ID:
				return String.valueOf(nodeA.radioDeviceId).compareTo(String.valueOf(nodeB.radioDeviceId));
			case SPAN_ID_AND_MAC_ID:
				return nodeA.getSpanIdAndMacId().compareTo(nodeB.getSpanIdAndMacId());
			case SPAN_ID_AND_RADIO_DEVICE_ID:
				return nodeA.getSpanIdAndRadioDeviceId().compareTo(nodeB.getSpanIdAndRadioDeviceId());
			case SPAN_ID:
				return String.valueOf(nodeA.getSpanId()).compareTo(String.valueOf(nodeB.getSpanId()));
			case RESPONDENT_ID_STRING:
				return String.valueOf(nodeA.respondentId).compareTo(String.valueOf(nodeB.respondentId));
			case RESPONDENT_ID_INTEGER:
				// Respondent IDs must parse as whole numbers here, since Integer.valueOf throws
				// NumberFormatException for empty or non-numeric text such as the default "".
				return Integer.valueOf(nodeA.respondentId).compareTo(Integer.valueOf(nodeB.respondentId));
			// Columns not listed here treat all rows as equal.
			default:
				return 0;
		}
	}
}
