/*
 * Wraps a NativeConnection as a ByteCommunication. The constructor attaches listeners so that
 * state changes and incoming bytes reach the adapter's listener. Connect and write failures
 * surface as unchecked exceptions, but disconnect failures are only printed.
 */
package com.elvazo.comms;

import com.elvazo.comms.connection.NativeConnection;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.verisense.communication.ByteCommunication;

/** Adapts a NativeConnection to the byte communication interface */
public final class CommsAdapter extends ByteCommunication {
	private NativeConnection connection;

	public CommsAdapter(final NativeConnection connection) {
		this.connection = connection;
		// Both listeners are registered here, before any connect, so events from the first
		// connection are not lost; ByteForwarder reads from this same connection.
		this.connection.setConnectionStateListener(new ConnectionListener(this));
		this.connection.setBytesAvailableListener(new ByteForwarder(this, this.connection));
	}

	//--- Connection Management ---//

	@Override
	public final void connect() {
		// ShimmerException is rethrown unchecked, so callers see the connect failure.
		try {
			connection.connect();
		} catch (final ShimmerException e) {
            throw new RuntimeException(e);
		}
	}

	@Override
	public final void disconnect() {
		try {
			connection.disconnect();
		} catch (final ShimmerException e) {
			// A failed disconnect is printed and not rethrown, so callers carry on as if it
			// succeeded.
			e.printStackTrace();
		}
	}

	@Override
	public final void writeBytes(final byte[] bytes) {
		try {
			connection.writeBytes(bytes);
		} catch (final ShimmerException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final String getId() {
		// No identifier is given; callers receive null.
		return null;
	}
}
