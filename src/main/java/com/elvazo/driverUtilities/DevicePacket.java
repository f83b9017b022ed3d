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
	/** Id of the expansion board the version applies to; -1 or -2 for any. */
	public int expansionBoardId = -1;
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

	public DevicePacket(int hardwareVersion, int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal,
			int expansionBoardId) {
		this(hardwareVersion, firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal);
		this.expansionBoardId = expansionBoardId;
	}

	// Hardware 3 and 10 are the sensor units, 10 the one whose packets carry the secondary
	// channel set; 58 is a software device that can carry any channel. Firmware 2 logs to SD.
	public boolean isSdMode() {
		return firmwareIdentifier == 2;
	}

	public boolean isExtended() {
		return hardwareVersion == 10;
	}

	public boolean isSupported() {
		return isSupportedHardware(hardwareVersion);
	}

	public boolean isSoftwareVersion() {
		return hardwareVersion == 58;
	}

	public static boolean supportsAllAlgorithms(int hardwareVersion) {
		return hardwareVersion == 58;
	}

	public static boolean isSupportedHardware(int hardwareVersion) {
		return hardwareVersion == 3 || hardwareVersion == 10 || hardwareVersion == 58;
	}

	/** True when the four setting bytes are the ones given. */
	public boolean checkValues(int samplingByte, int bufferSizeByte, int channelsByte, int configByte) {
		return this.samplingByte == samplingByte && this.bufferSizeByte == bufferSizeByte
				&& this.channelsByte == channelsByte && this.configByte == configByte;
	}

	/** Hardware 57 (the ExG sensor) talks over IEEE 802.15.4; the others over Bluetooth. */
	public boolean usesIeee802154() {
		return hardwareVersion == 57;
	}
}
