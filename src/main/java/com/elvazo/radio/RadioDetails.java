package com.elvazo.radio;

/**
 * A Bluetooth radio of this computer and the connection it is reached through.
 */
public class RadioDetails {

	public final String name;
	private final Object comm;

	public RadioDetails(String name, Object comm) {
		this.name = name;
		this.comm = comm;
	}

	public Object getComm() {
		return comm;
	}
}
