/*
 * Round-trips an ExgSensorDevice's settings through generateConfigBytes and parseConfigBytes. It
 * then feeds in a status packet and a status byte, and checks the operating state, battery reading
 * and used storage they set.
 */
package com.elvazo.driver.exg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driverUtilities.DevicePacket;
import org.junit.Test;

public class ExgSensorDeviceTest {

	@Test
	public void configBytesAndStatusPacketsRoundTrip() {
		ExgSensorDevice sent = new ExgSensorDevice(new DevicePacket(57, 9, 0, 3, 12));
		sent.setDeviceName("GQ01");
		sent.setAddress(3, 258, 7, 11);
		sent.configTime = 0x01020304L;
		byte[] bytes = sent.generateConfigBytes(false, ConnectionType.SD);
		assertEquals((byte) 0x80, bytes[0]);

		// A second device built from the same packet reads the bytes, so every field compared
		// below has come through the byte array.
		ExgSensorDevice read = new ExgSensorDevice(new DevicePacket(57, 9, 0, 3, 12));
		read.parseConfigBytes(bytes, ConnectionType.SD);
		assertEquals("GQ01", read.deviceName);
		assertEquals(256.0, read.getSamplingRate(ConnectionType.SD), 0);
		assertEquals(0x01020304L, read.configTime);
		assertEquals("3.7", "" + read.panId + "." + read.deviceNumber);
		assertEquals(258, read.shortAddress);
		assertEquals(sent.enabledSensors, read.enabledSensors);
		assertTrue(read.isSameDevice(sent));

		// The first byte sets two flag bits, 16 | 8 = 24; bytes 0x34, 0x12 read little-endian give
		// 0x1234 = 4660, the battery ADC value.
		read.parseStatusPacket(new byte[] {(byte) (16 | 8), 0x34, 0x12, 1, 0, 0, 0, (byte) 0x80});
		assertEquals(OperatingState.STREAMING_AND_SDLOGGING, read.operatingState);
		assertEquals(4660, read.battStatusDetails.adcValue);
		assertEquals(2147483648L, read.storageStatus.getDriveUsedSpace());
		read.applyStatusByte((byte) 32);
		assertEquals(OperatingState.FW_TEST_MODE, read.operatingState);
		assertFalse(read.isSdLogging());
	}
}
