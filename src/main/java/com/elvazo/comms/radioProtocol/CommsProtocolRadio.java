package com.elvazo.comms.radioProtocol;

import com.elvazo.serial.SerialPortComm;

/**
 * A device's connection: the serial port it is reached through and the protocol spoken on it.
 */
public class CommsProtocolRadio {

	public final SerialPortComm commPort;
	public final LiteProtocol protocol;

	public CommsProtocolRadio(SerialPortComm commPort, LiteProtocol protocol) {
		this.commPort = commPort;
		this.protocol = protocol;
		protocol.setComm(commPort);
	}
}
