package com.elvazo.video;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDriver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What every video source has: its frame filters (chained, the preview's), its output filters
 * (the recorders', fed while output is enabled), its processors, the latest data packets to draw
 * and the overlay that draws them.
 */
public abstract class VideoDefaults extends ShimmerDriver {

	public final ConcurrentLinkedQueue<FrameFilter> frameListeners = new ConcurrentLinkedQueue<>();
	public final ConcurrentLinkedQueue<FrameFilter> outputListeners = new ConcurrentLinkedQueue<>();
	public final ConcurrentLinkedQueue<VideoProcessor> processors = new ConcurrentLinkedQueue<>();
	/** The latest packet of each device, by name. */
	public final ConcurrentHashMap<String, DataPacket> dataPackets = new ConcurrentHashMap<>();
	public Object overlay;
	private boolean outputEnabled = true;

	public abstract boolean isRunning();

	public abstract void setProcessorSize(int processorWidth, int tracesHeight);

	/** Hook: starts the source's capture thread. */
	public void startThread() {
	}

	public void addProcessor(VideoProcessor processor) {
		processors.add(processor);
	}

	public void addListener(FrameFilter listener) {
		frameListeners.add(listener);
	}

	public void removeListener(FrameFilter listener) {
		frameListeners.remove(listener);
		outputListeners.remove(listener);
	}

	public boolean isOutputEnabled() {
		return outputEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.outputEnabled = enabled;
	}

	/** Stops the processors. */
	public void releaseResources() {
		for (VideoProcessor processor : processors) {
			processor.stop();
		}
		processors.clear();
	}
}
