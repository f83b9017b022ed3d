package com.elvazo.comms.wiredProtocol;

/**
 * A setting of the docked device read and written whole over the UART; propertyKey names it in
 * the device model.
 */
public class UartProperty {

	public final String propertyKey;
	public final ProtocolCommand command;

	public UartProperty(String propertyKey, ProtocolCommand command) {
		this.propertyKey = propertyKey;
		this.command = command;
	}
}
