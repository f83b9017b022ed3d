package com.elvazo.deviceEmulation;

/** Whether devices are emulated instead of found on this computer. */
public final class EmulationState {
	public static boolean enabled = false;

	private EmulationState() {
	}
}
