package com.elvazo.driver;

import com.elvazo.driverUtilities.CalibrationType;

import java.io.Serializable;

/**
 * One value of a channel and the time it was taken at.
 */
public class ChannelSample implements Serializable {

	public double timestamp;
	public double value;
	/** The calibration the value is given in (CalibrationType name). */
	public String format = CalibrationType.CAL.toString();

	public ChannelSample(double timestamp, double value) {
		this.timestamp = timestamp;
		this.value = value;
	}

	public ChannelSample(double timestamp, double value, String format) {
		this(timestamp, value);
		this.format = format;
	}
}
