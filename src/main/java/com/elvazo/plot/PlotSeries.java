package com.elvazo.plot;

import com.elvazo.chart.ConfigChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a plot shows of one device: the packets of the device named deviceId feed one
 * trace per channel.
 */
public class PlotSeries {

	public String name;
	public String deviceId;
	public double scale;
	public List<ConfigChannel> channels = new ArrayList<ConfigChannel>();

	public PlotSeries(String name, String deviceId, double scale) {
		this.name = name;
		this.deviceId = deviceId;
		this.scale = scale;
	}
}
