package net.ralrero.packet;

import net.ralrero.util.PrintStreamMessenger;

/**
 * Stand-in for the mote SDK's source factory (outside code, not served by a registry): the default
 * source is the serial port of the setting span.motecom (else the environment variable MOTECOM).
 */
public final class BuildSource {

	private BuildSource() {
	}

	public static PhoenixSource makePhoenix(PrintStreamMessenger messenger) {
		String port = System.getProperty("span.motecom", System.getenv("MOTECOM"));
		return new PhoenixSource(port, messenger);
	}
}
