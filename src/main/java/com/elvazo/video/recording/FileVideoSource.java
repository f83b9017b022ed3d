package com.elvazo.video.recording;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.video.AudioListener;
import com.elvazo.video.FrameListener;

import java.nio.Buffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.io.FilenameUtils;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/** 
 * Plays a video file through a JavaCV grabber, with optional audio playback, pausing and seeking.
 */
public final class FileVideoSource extends VideoSourceBase {

	/**
	 * Holds the path as given until onOpen replaces it with the resolved file name, which may have
	 * a different extension or tags.
	 */
	private String sourcePath = "";
	int currentFrameNumber = -1;
	long currentTimestamp = -1;
	int seekFrameTarget = -1;
	long seekTimestampTarget = -1;


	long lastSyncTimestamp = -1;

	SourceDataLine audioLine = null;
	AudioFormat audioFormat = null;

	public boolean paused = false;

	/**
	 * While true, the capture loop plays only the first sample buffer of each frame, whatever the
	 * number of buffers, so the two-buffer branch is not taken.
	 */
	static boolean preferLegacyAudio = true;

	/**
	 * Static, so it is shared by every instance and reflects whichever source ran onOpen last.
	 */
	private static boolean hasAudio = false;
	private boolean audioStarted = false;

	// ==========================================
	// Listeners
	// ==========================================

	public ConcurrentLinkedQueue<AudioListener> audioListeners = new ConcurrentLinkedQueue<>();

	/** Told the playback position (s) after each frame. */
	public ConcurrentLinkedQueue<FrameListener> positionListeners = new ConcurrentLinkedQueue<>();

	/** Playback speed: the timestamp pacing runs this many times faster. */
	int speed = 1;

	public FileVideoSource() {

	}



	// ===============================================================================================
	// VIDEO AND AUDIO CAPTURE
	// ===============================================================================================

	@Override
	public final void start() {
		// A second start while the capture thread is alive does nothing, so only one thread ever
		// reads from the grabber.
		if (captureThread != null && captureThread.isAlive()) {
			return;
		}
		super.resetState();
		captureThread = new Thread(new CaptureTask(this));
		captureThread.setName("VideoSourceFileJCV");
		captureThread.start();
	}

	// ------------------------------------------------------------
	// Open / Initialize
	// ------------------------------------------------------------

	@Override
	protected final void onOpen() throws ShimmerException {
		// Resolved before the grabber is built. Throws 9003 when neither the path nor any
		// alternative name exists.
		sourcePath = resolveSourceFile(sourcePath);

		grabber = new FFmpegFrameGrabber(sourcePath);

		// Apply the codec settings to the grabber
		grabber.setVideoOption("tune", videoTune);
		grabber.setVideoOption("preset", videoPreset);
		grabber.setVideoOption("crf", videoCrf);
		grabber.setVideoBitrate(videoBitrate);
		grabber.setVideoCodec(videoCodec);
		// The container format comes from the resolved name without its dot. For example
		// "clip.flv" gives "flv".
		String extensionNoPeriod = FilenameUtils.getExtension(sourcePath);
		grabber.setFormat(extensionNoPeriod);

		grabber.setFrameRate(frameRate);

		grabber.setAudioOption("crf", audioCrf);
		grabber.setAudioBitrate(audioBitrate);
		grabber.setSampleRate((int) sampleRate);
		grabber.setAudioChannels(audioChannels);
		grabber.setAudioCodec(audioCodec);

		try {
			grabber.start();
			Frame video_frame;
			// Only this first grabbed frame is inspected, and the file is then rewound so that the
			// capture loop delivers it too. If it has no samples, hasAudio is false for the whole
			// file. If the grab returns null, hasAudio keeps the value left by an earlier source.
			if ((video_frame = grabber.grab()) != null) {
				Frame frame = video_frame;

				// Detect whether source has audio
				hasAudio = false;
				
				Buffer[] audioData;
				if ((audioData = frame.samples) != null && audioData.length > 0) {
					hasAudio = true;
				}
				grabber.restart();
			}
			
		} catch (FrameGrabber.Exception e) {
			ShimmerException sre = new ShimmerException(9003, "VideoSourceWebcamJCV\tFAILED TO START GRABBER");
			sre.addCause(e);
			throw sre;
		}
	}

	
	/**
	 * Returns the path unchanged if it exists. Otherwise it tries each VideoFormat in declaration
	 * order, first with the bare name and then with the tags replaced. For example
	 * "rec_Session1.avi" tries "rec_Session1.mp4", "rec_1.mp4", "rec_Session1.flv" and then
	 * "rec_1.flv".
	 */
	public static String resolveSourceFile(String sourceFile) throws ShimmerException {
		String sourceFileName = sourceFile;

		boolean fileExists = false;
		if (!(fileExists = DebugLogger.fileExists(sourceFile))) {
			String fileNameNoExt = FilenameUtils.removeExtension(sourceFile);

			// Try each known extension
			for (VideoFormat currentVideoFormat : VideoFormat.values()) {
				// For each extension, try the name as is, then with the
				// '_Session' and '_Iteration' tags replaced by '_'
				for (int attempt = 0; attempt < 2; attempt++) {
					String newFileName = fileNameNoExt + currentVideoFormat.getDotExtension();

					if (attempt == 1) {
						// The replacement runs over the whole path string, so directory names that
						// contain the tags change too.
						newFileName = newFileName.replace("_Session", "_");
						newFileName = newFileName.replace("_Iteration", "_");
					}
					fileExists = DebugLogger.fileExists(newFileName);
					if (fileExists) {
						sourceFileName = newFileName;
						break;
					}
				}
				// The inner break only leaves the attempt loop. This check stops the format loop
				// at the first match.
				if (fileExists) {
					break;
				}
			}
		}

		if (!fileExists) {
			throw new ShimmerException(9003, "VideoSourceWebcamJCV\tVideo file does not exist");
		}
		return sourceFileName;
	}


	// ------------------------------------------------------------
	// Audio Line
	// ------------------------------------------------------------

	final void openAudio() throws ShimmerException {

		// Setup the audio format and open the SourceDataLine
		this.audioFormat = new AudioFormat(sampleRate, sampleSizeBits,
				audioChannels,
				true, false);

		// The format is signed, little-endian PCM built from the base-class sample settings. A
		// rate or channel count that the mixer cannot supply ends in the IllegalArgumentException
		// branch.
		DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);

		try {
			AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
			this.audioLine = (SourceDataLine) AudioSystem.getLine(lineInfo);

			this.audioLine.open(this.audioFormat);
			this.audioLine.start();

			boolean audioStarted = this.audioStarted;
		} catch (LineUnavailableException ex) {
			// Stops any half-opened line before the failure is rethrown as 9002.
			onStop();
			ShimmerException sre = new ShimmerException(9002, "LineUnavailableException");
			sre.addCause(ex);
			throw sre;
		} catch (IllegalArgumentException e) {
			onStop();
			ShimmerException sre = new ShimmerException(9002, "IllegalArgumentException");
			sre.addCause(e);
			throw sre;
		}
	}


	// ------------------------------------------------------------
	// Stop / Close
	// ------------------------------------------------------------

	@Override
	public final void onStop() {
		super.onStop();
		
		if (this.audioLine != null) {
			this.audioLine.stop();
			this.audioLine.flush();
			this.audioLine.close();
			// Clearing the line makes isAudioOpen return false and makes the capture loop skip
			// audio playback.
			this.audioLine = null;
		}
	}

	/**
	 * @param sourcePath the sourcePath to set
	 */
	public final void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * @return the currentTimestamp
	 */
	public final long getCurrentTimestamp() {
		// Returns -1 until the first frame has been delivered. Otherwise the value is the grabber
		// timestamp in microseconds.
		long current = -1;
		if (this.running) {
			current = this.currentTimestamp;
		}
		return current;
	}

	/**
	 * Requests made before the first delivered frame are dropped. Accepted requests are carried
	 * out by the capture thread after its next grab.
	 */
	public final void seekToFrame(int frameNumber) {
		if (this.running) {
			this.seekFrameTarget = frameNumber;
		}
	}
	final void applyFrameSeek() throws FrameGrabber.Exception {
		if (this.seekFrameTarget >= 0 && this.seekFrameTarget != this.currentFrameNumber) {
			this.grabber.setFrameNumber(this.seekFrameTarget);
			this.seekFrameTarget = -1;
			// The pacing baseline is reset so the next frame does not sleep for the whole distance
			// jumped.
			this.lastSyncTimestamp = -1;
		}
	}

	/**
	 * The timestamp is in microseconds, the same unit the grabber reports.
	 */
	public final void seekToTimestamp(long timestamp) {
		if (this.running) {
			this.seekTimestampTarget = timestamp;
		}
	}
	final void applyTimestampSeek() throws FrameGrabber.Exception {
		if (this.seekTimestampTarget >= 0 && this.seekTimestampTarget != this.currentTimestamp) {
			this.grabber.setTimestamp(this.seekTimestampTarget);

			this.seekTimestampTarget = -1;
			this.lastSyncTimestamp = -1;
		}
	}

	/**
	 * Speeds up (above 1) the playback paced by the video timestamps; values below 1 are ignored.
	 */
	public final void setSpeed(int speed) {
		if (speed >= 1) {
			this.speed = speed;
		}
	}

	/**
	 * @return whether the audio line is open
	 */
	public final boolean isAudioOpen() {
		boolean isAudioOpen = false;
		if (this.audioLine != null) {
			isAudioOpen = true;
		}
		return isAudioOpen;
	}

	/**
	 * @return the hasAudio
	 */
	public static boolean hasAudio() {
		return FileVideoSource.hasAudio;
	}

	/**
	 * @param muted the muted to set
	 */
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}




}
