/*
 * Converts light-chip packets into six normalized colour counts plus a derived lux and colour
 * temperature. readConfig takes the integration, gain and sensitivity settings from fixed bytes of
 * an SD config. normalizeCount and getIntegrationTime use these settings to scale each raw count,
 * and getProperty derives the reported rate from them. convertData relies on the eight channels
 * being the last eight slots of the packet, in channelMap order. The enable, range, rate-setting
 * and extra controls are no-ops or return false or null.
 */
package com.elvazo.verisense.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelKind;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorChip;
import com.elvazo.sensors.SensorParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LightSensor extends AbstractSensor {
	/**
	 * Indexed by mSensitivityIndex through getIntegrationTime, which falls back to entry 0 for any
	 * index outside 0 to 7.
	 */
	private static int[] mIntegrationTimeTable = new int[] {100000, 1600, 6400, 12800, 25600, 51200, 102400, 204800};
	/**
	 * Indexed in normalizeCount by the low three bits of mIntegrationIndex.
	 */
	private static int[] gainTable = new int[] {256, 427, 640, 1280, 2560, 6400, 12800, 17067};
	/**
	 * Bits 3 to 6 of config byte 26; LightRate.fromCode turns this value into mState.
	 */
	private int mGainCode = 0;
	private int mIntegrationIndex = 0;
	private int mSensitivityIndex = 0;
	/**
	 * Set from bit 7 of config byte 26.
	 */
	private boolean mOverflow = false;
	private LightRate mState;
	/**
	 * Each row maps normalized red, green and blue counts to one of X, Y and Z.
	 */
	private static final double[][] colorMatrix;
	private static com.elvazo.driverUtilities.SensorInfo lightInfo;
	private static Map<Integer, com.elvazo.driverUtilities.SensorInfo> lightInfoByYear;
	private static com.elvazo.driverUtilities.ChannelDetails redChannel;
	private static com.elvazo.driverUtilities.ChannelDetails visibleChannel;
	private static com.elvazo.driverUtilities.ChannelDetails blueChannel;
	private static com.elvazo.driverUtilities.ChannelDetails greenChannel;
	private static com.elvazo.driverUtilities.ChannelDetails irChannel;
	private static com.elvazo.driverUtilities.ChannelDetails clearChannel;
	private static com.elvazo.driverUtilities.ChannelDetails luxChannel;
	private static com.elvazo.driverUtilities.ChannelDetails cctChannel;
	/**
	 * The insertion order (red, visible, blue, green, IR, clear, lux, CCT) must match the slot
	 * offsets written in convertData.
	 */
	private static Map<String, com.elvazo.driverUtilities.ChannelDetails> channelMap;

	public LightSensor(com.elvazo.verisense.VerisenseDevice shimmer) {
      super(SensorChip.VD6283, shimmer);
      // Set before initialize() so that mState is already non-null while it runs.
      this.mState = LightRate.NOT_STORED;
      this.initialize();
   }

   @Override
   public final void initChannels() {
      super.registerChannels(lightInfoByYear, channelMap);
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
		// Counts are read back as UNCAL values, then their slots are overwritten with normalized
		// values.
		newData = parser.parse(data, newData);
		double redCount = newData.getValue(redChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double visibleCount = newData.getValue(visibleChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double blueCount = newData.getValue(blueChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double greenCount = newData.getValue(greenChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double irCount = newData.getValue(irChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		double clearCount = newData.getValue(clearChannel, com.elvazo.driverUtilities.CalibrationType.UNCAL);
		// The eight light channels are taken to be the last eight slots: with 20 channels, red is
		// slot 12 and CCT is slot 19.
		int firstIndex = newData.getChannelCount() - 8;
		newData.setValue(redChannel, this.normalizeCount(redCount), firstIndex);
		newData.setValue(visibleChannel, this.normalizeCount(visibleCount), firstIndex + 1);
		newData.setValue(blueChannel, this.normalizeCount(blueCount), firstIndex + 2);
		newData.setValue(greenChannel, this.normalizeCount(greenCount), firstIndex + 3);
		newData.setValue(irChannel, this.normalizeCount(irCount), firstIndex + 4);
		newData.setValue(clearChannel, this.normalizeCount(clearCount), firstIndex + 5);
		// Raw counts are passed because calculateLuxCCT normalizes them itself; passing normalized
		// values would scale them twice.
		double[] luxCct = this.calculateLuxCCT(redCount, greenCount, blueCount);
		newData.setValue(luxChannel, luxCct[0], firstIndex + 6);
		newData.setValue(cctChannel, luxCct[1], firstIndex + 7);
		return newData;
	}

	// Lux is the Y component; CCT uses McCamy's approximation on the xy chromaticity.
	private double[] calculateLuxCCT(double red, double green, double blue) {
		double redNormalized = this.normalizeCount(red);
		double greenNormalized = this.normalizeCount(green);
		double blueNormalized = this.normalizeCount(blue);
		// X, Y and Z each come from one row of colorMatrix applied to the normalized red, green
		// and blue counts.
		double X = colorMatrix[0][0] * redNormalized + colorMatrix[0][1] * greenNormalized + colorMatrix[0][2] * blueNormalized;
		double Y = colorMatrix[1][0] * redNormalized + colorMatrix[1][1] * greenNormalized + colorMatrix[1][2] * blueNormalized;
		double Z = colorMatrix[2][0] * redNormalized + colorMatrix[2][1] * greenNormalized + colorMatrix[2][2] * blueNormalized;
		// Negative matrix terms can push Y below zero, so lux is clamped at 0.
		double lux = Y < 0.0D ? 0.0D : Y;
		double sum = X + Y + Z;
		double cct = 0.0D;
		// All-zero XYZ leaves CCT at 0. As an example, x = 0.3127 and y = 0.3290 give n ≈ 0.1348
		// and CCT ≈ 6505.
		if (sum != 0.0D) {
			double x = X / sum;
			double y = Y / sum;
			double epsilon = 0.1858D;
			double x1 = 0.332D;
			double exp = epsilon - y;
			// When y equals 0.1858 the division would be by zero, so CCT stays 0.
			if (exp != 0.0D) {
				double n = (x - x1) / exp;
				cct = 449.0D * n * n * n + 3525.0D * n * n + 6823.3D * n + 5520.33D;
			}

			// Negative, zero, NaN and infinite results all end as 0; NaN is caught because it
			// fails the greater-than test.
			if (!(cct > 0.0D) || Double.isInfinite(cct)) {
				cct = 0.0D;
			}
		}

		return new double[]{lux, cct};
	}

	private double normalizeCount(double count) {
		// The two divisions by 256 cancel, so the result is (100800 / integration time) × count /
		// gain. With both indexes at 0 and a count of 25600, the scale is 1.008 and 25600 / 256 =
		// 100 with gain 256 / 256 = 1, giving 100.8.
		int gain = gainTable[this.mIntegrationIndex & 7];
		double Tint = 100800.0D;
		double scale = Tint / (double)this.getIntegrationTime();
		double normalizedCount = scale * (count / 256.0D) / ((double)gain / 256.0D);
		return normalizedCount;
	}

	@Override
	public final void readConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
		// Only SD configs with sensor 2018 enabled are decoded. For example, byte 26 = 0x9B (155)
		// gives integration index 3, overflow set and gain code 155 >> 3 = 19, then 19 & 15 = 3.
		if (connectionType == ConnectionType.SD && this.isSensorEnabled(2018)) {
			int value = config[26] & 255;
			this.mIntegrationIndex = value & 7;
			this.mOverflow = (value & 128) != 0;
			this.mGainCode = value >> 3 & 15;
			this.mState = LightRate.fromCode(this.mGainCode);
			// Takes the full byte, 0 to 255; any value of 8 or more makes getIntegrationTime use
			// entry 0.
			this.mSensitivityIndex = config[27] & 255;
		} else if (connectionType == ConnectionType.SD) {
			this.mGainCode = 0;
			this.mState = LightRate.NOT_STORED;
		}

	}

	@Override
	public final void writeConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
	}

	private int getIntegrationTime() {
		int index = this.mSensitivityIndex >= 0 && this.mSensitivityIndex < mIntegrationTimeTable.length ? this.mSensitivityIndex : 0;
		return mIntegrationTimeTable[index];
	}

	@Override
	public final Object getProperty(Integer sensorId, String propertyName) {
		if ("Rate".equals(propertyName)) {
			int tint = this.getIntegrationTime();
			// The rate is 1000000 / integration time, capped at 20. Entry 0 (100000) gives 10,
			// while entry 1 (1600) gives 625, which is capped to 20. A state with a positive code
			// and rate lowers the result to the state's rate when that is smaller.
			double rate = 1000000.0D / (double)tint;
			double shimmerRate = Math.min(20.0D, rate);
			double ret = (double)(this.mState.code.intValue() > 0 && this.mState.rate > 0.0D ? 1 : 0) != 0 ? Math.min(this.mState.rate, shimmerRate) : shimmerRate;
			return ret;
		} else {
			return super.getDefaultProperty(sensorId, propertyName);
		}
	}

	@Override
	public final Object setProperty(Integer sensorId, String propertyName, Object property) {
		// Rate gets no special handling here, unlike in getProperty; every property goes to the
		// default handler.
		return super.setDefaultProperty(sensorId, propertyName, property);
	}

	/**
	 * No-op, because the reported rate comes only from the stored config.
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

	/**
	 * Returns false for every id, and no enabled state is kept.
	 */
	@Override
	public final boolean setEnabled(int sensorId, boolean enabled) {
		return false;
	}

	@Override
	public final boolean setExtra(int extraId, Object extraValue, ConnectionType connectionType) {
		return false;
	}

	private static com.elvazo.driverUtilities.ChannelDetails createChannel(String name, String internalName) {
		// Raw channels are 3-byte unsigned values in standard byte order, with both UNCAL and CAL;
		// the display name is reused as the second name.
		return new com.elvazo.driverUtilities.ChannelDetails(name, name, internalName, com.elvazo.driverUtilities.DataFormat.UINT24, 3, com.elvazo.driverUtilities.Endianness.STANDARD, "no_units", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.driverUtilities.CalibrationType.CAL));
	}

	static {
		colorMatrix = new double[][]{{0.20557D, 0.4167D, -0.143816D}, {-0.028752D, 0.506372D, -0.120614D}, {-0.552625D, 0.335866D, 0.494781D}};
		// Keyed by 2018 below, the id that readConfig checks with isSensorEnabled.
		lightInfo = new com.elvazo.driverUtilities.SensorInfo(2L, 2L, "Light", com.elvazo.driver.SensorCategory.GENERAL, new ArrayList(), Arrays.asList(), Arrays.asList(LightChannelNames.redChannel, LightChannelNames.visibleChannel, LightChannelNames.blueChannel, LightChannelNames.greenChannel, LightChannelNames.irChannel, LightChannelNames.clearChannel, LightChannelNames.luxChannel, LightChannelNames.cctChannel), false);
		Map infoByYear = new LinkedHashMap();
		infoByYear.put(2018, lightInfo);
		lightInfoByYear = Collections.unmodifiableMap(infoByYear);
		redChannel = createChannel(LightChannelNames.redChannel, "VD6283_RED");
		visibleChannel = createChannel(LightChannelNames.visibleChannel, "VD6283_VISIBLE");
		blueChannel = createChannel(LightChannelNames.blueChannel, "VD6283_BLUE");
		greenChannel = createChannel(LightChannelNames.greenChannel, "VD6283_GREEN");
		irChannel = createChannel(LightChannelNames.irChannel, "VD6283_IR");
		clearChannel = createChannel(LightChannelNames.clearChannel, "VD6283_CLEAR");
		luxChannel = new com.elvazo.driverUtilities.ChannelDetails(LightChannelNames.luxChannel, LightChannelNames.luxChannel, "VD6283_LUX", "lux", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.CAL));
		cctChannel = new com.elvazo.driverUtilities.ChannelDetails(LightChannelNames.cctChannel, LightChannelNames.cctChannel, "VD6283_CCT", "Kelvin", Arrays.asList(com.elvazo.driverUtilities.CalibrationType.CAL));
		Map channels = new LinkedHashMap();
		channels.put(LightChannelNames.redChannel, redChannel);
		channels.put(LightChannelNames.visibleChannel, visibleChannel);
		channels.put(LightChannelNames.blueChannel, blueChannel);
		channels.put(LightChannelNames.greenChannel, greenChannel);
		channels.put(LightChannelNames.irChannel, irChannel);
		channels.put(LightChannelNames.clearChannel, clearChannel);
		channels.put(LightChannelNames.luxChannel, luxChannel);
		channels.put(LightChannelNames.cctChannel, cctChannel);
		channelMap = Collections.unmodifiableMap(channels);
		// Lux and CCT are marked DERIVED because convertData computes them instead of reading them
		// from bytes. These are the same objects held in channelMap, so the change applies there
		// too.
		luxChannel.kind = ChannelKind.DERIVED;
		cctChannel.kind = ChannelKind.DERIVED;
	}
}
