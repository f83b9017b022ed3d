package com.elvazo.updates.model;

/**
 * Progress of a download (key, bytes done of total, speed in bytes per second) or of a whole
 * update set (progress in percent, held in done of a total of 100).
 */
public final class ProgressEvent {

	public int stage;
	public String key;
	public String text;
	public long total;
	public long done;
	public float speed;

	public ProgressEvent(int stage, int progress) {
		this.stage = stage;
		this.total = 100;
		this.done = progress;
	}

	public ProgressEvent(int stage, String key, String text, long total, long done, float speed) {
		this.stage = stage;
		this.key = key;
		this.text = text;
		this.total = total;
		this.done = done;
		this.speed = speed;
	}
}
