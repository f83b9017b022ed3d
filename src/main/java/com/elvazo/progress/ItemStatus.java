/*
 * Lists the states a progress item can be in, each carrying in label the text shown for it.
 */
package com.elvazo.progress;

public enum ItemStatus {
	PENDING("Pending"),
	INPROGRESS("In progress"),
	SUCCESS("Success"),
	FAIL("Failed"),
	/**
	 * Shares the label "Failed" with FAIL, so the shown text alone cannot tell these two apart.
	 */
	FAIL_OUTRIGHT("Failed"),
	FAIL_WITH_WARNING("Failed with warning"),
	CANCELLING("Cancelling"),
	CANCELLED("Cancelled"),
	FINISHED("Finished"),
	COPYING("Copying"),
	COPIED("Copied"),
	DELETING("Deleting"),
	DELETED("Deleted"),
	IMPORTING("Importing"),
	IMPORTED("Imported"),
	SYNCHRONIZING("Synchronizing"),
	SYNCHRONIZED("Synchronized");

	public final String label;

	ItemStatus(String label) {
		this.label = label;
	}
}
