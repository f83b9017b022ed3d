package com.elvazo.video;

/** Where the video shown with the plots comes from: the live webcam, or a recorded trial played back. */
public enum VideoMode {
	LIVE,
	PLAYBACK
}
