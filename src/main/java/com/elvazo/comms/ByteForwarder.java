package com.elvazo.comms;

import com.elvazo.comms.connection.BytesAvailableListener;
import com.elvazo.comms.connection.NativeConnection;
import com.elvazo.exceptions.ShimmerException;

/** Reads available bytes from the connection and passes them to the adapter's listener */
final class ByteForwarder implements BytesAvailableListener {
	private NativeConnection connection;
	private CommsAdapter adapter;

	ByteForwarder(final CommsAdapter adapter, final NativeConnection con) {
		this.adapter = adapter;
		this.connection = con;
	}

	/** Reads the given number of bytes and forwards them */
	@Override
	public final void onBytesAvailable(final int count) {
		try {
			// Requires adapter.listener to be non-null; unlike state events, this path has no
			// check. It reads exactly count bytes and forwards them in one call.
			adapter.listener.onBytesReceived(connection.readBytes(count));
		} catch (final ShimmerException e) {
            e.printStackTrace();
		}
	}
}
