/*
 * Converts object and ambient temperature samples into degree values and reports a sampling rate
 * derived from an SD config byte. readConfig sets the gain index and the double-rate flag, and
 * getProperty combines them into the rate. convertData divides the parsed counts by 100 in place.
 * The remaining sensor controls are no-ops or return false or null.
 */
package com.elvazo.verisense.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorChip;
import com.elvazo.sensors.SensorParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SkinTempSensor extends AbstractSensor {
	/**
	 * Indexed in getProperty by the low three bits of mGainIndex.
	 */
	private static double[] gainTable = new double[] {0.5D, 1.0D, 2.0D, 4.0D, 8.0D, 16.0D, 32.0D, 64.0D};
	/**
	 * Starts at 5, so before any config read the rate is 16 / 2 = 8.
	 */
	private int mGainIndex = 5;
	private boolean mDoubleRate = false;
	/**
	 * Initialized in its declaration, which runs before the static block below, so the block can
	 * already put it in the map.
	 */
	private static com.elvazo.driverUtilities.SensorInfo skinTempInfo = new com.elvazo.driverUtilities.SensorInfo(1L, 1L, "Skin Temperature", com.elvazo.driver.SensorCategory.GENERAL, new ArrayList(), Arrays.asList(), Arrays.asList(SkinTempChannelNames.objectChannel, SkinTempChannelNames.ambientChannel), false);
	private static Map<Integer, com.elvazo.driverUtilities.SensorInfo> skinTempInfoByYear;
	private static com.elvazo.driverUtilities.ChannelDetails objectChannel;
	private static com.elvazo.driverUtilities.ChannelDetails ambientChannel;
	private static Map<String, com.elvazo.driverUtilities.ChannelDetails> skinTempChannelMap;

	public SkinTempSensor(com.elvazo.verisense.VerisenseDevice shimmer) {
      super(SensorChip.MLX90632, shimmer);
      this.initialize();
   }

   @Override
   public final void initChannels() {
      super.registerChannels(skinTempInfoByYear, skinTempChannelMap);
   }

	@Override
	public final void clearBuffer() {
		this.bufferMap.clear();
	}

	@Override
	public final void initSensorGroups() {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final com.elvazo.driver.DataPacket convertData(SensorParser parser, byte[] data, ConnectionType connectionType, com.elvazo.driver.DataPacket newData, boolean isUncal, double samplingRate) {
		newData = parser.parse(data, newData);
		double objectTempCount = newData.getValue(objectChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double ambientTempCount = newData.getValue(ambientChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		// Object and ambient are taken to be the last two slots, in that order.
		int firstIndex = newData.getChannelCount() - 2;
		// Counts are hundredths of a degree, so 3650 becomes 36.5.
		newData.setValue(objectChannel, objectTempCount / 100.0D, firstIndex);
		newData.setValue(ambientChannel, ambientTempCount / 100.0D, firstIndex + 1);
		return newData;
	}

	@Override
	public final void readConfig(com.elvazo.driver.ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
		// Only SD configs with sensor 2019 enabled are read; otherwise the previous settings stay.
		// For example, byte 28 = 0x0B (11) sets double rate from bit 0, and 11 >> 1 = 5 with 5 & 7
		// = 5 gives gain index 5.
		if (connectionType == ConnectionType.SD && this.isSensorEnabled(2019)) {
			int value = config[28] & 255;
			this.mDoubleRate = (value & 1) != 0;
			this.mGainIndex = value >> 1 & 7;
		}

	}

	@Override
	public final void writeConfig(com.elvazo.driver.ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
	}

	@Override
	public final Object getProperty(Integer sensorId, String propertyName) {
		if ("Rate".equals(propertyName)) {
			// The rate is the table value divided by 3 when double rate is on and by 2 otherwise:
			// index 5 gives 16 / 2 = 8, or 16 / 3 ≈ 5.33.
			return gainTable[this.mGainIndex & 7] / (double)(this.mDoubleRate ? 3 : 2);
		} else {
			return super.getDefaultProperty(sensorId, propertyName);
		}
	}

	@Override
	public final Object setProperty(Integer sensorId, String propertyName, Object property) {
		// Every property, Rate included, goes to the default handler.
		return super.setDefaultProperty(sensorId, propertyName, property);
	}

	/**
	 * No-op, because the rate comes only from the stored config.
	 */
	@Override
	public final void setRate(double rate) {
	}

	@Override
	public final void setRanges(LinkedHashMap rangeValue) {
	}

	@Override
	public final LinkedHashMap getRanges() {
		return null;
	}

	@Override
	public final boolean isSupported(String propertyName) {
		return false;
	}

	@Override
	public final boolean setEnabled(int sensorId, boolean enabled) {
		return false;
	}

	@Override
	public final boolean setExtra(int extraId, Object extraValue, ConnectionType connectionType) {
		return false;
	}

	static {
		Map<Integer, com.elvazo.driverUtilities.SensorInfo> infoByYear = new LinkedHashMap();
		// Keyed by 2019, the id that readConfig checks with isSensorEnabled.
		infoByYear.put(2019, skinTempInfo);
		skinTempInfoByYear = Collections.unmodifiableMap(infoByYear);
		// Both channels are signed 16-bit, two-byte values carrying UNCAL and CAL.
		objectChannel = new com.elvazo.driverUtilities.ChannelDetails(SkinTempChannelNames.objectChannel, SkinTempChannelNames.objectChannel, "MLX90632_OBJECT", com.elvazo.driverUtilities.DataFormat.INT16, 2, com.elvazo.driverUtilities.Endianness.STANDARD, "Degrees Celsius", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.driverUtilities.CalibrationType.CAL));
		ambientChannel = new com.elvazo.driverUtilities.ChannelDetails(SkinTempChannelNames.ambientChannel, SkinTempChannelNames.ambientChannel, "MLX90632_AMBIENT", com.elvazo.driverUtilities.DataFormat.INT16, 2, com.elvazo.driverUtilities.Endianness.STANDARD, "Degrees Celsius", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.driverUtilities.CalibrationType.CAL));
		Map<String, com.elvazo.driverUtilities.ChannelDetails> channelMap = new LinkedHashMap();
		channelMap.put(SkinTempChannelNames.objectChannel, objectChannel);
		channelMap.put(SkinTempChannelNames.ambientChannel, ambientChannel);
		skinTempChannelMap = Collections.unmodifiableMap(channelMap);
	}
}
