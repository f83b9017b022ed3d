package com.elvazo.video;

/** Told the position reached by a source, in seconds. */
public interface FrameListener {
	void onPosition(double videoPosition);
}
