/*
 * Checks that calibration block 5 starts 128 bytes after block 4, and that a DeviceDescriptor
 * keeps the device type it was built with.
 */
package com.elvazo.driver;

import static org.junit.Assert.assertEquals;

import com.elvazo.state.DeviceState;

import org.junit.Test;

public class DeviceConfigBaseTest {

	@Test
	public void calibrationBlocksAre128BytesApartAndDescriptorKeepsItsType() {
		DeviceConfigBase config = new DeviceConfigBase() {
			@Override
			public int computeLength() {
				return 0;
			}
		};
		assertEquals(128, config.calibBlock5Offset - config.calibBlock4Offset);
		assertEquals(7, new DeviceDescriptor(7, DeviceState.CONNECTED, "dev", "addr").deviceType);
	}
}
