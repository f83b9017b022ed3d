package com.elvazo.driver.exg;

import com.elvazo.driver.decoding.DefaultDecoder;

/**
 * The decoder of the ExG devices (hardware 57).
 */
public class ChannelDecoder extends DefaultDecoder {

	public ChannelDecoder(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal) {
		super(firmwareIdentifier, firmwareMajor, firmwareMinor, firmwareInternal, 57);
	}
}
