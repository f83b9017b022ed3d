/*
 * Passes connected and disconnected events from the connection to the adapter's listener, doing
 * nothing while no listener is set.
 */
package com.elvazo.comms;

import com.elvazo.comms.connection.ConnectionStateListener;

/** Forwards connection state events to the adapter's listener */
final class ConnectionListener implements ConnectionStateListener {
	private CommsAdapter commsAdapter;

	ConnectionListener(final CommsAdapter commsAdapter) {
		this.commsAdapter = commsAdapter;
	}

	@Override
	public final void onConnected(){
        // The listener may be unset, so the event is dropped instead of throwing.
        if (commsAdapter.listener != null) {
            commsAdapter.listener.onConnected();
        }
	}

	@Override
	public final void onDisconnected() {
        if (commsAdapter.listener != null) {
            commsAdapter.listener.onDisconnected();
        }	}
}
