package com.elvazo.exceptions;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A driver error: a code, whose text is looked up in the error maps the drivers register, and
 * what is known about where it happened. Unchecked.
 */
public class ShimmerException extends RuntimeException {

	/** Every registered code and its text. */
	public static final Map errorMessages = new TreeMap();

	public int errorCode;
	public String errorMessage;
	public String errorDetails;
	public int subErrorCode;
	public String errorData;
	public String extraInfo;
	public String deviceName;
	public StackTraceElement[] stackTraceElements;

	public ShimmerException() {
	}

	public ShimmerException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/** Adds each map of codes to texts to the lookup. */
	public static void registerErrorMaps(List maps) {
		synchronized (errorMessages) {
			for (Object map : maps) {
				errorMessages.putAll((Map) map);
			}
		}
	}

	/** The exception behind this one. */
	public void addCause(Throwable cause) {
		initCause(cause);
	}

	/** The registered text of the code, then the message and details given. */
	public String getErrorMessage() {
		StringBuilder text = new StringBuilder();
		Object known = errorMessages.get(errorCode);
		if (known != null) {
			text.append(known);
		}
		for (String part : new String[] {errorMessage, errorDetails}) {
			if (part != null && !part.isEmpty()) {
				text.append(text.length() > 0 ? " - " : "").append(part);
			}
		}
		return text.toString();
	}

	@Override
	public String getMessage() {
		return "Error " + errorCode + ": " + getErrorMessage();
	}
}
