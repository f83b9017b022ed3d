package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * A device's hardware and firmware version, and the four setting bytes it was configured with.
 * A value of -1 stands for "any".
 */
public class DevicePacket implements Serializable {

	public int hardwareVersion = -1;
	public int firmwareIdentifier = -1;
	public int firmwareMajor = -1;
	public int firmwareMinor = -1;
	public int firmwareInternal = -1;
	public int samplingByte;
	public int bufferSizeByte;
	public int channelsByte;
	public int configByte;
	public String deviceName = "";

	public DevicePacket() {
	}

	public DevicePacket(int hardwareVersion, int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		this.hardwareVersion = hardwareVersion;
		this.firmwareIdentifier = firmwareIdentifier;
		this.firmwareMajor = firmwareMajor;
		this.firmwareMinor = firmwareMinor;
		this.firmwareInternal = firmwareInternal;
	}

	/** True when the four setting bytes are the ones given. */
	public boolean checkValues(int samplingByte, int bufferSizeByte, int channelsByte, int configByte) {
		return this.samplingByte == samplingByte && this.bufferSizeByte == bufferSizeByte
				&& this.channelsByte == channelsByte && this.configByte == configByte;
	}
}
