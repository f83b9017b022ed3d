package com.elvazo.progress;

import java.io.Serializable;

/**
 * What a progress entry shows about its device; DeviceEntry copies it from the device.
 */
public final class DeviceInfo implements Serializable {
	public Object connectionState;
	public String deviceName = "";
	public Object hardwareVersion;
	public String macAddress = "";
	public String displayName = "";
	public String serial = "";
	public double samplingRate;
	public String configFile = "";
	public Object boardId;
	public String dockId = "";
}
