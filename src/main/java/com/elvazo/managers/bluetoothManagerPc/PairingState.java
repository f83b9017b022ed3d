package com.elvazo.managers.bluetoothManagerPc;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The pairing of devices in progress: one entry per device, by address.
 */
public class PairingState implements Serializable {

	public final LinkedHashMap<String, PairingEntry> items = new LinkedHashMap<String, PairingEntry>();
}
