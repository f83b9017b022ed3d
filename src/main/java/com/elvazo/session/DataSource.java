package com.elvazo.session;

/**
 * Where a trial's data comes from while it is recorded: streamed to the PC, or logged on the
 * device's SD card.
 */
public enum DataSource {
	PC_BT,
	SD;

	public boolean isStreamed() {
		return this == PC_BT;
	}

	public boolean isSdLogged() {
		return this == SD;
	}
}
