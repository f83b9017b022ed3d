package com.elvazo.managers.bluetoothManagerPc;

/**
 * What the PC's Bluetooth stack reports about a device; a descriptor keeps it as user data.
 */
public class BluetoothDeviceInfo {
}
