package com.elvazo.driverUtilities;

/**
 * The main board a connected device reports: its hardware version and its name.
 */
public class BoardInfo {

	public int hardwareVersion = -1;
	public String name = "";
}
