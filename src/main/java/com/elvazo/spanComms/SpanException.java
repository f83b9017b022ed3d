package com.elvazo.spanComms;

import com.elvazo.exceptions.ShimmerException;

/**
 * A failed span operation: the span it came from (sourceId), the job that failed and the error's
 * code, whose text comes from the registered error maps.
 */
public class SpanException extends ShimmerException {
	public String sourceId;
	public String jobName;

	public SpanException(String sourceId, String jobName, int errorCode) {
		this.sourceId = sourceId;
		this.jobName = jobName;
		this.errorCode = errorCode;
	}

	/** "span job: error text", or empty when there is no code and no message. */
	public String getDetails() {
		String text = getErrorMessage();
		if (text.isEmpty() && errorCode == 0) {
			return "";
		}
		return sourceId + " " + jobName + ": " + (text.isEmpty() ? "Error " + errorCode : text);
	}
}
