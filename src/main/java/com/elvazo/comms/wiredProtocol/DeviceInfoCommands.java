package com.elvazo.comms.wiredProtocol;

/** Items of the device's main component. */
public final class DeviceInfoCommands {
	public static final ProtocolCommand MAC_ADDRESS = new ProtocolCommand("MAC_ADDRESS", 0x01, 0x02);
	/** hardware id, firmware id, firmware major (2 bytes LE), minor, internal, then the extra bytes */
	public static final ProtocolCommand GET_DEVICE_INFO = new ProtocolCommand("GET_DEVICE_INFO", 0x01, 0x03);
	public static final ProtocolCommand FIRMWARE_VERSION = new ProtocolCommand("FIRMWARE_VERSION", 0x01, 0x04);
	/** 8 bytes, ms since 1970, little endian */
	public static final ProtocolCommand REAL_TIME_CLOCK = new ProtocolCommand("REAL_TIME_CLOCK", 0x01, 0x05);
	public static final ProtocolCommand CONFIG_TIME = new ProtocolCommand("CONFIG_TIME", 0x01, 0x06);
	/** the configuration memory (info memory) */
	public static final ProtocolCommand INFOMEM = new ProtocolCommand("INFOMEM", 0x01, 0x10);
}
