package com.elvazo.session;

/**
 * A device that recorded in a trial.
 */
public class Device {

	private final String name;

	public Device(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
