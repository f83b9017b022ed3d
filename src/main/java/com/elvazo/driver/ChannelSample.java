package com.elvazo.driver;

import java.io.Serializable;

/**
 * One value of a channel and the time it was taken at.
 */
public class ChannelSample implements Serializable {

	public double timestamp;
	public double value;

	public ChannelSample(double timestamp, double value) {
		this.timestamp = timestamp;
		this.value = value;
	}
}
