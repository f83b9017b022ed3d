package com.elvazo.driver.calibration;

import java.io.Serializable;

/**
 * An inertial sensor's calibration as a 21-byte block holds it: offset (3 x i16 BE), sensitivity
 * (3 x i16 BE) and alignment (9 x i8, hundredths). A calibrated vector is
 * alignment^-1 * ((raw - offset) / sensitivity); an empty block leaves values uncalibrated.
 */
public class CalibrationDetails implements Serializable {
	public final double[] offset = new double[3];
	public final double[] sensitivity = new double[3];
	public final double[][] alignment = new double[3][3];
	public long calibrationTimestamp;
	public CalibrationSource source = CalibrationSource.DEFAULT;
	private boolean valid;

	public void parse(byte[] block, CalibrationSource source) {
		for (int i = 0; i < 3; i++) {
			offset[i] = (short) (((block[2 * i] & 0xFF) << 8) | (block[2 * i + 1] & 0xFF));
			sensitivity[i] = (short) (((block[6 + 2 * i] & 0xFF) << 8) | (block[7 + 2 * i] & 0xFF));
			for (int j = 0; j < 3; j++) {
				alignment[i][j] = block[12 + 3 * i + j] / 100.0;
			}
		}
		valid = sensitivity[0] != 0 && sensitivity[1] != 0 && sensitivity[2] != 0 && determinant() != 0;
		this.source = source;
	}

	public void setOffsetVector(double x, double y, double z) {
		offset[0] = x;
		offset[1] = y;
		offset[2] = z;
	}

	public void setSensitivity(double x, double y, double z) {
		sensitivity[0] = x;
		sensitivity[1] = y;
		sensitivity[2] = z;
	}

	public void setAlignmentMatrix(double r00, double r01, double r02, double r10, double r11, double r12,
			double r20, double r21, double r22) {
		double[][] r = {{r00, r01, r02}, {r10, r11, r12}, {r20, r21, r22}};
		for (int i = 0; i < 3; i++) {
			System.arraycopy(r[i], 0, alignment[i], 0, 3);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public double[] calibrate(double[] raw) {
		if (!valid) {
			return raw.clone();
		}
		double[] v = new double[3];
		for (int i = 0; i < 3; i++) {
			v[i] = (raw[i] - offset[i]) / sensitivity[i];
		}
		double[][] a = alignment;
		double d = determinant();
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// element (i, j) of the inverse is the cofactor (j, i) over the determinant
				double c = a[(j + 1) % 3][(i + 1) % 3] * a[(j + 2) % 3][(i + 2) % 3] - a[(j + 1) % 3][(i + 2) % 3] * a[(j + 2) % 3][(i + 1) % 3];
				r[i] += c / d * v[j];
			}
		}
		return r;
	}

	private double determinant() {
		double[][] a = alignment;
		return a[0][0] * (a[1][1] * a[2][2] - a[1][2] * a[2][1]) - a[0][1] * (a[1][0] * a[2][2] - a[1][2] * a[2][0])
				+ a[0][2] * (a[1][0] * a[2][1] - a[1][1] * a[2][0]);
	}
}
