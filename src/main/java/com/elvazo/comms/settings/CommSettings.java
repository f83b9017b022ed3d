package com.elvazo.comms.settings;

/** Serial settings shared by the wired connections. */
public class CommSettings {
	/** The default receive buffer of a serial connection, in bytes (SerialPortConnection.bufferSize). */
	public static int receiveBufferSize = 4096;
}
