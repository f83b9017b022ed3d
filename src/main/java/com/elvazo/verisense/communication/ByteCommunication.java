package com.elvazo.verisense.communication;

/**
 * A connection that exchanges bytes with a device and tells its listener what happens.
 */
public abstract class ByteCommunication {

	/** Told of the bytes received and of the connection opening and closing. */
	public interface Listener {
		void onBytesReceived(byte[] bytes);

		void onConnected();

		void onDisconnected();
	}

	public Listener listener;

	public abstract void connect();

	public abstract void disconnect();

	public abstract void writeBytes(byte[] bytes);

	public abstract String getId();
}
