package com.elvazo.video.recording;

import java.io.File;
import java.util.Arrays;

import org.bytedeco.javacpp.videoInputLib.StringVector;
import org.bytedeco.javacpp.videoInputLib.videoInput;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.OpenCVFrameGrabber;

/**
 * The kinds of frame grabber a webcam source uses, and the cameras there are. videoInput exists
 * on Windows only; elsewhere cameras are opened by index with the OpenCV grabber (or with the
 * grabber class that the setting CAMERA_GRABBER names) and listed by that class, or as the
 * /dev/video devices.
 */
public final class GrabberType {
	public static final int OPENCV = 0;
	public static final int VIDEOINPUT = 1;
	public static final int DSHOW = 2;
	public static final int DESKTOP = 3;

	/** System property: the FrameGrabber class (with an (int index) constructor) for index cameras. */
	public static final String CAMERA_GRABBER = "video.camera.grabber";

	private static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	private static Class<?> cameraClass() throws ClassNotFoundException {
		String name = System.getProperty(CAMERA_GRABBER);
		return name == null || name.isEmpty() ? OpenCVFrameGrabber.class : Class.forName(name);
	}

	/** The grabber of the camera at the index. */
	static FrameGrabber createCamera(int index) throws FrameGrabber.Exception {
		try {
			return (FrameGrabber) cameraClass().getConstructor(int.class).newInstance(index);
		} catch (ReflectiveOperationException e) {
			throw new FrameGrabber.Exception("Camera grabber not available: " + e);
		}
	}

	/** The names of the cameras, by index. */
	public static String[] listCameras() {
		if (isWindows() && System.getProperty(CAMERA_GRABBER) == null) {
			int count = videoInput.listDevices(true);
			StringVector list = videoInput.getDeviceList();
			String[] names = new String[count];
			for (int i = 0; i < count; i++) {
				names[i] = list.get(i).getString();
			}
			return names;
		}
		try {
			return (String[]) cameraClass().getMethod("getDeviceDescriptions").invoke(null);
		} catch (ReflectiveOperationException | RuntimeException e) {
			String[] devices = new File("/dev").list((dir, name) -> name.startsWith("video"));
			if (devices == null) {
				return new String[0];
			}
			Arrays.sort(devices);
			return devices;
		}
	}
}
