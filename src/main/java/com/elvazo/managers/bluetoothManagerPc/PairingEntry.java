package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.progress.ProgressBase;

/**
 * The pairing of one device: its name, and how many of its steps (of total) are completed.
 */
public class PairingEntry extends ProgressBase {

	public String name;
	public double completed;

	public PairingEntry(String name, double total) {
		this.name = name;
		this.total = total;
	}
}
