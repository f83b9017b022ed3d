package com.elvazo.comms.connection;

/**
 * Told how many bytes a connection has ready to read.
 */
public interface BytesAvailableListener {
	void onBytesAvailable(int count);
}
