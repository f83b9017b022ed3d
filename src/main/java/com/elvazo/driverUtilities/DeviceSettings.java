package com.elvazo.driverUtilities;

/**
 * The settings a live-data row carries for its device (held, not read, by the row).
 */
public class DeviceSettings {
}
