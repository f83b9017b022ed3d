package com.elvazo.driverUtilities;

/**
 * The control a setting is edited with.
 */
public enum ConfigOptionType {
	CHECKBOX,
	TEXTFIELD,
	COMBOBOX
}
