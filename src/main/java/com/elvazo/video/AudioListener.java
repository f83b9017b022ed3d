package com.elvazo.video;

/** Receives the audio samples a playback plays, as floats from -1 to 1. */
public interface AudioListener {
	void onAudioSamples(float[] samples);
}
