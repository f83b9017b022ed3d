package com.elvazo.driverUtilities;

import com.elvazo.driver.SensorCategory;

import java.io.Serializable;
import java.util.List;

/**
 * A sensor of a device: the bit it has in the device's enabled-sensor bits (sdBitmap for logging,
 * streamBitmap for streaming), its name, category and channels.
 */
public class SensorInfo implements Serializable {

	public long sdBitmap;
	public long streamBitmap;
	public String name;
	public SensorCategory category;
	public List<String> channelNames;

	public SensorInfo(long sdBitmap, long streamBitmap, String name, SensorCategory category, List configOptions, List<String> channelNames) {
		this.sdBitmap = sdBitmap;
		this.streamBitmap = streamBitmap;
		this.name = name;
		this.category = category;
		this.channelNames = channelNames;
	}

	public SensorInfo(long sdBitmap, long streamBitmap, String name, SensorCategory category, List configOptions, List requirements,
			List<String> channelNames, boolean hidden) {
		this(sdBitmap, streamBitmap, name, category, configOptions, channelNames);
	}
}
