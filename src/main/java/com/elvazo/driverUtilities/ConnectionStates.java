package com.elvazo.driverUtilities;

/** Whether a dock driver is set up, free for the next task, or running one. */
public enum ConnectionStates {
	STATE_NONE,
	STATE_READY,
	STATE_BUSY
}
