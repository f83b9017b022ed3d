package com.elvazo.driver.exg;

/**
 * What a radio (ExG) device is doing, as shown on its device-tree row.
 */
public enum OperatingState {
	IDLE, STREAMING, STREAMING_AND_SDLOGGING, SD_ERROR, FW_TEST_MODE
}
