/*
 * Turns battery samples in a device packet into a voltage, a charge percentage and a USB or
 * charger state, and keeps the battery sampling rate in step with the device config. initChannels
 * picks which state channel exists from the hardware id before registering the channels.
 * convertData then walks the parser's channels. It writes the scaled voltage, a percentage taken
 * from the battery status, and state bits read from the status channel. The rate lives in
 * rateMode; it is read from and written to a config byte through ConfigLocation and changed by
 * setRate, updateRate and setEnabled.
 */
package com.elvazo.verisense.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorCategory;
import com.elvazo.driver.SensorId;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.SensorGroup;
import com.elvazo.sensors.BaseBatterySensor;
import com.elvazo.sensors.BatteryCalculator;
import com.elvazo.sensors.BatteryMonitor;
import com.elvazo.sensors.SensorParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BatterySensor extends BaseBatterySensor {
	/**
	 * Picked once from the device hardware in the constructor and passed to BatteryCalculator for
	 * every voltage conversion.
	 */
	private BatteryMonitor monitor = null;
	/**
	 * Current sampling rate: getRateFreq reports its frequency and the config byte stores its
	 * code.
	 */
	private BatteryRate rateMode;
	private ChargerMode chargerMode;
	public static int defaultRegister;
	private static com.elvazo.driverUtilities.SensorInfo batteryInfo;
	/**
	 * Info keyed by 2013, the same id listed in the sensor group built by initSensorGroups.
	 */
	private static Map<Integer, com.elvazo.driverUtilities.SensorInfo> batteryInfoByYear;
	private static com.elvazo.driverUtilities.ChannelDetails usbStateChannel;
	private static com.elvazo.driverUtilities.ChannelDetails chargerStateChannel;

	public BatterySensor(com.elvazo.verisense.VerisenseDevice shimmer) {
		super(shimmer);
		// The rate starts OFF until a config read, setRate or setEnabled changes it.
		this.rateMode = BatteryRate.OFF;
		this.chargerMode = ChargerMode.DISABLED;
		this.monitor = BatteryMonitor.forHardware(shimmer.hardware);
	}

	@Override
	public final void initChannels() {
		// Works on a copy, so the shared defaultChannels map is left untouched.
		Map batteryChannels = new LinkedHashMap();
		batteryChannels.putAll(this.defaultChannels);
		// Only hardware id 62 keeps the percentage channel; any other id drops it before
		// registering.
		if (this.hardwareInfo.id != 62) {
			batteryChannels.remove("Batt_Percentage");
		}

		// Exactly one state channel is added: Charger_State for hardware id 62 and
		// USB_Connection_State for any other id.
		if (this.device.hardware.id == 62) {
			batteryChannels.put(chargerStateChannel.objectClusterName, chargerStateChannel);
		} else {
			batteryChannels.put(usbStateChannel.objectClusterName, usbStateChannel);
		}

		super.registerChannels(batteryInfoByYear, batteryChannels);
	}

	@Override
	public final com.elvazo.driver.DataPacket convertData(SensorParser parser, byte[] data, ConnectionType connectionType, com.elvazo.driver.DataPacket newData, boolean isUncal, double samplingRate) {
		// Parsing fills newData first; the loop below then reads and rewrites the parsed samples
		// channel by channel.
		parser.parse(data, newData);
		Iterator channelIterator = parser.channels.iterator();

		while(channelIterator.hasNext()) {
			com.elvazo.driverUtilities.ChannelDetails channel = (com.elvazo.driverUtilities.ChannelDetails)channelIterator.next();
			double batteryNormalized;
			if (channel.objectClusterName.equals("Battery")) {
				// Keeps only the low 12 bits of the raw sample, so 0x1ABC becomes 0xABC (2748)
				// before the voltage conversion.
				int value = (int)DataPacket.findSample(newData.getSamples(channel.objectClusterName), channel.format.toString()).value & 4095;
				batteryNormalized = BatteryCalculator.calculateVoltage(value, this.monitor);
				// For hardware id 62 the masked raw value is stored in the battery status and the
				// voltage is scaled by 1.988. Other hardware is scaled by 2.469 only when
				// usesHighBatteryDivider is true for its firmware, and is left unscaled otherwise.
				if (this.device.hardware.id == 62) {
					this.getBatteryStatus().setRawVoltage(value);
					batteryNormalized *= 1.988D;
				} else if (com.elvazo.verisense.VerisenseDevice.usesHighBatteryDivider(this.device.hardware.id, this.device.firmware.version)) {
					batteryNormalized *= 2.469D;
				}

				// Writes into the last channel slot with setValue instead of appending with
				// addValue and advance as the other branches do.
				newData.setValue(channel, batteryNormalized, newData.getChannelCount() - 1);
			} else if (channel.objectClusterName.equals("Batt_Percentage")) {
				batteryNormalized = this.getBatteryStatus().getPercentage();
				// A NaN or infinite percentage is skipped, so that packet gets no percentage value
				// and is not advanced.
				if (!Double.isNaN(batteryNormalized) && !Double.isInfinite(batteryNormalized)) {
					newData.addValue(channel, batteryNormalized);
					newData.advance();
				}
			} else if (channel.objectClusterName.equals("USB_Connection_State") || channel.objectClusterName.equals("Charger_State")) {
				// Both state channels are taken from the same status channel sample, not from
				// bytes of their own.
				double rawCount = DataPacket.findSample(newData.getSamples(statusChannel.objectClusterName), statusChannel.format.toString()).value;
				int state;
				if (channel.objectClusterName.equals("USB_Connection_State")) {
					// Bit 15 of the status word: 0xA000 (40960) gives 1.
					state = (int)rawCount >> 15 & 1;
					newData.addValue(channel, state);
					newData.advance();
				} else if (channel.objectClusterName.equals("Charger_State")) {
					// Bits 13 and 14 as a value from 0 to 3: 40960 >> 13 = 5 and 5 & 3 = 1. The
					// state is also passed on to the battery status.
					state = (int)rawCount >> 13 & 3;
					newData.addValue(channel, state);
					newData.advance();
					this.getBatteryStatus().setChargerState(state);
				}
			}
		}

		return newData;
	}

	@Override
	public final void readConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
		// ConfigLocation gives the config byte index and bit mask for this connection; a negative
		// index leaves the config untouched.
		ConfigLocation field = new ConfigLocation(this, parent, connectionType);
		if (field.index >= 0) {
			// The masked bits are passed to fromCode unshifted, so codes are matched in their
			// in-byte positions.
			this.rateMode = BatteryRate.fromCode(config[field.index] & field.mask);
		}

	}

	@Override
	public final void writeConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
		ConfigLocation field = new ConfigLocation(this, parent, connectionType);
		if (field.index >= 0) {
			// Clears the rate bits first so old bits cannot survive the OR, and keeps bits outside
			// the mask. The code is masked but not shifted, so it must already sit in the mask's
			// bit positions.
			config[field.index] &= ~field.mask;
			config[field.index] = (byte)(config[field.index] | (byte)this.rateMode.code & field.mask);
		}

	}

	@Override
	public final Object setProperty(Integer sensorId, String propertyName, Object property) {
		Object returnValue = null;
		switch(propertyName) {
			case "Rate":
				// The cast fails for a non-Double value, and unboxing fails for null. Any other
				// property name goes to the base class, and this method then returns null.
				this.setRate((Double) property);
				returnValue = property;
				break;
			default:
				super.setProperty(sensorId, propertyName, property);
		}

		return returnValue;
	}

	@Override
	public final Object getProperty(Integer sensorId, String propertyName) {
		Object returnValue;
		switch(propertyName) {
			case "Rate":
				// Reports the snapped frequency of rateMode, not the value last requested.
				returnValue = this.getRateFreq();
				break;
			default:
				returnValue = super.getProperty(sensorId, propertyName);
		}

		return returnValue;
	}

	@Override
	public final void setRate(double rate) {
		// The request is snapped to a supported BatteryRate, and the base class gets that rate's
		// frequency, so both hold the same value.
		this.setRateMode(BatteryRate.fromFrequency(rate));
		super.setRate(this.getRateFreq());
	}

	@Override
	public final void updateRate(double rate) {
		// NaN and infinite rates are ignored, and rateMode is left unchanged.
		if (Double.isFinite(rate)) {
			this.setRateMode(BatteryRate.fromFrequency(rate));
			super.updateRate(this.getRateFreq());
		}

	}

	private double getRateFreq() {
		return this.rateMode.frequency;
	}

	public final void setRateMode(BatteryRate rateMode) {
		this.rateMode = rateMode;
	}

	@Override
	public final boolean setEnabled(int sensorId, boolean enabledState) {
		// Only ids in sensorMap are handled; for any other id the rate is untouched and false is
		// returned.
		boolean hasSensor = sensorMap.containsKey(sensorId);
		if (hasSensor) {
			if (enabledState) {
				// Enabling always selects FREQ_51_2_HZ, whatever rate was set before. Only
				// rateMode changes; setRate is not called.
				this.setRateMode(BatteryRate.FREQ_51_2_HZ);
			} else {
				this.setRateMode(BatteryRate.OFF);
			}
		}

		return hasSensor;
	}

	@Override
	public final void initSensorGroups() {
		int key = SensorId.VBATT.ordinal();
		// The group is added only when the hardware info is valid; updateSensorGroups runs either
		// way.
		if (this.hardwareInfo.isValid()) {
			this.sensorGroups.put(key, new SensorGroup("Battery Voltage", Arrays.asList(2013), SensorCategory.BATTERY));
		}

		super.updateSensorGroups();
	}

	static {
		defaultRegister = 192;
		batteryInfo = new com.elvazo.driverUtilities.SensorInfo(512L, 512L, "Battery Voltage", null, null, Arrays.asList("Battery", "Batt_Percentage", "USB_Connection_State"));
		Map infoByYear = new LinkedHashMap();
		infoByYear.put(2013, batteryInfo);
		batteryInfoByYear = Collections.unmodifiableMap(infoByYear);
		// Both state channels have no units and carry CAL only; initChannels adds just one of
		// them.
		usbStateChannel = new com.elvazo.driverUtilities.ChannelDetails("USB_Connection_State", "USB_Connection_State", "USB_Connection_State", "no_units", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.CAL), true, false);
		chargerStateChannel = new com.elvazo.driverUtilities.ChannelDetails("Charger_State", "Charger_State", "Charger_State", "no_units", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.CAL), true, false);
	}
}
