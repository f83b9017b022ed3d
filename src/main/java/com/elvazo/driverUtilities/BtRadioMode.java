package com.elvazo.driverUtilities;

/** Which Bluetooth radios a device has switched on: the low two bits of its settings' config byte. */
public enum BtRadioMode {
	NONE_ENABLED(0),
	BT_CLASSIC_ENABLED(1),
	BLE_ENABLED(2),
	BT_CLASSIC_BLE_ENABLED(3);

	private final int value;

	BtRadioMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
