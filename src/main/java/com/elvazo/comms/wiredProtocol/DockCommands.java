package com.elvazo.comms.wiredProtocol;

/** Commands that change the device's mode. */
public final class DockCommands {
	/** argument 05: restart into the USB DFU bootloader */
	public static final ProtocolCommand DFU_RESET = new ProtocolCommand("DFU_RESET", 0x01, 0x20);
}
