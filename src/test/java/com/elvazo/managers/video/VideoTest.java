/*
 * Exercises WebcamManager and its video devices: listing and adding cameras, live streaming with
 * sync packets, recording with a trace overlay, playback of per-iteration files driven by data
 * packets, and the edition licence check. Each test builds its manager through manager(), whose
 * callback appends every message and event to the shared messages list. forwardedPackets reads
 * that list under the same lock, so packets posted from other threads can be asserted on. Camera
 * grabbing is pointed at PatternCamera once, before any test runs. Tests that need the FFmpeg and
 * OpenCV natives or a display are skipped through JUnit assumptions instead of failing.
 */
package com.elvazo.managers.video;

import static org.junit.Assert.*;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.SystemTimestampSensor;
import com.elvazo.state.DeviceState;
import com.elvazo.video.recording.GrabberType;
import com.elvazo.video.recording.VideoSourceBase;
import com.elvazo.video.sources.OverlayChannels;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.camera.PatternCamera;

/** The video jobs with the stand-in camera (stubs.camera.PatternCamera). */
public class VideoTest {

	/**
	 * Written by callback threads and read by the test thread; every access synchronizes on the
	 * list itself.
	 */
	private final List<CallbackMessage2> messages = new ArrayList<>();

	@BeforeClass
	public static void useStandInCamera() {
		// Set once for the class, before any WebcamManager is built, so the camera grabber
		// property already names PatternCamera when the managers look for cameras.
		System.setProperty(GrabberType.CAMERA_GRABBER, PatternCamera.class.getName());
	}

	/** javacv 1.3's FFmpeg and OpenCV natives exist for x86 only; the preview needs a display. */
	private static void assumeNativesAndDisplay() {
		try {
			// Loading both native libraries up front turns a missing or unloadable native into a
			// skipped test through assumeNoException, not an error deep inside recording or
			// playback.
			Loader.load(org.bytedeco.javacpp.avformat.class);
			Loader.load(org.bytedeco.javacpp.opencv_core.class);
		} catch (Throwable t) {
			Assume.assumeNoException(t);
		}
		// A display is needed as well, so headless machines skip these tests.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	private WebcamManager manager() {
		WebcamManager manager = new WebcamManager();
		// sendEvent wraps each event in a CallbackMessage2 of its event id and passes it to
		// sendMessage, so events and messages land in the one list in arrival order.
		manager.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
				synchronized (messages) {
					messages.add(msg);
				}
			}

			public void sendEvent(int event, Object msg) {
				sendMessage(new CallbackMessage2(event, msg));
			}
		});
		return manager;
	}

	/** The data packets the manager passed on (message 2 wrapped in 1013). */
	private List<DataPacket> forwardedPackets() {
		List<DataPacket> packets = new ArrayList<>();
		synchronized (messages) {
			for (CallbackMessage2 msg : messages) {
				// Only outer messages of id 1013 whose inner CallbackMessage2 has id 2 count, and
				// the inner payload is taken as the DataPacket.
				if (msg.msgId == 1013 && ((CallbackMessage2) msg.payload).msgId == 2) {
					packets.add((DataPacket) ((CallbackMessage2) msg.payload).payload);
				}
			}
		}
		return packets;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long start = System.currentTimeMillis();
		// Polls every 50 ms for up to 15 s, then asserts once more, so a condition that never
		// holds fails the test instead of returning quietly.
		while (!condition.getAsBoolean() && System.currentTimeMillis() - start < 15000) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void listsCamerasAndAddsTheWebcam() {
		WebcamManager manager = manager();
		// PatternCamera must be listed at index 0, and a camera name that is not listed makes
		// addWebcam return null.
		assertEquals(Integer.valueOf(0), manager.getAvailableCameras().get(PatternCamera.NAME));
		assertNotNull(WebcamManager.getFreeMixerNames());
		assertNull(manager.addWebcam("No Such Camera", "", false, false));

		WebcamDevice2 device = manager.addWebcam(PatternCamera.NAME, "", false, false);
		assertEquals("Webcam_Pattern_Camera", device.uniqueId);
		assertSame(device, WebcamManager.getDevice(device.uniqueId));
		// Adding again by the device's uniqueId returns the device already registered, not a
		// second one.
		assertSame(device, manager.addWebcam(device.uniqueId, "", false, false));
	}

	@Test
	public void liveFramesReachThePreviewAndFrameNumbersTheData() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		WebcamManager manager = manager();
		WebcamDevice2 device = manager.addWebcam(PatternCamera.NAME, "", true, false);
		// The device's data goes to the manager, and streaming must begin before the preview
		// container is checked.
		manager.setWaitForData(device);
		waitFor(() -> device.state == DeviceState.STREAMING);
		assertNotNull(device.getPreviewContainer());

		// Each argument comes back as a calibrated channel value of the forwarded packet: 1500 as
		// the system timestamp, 42 as the frame number and 1400000 as the frame timestamp.
		device.sendSyncPacket(1500, 42, 1400000);
		waitFor(() -> !forwardedPackets().isEmpty());
		DataPacket packet = forwardedPackets().get(0);
		assertEquals(42, packet.getValue(ChannelNames.frameNumberKey, "CAL"), 0);
		assertEquals(1400000, packet.getValue(ChannelNames.frameTimestampKey, "CAL"), 0);
		assertEquals(1500, packet.getValue(SystemTimestampSensor.CHANNEL_NAME, "CAL"), 0);

		// After disconnect the device leaves the manager's registry, and any video source it still
		// holds must no longer be capturing.
		device.disconnect();
		waitFor(() -> WebcamManager.getDevice(device.uniqueId) == null);
		assertFalse(device.getVideoSource() != null && device.getVideoSource().isCapturing());
	}

	@Test
	public void recordsFramesWithTheTraceOverlay() throws Exception {
		assumeNativesAndDisplay();
		File dir = Files.createTempDirectory("video").toFile();
		WebcamManager manager = manager();
		// A calibrated Accel X channel of Shimmer_A, coloured pure yellow (255, 255, 0), is added
		// to both static lists so the overlay draws it; the finally block clears both lists so
		// later tests start without it.
		ChannelDetails accel = new ChannelDetails("Accel_X", "Accel X", "m/s2", Arrays.asList(CalibrationType.CAL));
		ConfigChannel channel = new ConfigChannel("Shimmer_A", accel);
		channel.color = new int[] {255, 255, 0};
		OverlayChannels.channelList.add(channel);
		VideoSourceBase.sourceRegistry.add(channel);
		try {
			WebcamDevice2 device = manager.addWebcam(PatternCamera.NAME, "", true, false);
			manager.setWaitForData(device);
			waitFor(() -> device.state == DeviceState.STREAMING);
			assertNotNull(device.getPlot());
			device.getVideoSource().startConsumerThreadIfNull();
			// Twenty packets alternating 90 and 10 give the trace a zig-zag. Their timestamps are
			// offset by i ms so that each one is distinct. They are queued with id 1008 on the
			// consumer thread started just before.
			for (int i = 0; i < 20; i++) {
				DataPacket packet = new DataPacket("Shimmer_A");
				packet.timestamp = System.currentTimeMillis() + i;
				packet.addValue(accel, i % 2 == 0 ? 90 : 10);
				device.getVideoSource().queueMethod(1008, packet);
			}
			String path = new File(dir, "rec.flv").getPath();
			device.setRecordFilePath(path);
			device.startRecording();
			// Recording runs until more than 30 packets have been forwarded; the frame count read
			// back from the file must equal the forwarded packet count.
			waitFor(() -> forwardedPackets().size() > 30);
			device.stopRecording();
			device.disconnect();

			// Counted only after stopRecording and disconnect, so no packet can arrive between
			// this count and the file check.
			int recorded = forwardedPackets().size();
			FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
			grabber.start();
			int frames = 0;
			BufferedImage last = null;
			Frame frame;
			// grabImage returns null at the end of the file; each frame is counted, and only the
			// last one is kept for the colour check.
			while ((frame = grabber.grabImage()) != null) {
				frames++;
				last = new Java2DFrameConverter().convert(frame);
			}
			grabber.stop();
			assertEquals(recorded, frames);
			assertTrue("overlay trace drawn", hasYellow(last));
		} finally {
			OverlayChannels.channelList.clear();
			VideoSourceBase.sourceRegistry.clear();
		}
	}

	/** The stand-in camera draws no yellow; the overlay's trace and legend are yellow. */
	private static boolean hasYellow(BufferedImage image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// Red and green above 200 with blue below 80 counts as yellow; for example
				// 0xFFF0E820 gives red 240, green 232 and blue 32, so it passes.
				if ((rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 200 && (rgb & 0xFF) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void playsTheIterationAndSeeksWithTheData() throws Exception {
		assumeNativesAndDisplay();
		File dir = Files.createTempDirectory("video").toFile();
		// The folder and the session name built from P01 and 1 are set before buildFileName is
		// called, so the recorder writes iteration 1's Cam file where the playback device will
		// look for it.
		WebcamManager.setOutputFolder(dir.getPath());
		WebcamManager.setSessionName(WebcamManager.buildSessionName("P01", 1));
		PatternCamera camera = new PatternCamera(0);
		camera.setImageWidth(320);
		camera.setImageHeight(240);
		camera.start();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(WebcamManager.buildFileName(1, "Cam"), 320, 240);
		recorder.setFormat("flv");
		recorder.setFrameRate(30);
		recorder.start();
		// 150 frames at 30 fps make a five-second clip, long enough to seek to 3.5 s.
		for (int i = 0; i < 150; i++) {
			recorder.record(camera.grab());
		}
		recorder.stop();

		WebcamManager manager = manager();
		IterationVideoDevice device = new IterationVideoDevice();
		device.setUniqueId("Playback_webcam");
		device.setDeviceName("Playback_Cam");
		HashMap times = new HashMap();
		// Iteration 1 is given the range 1000.0 to 9000.0, which contains both system times sent
		// below.
		times.put(1, new Double[] {1000.0, 9000.0});
		device.setIterationTimes(times);
		manager.addVideoDevice(device);

		// 2000 ms falls inside iteration 1 and starts playback. The second packet asks for frame
		// time 3500000 us, and the playback must reach it while staying below 4500000, so within
		// one second.
		manager.handleData(dataAt(2000, 3500000));
		waitFor(() -> device.getPlayback() != null && device.getPlayback().isRunning());
		manager.handleData(dataAt(2500, 3500000));
		waitFor(() -> device.getPlayback().getCurrentTimestamp() >= 3500000);
		assertTrue(device.getPlayback().getCurrentTimestamp() < 4500000);
		device.disconnect();
	}

	@Test
	public void playsTheNextIterationAfterAnEmptyOne() throws Exception {
		assumeNativesAndDisplay();
		File dir = Files.createTempDirectory("video").toFile();
		WebcamManager.setOutputFolder(dir.getPath());
		WebcamManager.setSessionName(WebcamManager.buildSessionName("P01", 1));
		PatternCamera camera = new PatternCamera(0);
		camera.setImageWidth(320);
		camera.setImageHeight(240);
		camera.start();
		for (int iteration = 1; iteration <= 2; iteration++) {
			FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(WebcamManager.buildFileName(iteration, "Cam"), 320, 240);
			recorder.setFormat("flv");
			recorder.setFrameRate(30);
			recorder.start();
			// Iteration 1's file is opened and closed with no frames, and only iteration 2 gets
			// 150 frames.
			for (int i = 0; iteration == 2 && i < 150; i++) {
				recorder.record(camera.grab());
			}
			recorder.stop();
		}

		WebcamManager manager = manager();
		IterationVideoDevice device = new IterationVideoDevice();
		device.setUniqueId("Playback_webcam");
		device.setDeviceName("Playback_Cam");
		HashMap times = new HashMap();
		// The two ranges adjoin: 1000 to 5000 for iteration 1 and 5001 to 9000 for iteration 2.
		times.put(1, new Double[] {1000.0, 5000.0});
		times.put(2, new Double[] {5001.0, 9000.0});
		device.setIterationTimes(times);
		manager.addVideoDevice(device);
		List<CallbackMessage2> errors = new ArrayList<>();
		device.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
			}

			public void sendEvent(int event, Object msg) {
				// Only events of id 10 are kept; one must arrive after the packet that lands in
				// the empty iteration 1.
				if (event == 10) {
					synchronized (errors) {
						errors.add(new CallbackMessage2(event, msg));
					}
				}
			}
		});

		// 2000 ms selects the empty iteration 1 and must raise an event 10. 6000 ms then selects
		// iteration 2, whose playback must run with currentIteration set to 2.
		manager.handleData(dataAt(2000, 0));
		waitFor(() -> device.getPlayback() != null && !errors.isEmpty());
		manager.handleData(dataAt(6000, 0));
		waitFor(() -> device.getPlayback() != null && device.getPlayback().isRunning());
		assertEquals(2, device.currentIteration);
		device.disconnect();
	}

	/** A packet of the recorded webcam's data: system time (ms) and the frame's time in the file (us). */
	private static DataPacket dataAt(double systemMillis, long frameMicros) {
		DataPacket packet = new DataPacket("Playback_webcam");
		packet.addData(SystemTimestampSensor.CHANNEL_NAME, CalibrationType.CAL, "ms", systemMillis);
		// The frame number assumes 33333 us per frame, about 30 fps, with integer division; for
		// example 3500000 us gives frame 105.
		packet.addData(ChannelNames.frameNumberKey, CalibrationType.CAL, "no_units", frameMicros / 33333);
		packet.addData(ChannelNames.frameTimestampKey, CalibrationType.CAL, "us", frameMicros);
		return packet;
	}

	@Test
	public void videoNeedsAProLicenceInTheConsensysEditions() {
		// The licence path and the edition are static and shared with later tests, so both are
		// restored in finally.
		String path = AppConfig.licenseFilePath;
		try {
			AppConfig.setEdition(AppEdition.ConsensysPro);
			// A licence file that does not exist leaves neither a pro licence nor an evaluation,
			// so edition detection must fall back from ConsensysPro to Consensys.
			AppConfig.licenseFilePath = new File(System.getProperty("java.io.tmpdir"), "no_such_licence.txt").getPath();
			AppConfig.loadLicenseFile();
			assertFalse(AppConfig.isProLicensed());
			assertFalse(AppConfig.isProEvaluation());
			assertEquals(AppEdition.Consensys, AppConfig.detectEdition());
		} finally {
			AppConfig.licenseFilePath = path;
			AppConfig.setEdition(AppEdition.Consensys);
		}
	}
}
