package com.elvazo.video;

/** A source of audio samples, such as a recorder's sound input. */
public interface AudioSource {
	void addListener(AudioSampleListener listener);

	void removeListener(AudioSampleListener listener);
}
