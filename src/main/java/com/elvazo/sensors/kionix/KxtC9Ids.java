package com.elvazo.sensors.kionix;

import java.util.Arrays;
import java.util.List;

/**
 * Configuration columns of the KXTC9 low noise accelerometer calibration.
 */
public final class KxtC9Ids {
	/** Offset, sensitivity and alignment columns, in the order the calibration reader takes them. */
	public static final List<String> CALIB_HANDLES = Arrays.asList(
			"KXTC9_2050_Offset_X",
			"KXTC9_2050_Offset_Y",
			"KXTC9_2050_Offset_Z",
			"KXTC9_2050_Sensitivity_X",
			"KXTC9_2050_Sensitivity_Y",
			"KXTC9_2050_Sensitivity_Z",
			"KXTC9_2050_Alignment_00",
			"KXTC9_2050_Alignment_01",
			"KXTC9_2050_Alignment_02",
			"KXTC9_2050_Alignment_10",
			"KXTC9_2050_Alignment_11",
			"KXTC9_2050_Alignment_12",
			"KXTC9_2050_Alignment_20",
			"KXTC9_2050_Alignment_21",
			"KXTC9_2050_Alignment_22");

	private KxtC9Ids() {
	}
}
