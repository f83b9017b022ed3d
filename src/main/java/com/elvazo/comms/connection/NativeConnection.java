/*
 * Declares what a device byte connection must offer: connecting, resetting, disconnecting, writing
 * and reading bytes, and reporting its state. Each I/O method may fail with ShimmerException, and
 * subclasses supply all of them except the state listener setter.
 */
package com.elvazo.comms.connection;

import com.elvazo.exceptions.ShimmerException;

/**
 * A byte connection to a device. Its I/O fails with a ShimmerException.
 */
public abstract class NativeConnection {

	/**
	 * The listener given to setConnectionStateListener; null until one is set, so subclasses
	 * should check before calling it.
	 */
	protected ConnectionStateListener connectionStateListener;

	public abstract void connect() throws ShimmerException;

	public abstract void reset() throws ShimmerException;

	public abstract void disconnect() throws ShimmerException;

	public abstract void writeBytes(byte[] bytes) throws ShimmerException;

	public abstract byte[] readBytes(int size) throws ShimmerException;

	public abstract boolean isConnected();

	public abstract boolean isReady();

	public abstract int getBytesAvailable();

	public abstract boolean isStreaming();

	public abstract void setBytesAvailableListener(BytesAvailableListener listener);

	public abstract void setOptions(boolean input, boolean bluetooth);

	public void setConnectionStateListener(ConnectionStateListener listener) {
		// Replaces any earlier listener; passing null clears it.
		this.connectionStateListener = listener;
	}
}
