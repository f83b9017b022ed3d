package com.elvazo.driverUtilities;

/** Firmware version comparisons. */
public final class FwVersionUtils {

	/** True when version a.b.c.d is the reference ra.rb.rc.rd or later. */
	public static boolean compareFW(int a, int b, int c, int d, int ra, int rb, int rc, int rd) {
		int[] v = { a, b, c, d };
		int[] r = { ra, rb, rc, rd };
		for (int i = 0; i < 4; i++) {
			if (v[i] != r[i]) {
				return v[i] > r[i];
			}
		}
		return true;
	}
}
