package com.elvazo.plot;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The chart of a plot window: one trace per device channel, against the time in seconds since the
 * first sample plotted. Packets of the device a trace belongs to add its channel's samples.
 */
public class PlotChart extends Chart2D {

	/** The traces by name (device label and channel). */
	public final Map<String, ITrace2D> series = new ConcurrentSkipListMap<String, ITrace2D>();
	private final Map<String, String[]> sources = new ConcurrentHashMap<String, String[]>();
	private final int maxPoints;
	private String description;
	private double startTime = Double.NaN;
	double scale = 1.0;
	/** When set, only samples in dataFormat (a CalibrationType name) are plotted. */
	boolean formatEnabled;
	String dataFormat = "CAL";

	public PlotChart(String description, int maxPoints) {
		this.description = description;
		this.maxPoints = maxPoints;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/** Adds a trace for the channel of the device deviceId, unless there is one already. */
	void addChannelTrace(String deviceId, ConfigChannel channel, Color color) {
		String name = channel.getChannelName();
		if (!series.containsKey(name)) {
			ITrace2D trace = new Trace2DLtd(maxPoints, name);
			trace.setColor(color);
			trace.setPhysicalUnits("s", channel.getDetails().unit);
			addTrace(trace);
			series.put(name, trace);
			sources.put(name, new String[] {deviceId, channel.getDetails().objectClusterName});
		}
	}

	void removeAllChannelTraces() {
		// Only the channels' traces: others added to the chart, such as the frame's markers, stay.
		for (ITrace2D trace : series.values()) {
			removeTrace(trace);
		}
		series.clear();
		sources.clear();
	}

	public void addDataPacket(DataPacket packet) {
		for (Map.Entry<String, String[]> source : sources.entrySet()) {
			if (!source.getValue()[0].equals(packet.deviceName)) {
				continue;
			}
			ITrace2D trace = series.get(source.getKey());
			if (trace == null) { // the plot's channels are being replaced
				continue;
			}
			for (ChannelSample sample : packet.getSamples(source.getValue()[1])) {
				if (formatEnabled && !dataFormat.equals(sample.format)) {
					continue;
				}
				if (Double.isNaN(startTime)) {
					startTime = sample.timestamp;
				}
				trace.addPoint((sample.timestamp - startTime) / 1000.0, sample.value * scale);
			}
		}
	}

	/** Shows only the traces of the signal (their names contain it); "all" shows every trace. */
	public void showSignal(String signal) {
		for (Map.Entry<String, ITrace2D> trace : series.entrySet()) {
			trace.getValue().setVisible("all".equals(signal) || trace.getKey().contains(signal));
		}
	}

	boolean hasPoints() {
		for (ITrace2D trace : series.values()) {
			if (!trace.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	void clearPoints() {
		for (ITrace2D trace : series.values()) {
			trace.removeAllPoints();
		}
		startTime = Double.NaN;
	}
}
