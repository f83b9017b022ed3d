package com.elvazo.driverUtilities;

/**
 * Whether a channel's value is calibrated into units or left as the raw reading.
 */
public enum CalibrationType {
	CAL("Calibrated"),
	UNCAL("Uncalibrated");

	private final String label;

	CalibrationType(String label) {
		this.label = label;
	}

	/** The name the export options show. */
	public String getLabel() {
		return label;
	}
}
