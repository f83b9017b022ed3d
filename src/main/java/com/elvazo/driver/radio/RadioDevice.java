package com.elvazo.driver.radio;

import com.elvazo.driver.DeviceBase;

/**
 * A device reached through a selected Bluetooth radio.
 */
public class RadioDevice extends DeviceBase {
}
