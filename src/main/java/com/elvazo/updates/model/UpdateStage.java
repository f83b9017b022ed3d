package com.elvazo.updates.model;

/**
 * Stages reported in a {@code ProgressEvent}. Events carry the stage less one.
 */
public final class UpdateStage {

	/** The update check has finished; the available updates are listed */
	public static final int CHECKED = 1;
	/** A download made progress */
	public static final int PROGRESS = 2;
	/** All queued downloads have finished */
	public static final int FINISHED = 3;
	/** The initialisation or the update check failed; the event's text says why */
	public static final int FAILED = 4;

	private UpdateStage() {
	}
}
