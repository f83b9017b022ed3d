package com.elvazo.treeTable.device;

/**
 * Columns of the device tree, 1-based.
 */
public final class DeviceColumn {
	public static final int NAME = 1;
	public static final int SD_ICON = 2;
	public static final int SPACER = 3;
}
