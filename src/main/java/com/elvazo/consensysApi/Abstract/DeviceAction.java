package com.elvazo.consensysApi.Abstract;

/**
 * What the user chose to do with a device that asks for an action.
 */
public enum DeviceAction {
	START_STREAMING,
	START_SYNCING,
	DELETE_MEMORY,
	CANCELLED
}
