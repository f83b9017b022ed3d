/*
 * Runs VideoRecorder.startRecorder on the thread that start() creates. Because run cannot throw
 * the checked ShimmerException, it passes that exception to the recorder's handleError.
 */
package com.elvazo.video.recording;

import com.elvazo.exceptions.ShimmerException;

final class RecordingTask implements Runnable {
    private VideoRecorder recorder;

    RecordingTask(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        try {
            this.recorder.startRecorder();
        } catch (ShimmerException e) {
            this.recorder.handleError(e);
        }

    }
}
