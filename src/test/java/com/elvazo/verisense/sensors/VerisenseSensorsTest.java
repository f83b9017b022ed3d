/*
 * Feeds fixed byte arrays to the skin temperature, light and battery sensors of a VerisenseDevice
 * through convertData. It checks the calibrated values: two temperatures, the light channels and
 * lux, and the battery voltage, percentage and charger state. It also checks how the skin sensor's
 * rate property follows config byte 28 and the device's enabled sensors.
 */
package com.elvazo.verisense.sensors;

import static org.junit.Assert.assertEquals;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorParser;
import com.elvazo.verisense.VerisenseDevice;

import org.junit.Test;

public class VerisenseSensorsTest {

	/**
	 * Decodes the bytes as an SD connection into a new packet, with a parser built from the
	 * sensor's own channels.
	 */
	private static DataPacket convert(AbstractSensor sensor, byte[] bytes) {
		return sensor.convertData(new SensorParser(sensor.getChannels().values()), bytes, ConnectionType.SD, new DataPacket(), false, 0);
	}

	private static double cal(AbstractSensor sensor, DataPacket packet, String channel) {
		return packet.getValue(sensor.getChannels().get(channel), CalibrationType.CAL);
	}

	@Test
	public void skinTemperatureAndLightAreDecodedFromTheirBytes() {
		VerisenseDevice device = new VerisenseDevice();
		SkinTempSensor skin = new SkinTempSensor(device);
		// 0x0E42 = 3650 and 0x09C4 = 2500 hundredths of a degree, least significant byte first
		DataPacket temps = convert(skin, new byte[] {0x42, 0x0E, (byte) 0xC4, 0x09});
		assertEquals(36.5, cal(skin, temps, SkinTempChannelNames.objectChannel), 1e-9);
		assertEquals(25.0, cal(skin, temps, SkinTempChannelNames.ambientChannel), 1e-9);

		// Bit 0 of config byte 28 doubles the rate, bits 1-3 pick the gain; read only when enabled.
		byte[] config = new byte[32];
		config[28] = 0x07;
		skin.readConfig(device, config, ConnectionType.SD);
		assertEquals(8.0, (Double) skin.getProperty(2019, "Rate"), 1e-9);
		device.enabledSensors = 1;
		skin.readConfig(device, config, ConnectionType.SD);
		assertEquals(4.0 / 3, (Double) skin.getProperty(2019, "Rate"), 1e-9);

		LightSensor light = new LightSensor(device);
		byte[] counts = new byte[18];
		for (int i = 0; i < 18; i += 3) {
			counts[i + 1] = 0x64; // 25600 in each of the six 3-byte channels
		}
		DataPacket lux = convert(light, counts);
		// 25600 in a light channel calibrates to 100.8, and lux is 0.357006 times the red channel.
		assertEquals(100.8, cal(light, lux, LightChannelNames.redChannel), 1e-9);
		assertEquals(0.357006 * 100.8, cal(light, lux, LightChannelNames.luxChannel), 1e-6);
	}

	@Test
	public void batteryVoltagePercentageAndChargerStateAreDecoded() {
		VerisenseDevice device = new VerisenseDevice();
		device.setHardwareVersion(62);
		BatterySensor battery = new BatterySensor(device);
		// Battery 0xFB00 (low 12 bits 2816), then the status word 0xA000: charger state 1
		DataPacket packet = convert(battery, new byte[] {0x00, (byte) 0xFB, 0x00, (byte) 0xA0});
		// 2816 × 3000 / 4095 × 1.988 is about 4101.3 mV, so the percentage below is (4101.3 −
		// 3200) / 10, about 90.1.
		double millivolts = 2816 * 3000.0 / 4095 * 1.988;
		assertEquals(millivolts, cal(battery, packet, "Battery"), 1e-9);
		assertEquals((millivolts - 3200) / 10, cal(battery, packet, "Batt_Percentage"), 1e-9);
		assertEquals(1.0, cal(battery, packet, "Charger_State"), 0);
		// The decoded charger state is also kept on the sensor and read back through
		// getBatteryStatus.
		assertEquals(1, battery.getBatteryStatus().chargingStatus);
	}
}
