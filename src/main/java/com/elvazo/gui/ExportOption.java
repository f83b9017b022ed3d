package com.elvazo.gui;

/**
 * What an export can hold: the sensor data of the selected devices, and (NeuroLynQ) the
 * respondents' response data. The label names the option's checkbox.
 */
enum ExportOption {
	SENSOR_DATA("Sensor Data", true),
	RESPONSE_DATA("Response Data", false);

	private final String label;
	final boolean selectedByDefault;

	ExportOption(String label, boolean selectedByDefault) {
		this.label = label;
		this.selectedByDefault = selectedByDefault;
	}

	String getLabel() {
		return label;
	}
}
