package com.elvazo.consensys.common;

/**
 * The keys devices can be sorted by.
 */
public enum DeviceSortKey {
	BT_RADIO_ID
}
