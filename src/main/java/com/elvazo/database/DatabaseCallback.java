package com.elvazo.database;

/**
 * Told how far a long database task (a delete, an export, a recalculation) has got.
 */
public interface DatabaseCallback {

	/** The task has started. */
	void startProgress();

	/** @param percent 0 to 100 */
	void onProgress(int percent);
}
