package com.elvazo.parser;

import com.elvazo.chart.ConfigChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels to read from one device's data, with the device's sample rate.
 */
public class DataParser {
	public final String deviceName;
	public final String deviceKey;
	public final double sampleRate;
	public final List<ConfigChannel> channels = new ArrayList<ConfigChannel>();

	public DataParser(String deviceName, String deviceKey, double sampleRate) {
		this.deviceName = deviceName;
		this.deviceKey = deviceKey;
		this.sampleRate = sampleRate;
	}
}
