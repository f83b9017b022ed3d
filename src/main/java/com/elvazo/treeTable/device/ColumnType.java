/*
 * Lists the kinds of device-table column. Each constant carries a readable label, which toString
 * returns and matchesLabel compares against, so a stored label string can be mapped back to its
 * constant.
 */
package com.elvazo.treeTable.device;

public enum ColumnType {
	BATTERY_LEVEL("Battery Level"),
	CHECK_BOX("Checked/Unchecked"),
	MAC("Mac ID"),
	RADIO_DEVICE_ID("Radio Device ID"),
	RECEPTION_RATE("Reception Rate"),
	RESPONDENT_ID_STRING("Respondent ID (String)"),
	RESPONDENT_ID_INTEGER("Respondent ID (Integer)"),
	SHIMMER_NAME("Shimmer Name"),
	SPAN_ID("Span ID"),
	SPAN_ID_AND_MAC_ID("Span ID & Mac ID"),
	SPAN_ID_AND_RADIO_DEVICE_ID("Span ID & Radio ID");

	private final String label;

	/**
	 * Constructor of ColumnType
	 * 
	 * @param label
	 *            Friendly name for the column.
	 */
	private ColumnType(String label) {
		this.label = label;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public final String toString() {
		return label;
	}

	/**
	 * The match is exact and case-sensitive, and null gives false rather than an exception: "Mac
	 * ID" matches MAC, but "mac id" does not.
	 */
	public final boolean matchesLabel(String label) {
		if (label == null)
			return false;

		return this.label.equals(label);
	}
}
