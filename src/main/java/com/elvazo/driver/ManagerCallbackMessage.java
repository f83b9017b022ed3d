/*
 * Carries one connection-state report in four public, non-final fields that the constructor sets
 * without checks, so any of them may be null or changed later.
 */
package com.elvazo.driver;

import com.elvazo.radio.BtState;

/**
 * A manager's report of a device's connection state.
 */
public class ManagerCallbackMessage {

	public int messageType;
	public BtState state;
	public String deviceName;
	public String address;

	public ManagerCallbackMessage(int messageType, BtState state, String deviceName, String address) {
		this.messageType = messageType;
		this.state = state;
		this.deviceName = deviceName;
		this.address = address;
	}
}
