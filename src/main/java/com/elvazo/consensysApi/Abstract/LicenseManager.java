package com.elvazo.consensysApi.Abstract;

import com.elvazo.modes.AppMode;

/**
 * The session's link to the server an edition's licence lets it use (the Bluetooth server, the
 * NeuHome server): the mode it asked the server for, and whether the link is up. Nothing here
 * grants an edition; the editions come from the licence file alone (AppConfig).
 */
public class LicenseManager {

	private AppMode mode;
	private boolean connected;

	public void setMode(AppMode mode) {
		this.mode = mode;
	}

	public AppMode getMode() {
		return mode;
	}

	/** Set by the manager that holds the server connection. */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
