package com.elvazo.managers.bluetoothManagerPc;

import java.util.Collections;

/**
 * Sends one device's address to the 32Feet tool on its own thread.
 */
public class Bluetooth32FeetTask extends Thread {

	private final Bluetooth32FeetCommandLineTools tools;
	private final String bluetoothAddress;

	public Bluetooth32FeetTask(Bluetooth32FeetCommandLineTools tools, String bluetoothAddress) {
		super("Bluetooth32FeetTask " + bluetoothAddress);
		this.tools = tools;
		this.bluetoothAddress = bluetoothAddress;
	}

	@Override
	public void run() {
		tools.sendCommands(Collections.singletonList(bluetoothAddress));
	}
}
