package com.elvazo.video;

import java.nio.Buffer;

/** Receives the audio captured by an AudioSource. */
public interface AudioSampleListener {
	void onAudioSamples(int sampleRate, int channels, Buffer samples);

	void onFloatSamples(float[] samples);
}
