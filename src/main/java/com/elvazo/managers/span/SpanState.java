package com.elvazo.managers.span;

/** The mode of a span base. */
public enum SpanState {
	UNKNOWN,
	IDLE,
	INITIALISING,
	RESETTING,
	SPECTRUMANALYZER,
	STREAMING,
	NOT_SUPPORTED
}
