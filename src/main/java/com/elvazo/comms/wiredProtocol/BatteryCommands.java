package com.elvazo.comms.wiredProtocol;

/** Battery component: ADC value (2 bytes LE) and charging status. */
public final class BatteryCommands {
	public static final ProtocolCommand GET_BATTERY = new ProtocolCommand("GET_BATTERY", 0x02, 0x01);
}
