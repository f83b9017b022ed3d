/*
 * Checks how the keyboard devices turn the keyboard sensor's last key into data packets. A
 * KeyboardMouseDevice with no key still reports a keystroke sample of zero. A KeyboardDevice gives
 * null until a key is set on its sensor, then a packet with that key, then null again on a later
 * call.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.sensors.SensorType;

import org.junit.Test;

public class KeyboardDeviceTest {

	@Test
	public void noKeyGivesZeroAndAKeyIsReportedOnce() {
		KeyboardMouseDevice device = new KeyboardMouseDevice();
		DataPacket idle = device.processData(null, ConnectionType.HID, true, 1000);
		assertEquals(0, idle.getSamples(KeystrokeName.keystrokeLabel).get(0).value, 0);

		KeyboardDevice keyboard = new KeyboardDevice();
		assertNull(keyboard.processData(null, ConnectionType.HID, true, 1000));
		KeyboardMouseSensor sensor = (KeyboardMouseSensor) keyboard.getSensor(SensorType.KEYBOARD);
		sensor.lastKeyCode = 65;
		sensor.lastKeyTime = 900;
		sensor.lastKeyClock = 12.5;
		DataPacket pressed = keyboard.processData(null, ConnectionType.HID, true, 1000);
		assertEquals(65, pressed.getSamples(KeystrokeName.keystrokeLabel).get(0).value, 0);
		// The packet's system timestamp sample carries the key's own time (900), not the time
		// passed to processData (1000).
		assertEquals(900, pressed.getSamples("System_Timestamp").get(0).timestamp, 0);
		assertNull(keyboard.processData(null, ConnectionType.HID, true, 1100));
	}
}
