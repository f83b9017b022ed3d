package com.elvazo.comms.wiredProtocol;

/**
 * A base dock's active-slot command: commandType 0 = disconnect all, 1 and 2 = connect a slot
 * (one of them with its SD card), slotIndex the 1-based slot.
 */
public class WiredCommand {
	public int commandType;
	public int slotIndex = -1;
}
