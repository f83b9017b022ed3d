package com.elvazo.driver.exg;

/**
 * What a radio sensor device is doing, from its status packets.
 */
public enum OperatingState {
	IDLE(false),
	SD_ERROR(false),
	FW_TEST_MODE(true),
	STREAMING(true),
	STREAMING_AND_SDLOGGING(true);

	private final boolean busy;

	private OperatingState(boolean busy) {
		this.busy = busy;
	}

	/** Whether the device is taken up by streaming or a firmware test. */
	public boolean isBusy() {
		return busy;
	}
}
