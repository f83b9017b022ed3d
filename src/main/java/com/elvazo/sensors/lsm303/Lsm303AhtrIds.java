package com.elvazo.sensors.lsm303;

import java.util.Arrays;
import java.util.List;

/**
 * Configuration columns of the LSM303AHTR accelerometer and magnetometer calibration.
 */
public final class Lsm303AhtrIds {
	/** Offset, sensitivity and alignment columns, in the order the calibration reader takes them. */
	public static final List<String> ACCEL_CALIB_HANDLES = Arrays.asList(
			"LSM303AHTR_Acc_Offset_X",
			"LSM303AHTR_Acc_Offset_Y",
			"LSM303AHTR_Acc_Offset_Z",
			"LSM303AHTR_Acc_Sensitivity_X",
			"LSM303AHTR_Acc_Sensitivity_Y",
			"LSM303AHTR_Acc_Sensitivity_Z",
			"LSM303AHTR_Acc_Alignment_00",
			"LSM303AHTR_Acc_Alignment_01",
			"LSM303AHTR_Acc_Alignment_02",
			"LSM303AHTR_Acc_Alignment_10",
			"LSM303AHTR_Acc_Alignment_11",
			"LSM303AHTR_Acc_Alignment_12",
			"LSM303AHTR_Acc_Alignment_20",
			"LSM303AHTR_Acc_Alignment_21",
			"LSM303AHTR_Acc_Alignment_22");

	/** Offset, sensitivity and alignment columns, in the order the calibration reader takes them. */
	public static final List<String> MAG_CALIB_HANDLES = Arrays.asList(
			"LSM303AHTR_Mag_Offset_X",
			"LSM303AHTR_Mag_Offset_Y",
			"LSM303AHTR_Mag_Offset_Z",
			"LSM303AHTR_Mag_Sensitivity_X",
			"LSM303AHTR_Mag_Sensitivity_Y",
			"LSM303AHTR_Mag_Sensitivity_Z",
			"LSM303AHTR_Mag_Alignment_00",
			"LSM303AHTR_Mag_Alignment_01",
			"LSM303AHTR_Mag_Alignment_02",
			"LSM303AHTR_Mag_Alignment_10",
			"LSM303AHTR_Mag_Alignment_11",
			"LSM303AHTR_Mag_Alignment_12",
			"LSM303AHTR_Mag_Alignment_20",
			"LSM303AHTR_Mag_Alignment_21",
			"LSM303AHTR_Mag_Alignment_22");

	private Lsm303AhtrIds() {
	}
}
