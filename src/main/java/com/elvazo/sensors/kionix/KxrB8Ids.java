package com.elvazo.sensors.kionix;

import java.util.Arrays;
import java.util.List;

/**
 * Configuration columns of the KXRB8 low noise accelerometer calibration.
 */
public final class KxrB8Ids {
	/** Offset, sensitivity and alignment columns, in the order the calibration reader takes them. */
	public static final List<String> CALIB_HANDLES = Arrays.asList(
			"KXRB8_2042_Offset_X",
			"KXRB8_2042_Offset_Y",
			"KXRB8_2042_Offset_Z",
			"KXRB8_2042_Sensitivity_X",
			"KXRB8_2042_Sensitivity_Y",
			"KXRB8_2042_Sensitivity_Z",
			"KXRB8_2042_Alignment_00",
			"KXRB8_2042_Alignment_01",
			"KXRB8_2042_Alignment_02",
			"KXRB8_2042_Alignment_10",
			"KXRB8_2042_Alignment_11",
			"KXRB8_2042_Alignment_12",
			"KXRB8_2042_Alignment_20",
			"KXRB8_2042_Alignment_21",
			"KXRB8_2042_Alignment_22");

	private KxrB8Ids() {
	}
}
