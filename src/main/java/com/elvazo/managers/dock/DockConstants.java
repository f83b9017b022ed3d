package com.elvazo.managers.dock;

/** Defaults of the dock drivers. */
public final class DockConstants {
	/** dockState when a dock is READY or not set up */
	public static final int DEFAULT_STATE = DockState.NONE;
}
