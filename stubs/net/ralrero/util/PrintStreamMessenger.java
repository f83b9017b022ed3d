package net.ralrero.util;

import java.io.PrintStream;

/**
 * Stand-in for the mote SDK's messenger (outside code, not served by a registry): prints the
 * messages of a packet source to a stream.
 */
public class PrintStreamMessenger {
	public static final PrintStreamMessenger err = new PrintStreamMessenger(System.err);

	private final PrintStream stream;

	public PrintStreamMessenger(PrintStream stream) {
		this.stream = stream;
	}

	public void message(String text) {
		stream.println(text);
	}
}
