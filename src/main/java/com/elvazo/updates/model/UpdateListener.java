package com.elvazo.updates.model;

/**
 * Receives the progress of update checks and downloads.
 */
public interface UpdateListener {

	void onProgress(ProgressEvent event);
}
