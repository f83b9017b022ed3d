package com.elvazo.driverUtilities;

/** Whether a driver can take its next job: none yet, ready, or busy with one. */
public enum ConnectionStates {
	STATE_NONE,
	STATE_READY,
	STATE_BUSY
}
