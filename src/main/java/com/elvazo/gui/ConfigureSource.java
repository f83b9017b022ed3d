package com.elvazo.gui;

/**
 * Where the device shown in the Configure panel came from: a dock or a Bluetooth connection, and
 * whether it is only reviewed. The toolbar marks the Setup or the Live Data tab after it.
 */
public enum ConfigureSource {
	DOCKED,
	DOCKED_REVIEW,
	BLUETOOTH,
	BLUETOOTH_REVIEW
}
