package com.elvazo.updates.model;

/**
 * An update step that failed: the action tried and the low-level cause, both keys of
 * {@code ErrorMessages.messages}, and the code of the task that failed.
 */
public class UpdateException extends Exception {

	public int action;
	public int lowLevel;
	public String errorCode = "";

	public UpdateException(int action, int lowLevel, String message) {
		super(message);
		this.action = action;
		this.lowLevel = lowLevel;
	}
}
