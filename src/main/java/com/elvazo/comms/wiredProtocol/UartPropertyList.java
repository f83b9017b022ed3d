package com.elvazo.comms.wiredProtocol;

import java.util.Arrays;
import java.util.List;

/** The properties a wired dock reads and writes: the configuration bytes and the calibration dump. */
public final class UartPropertyList {
	public static final UartProperty CONFIG_BYTES = new UartProperty("configBytes", new ProtocolCommand("CONFIG_BYTES", 0x01, 0x12));
	public static final UartProperty CALIBRATION = new UartProperty("calibration", new ProtocolCommand("CALIBRATION", 0x01, 0x13));
	public static final List allProperties = Arrays.asList(CONFIG_BYTES, CALIBRATION);
}
