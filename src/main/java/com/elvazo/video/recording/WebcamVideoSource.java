/*
 * Captures webcam or desktop video through JavaCV. The constructors or setters pick a device
 * index, device name and grabber type, startThread launches a capture thread running
 * GrabberThreadTask, and that task calls onOpen to build and start the matching grabber. Frames
 * then reach deliverFrame, either from a scheduled FrameGrabTask or, for DESKTOP, from the loop
 * inside onOpen. The grabber, capture thread, executor, frame rate, image size and overlay are
 * shared with the base class and the task classes, and getGrabberInfo reads back the grabber's
 * settings.
 */
package com.elvazo.video.recording;

import java.util.LinkedHashMap;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.VideoInputFrameGrabber;

import com.elvazo.exceptions.ShimmerException;

/**
 * Video source that contains functionality needed to pull frames from different webcam inputs.
 */
public class WebcamVideoSource extends VideoSourceBase {

	/**
	 * Used by the VIDEOINPUT and OPENCV grabbers; findDeviceIndex maps a name from
	 * GrabberType.listCameras to such an index.
	 */
	private int deviceIndex = 0;
	/**
	 * Used by DSHOW as the "video=" input name, and by the two-argument constructor to select
	 * DESKTOP.
	 */
	private String deviceName = "USB2.0 HD UVC WebCam";
	
	/**
	 * Must be chosen before startThread; onOpen reads it to decide how to build the grabber, and
	 * FrameGrabTask reads it to decide how to treat a null frame.
	 */
	public int grabberType = GrabberType.OPENCV;


	private boolean useDshowFlag = false;

	public WebcamVideoSource() {
		super();
	}

	/**
	 * Only the exact name "Desktop" switches to the DESKTOP grabber; any other name keeps OPENCV.
	 * name must not be null, since equals is called on it.
	 */
	public WebcamVideoSource(int idx, String name) {
		deviceIndex = idx;
		deviceName = name;
		
		if(deviceName.equals("Desktop")) {
			grabberType = GrabberType.DESKTOP;
		}
	}

	@Override
	public final void startThread() {
		// A call while the capture thread is still alive is ignored rather than starting a second
		// thread.
		if (captureThread!=null && captureThread.isAlive()) {
			log.log("Video thread already underway");
			return;
		}
		resetState();
		log.log("starting grabber thread");
		captureThread = new Thread(new GrabberThreadTask(this));
		captureThread.setName("VideoSourceWebcamJCV");
		captureThread.start();
	}

	@Override
	protected final void onOpen() throws ShimmerException{
		if (grabberType==GrabberType.VIDEOINPUT) {
			grabber = new VideoInputFrameGrabber(deviceIndex);
			grabber.setImageWidth(imageWidth);
			grabber.setImageHeight(imageHeight);
			
		}
		else if (grabberType==GrabberType.OPENCV) {
			try {
				grabber = GrabberType.createCamera(deviceIndex);
			} catch (FrameGrabber.Exception e) {
				ShimmerException e1 = new ShimmerException(9003, "VideoSourceWebcamJCV\tFAILED TO START GRABBER");
				e1.addCause(e);
				throw e1;
			}
			grabber.setImageWidth(imageWidth);
			grabber.setImageHeight(imageHeight);
			
		}
		else if (grabberType==GrabberType.DSHOW) {
			try {
				
				// Builds an FFmpeg grabber for the DirectShow input named by deviceName, giving
				// "video=USB2.0 HD UVC WebCam" with the default name; image width and height are
				// not set for this type.
				grabber = FFmpegFrameGrabber.createDefault("video="+deviceName);
				grabber.setFormat(useDshowFlag?"dshow":"dshow");
				
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
			
		} else if(grabberType == GrabberType.DESKTOP) {

			// DESKTOP captures the screen through FFmpeg's gdigrab input at a fixed 30 fps,
			// regardless of frameRate and image size.
			grabber = new FFmpegFrameGrabber("desktop");
			grabber.setFormat("gdigrab");
			grabber.setFrameRate(30);

			if (overlay !=null) {
				((TraceOverlay)overlay).setShowValueLabels(false);
			}
			try {
				grabber.start();
				// This loop runs on the capture thread and ends only when the thread is
				// interrupted or a grab throws. While it runs, onOpen does not return to
				// GrabberThreadTask, and no FrameGrabTask is scheduled for this type.
				while (!Thread.interrupted()) {
					Frame source = grabber.grab();
					Thread.currentThread().setName("VideoSourceWebcamJCV");
					if (source==null && grabberType!=GrabberType.DSHOW) {
						log.log("Error source frame is null!!");
						// The null frame is skipped and the loop grabs again.
						continue;

					} else if (source==null && grabberType==GrabberType.DSHOW) {
						reportError(new ShimmerException(9004,""));
						try {
							stop();
						} catch (ShimmerException e) {
							e.printStackTrace();
						}
						continue;
					}
					long capTimeNs = System.nanoTime();
					long capTimeMs = System.currentTimeMillis();
					long grabFrameNo = grabber.getFrameNumber();
					long grabTimestamp = grabber.getTimestamp();
					deliverFrame(capTimeMs, grabFrameNo, grabTimestamp, capTimeNs, source);
				}
			} catch (FrameGrabber.Exception e) {
				// Start and grab failures in the desktop loop both surface as error 9003, which
				// GrabberThreadTask catches and reports.
				ShimmerException e1 = new ShimmerException(9003, "VideoSourceWebcamJCV\tFAILED TO START GRABBER");
				e1.addCause(e);
				throw e1;
			}


		}
		
		if(grabberType != GrabberType.DESKTOP) {
			//Desktop grabber has its own main loop above
			grabber.setFrameRate(frameRate);

			try {
				grabber.start();
				// The logged rate and size are the grabber's own values read after start, not the
				// requested frameRate and image size.
				log.log("Grabber started:\tFrameRate:" + grabber.getFrameRate() + "\tResolution:" +  grabber.getImageWidth() + "x" + grabber.getImageHeight());
				// The overlay is sized to the actual frame, with one sample slot per pixel column:
				// a 640x480 frame gives a 640x480 plot holding 640 samples.
				if (overlay != null) {
					((TraceOverlay) overlay).setPlotSize(grabber.getImageWidth(), grabber.getImageHeight());
					((TraceOverlay) overlay).setSampleCapacity(grabber.getImageWidth());
				}
			} catch (FrameGrabber.Exception e) {
				ShimmerException e1 = new ShimmerException(9003,"VideoSourceWebcamJCV\tFAILED TO START GRABBER");
				e1.addCause(e);
				throw e1;
			}
		}
	}

	public final void setDeviceIndex(int index) {
		this.deviceIndex = index;
	}

	public final void setDeviceName(String name) {
		this.deviceName = name;
	}

	public final int getDeviceIndex() {
		return this.deviceIndex;
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	/**
	 * Returns the first camera whose name matches exactly, or -1 if none does; name
	 * must not be null.
	 */
	public static int findDeviceIndex(String name) {
		// Duplicate camera names resolve to the lowest index.
		String[] deviceName = GrabberType.listCameras();
		for (int i=0;i<deviceName.length;i++) {
			if (name.equals(deviceName[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null until onOpen has assigned a grabber. Values are the grabber's getters boxed as
	 * they come, such as Double for FrameRate and Integer for ImageWidth, and the map keeps
	 * insertion order.
	 */
	public final LinkedHashMap getGrabberInfo() {
		if (grabber!=null) {
			LinkedHashMap info = new LinkedHashMap<String, String>();
			info.put("AspectRatio", grabber.getAspectRatio());
			info.put("AudioBitRate", grabber.getAudioBitrate());
			info.put("AudioCodec", grabber.getAudioCodec());
			info.put("BitsPerPixel", grabber.getBitsPerPixel());
			info.put("FrameRate", grabber.getFrameRate());
			info.put("ImageWidth", grabber.getImageWidth());
			info.put("ImageHeight", grabber.getImageHeight());
			info.put("PixelFormat", grabber.getPixelFormat());
			info.put("SampleFormat", grabber.getSampleFormat());
			info.put("SampleRate", grabber.getSampleRate());
			info.put("VideoBitrate", grabber.getVideoBitrate());
			info.put("VideoCodec", grabber.getVideoCodec());
			return info;
		}
		return null;
	}


}
