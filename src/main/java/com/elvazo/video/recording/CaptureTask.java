/*
 * Runs the playback loop of a FileVideoSource on its own thread, reading and writing the source's
 * package-private fields directly. It opens the audio line and then the grabber, and marks the
 * source as capturing. Each pass of the loop waits while paused, grabs a frame, hands it to
 * deliverFrame and the position listeners, writes its samples to the audio line, paces by the
 * video timestamps when no audio is playing, and then applies any pending seek. The loop ends when
 * stop() clears capturing or when the grabber throws; either way capturing is cleared and
 * finishCapture decides how the source is released.
 */
package com.elvazo.video.recording;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.video.AudioConverter;
import com.elvazo.video.AudioListener;
import com.elvazo.video.FrameListener;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/** 
 * Reads frames from the file grabber on its own thread, plays the audio and paces the playback.
 */
final class CaptureTask implements Runnable {

	private FileVideoSource source;

	CaptureTask(FileVideoSource videoSourceJCV) {
		this.source = videoSourceJCV;
	}

	@Override
	public final void run() {
		// An audio line that cannot be opened is only logged; openAudio's failure path leaves
		// audioLine null, so the video still plays without sound and is paced by timestamps.
		try {
			this.source.openAudio();
		} catch (ShimmerException e1) {
			this.source.log.log(e1.getErrorMessage());
		}
		// Open Source
		try {
			this.source.onOpen();
			
		} catch (ShimmerException e) {
			this.source.reportError(e);
			// Returning here skips the finally below, so for a source that failed to open,
			// capturing is never set and finishCapture is not called.
			return;
		}

		this.source.setCapturing(true);
		this.source.setPreviewVisible(false);

		boolean audioDataAvailable = false;
		try {
			while (this.source.isCapturing()) {
				// Polls every 100 ms; clearing capturing also ends the pause, so stop() is not
				// kept waiting.
				while (this.source.paused && this.source.isCapturing()) {
					this.source.log.sleep(100);
				}

				Frame frame;
				if ((frame = this.source.grabber.grab()) != null) {
					// The grabber's timestamp is in microseconds; position listeners get it
					// divided by 1e6, so 2,500,000 is reported as 2.5 s.
					this.source.currentFrameNumber = this.source.grabber.getFrameNumber();
					this.source.currentTimestamp = this.source.grabber.getTimestamp();

					long systemTimeNanos = System.nanoTime();
					// Wall-clock milliseconds from the nanosecond clock, e.g. 5,000,000,000 ns
					// gives 5000.
					long timestampMillis = (long) (systemTimeNanos / 1000000.0);
					// While the preview window is visible, frames go straight to it
					if (!this.source.previewFrame.isVisible()){
						this.source.deliverFrame(timestampMillis, this.source.currentFrameNumber, this.source.currentTimestamp, systemTimeNanos, frame);
						for (FrameListener listener : this.source.positionListeners) {
							listener.onPosition(this.source.currentTimestamp / 1e6);
						}

						Buffer[] audioData;
						float[] floats = null;
						if (this.source.audioLine != null) {
							if ((audioData = frame.samples) != null) {
								// With preferLegacyAudio set, only the first buffer is played,
								// even for stereo input, so the two-buffer branch below runs only
								// when that flag is cleared.
								if (audioData.length == 1 || FileVideoSource.preferLegacyAudio) {
									Buffer buffer = audioData[0];

									if (buffer != null && buffer instanceof FloatBuffer) {
										// This flag is set even when muted and is never cleared.
										// Once audio has been seen, timestamp pacing is off unless
										// muted, and playback speed depends on the audio line writes.
										audioDataAvailable = true;

										if (!this.source.muted) {
											floats = AudioConverter.toFloatArray((FloatBuffer) buffer);

											byte[] bytes = AudioConverter.toByteArray(floats, this.source.audioFormat);
											if (bytes.length > 0 && this.source.audioLine != null) {
												this.source.audioLine.write(bytes, 0, bytes.length);
											}
										}
									} else if (buffer != null && buffer instanceof ShortBuffer) {
										audioDataAvailable = true;

										if (!this.source.muted) {
											floats = AudioConverter.toFloatArray((ShortBuffer) buffer);

											byte[] bytes = AudioConverter.toByteArray(floats, this.source.audioFormat);
											if (bytes.length > 0 && this.source.audioLine != null) {
												this.source.audioLine.write(bytes, 0, bytes.length);
											}
										}
									}
								} else if (audioData.length == 2) {
									Buffer leftBuffer = audioData[0];
									Buffer rightBuffer = audioData[1];

									if (leftBuffer != null && leftBuffer instanceof FloatBuffer) {
										audioDataAvailable = true;

										if (!this.source.muted) {
											float[] leftFloats = AudioConverter.toFloatArray((FloatBuffer) leftBuffer);
											floats = leftFloats;
											// Listeners get only the left channel here, while the
											// line gets both channels.
											float[] rightFloats = AudioConverter.toFloatArray((FloatBuffer) rightBuffer);

											byte[] bytes = AudioConverter.toByteArray(interleave(leftFloats, rightFloats), this.source.audioFormat);
											this.source.audioLine.write(bytes, 0, bytes.length);
										}
									}
								}

								// Update listeners
								if (floats != null) {
									// floats stays null when muted or when the buffer type is not
									// handled, so no listener is told then.
									for (AudioListener audioListener : source.audioListeners) {
										audioListener.onAudioSamples(floats);
									}
								}
							}
						}

						// Without audio, or with it muted, pace the playback by the video timestamps
						if (!audioDataAvailable || this.source.muted) {
			
							long timestamp = this.source.currentTimestamp;
							long currentMillis = timestamp / 1000;
							// A negative lastSyncTimestamp (at the start and after each seek) only
							// sets the baseline, so a jump in the file is not slept away.
							if (source.lastSyncTimestamp < 0) {
								source.lastSyncTimestamp = currentMillis;
							} else {
								long period = currentMillis - source.lastSyncTimestamp;
								if (period > 0) {
									// Sleeps the gap since the last frame divided by speed: frames
									// 33,333 µs apart give 33 ms, or 16 ms at speed 2 (integer
									// division).
									source.log.sleep(period / source.speed);
								}
								source.lastSyncTimestamp = currentMillis;
							}
						}
					}
					else{
						this.source.previewFrame.showImage(frame);

					}
				} else {
					// Wait before trying to grab again
					this.source.log.sleep(50);
				}

				// Apply any pending seek request
				if (this.source.seekFrameTarget >= 0) {
					// A seek is applied only after the current frame is handled; a frame target is
					// checked first, and a timestamp target waits while one is pending.
					this.source.applyFrameSeek();
					continue;
				} else if (this.source.seekTimestampTarget >= 0) {
					this.source.applyTimestampSeek();
					continue;
				}
			}
		} catch (FrameGrabber.Exception e) {
			// Grabber failures reach the listeners as error 9004 instead of escaping the thread.
			ShimmerException sre = new ShimmerException(9004, "");
			sre.addCause(e);
			this.source.reportError(sre);
		} finally {
			// Capturing is cleared before finishCapture so the source no longer counts as
			// capturing while it is released.
			this.source.setCapturing(false);
			this.source.finishCapture();
		}
	}

	/**
	 * Builds L0 R0 L1 R1 … from the two channels, cut to the shorter one: 1024 left and 1000 right
	 * samples give 2000 values.
	 */
	private static float[] interleave(float[] left, float[] right) {
		int n = Math.min(left.length, right.length);
		float[] out = new float[n * 2];
		for (int i = 0; i < n; i++) {
			out[2 * i] = left[i];
			out[2 * i + 1] = right[i];
		}
		return out;
	}
}
