package com.elvazo.gui;

import java.util.List;

/** Shows, on the event thread, how many Bluetooth devices the computer sees now, and lists them in Live Data. */
class DeviceListUpdateTask implements Runnable {

	private final ConsensysMainPanel main;
	private final List<String> devices;
	private final boolean connected;

	DeviceListUpdateTask(ConsensysMainPanel main, List<String> devices, boolean connected) {
		this.main = main;
		this.devices = devices;
		this.connected = connected;
	}

	@Override
	public void run() {
		ConsensysMainPanel.setTitleText(connected ? devices.size() + " Bluetooth device(s) found" : "Bluetooth not available");
		if (main.liveDataCard != null) {
			main.liveDataCard.setBluetoothDevices(devices);
		}
	}
}
