/*
 * Reacts only to a message that wraps another message, and logs through the manager using the
 * inner message's type and payload.
 */
package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackProcess;
import com.elvazo.driver.DeviceBase;

/**
 * The manager's own process: logs the devices that appear in (message 8) and leave (9) its
 * device maps.
 */
public class ConnectionHandler implements CallbackProcess {

	private final PcBluetoothManager manager;

	public ConnectionHandler(PcBluetoothManager manager) {
		this.manager = manager;
	}

	@Override
	public void processCallback(CallbackMessage message) {
		// A message of type 8 or 9 that comes unwrapped is ignored; only the inner message's type
		// is checked.
		if (message.payload instanceof CallbackMessage) {
			CallbackMessage inner = (CallbackMessage) message.payload;
			if (inner.messageType == 8 || inner.messageType == 9) {
				// A DeviceBase is logged by its MAC address; any other payload is logged as it
				// stands, and a null one prints as "null".
				Object device = inner.payload instanceof DeviceBase ? ((DeviceBase) inner.payload).getMacAddress() : inner.payload;
				manager.printMessage((inner.messageType == 8 ? "added " : "removed ") + device);
			}
		}
	}
}
