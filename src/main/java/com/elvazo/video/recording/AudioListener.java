/*
 * Forwards audio buffers from an audio source into the owning VideoRecorder's FFmpeg recorder, but
 * only while that recorder exists and its recording flag is set. Float samples are ignored. A
 * failed write is printed and dropped, so the audio callback keeps running.
 */
package com.elvazo.video.recording;

import com.elvazo.video.AudioSampleListener;

import java.nio.Buffer;

import org.bytedeco.javacv.FrameRecorder;

final class AudioListener implements AudioSampleListener {
    private VideoRecorder recorder;

    AudioListener(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onAudioSamples(int sampleRate, int channels, Buffer samples) {
        VideoRecorder owner = this.recorder;
        owner.logger.log("Audio Going to Be Recorded");
        if (owner.recorder != null && owner.recording) {
            try {
                owner.recorder.recordSamples(sampleRate, channels, new Buffer[]{samples});
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }

        owner.logger.log("Audio Recorded");
    }

    @Override
    public final void onFloatSamples(float[] samples) {
    }
}
