package com.elvazo.driver;

import java.io.Serializable;

/**
 * One value of a channel, the time it was taken at and the format it is in (a CalibrationType's
 * name: calibrated or the raw reading).
 */
public class ChannelSample implements Serializable {

	public double timestamp;
	public double value;
	public String format;

	public ChannelSample(double timestamp, double value, String format) {
		this.timestamp = timestamp;
		this.value = value;
		this.format = format;
	}
}
