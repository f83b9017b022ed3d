package com.elvazo.driverUtilities;

import com.elvazo.driver.SensorCategory;

import java.io.Serializable;
import java.util.List;

/**
 * Sensors a device lists together under one name, by their sensor ids.
 */
public class SensorGroup implements Serializable {

	public String name;
	public List<Integer> sensorIds;
	public SensorCategory category;

	public SensorGroup(String name, List<Integer> sensorIds, SensorCategory category) {
		this.name = name;
		this.sensorIds = sensorIds;
		this.category = category;
	}
}
