package com.elvazo.verisense.communication;

/**
 * One payload a Verisense device sends while it syncs its memory: its index, the transfer rate
 * (bytes per second), and the binary file the payloads are written to.
 */
public class SyncPayload {

	public double payloadIndex;
	public double transferRate;
	public String binaryPath;
}
