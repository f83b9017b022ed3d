package com.elvazo.events;

/**
 * A status a device or manager reports while it works: where from, and the text to show.
 */
public class StatusUpdate {

	public final String source;
	public final String text;
	public final long time = System.currentTimeMillis();

	public StatusUpdate(String source, String text) {
		this.source = source;
		this.text = text;
	}
}
