package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackProcess;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The processes registered with a manager, each once, in the order registered; every message
 * the manager sends goes to all of them.
 */
public class ManagerCallback {

	private final PcBluetoothManager manager;
	private final CopyOnWriteArrayList<CallbackProcess> processes = new CopyOnWriteArrayList<CallbackProcess>();

	public ManagerCallback(PcBluetoothManager manager) {
		this.manager = manager;
	}

	public void setWaitForDataWithSingleInstanceCheck(CallbackProcess process) {
		processes.addIfAbsent(process);
	}

	public void sendCallBackMsg(CallbackMessage message) {
		for (CallbackProcess process : processes) {
			process.processCallback(message);
		}
	}

	/** A message from the level above the manager, logged and passed to the processes. */
	public void processMsgFromCallbackFromUpperLevel(CallbackMessage message) {
		manager.printMessage("message " + message.messageType + ": " + message.payload);
		sendCallBackMsg(message);
	}
}
