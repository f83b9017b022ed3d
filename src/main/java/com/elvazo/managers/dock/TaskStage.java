package com.elvazo.managers.dock;

/** Stage of the dock manager's current task. */
public final class TaskStage {
	public static final int IDLE = 0;
}
