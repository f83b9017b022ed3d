package com.elvazo.driver.radio;

import com.elvazo.comms.radioProtocol.LiteProtocol;

/**
 * The protocol of a device reached through a selected Bluetooth radio: the same commands and
 * packets as a device's own serial port.
 */
public class RadioLiteProtocol extends LiteProtocol {

	public RadioLiteProtocol(String portName) {
		super(portName);
	}
}
