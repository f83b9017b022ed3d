package com.elvazo.managers.dock;

/** What a dock is doing besides its queued tasks (DockedShimmerBase.dockState). */
public final class DockState {
	public static final int NONE = 0;
	public static final int IDLE = NONE;
	public static final int FLASHING = 1;
}
