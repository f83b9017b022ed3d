package com.elvazo.driver.calibration;

import java.util.Arrays;

/**
 * The calibration of an accelerometer, gyroscope or magnetometer range: offset vector,
 * sensitivity vector and 3x3 alignment matrix (row by row). It starts at the default: no offset,
 * unit sensitivity, identity alignment.
 */
public class CalibDetailsKinematic extends CalibDetails {

	private static final double[] DEFAULT_OFFSET = { 0, 0, 0 };
	private static final double[] DEFAULT_SENSITIVITY = { 1, 1, 1 };
	private static final double[] DEFAULT_ALIGNMENT = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

	private double[] offset = DEFAULT_OFFSET.clone();
	private double[] sensitivity = DEFAULT_SENSITIVITY.clone();
	private double[] alignment = DEFAULT_ALIGNMENT.clone();

	public void setOffsetVector(double x, double y, double z) {
		offset = new double[] { x, y, z };
	}

	public void setSensitivityVector(double x, double y, double z) {
		sensitivity = new double[] { x, y, z };
	}

	public void setAlignmentMatrix(double a00, double a01, double a02, double a10, double a11, double a12, double a20,
			double a21, double a22) {
		alignment = new double[] { a00, a01, a02, a10, a11, a12, a20, a21, a22 };
	}

	public double[] getOffsetVector() {
		return offset.clone();
	}

	public double[] getSensitivityVector() {
		return sensitivity.clone();
	}

	public double[] getAlignmentMatrix() {
		return alignment.clone();
	}

	@Override
	public boolean isUsingDefaultCalibration() {
		return Arrays.equals(offset, DEFAULT_OFFSET) && Arrays.equals(sensitivity, DEFAULT_SENSITIVITY)
				&& Arrays.equals(alignment, DEFAULT_ALIGNMENT);
	}

	/** Valid when no sensitivity is zero and the alignment matrix is not all zeros. */
	@Override
	public boolean isUsingValidCalibration() {
		for (double s : sensitivity) {
			if (s == 0) {
				return false;
			}
		}
		for (double a : alignment) {
			if (a != 0) {
				return true;
			}
		}
		return false;
	}
}
