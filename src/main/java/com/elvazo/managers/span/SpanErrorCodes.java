package com.elvazo.managers.span;

import java.util.HashMap;
import java.util.Map;

/** Texts of the span error codes. */
public final class SpanErrorCodes {
	public static final int BSL_RESET_FAILED = 3023;
	public static final int UART_NO_RESPONSE = 3053;
	public static final int WAIT_TIMEOUT = 3054;

	public static final Map errorMessages = new HashMap();
	static {
		errorMessages.put(BSL_RESET_FAILED, "SPAN BSL reset failed");
		errorMessages.put(UART_NO_RESPONSE, "SPAN UART did not respond");
		errorMessages.put(WAIT_TIMEOUT, "Timed out waiting for the SPAN job");
	}

	private SpanErrorCodes() {
	}
}
