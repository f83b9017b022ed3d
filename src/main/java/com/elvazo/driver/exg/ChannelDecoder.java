package com.elvazo.driver.exg;

import com.elvazo.driver.decoding.DefaultDecoder;

/**
 * The decoder of the ExG devices (hardware 57): their packets, and the layout of their
 * configuration bytes (where each field sits, how far its value is shifted, which bits it keeps).
 * Byte 2 holds the low-power bit (0), the GSR range (bits 1-3) and the mode bits (4-6); the ExG
 * chip registers sit at 80 and 90.
 */
public class ChannelDecoder extends DefaultDecoder {
	public static final int CONFIG_LENGTH = 128;

	public int samplingRateIndex = 0;
	public int samplingRateMask = 0xFF;
	public int enabledSensorsMask = 0xFF;
	public int enabledSensors0Index = 3, enabledSensors0Shift = 0;
	public int enabledSensors1Index = 4, enabledSensors1Shift = 8;
	public int enabledSensors2Index = 5, enabledSensors2Shift = 16;
	public int derivedSensorsMask = 0xFF;
	public int derivedSensors0Index = 6, derivedSensors0Shift = 0;
	public int derivedSensors1Index = 7, derivedSensors1Shift = 8;
	public int derivedSensors2Index = 8, derivedSensors2Shift = 16;
	public int derivedSensors3Index = 9, derivedSensors3Shift = 24;
	public int derivedSensors4Index = 10, derivedSensors4Shift = 32;
	public int derivedSensors5Index = 11, derivedSensors5Shift = 40;
	public int derivedSensors6Index = 12, derivedSensors6Shift = 48;
	public int derivedSensors7Index = 13, derivedSensors7Shift = 56;
	/** Big-endian: byte 0 holds the top bits. */
	public int configTime0Index = 14, configTime0Shift = 24;
	public int configTime1Index = 15, configTime1Shift = 16;
	public int configTime2Index = 16, configTime2Shift = 8;
	public int configTime3Index = 17, configTime3Shift = 0;
	public int configTimeLength = 4;
	public int nameIndex = 18, nameLength = 12;
	public int sessionNameIndex = 30, sessionNameLength = 12;
	public int userLabelIndex = 42, userLabelLength = 12;
	public int addressIndex = 54, addressLength = 7;
	public int lowPowerIndex = 2, lowPowerShift = 0, lowPowerMask = 1;
	public int modeBitsIndex = 2, modeBitsShift = 4, modeBitsMask = 7;

	public ChannelDecoder(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		super(firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal, 57);
	}

	/** All fields zero. */
	public byte[] createDefaultBytes() {
		return new byte[CONFIG_LENGTH];
	}
}
