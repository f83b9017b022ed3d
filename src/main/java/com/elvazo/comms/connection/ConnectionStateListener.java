package com.elvazo.comms.connection;

/**
 * Told when a connection opens and closes.
 */
public interface ConnectionStateListener {
	void onConnected();

	void onDisconnected();
}
