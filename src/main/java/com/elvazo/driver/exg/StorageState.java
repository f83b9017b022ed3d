package com.elvazo.driver.exg;

/**
 * The storage state a radio sensor's wrapped packets carry.
 */
public enum StorageState {
	ZERO(0);

	public final int value;

	StorageState(int value) {
		this.value = value;
	}
}
