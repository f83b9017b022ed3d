package com.elvazo.driver.exg;

/**
 * What a radio sensor is doing, worked out from its status byte.
 */
public enum OperatingState {
	IDLE,
	SD_ERROR,
	FW_TEST_MODE,
	STREAMING,
	STREAMING_AND_SDLOGGING;

	/** Any state but IDLE is busy: no logging command is sent to it. */
	public boolean isBusy() {
		return this != IDLE;
	}
}
