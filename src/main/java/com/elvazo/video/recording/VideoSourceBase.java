/*
 * Holds the settings, frame grabber, preview window and listener chains shared by the video
 * sources, and runs the stop handshake with the capture thread. Subclasses open the grabber in
 * onOpen and call deliverFrame for each grabbed frame. deliverFrame draws the trace overlay,
 * passes the frame through the frame listeners in turn, hands the result to the output listeners
 * and shows the overlay result in the preview. stop() clears capturing, sets stopRequested and
 * waits for the capture thread's finishCapture to clear it, then stops the grabber and releases
 * resources. Callback messages keep the latest data packet of each registered device for the
 * overlay to draw.
 */
package com.elvazo.video.recording;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.video.FrameFilter;
import com.elvazo.video.VideoDefaults;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bytedeco.javacv.CanvasFrame;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/** 
 * Base class for JavaCV video sources. It holds the encoder settings, the frame grabber and the preview window,
 * and passes the grabbed frames on to the registered listeners.
 */
public class VideoSourceBase extends VideoDefaults {


	private boolean pendingStart = false; 

	/**
	 * Per-instance copies of the RecordingSettings values; FileVideoSource passes them to the
	 * grabber in onOpen.
	 */
	public String videoCrf = RecordingSettings.videoCrf;

	public String audioCrf = RecordingSettings.audioCrf;
	public int videoBitrate = RecordingSettings.videoBitrate;
	public String videoTune = RecordingSettings.videoTune;
	public int videoCodec = RecordingSettings.videoCodec;
	public int audioCodec = RecordingSettings.audioCodec;
	public String videoPreset = RecordingSettings.videoPreset;

	public int audioBitrate = RecordingSettings.audioBitrate;

	public float sampleRate = RecordingSettings.sampleRate;
	public int audioChannels = RecordingSettings.audioChannels;
	public int sampleSizeBits = RecordingSettings.sampleSizeBits;
	private int defaultChannels = RecordingSettings.audioChannels;

	/**
	 * Shut down and dropped in stopExecutor.
	 */
	ScheduledThreadPoolExecutor executor = null;

	protected CanvasFrame previewFrame;

	protected FrameGrabber grabber;
	protected int frameRate = 30;
	protected int imageWidth = 1280;
	protected int imageHeight = 720;

	/**
	 * Volatile because the capture thread reads it in its loop while stop() clears it from another
	 * thread.
	 */
	private volatile boolean capturing = false;
	private boolean firstFrame = true;
	/**
	 * Set by stop() and cleared by finishCapture on the capture thread; together they form the
	 * stop handshake.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Becomes true only when a frame is delivered; resetState clears it before each start.
	 */
	protected boolean running = false;

	private boolean keepPreview = true;
	protected Thread captureThread = null;

	private Container previewContainer = null;

	private boolean stopped = false;

	/**
	 * Raw lists of ConfigChannel entries shared by all sources; setRegistries replaces them.
	 */
	public static List sourceRegistry = new ArrayList();
	public static List deviceRegistry = new ArrayList();

	protected DebugLogger log = new DebugLogger(getClass().getSimpleName(), Boolean.TRUE);

	protected boolean muted = false;

	public VideoSourceBase() {
		// Each source creates its own preview window at construction and hides it at once.
		this.previewFrame = new CanvasFrame("Capture Preview", CanvasFrame.getDefaultGamma());
		setPreviewVisible(false);
		this.running = false;
	}



	// ===============================================================================================
	// VIDEO AND AUDIO CAPTURE
	// ===============================================================================================

	// ------------------------------------------------------------
	// Open / Initialize
	// ------------------------------------------------------------

	public void start() throws ShimmerException {
		startThread();
	}


	// ------------------------------------------------------------
	// Stop / Close
	// ------------------------------------------------------------

	/**
	 * Notifies the listeners, stops the capture and releases the frame grabber.
	 */
	public final void release() throws ShimmerException {
		// Listeners get onStopping before the capture is stopped and onStopped after it; if stop()
		// throws, onStopped is not sent.
		if (this.frameListeners != null) {
			for (FrameFilter frameFilter : this.frameListeners) {
				frameFilter.onStopping();
			}
		}
		if (this.outputListeners != null) {
			for (FrameFilter frameFilter : this.outputListeners) {
				frameFilter.onStopping();
			}
		}

		stop();

		if (this.frameListeners != null) {
			for (FrameFilter frameFilter : this.frameListeners) {
				frameFilter.onStopped();
			}
		}
		if (this.outputListeners != null) {
			for (FrameFilter frameFilter : this.outputListeners) {
				frameFilter.onStopped();
			}
		}
	}

	public final void stop() throws ShimmerException {

		// Order matters: the capture thread must leave its loop before the grabber it reads from
		// is stopped and released. A wait timeout is held and thrown only after the cleanup below
		// has run.
		stopExecutor();
		ShimmerException timeout = null;
		if (this.capturing) {
			boolean capture = this.capturing = false;
			// Tell the capture thread we want it to stop
			this.stopRequested = true;

			// Wait for confirmation that the capture thread has
			// released the grabber
			try {
				// 5000 ms allows 99 checks of stopRequested, 50 ms apart.
				waitUntilStopped(5000);
			} catch (ShimmerException e) {
				timeout = e;
			}
		}
		stopGrabber();

		onStop();

		this.releaseResources();

		if (timeout != null) {
			throw timeout;
		}

	}

	public void onStop() {
	}

	private void stopExecutor() throws ShimmerException {
		if (this.executor != null) {
			this.executor.shutdown();
			try {
				// Waits up to 2 s for running tasks; the result is not checked, so the executor is
				// dropped either way.
				this.executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				ShimmerException sre = new ShimmerException(9009, "");
				sre.addCause(e);
				throw sre;
			}
			boolean capture = this.capturing = false;
			this.executor = null;
		}
	}

	private void stopGrabber() throws ShimmerException {
		if (this.captureThread != null) {
			// Interrupt the sleep here (don't wait for it to get to the end
			// of sleep cycle)
			this.captureThread.interrupt();
			// A fixed 2 s pause gives the interrupted capture thread time to leave its loop before
			// the grabber is closed.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			if (this.grabber != null) {
				this.grabber.stop();
				this.grabber.release();
			}
		} catch (FrameGrabber.Exception e) {
			ShimmerException sre = new ShimmerException(9009, "");
			sre.addCause(e);
			throw sre;
		}
	}

	// ===============================================================================================
	// GETTERS AND SETTERS
	// ===============================================================================================

	// ------------------------------------------------------------
	// Gui Control
	// ------------------------------------------------------------

	public final Object getPreviewPane() {
		return this.previewFrame.getContentPane();
	}

	// ---------------------------------------------------------------------
	// Running
	// ---------------------------------------------------------------------

	@Override
	public final boolean isRunning() {
		return this.running;
	}

	// ------------------------------------------------------------
	// Trace Panel Methods
	// ------------------------------------------------------------

	@Override
	public void setProcessorSize(int processorWidth, int tracesHeight) {

		// Replaces any earlier overlay; deliverFrame draws it only while data packets exist and
		// value labels are shown.
		this.overlay = new TraceOverlay(this, tracesHeight, processorWidth);
	}



	// ==========================================
	// Capture Controls
	// ==========================================

	protected void onOpen() throws ShimmerException {

	}

	protected final void resetState() {

		// Makes the next delivered frame count as the first again.
		this.firstFrame = true;
		this.running = false;
	} 

	protected final void deliverFrame(long systemTimeMillis, long frameNumber, long videoTimestamp, long systemTimeNanos, Object convertedImage) {
		boolean source = this.stopped;

		Object processedImage = convertedImage;

		// If drawing the overlay fails, the error is logged as 9006 and the frame goes on without
		// it.
		if (this.overlay != null && this.dataPackets != null) {
			try {
				if (((TraceOverlay) this.overlay).isShowValueLabels()) {
					// Transfer the current image to buffer at
					// point of read
					processedImage = ((TraceOverlay) this.overlay).processFrame(this.dataPackets, (Frame) processedImage);
				}
				double random = Math.random();
				if (random > 0.95) {

					boolean engaged = this.pendingStart;

				}

			} catch (Exception e) {
				ShimmerException sre = new ShimmerException(9006, "");
				sre.addCause(e);
				this.log.log(sre.getErrorMessage());
			}
		}


		// Each frame listener receives the result of the one before it
		Object processedImage2 = processedImage;
		if (this.frameListeners != null) {
			for (FrameFilter frameFilter : this.frameListeners) {
				processedImage2 = frameFilter.processFrame(processedImage2, systemTimeMillis, videoTimestamp, systemTimeNanos);
			}
		}

		// Output listeners get the last frame listener's result, and their own return values are
		// dropped.
		if (isOutputEnabled() && this.outputListeners != null) {
			for (FrameFilter frameFilter : this.outputListeners) {
				frameFilter.processFrame(processedImage2, systemTimeMillis, videoTimestamp, systemTimeNanos);
			}
		}

		// The preview shows the overlay result, not the frame listeners' output.
		this.previewFrame.showImage((Frame) processedImage);

		// firstFrame is cleared only when frameListeners exists, so onFirstFrame is sent once per
		// start.
		if (this.firstFrame) {
			this.running = true;

			if (this.frameListeners != null) {
				for (FrameFilter frameFilter : this.frameListeners) {
					frameFilter.onFirstFrame();
				}
				this.firstFrame = false;
			}
		}
	}

	protected final void finishCapture() {
		// When stop() asked for the stop, clearing the flag is the reply its wait loop polls for.
		// Otherwise the loop ended by itself, for example after a grab error, and the source
		// releases itself.
		if (this.stopRequested) {
			boolean source = this.stopRequested = false;

		} else {
			try {
				release();
			} catch (ShimmerException e) {
				this.log.log(e.getErrorMessage());
			}
		}
	}

	protected final void reportError(ShimmerException e) {

		if (this.frameListeners != null) {
			for (FrameFilter frameFilter : this.frameListeners) {
				frameFilter.onError(e);
			}
		}

		// Output listeners hear of errors only while output is enabled, as in deliverFrame.
		if (isOutputEnabled()) {

			if (this.outputListeners != null) {
				for (FrameFilter frameFilter : this.outputListeners) {
					frameFilter.onError(e);
				}
			}
		}
	}


	// ------------------------------------------------------------
	// Settings / Parameters
	// ------------------------------------------------------------

	/**
	 * Hides the preview window. The argument is not used.
	 * 
	 * @param visible
	 */
	public final void setPreviewVisible(boolean visible) {
		if (this.previewFrame != null) {
			this.previewFrame.setVisible(false);
		}
	}

	public final void setImageSize(int imgWidth, int imgHeight) {
		this.imageWidth = imgWidth;
		this.imageHeight = imgHeight;
		// The size is always stored; when a grabber exists it is also passed on at once.
		if (this.grabber != null) {

			this.grabber.setImageWidth(imgWidth);
			this.grabber.setImageHeight(imgHeight);
		}
	}

	public final void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
		if (this.grabber != null) {
			this.grabber.setFrameRate(frameRate);
		}
	}


	private void waitUntilStopped(long timeoutMs) throws ShimmerException {
		int i = 0;
		// With 5000 ms, scale is 100 and the pre-increment runs i from 1 to 99, so about 4950 ms
		// pass before error 9007 is thrown.
		long scale = timeoutMs / 50L;
		while (++i < scale) {
			if (!this.stopRequested) {
				return;
			}
			this.log.sleep(50);
		}
		ShimmerException sre = new ShimmerException(9007, "Timeout Duration = " + timeoutMs);
		// Records the waiting thread's stack in the error.
		sre.stackTraceElements = Thread.currentThread().getStackTrace();
		throw sre;
	}

	public final boolean isCapturing() {
		return this.capturing;
	}

	public final void setCapturing(boolean capturing) {
		this.capturing = capturing;
	}

	// ------------------------------------------------------------
	// Callback
	// ------------------------------------------------------------

	@Override
	protected void processMsgFromCallback(CallbackMessage2 callbackMessage) {
		Object msgData;
		DataPacket dataPacket;
		// Message 1008 keeps the latest packet per device, but only for devices listed
		// in sourceRegistry. Message 1009 empties the store, so the overlay has nothing new to
		// draw.
		if (callbackMessage.msgId == 1008) {
			if ((msgData = callbackMessage.payload) instanceof DataPacket) {
				dataPacket = (DataPacket) callbackMessage.payload;

				String dname = dataPacket.getDeviceName();

				boolean found = false;
				// Linear scan that compares the packet's device name with each ConfigChannel's
				// device name.
				for (Iterator iterSource = VideoSourceBase.sourceRegistry.iterator(); iterSource.hasNext();) {
					ConfigChannel confVideo = (ConfigChannel) iterSource.next();
					if (dname.equals(confVideo.getDeviceName())) {
						found = true;
						break;
					}
				}
				if (found) {

					this.dataPackets.put(dataPacket.getDeviceName(), (DataPacket) callbackMessage.payload);

				}
			}
		} else if (callbackMessage.msgId == 1009) {

			this.dataPackets.clear();
		}
	}


	/**
	 * Replaces the static lists for all instances; message 1008 and findSourceByName read
	 * whichever lists are current.
	 */
	public static void setRegistries(List sourceRegistry_gui, List deviceRegistry_gui) {
		VideoSourceBase.sourceRegistry = sourceRegistry_gui;
		VideoSourceBase.deviceRegistry = deviceRegistry_gui;
	}

	/**
	 * Matches on the device name and returns the first match or null.
	 */
	public static ConfigChannel findSourceByName(String name) {
		for (Iterator iterator = VideoSourceBase.sourceRegistry.iterator(); iterator.hasNext();) {
			ConfigChannel config = (ConfigChannel) iterator.next();
			if (config.getDeviceName().equals(name)) {
				return config;
			}
		}
		return null;
	}

}
