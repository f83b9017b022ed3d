package com.elvazo.session;

/** Trigger modes, each with a numeric code and a label. */
public enum TriggerMode {
	/**
	 * Codes are explicit, so reordering the constants does not change getCode().
	 */
	TOGGLE(1, "Toggle"), PULSE(2, "Pulse");

	private int code;
	private String label;

	private TriggerMode(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/** Gets the numeric code */
	public final int getCode() {
		return this.code;
	}

	/** Gets the human-readable label */
	public final String getLabel() {
		return this.label;
	}
}
