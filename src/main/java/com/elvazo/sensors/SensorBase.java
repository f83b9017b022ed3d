/*
 * Adds to AbstractSensor the abstract configuration calls a subclass must supply: building options
 * and groups, checking and defaulting settings, moving them in and out of the configuration bytes,
 * and getting or setting single values or the whole map.
 */
package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

import java.util.LinkedHashMap;

/** A sensor with the configuration hooks of a configurable device's sensors. */
public abstract class SensorBase extends AbstractSensor {

	public SensorBase(SensorType sensorType, ShimmerDevice device) {
		super(sensorType, device);
	}

	public abstract void buildConfigOptions();

	public abstract void buildSensorGroups();

	public abstract void checkConfiguration();

	/**
	 * Unlike AbstractSensor's readConfig and writeConfig, this and readConfigBytes have no empty
	 * default.
	 */
	public abstract void writeConfigBytes(ShimmerDevice shimmerDevice, byte[] payload, ConnectionType connectionType);

	public abstract void readConfigBytes(ShimmerDevice shimmerDevice, byte[] payload, ConnectionType connectionType);

	public abstract Object setConfigValue(Integer propertyKey, String configKey, Object configValue);

	public abstract Object getConfigValue(Integer propertyKey, String configKey);

	public abstract boolean containsChannel(String chKey);

	public abstract LinkedHashMap getConfigMap();

	/**
	 * Overloads AbstractSensor's byte-array handleResponse, which keeps its empty body, with a
	 * boolean result.
	 */
	public abstract boolean handleResponse(int parserCodeFormatFilter, Object configValue, ConnectionType connectionType);

	public abstract boolean setDefaultConfiguration(int frequencyHz, boolean lowPowerEnabled);

	public abstract void setConfigMap(LinkedHashMap configMap);

	public abstract void setSamplingRate(double minSensorSamplingRateHz);
}
