package com.elvazo.video;

/**
 * What the video beside the plots shows: here the recorded video of a trial played back.
 */
public enum VideoMode {
	PLAYBACK
}
