/*
 * Captures 44.1 kHz signed 16-bit little-endian mono audio from a Java Sound input and pushes each
 * block to the registered listeners. startLine picks a mixer, then opens and starts its line. It
 * then runs capture on a daemon thread, which reads blocks until active is cleared. stopLine
 * clears the flag, stops the line, waits for the thread and closes the line. The listener queues
 * are concurrent, so listeners can be added or removed while capture iterates them.
 */
package com.elvazo.video;

import com.elvazo.exceptions.ShimmerException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures 16-bit mono audio from the Java Sound mixer of the given name (any input when none is
 * named) and hands the samples to its listeners, with the captured position in seconds.
 */
public class AudioMixer implements AudioSource {

	private static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 1, true, false);

	private String mixerName = "";
	private transient TargetDataLine line;
	private transient Thread captureThread;
	/**
	 * Volatile because the capture thread polls it while stopLine clears it from another thread.
	 */
	private volatile boolean active = false;
	private final ConcurrentLinkedQueue<AudioSampleListener> sampleListeners = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<FrameListener> positionListeners = new ConcurrentLinkedQueue<>();

	/** Whether this machine has any sound input line of the capture format. */
	public static boolean isSupported() {
		return AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, FORMAT));
	}

	/**
	 * Opens the mixer's input line and starts capturing on its own thread; 9010 when no such mixer
	 * exists, 9002 when its line can't be opened.
	 */
	public void startLine(boolean notifyListeners) {
		// A repeated call while capturing does nothing, so only one line and one thread run at a
		// time.
		if (active) {
			return;
		}
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
		try {
			// A missing mixer throws 9010 from findMixer and passes through uncaught; only line
			// errors become 9002.
			line = (TargetDataLine) findMixer().getLine(info);
			line.open(FORMAT);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			ShimmerException sre = new ShimmerException(9002, mixerName);
			sre.addCause(e);
			throw sre;
		}
		line.start();
		active = true;
		// Kept in a local so the thread reads a fixed line, not the field that stopLine sets to
		// null and startLine replaces.
		TargetDataLine opened = line;
		captureThread = new Thread(() -> capture(opened, notifyListeners), "AudioMixer");
		// As a daemon, a running capture does not keep the JVM alive.
		captureThread.setDaemon(true);
		captureThread.start();
	}

	private Mixer findMixer() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			Mixer mixer = AudioSystem.getMixer(info);
			// A null or empty name accepts the first mixer that has a matching input line.
			if ((mixerName == null || mixerName.isEmpty() || info.getName().equals(mixerName))
					&& mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, FORMAT))) {
				return mixer;
			}
		}
		throw new ShimmerException(9010, mixerName);
	}

	private void capture(TargetDataLine line, boolean notifyListeners) {
		// 44100 / 10 * 2 = 8820 bytes, which is 4410 samples or a tenth of a second.
		byte[] bytes = new byte[(int) FORMAT.getSampleRate() / 10 * 2];
		long frames = 0;
		while (active) {
			int read = line.read(bytes, 0, bytes.length);
			if (read <= 0) {
				continue;
			}
			ShortBuffer samples = ByteBuffer.wrap(bytes, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			// A fresh copy per block, since bytes is refilled by the next read while listeners may
			// still hold the wrapped buffer.
			short[] copy = new short[samples.remaining()];
			samples.get(copy);
			// With one channel, samples equal frames, so 88200 samples give a position of 2.0
			// seconds.
			frames += copy.length;
			for (AudioSampleListener listener : sampleListeners) {
				listener.onAudioSamples((int) FORMAT.getSampleRate(), 1, ShortBuffer.wrap(copy));
			}
			if (notifyListeners) {
				for (FrameListener listener : positionListeners) {
					listener.onPosition(frames / FORMAT.getSampleRate());
				}
			}
		}
	}

	public void stopLine() {
		active = false;
		if (line != null) {
			// Stopping first lets a blocked read return early, so the loop sees active cleared and
			// the join can finish.
			line.stop();
			Thread thread = captureThread;
			// Joining from the capture thread itself would never return, so that case skips the
			// join.
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			line.close();
			line = null;
		}
	}

	public boolean isActive() {
		return active;
	}

	public String getMixerName() {
		return mixerName;
	}

	public void setMixerName(String mixerName) {
		this.mixerName = mixerName;
	}

	@Override
	public void addListener(AudioSampleListener listener) {
		sampleListeners.add(listener);
	}

	@Override
	public void removeListener(AudioSampleListener listener) {
		sampleListeners.remove(listener);
	}

	public void addListener(FrameListener listener) {
		positionListeners.add(listener);
	}

	public void removeListener(FrameListener listener) {
		positionListeners.remove(listener);
	}
}
