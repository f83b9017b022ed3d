package com.elvazo.demographics;

/** A value taken out of a demographic in the latest edit, by demographic name and value name. */
final class RemovedValue {
	private DemographicsPanel panel;
	final String demographicName;
	final String valueName;

	RemovedValue(DemographicsPanel panel, String demographicName, String valueName) {
		this.panel = panel;
		this.demographicName = demographicName;
		this.valueName = valueName;
	}
}
