/*
 * Download state of an update file: waiting, done or failed.
 */
package com.elvazo.updates.model;

public enum FileStatus {
	PENDING,
	COMPLETED,
	FAILED
}
