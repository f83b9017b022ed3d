package com.elvazo.driver.exg;

import com.elvazo.driver.decoding.DefaultDecoder;

import java.util.Arrays;

/**
 * The decoder of the ExG devices (hardware 57), and the layout of their configuration bytes:
 * each field's index, shift, mask or length, as ExgSensorDevice writes and reads them.
 * The sampling-rate divider's high byte is always at index 1.
 */
public class ChannelDecoder extends DefaultDecoder {
	public static final int CONFIG_SIZE = 64;

	public int samplingRateIndex = 0;
	public int samplingRateMask = 0xFF;
	public int enabledSensorsMask = 0xFF;
	public int enabledSensors0Index = 2;
	public int enabledSensors0Shift = 16;
	public int enabledSensors1Index = 3;
	public int enabledSensors1Shift = 8;
	public int enabledSensors2Index = 4;
	public int enabledSensors2Shift = 0;
	public int derivedSensorsMask = 0xFF;
	public int derivedSensors0Index = 5;
	public int derivedSensors0Shift = 0;
	public int derivedSensors1Index = 6;
	public int derivedSensors1Shift = 8;
	public int derivedSensors2Index = 7;
	public int derivedSensors2Shift = 16;
	public int derivedSensors3Index = 8;
	public int derivedSensors3Shift = 24;
	public int derivedSensors4Index = 9;
	public int derivedSensors4Shift = 32;
	public int derivedSensors5Index = 10;
	public int derivedSensors5Shift = 40;
	public int derivedSensors6Index = 11;
	public int derivedSensors6Shift = 48;
	public int derivedSensors7Index = 12;
	public int derivedSensors7Shift = 56;
	public int lowPowerIndex = 13;
	public int lowPowerShift = 2;
	public int lowPowerMask = 1;
	public int modeBitsIndex = 14;
	public int modeBitsShift = 0;
	public int modeBitsMask = 0x0F;
	/** Big-endian: configTime0 holds the top byte. */
	public int configTimeLength = 4;
	public int configTime0Index = 15;
	public int configTime0Shift = 24;
	public int configTime1Index = 16;
	public int configTime1Shift = 16;
	public int configTime2Index = 17;
	public int configTime2Shift = 8;
	public int configTime3Index = 18;
	public int configTime3Shift = 0;
	public int addressIndex = 19;
	public int addressLength = 7;
	public int nameIndex = 26;
	public int nameLength = 12;
	public int sessionNameIndex = 38;
	public int sessionNameLength = 12;
	public int userLabelIndex = 50;
	public int userLabelLength = 12;

	public ChannelDecoder(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		super(firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal, 57);
	}

	/** Zeros, with the text fields (name, session name, user label) unset as 0xFF. */
	public byte[] createDefaultBytes() {
		byte[] bytes = new byte[CONFIG_SIZE];
		Arrays.fill(bytes, nameIndex, nameIndex + nameLength, (byte) 0xFF);
		Arrays.fill(bytes, sessionNameIndex, sessionNameIndex + sessionNameLength, (byte) 0xFF);
		Arrays.fill(bytes, userLabelIndex, userLabelIndex + userLabelLength, (byte) 0xFF);
		return bytes;
	}
}
