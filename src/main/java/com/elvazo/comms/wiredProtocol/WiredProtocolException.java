package com.elvazo.comms.wiredProtocol;

/**
 * A failure of the wired (UART) protocol with a docked device.
 */
public class WiredProtocolException extends DockException {

	public WiredProtocolException(String dockId, String portName, int operationCode, int errorCode) {
		super(dockId, portName, operationCode, errorCode);
	}

	public WiredProtocolException(String dockId, int dockIndex, int operationCode, int errorCode) {
		super(dockId, dockIndex, operationCode, errorCode);
	}
}
