package com.elvazo.pcDriver;

import com.elvazo.driver.DeviceBase;

/**
 * A sensor device connected to this computer over Bluetooth.
 */
public class PcDevice extends DeviceBase {
}
