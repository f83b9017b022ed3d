package com.elvazo.driver.exg;

/**
 * The state of a radio sensor device's storage, as the value wrapped packets carry.
 */
public enum StorageState {
	ZERO(0);

	public final int value;

	private StorageState(int value) {
		this.value = value;
	}
}
