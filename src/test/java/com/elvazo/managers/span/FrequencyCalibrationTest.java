package com.elvazo.managers.span;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrequencyCalibrationTest {

	/** Channel choice: a scan loud around 2412-2450 MHz puts the quiet channels first, quietest first. */
	@Test
	public void tableOrdersChannelsByPower() {
		double[] powers = new double[86];
		for (int i = 0; i < powers.length; i++) {
			powers[i] = 2400 + i >= 2401 && 2400 + i <= 2450 ? -50 : -95 + (i % 7);
		}
		double[][] table = new FrequencyCalibration("scan", powers, (byte) 0).buildTable();
		assertEquals(24, (int) table[0][1]); // 2470 MHz, -95 dBm
		assertEquals(2470.0, table[0][2], 0);
		assertEquals(-50, table[15][0], 0);
		assertEquals(86, new FrequencyCalibration("raw", powers).calibrationSeries.length);
	}
}
