package com.elvazo.spanComms;

/**
 * Log of one span link: each line is prefixed with the class and the span it belongs to, and is
 * printed only while enabled.
 */
public class SpanLogger {
	private final String name;
	private final String spanId;
	private final boolean enabled;

	public SpanLogger(String name, String spanId, boolean enabled) {
		this.name = name;
		this.spanId = spanId;
		this.enabled = enabled;
	}

	public void log(String message) {
		if (enabled) {
			print(message);
		}
	}

	public void print(String message) {
		System.out.println(name + " " + spanId + "\t" + message);
	}

	/** Waits, keeping the thread's interrupt flag when interrupted. */
	public void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
