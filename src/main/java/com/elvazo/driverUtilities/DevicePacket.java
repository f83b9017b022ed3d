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

	/**
	 * A docked device's device-info reply: hardware id, firmware id, firmware major (2 bytes, little
	 * endian), minor, internal, expansion board id.
	 */
	public DevicePacket(byte[] info) {
		this(info[0] & 0xFF, info[1] & 0xFF, (info[2] & 0xFF) | (info[3] & 0xFF) << 8, info[4] & 0xFF, info[5] & 0xFF, info[6] & 0xFF);
	}

	public DevicePacket(int hardwareVersion, int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		this.hardwareVersion = hardwareVersion;
		this.firmwareIdentifier = firmwareIdentifier;
		this.firmwareMajor = firmwareMajor;
		this.firmwareMinor = firmwareMinor;
		this.firmwareInternal = firmwareInternal;
	}

	/** A firmware version on any hardware. */
	public DevicePacket(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		this(-1, firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal);
	}

	/** True when the firmware is the one given; -1 in an argument matches any value. */
	public boolean matchesFirmware(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		return (firmwareIdentifier == -1 || firmwareIdentifier == this.firmwareIdentifier)
				&& (firmwareMajor == -1 || firmwareMajor == this.firmwareMajor)
				&& (firmwareMinor == -1 || firmwareMinor == this.firmwareMinor)
				&& (firmwareInternal == -1 || firmwareInternal == this.firmwareInternal);
	}

	/** True when the firmware is the same kind and at least the given version. */
	public boolean isAtLeast(DevicePacket version) {
		if (firmwareIdentifier != version.firmwareIdentifier) {
			return false;
		}
		int[] mine = {firmwareMajor, firmwareMinor, firmwareInternal};
		int[] other = {version.firmwareMajor, version.firmwareMinor, version.firmwareInternal};
		for (int i = 0; i < 3; i++) {
			if (mine[i] != other[i]) {
				return mine[i] > other[i];
			}
		}
		return true;
	}

	/** The version as text, "firmware id vmajor.minor.internal", for example "3 v0.8.0". */
	public String getVersionLabel() {
		return firmwareIdentifier + " v" + firmwareMajor + "." + firmwareMinor + "." + firmwareInternal;
	}

	/** Hardware 10 writes a 384-byte SD header with its channel list. */
	public boolean hasLongHeader() {
		return hardwareVersion == 10;
	}

	/** The GQ firmware (9) names its GSR channel by skin resistance. */
	public boolean hasAltGsrLabel() {
		return firmwareIdentifier == 9;
	}

	/** Firmware 0.15 and later keep derived-sensor bits 24 to 63 at header bytes 217-221. */
	public boolean hasExtendedDerivedSensors() {
		return firmwareMajor > 0 || firmwareMinor >= 15;
	}

	/** The log-and-stream firmware (2) stores expansion board calibration in the header. */
	public boolean hasExpansionCalibration() {
		return firmwareIdentifier == 2;
	}

	public DevicePacket(int hardwareVersion, int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal,
			int expansionBoardId) {
		this(hardwareVersion, firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal);
		this.expansionBoardId = expansionBoardId;
	}

	// Hardware 3 and 10 are the sensor units, 10 the one whose packets carry the secondary
	// channel set; 58 is a software device that can carry any channel. Firmware 2 logs to SD.
	/** Shimmer3 (3) and Shimmer3R (10) hardware carry an SD card and a Bluetooth radio. */
	public boolean isSdCardSupported() {
		return hardwareVersion == 3 || hardwareVersion == 10;
	}

	public boolean isBluetoothSupported() {
		return hardwareVersion == 3 || hardwareVersion == 10;
	}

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

	/** Types from 2000 up are software sources (aggregators, keyboard, webcam), not sensors. */
	public static boolean isVirtualDevice(int hardwareVersion) {
		return hardwareVersion >= 2000;
	}

	public static boolean isSupportedHardware(int hardwareVersion) {
		return DaughterCardId.SUPPORTED_IDS.contains(hardwareVersion);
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

	/** Kind of firmware text the info panel shows: 3 shows detail, others summary. */
	public int type = -1;
	public String summary = "";
	public String detail = "";
	/** The line shown under the device's name in the configuration tree. */
	public String subtitle = "";
}
