/*
 * Records frames from a running video source and audio from an AudioSource into an FLV file
 * through FFmpegFrameRecorder. start() checks that the source is running and launches a
 * RecordingTask thread. That thread calls startRecorder to configure and open the recorder and
 * then sets the recording flag. onFrame and the AudioListener write only while that flag is set,
 * so the recorder field is shared across threads. stop() detaches both listeners, clears the flag,
 * waits for any frame in progress and then stops the recorder.
 */
package com.elvazo.video.recording;

import com.jezhumble.javasysmon.CpuTimes;
import com.jezhumble.javasysmon.JavaSysMon;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.video.AudioSource;
import com.elvazo.video.RecordingListener;
import com.elvazo.video.VideoProcessor;
import com.elvazo.video.VideoDefaults;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

public final class VideoRecorder extends VideoProcessor {
    private String videoCrf;
    private String audioCrf;
    private int videoBitrate;
    private String videoTune;
    private int videoCodec;
    private int audioCodec;
    private String videoPreset;
    private int audioBitrate;
    private float sampleRate;
    private int audioChannels;
    /**
     * Fixed at 30 frames per second with a group of 60 frames, which puts a keyframe every two
     * seconds.
     */
    private int frameRate;
    private int gopSize;
    /**
     * Per instance; startRecorder resets them.
     */
    private long firstTimestamp;
    private long adjustedTimestamp;
    private String outputPath;
    private int frameWidth;
    private int frameHeight;
    FFmpegFrameRecorder recorder;
    /**
     * Written by startRecorder on the recording thread and by stop, and read by the frame and
     * audio callbacks.
     */
    volatile boolean recording;
    private AudioSource frameSource;
    private AudioListener frameListener;
    /**
     * Stays true for the duration of onFrame, so stop can wait rather than close the recorder
     * mid-write.
     */
    private volatile boolean frameInProgress = false;
    private Thread recordingThread;
    DebugLogger logger;
    private JavaSysMon sysmon;
    private CpuTimes cpuTimes;
    private boolean paused;
    boolean verboseLogging;

    /**
     * Copies RecordingSettings at construction and defaults to 1280x720 output in the working
     * directory's videotest.flv. It also registers an AudioListener on the audio source, so audio
     * is written as soon as the recording flag is set.
     */
    private VideoRecorder(VideoDefaults videoSource, AudioSource audioSource) {
        super(videoSource);
        this.videoCrf = RecordingSettings.videoCrf;
        this.audioCrf = RecordingSettings.audioCrf;
        this.videoBitrate = RecordingSettings.videoBitrate;
        this.videoTune = RecordingSettings.videoTune;
        this.videoCodec = RecordingSettings.videoCodec;
        this.audioCodec = RecordingSettings.audioCodec;
        this.videoPreset = RecordingSettings.videoPreset;
        this.audioBitrate = RecordingSettings.audioBitrate;
        this.sampleRate = RecordingSettings.sampleRate;
        this.audioChannels = RecordingSettings.audioChannels;
        this.frameRate = 30;
        this.gopSize = 60;
        this.outputPath = System.getProperty("user.dir") + "\\videotest.flv";
        this.frameWidth = 1280;
        this.frameHeight = 720;
        this.recording = false;
        this.recordingThread = null;
        this.logger = new DebugLogger(this.getClass().getSimpleName(), Boolean.FALSE);
        this.sysmon = new JavaSysMon();
        this.cpuTimes = null;
        this.paused = false;
        this.verboseLogging = false;
        this.frameSource = audioSource;
        this.detachFrameListener();
        this.frameListener = new AudioListener(this);
        this.frameSource.addListener(this.frameListener);
    }

    public VideoRecorder(VideoSourceBase videoSource, AudioSource audioSource, String path) {
        this(videoSource, audioSource);
        // Any path that contains the text null, such as one built by concatenating a null value,
        // falls back to the default file; a null path itself throws NullPointerException.
        if (path.contains("null")) {
            this.outputPath = System.getProperty("user.dir") + "\\videotest.flv";
        } else {
            this.outputPath = path;
        }

    }

    /**
     * Starting while the recording thread is alive only logs. Errors from startRecorder surface
     * through handleError on that thread, not as exceptions from this call.
     */
    public final void start() throws ShimmerException {
        if (!this.getSource().isRunning()) {
            throw new ShimmerException(9003, "The VideoSource is Not Started!");
        } else if (this.recordingThread != null && this.recordingThread.isAlive()) {
            this.logger.log("Recorder thread already underway");
        } else {
            RecordingTask task = new RecordingTask(this);
            this.recordingThread = new Thread(task);
            this.recordingThread.setName("RecordVideoJCV");
            this.recordingThread.start();
        }
    }

    final void startRecorder() throws ShimmerException {
        // In javacv the last argument is the audio channel count, which setAudioChannels below
        // replaces with the configured value.
        this.recorder = new FFmpegFrameRecorder(this.outputPath, this.frameWidth, this.frameHeight, 2);
        this.recorder.setInterleaved(true);
        this.recorder.setVideoOption("tune", this.videoTune);
        this.recorder.setVideoOption("preset", this.videoPreset);
        this.recorder.setVideoOption("crf", this.videoCrf);
        this.recorder.setVideoBitrate(this.videoBitrate);
        this.recorder.setVideoCodec(this.videoCodec);
        this.recorder.setFormat(VideoFormat.FLV.extension);
        this.recorder.setFrameRate((double)this.frameRate);
        this.recorder.setGopSize(this.gopSize);
        this.recorder.setAudioOption("crf", this.audioCrf);
        this.recorder.setAudioQuality(0.0D);
        this.recorder.setAudioBitrate(this.audioBitrate);
        this.recorder.setSampleRate((int)this.sampleRate);
        this.recorder.setAudioChannels(this.audioChannels);
        this.recorder.setAudioCodec(this.audioCodec);
        // Zeroing the timestamps lets onFrame treat the next frame as time zero of this recording.
        firstTimestamp = 0L;
        adjustedTimestamp = firstTimestamp;

        try {
            this.recorder.start();
            // The flag is set only after start succeeds, so the callbacks do not write before the
            // recorder is open.
            this.setRecording(true);
        } catch (FrameRecorder.Exception e) {
            ShimmerException error;
            (error = new ShimmerException(9001, "")).addCause(e);
            throw error;
        }

    }

    public final boolean isRecording() {
        return this.recording;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
        if (this.recording) {
            this.onRecordingStarted();
        } else {
            this.onRecordingStopped();
        }

    }

    @Override
    public final void stop() throws ShimmerException {
        // Removing the frame callback and the audio listener first stops new data arriving before
        // the recorder is closed.
        if (this.frameCallback != null) {
            this.videoSource.outputListeners.remove(this.frameCallback);
        }

        this.detachFrameListener();
        if (this.recording) {
            // Clearing the flag before waiting keeps onFrame from starting any new write.
            this.setRecording(false);
            int attempt = 0;

            // Wait for a frame still being written before stopping the recorder
            while(++attempt < 10) {
                if (this.frameInProgress) {
                    this.logger.sleep(50L);
                    continue;
                }

                try {
                    if (this.recorder != null) {
                        this.recorder.stop();
                    }

                    return;
                } catch (FrameRecorder.Exception e) {
                    ShimmerException error;
                    (error = new ShimmerException(9011, "")).addCause(e);
                    throw error;
                }
            }

            // The loop body runs nine times, so this is reached when a frame is still in progress
            // after about 450 ms of 50 ms sleeps.
            ShimmerException timeoutError;
            (timeoutError = new ShimmerException(9008, "Timeout Duration = " + 500L)).stackTraceElements = Thread.currentThread().getStackTrace();
            // Left set so a later stop can still close the recorder.
            this.recording = true;
            throw timeoutError;
        }
    }

    @Override
    public final void onFrame(Object frame, long timestamp) {
        // Set before the flag check so stop sees a write in progress; every path clears it again,
        // with the finally block covering recording errors.
        this.frameInProgress = true;
        if (this.recording) {
            // Zero means no start time yet, so a source timestamp of exactly 0 is taken again as
            // the start on the next frame.
            if (firstTimestamp == 0L) {
                firstTimestamp = timestamp;
            }

            // Offsets are scaled by 1000 into the recorder's microsecond clock, so a first
            // timestamp of 1000 and a current one of 1040 give 40000. The recorder's timestamp is
            // only moved forward, never back.
            adjustedTimestamp = 1000L * (timestamp - firstTimestamp);
            if (adjustedTimestamp > this.recorder.getTimestamp()) {
                this.logger.log("Lip-flap correction: " + adjustedTimestamp + " : " + this.recorder.getTimestamp() + " -> " + (adjustedTimestamp - this.recorder.getTimestamp()));
                this.recorder.setTimestamp(adjustedTimestamp);
            }

            try {
                int frameNumber = this.recorder.getFrameNumber();
                this.logger.log(Integer.toString(frameNumber) + ") Going to Be Recorded");
                this.recorder.record((Frame)frame);
                this.logger.log(Integer.toString(frameNumber) + ") Recorded");
                long recordedTimestamp = adjustedTimestamp;
                // Listeners receive the source timestamp, the frame number read before recording,
                // and the adjusted timestamp.
                if (this.recordingListeners != null) {
                    for (RecordingListener listener : this.recordingListeners) {
                        listener.onFrameRecorded(timestamp, frameNumber, recordedTimestamp);
                    }
                }
            } catch (FrameRecorder.Exception e) {
                ShimmerException error;
                (error = new ShimmerException(9001, "")).addCause(e);
                // Recording errors go to handleError instead of propagating out of the callback.
                this.handleError(error);
                return;
            } finally {
                this.frameInProgress = false;
            }

        } else {
            this.frameInProgress = false;
        }
    }

    private void detachFrameListener() {
        if (this.frameListener != null) {
            this.frameSource.removeListener(this.frameListener);
        }

    }

    {
        firstTimestamp = 0L;
        adjustedTimestamp = 0L;
    }
}
