package com.elvazo.chart;

import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plots the samples of data packets on a chart: one trace per channel added, keeping the latest
 * points, against the time in seconds since the first sample plotted.
 */
public class ChartDataHandler {

	private static final Color[] COLORS = {Color.BLUE, Color.RED, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker()};

	private final ShimmerDevice device;
	private final int maxPoints;
	private final Map<String, ITrace2D> traces = new LinkedHashMap<String, ITrace2D>();
	private ITrace2D lastAdded;
	private double startTime = Double.NaN;

	/** Plots the packets of device, or of any device when it is null. */
	public ChartDataHandler(ShimmerDevice device, int maxPoints, Chart2D chart) {
		this.device = device;
		this.maxPoints = maxPoints;
	}

	public synchronized void addChannel(String traceName, Chart2D chart) {
		ITrace2D trace = new Trace2DLtd(maxPoints, traceName);
		trace.setColor(COLORS[traces.size() % COLORS.length]);
		chart.addTrace(trace);
		traces.put(traceName, trace);
		lastAdded = trace;
	}

	/** Gives the channel's unit to the trace added last. */
	public synchronized void configure(ChannelDetails details) {
		if (lastAdded != null) {
			lastAdded.setPhysicalUnits("s", details.unit);
		}
	}

	public synchronized void addPacket(DataPacket packet) {
		if (device != null && !device.deviceName.equals(packet.deviceName)) {
			return;
		}
		for (Map.Entry<String, ChannelSample> entry : packet.channelData.entries()) {
			ITrace2D trace = traces.get(ConfigChannel.traceName(packet.deviceName, entry.getKey()));
			if (trace != null) {
				ChannelSample sample = entry.getValue();
				if (Double.isNaN(startTime)) {
					startTime = sample.timestamp;
				}
				trace.addPoint((sample.timestamp - startTime) / 1000.0, sample.value);
			}
		}
	}
}
