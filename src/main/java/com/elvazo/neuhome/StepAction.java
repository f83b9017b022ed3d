package com.elvazo.neuhome;

/** What the session does when a set-up step is reached: nothing, scan and pair, connect, start or stop the trial. */
public enum StepAction {
	NULL,
	SCAN,
	CONNECT,
	START,
	STOP
}
