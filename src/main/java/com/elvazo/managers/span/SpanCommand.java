package com.elvazo.managers.span;

/** Radio commands a span relays to its sensors; code is the byte sent over the UART. */
public enum SpanCommand {
	SPECTRUM_REQUEST(1),
	STREAM_ENABLE(2),
	STREAM_DISABLE(3);

	final int code;

	SpanCommand(int code) {
		this.code = code;
	}
}
