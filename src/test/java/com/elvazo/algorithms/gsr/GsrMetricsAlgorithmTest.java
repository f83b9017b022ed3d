/*
 * Calls GsrMetricsAlgorithm directly, without a device, and checks the summed peak counts and the
 * amplitude metric. It also checks that a reset, changed config bits and turning trend output off
 * leave the algorithm disabled.
 */
package com.elvazo.algorithms.gsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GsrMetricsAlgorithmTest
{
	@Test
	public void offlinePathCountsPeaksOnTheAmplitude()
	{
		// 180..220 kOhm every 20 s for 60 s at 5 Hz, with statistics on.
		GsrMetricsAlgorithm gsr = new GsrMetricsAlgorithm();
		gsr.setConfigBits(0x200);
		int peaks = 0;
		for (int i = 0; i < 300; i++)
		{
			// Times are i / 5.0 s and the sine repeats every 100 samples (20 s), so 300 samples
			// hold three cycles and three peaks in total.
			peaks += gsr.processSample(i / 5.0, 200 + 20 * Math.sin(2 * Math.PI * i / 100.0), null).count;
		}
		assertEquals(3, peaks);
		assertEquals(40, (Double) gsr.metricValues.get("Amplitude_-_Lim_method_A"), 4);
	}

	@Test
	public void resetAndTrendSwitchKeepTheirArguments()
	{
		GsrMetricsAlgorithm gsr = new GsrMetricsAlgorithm();
		gsr.setConfigBits(0x200);
		gsr.reset();
		gsr.setConfigBits(0x8000000);
		gsr.enableTrendOutput(false);
		// Calling enableTrendOutput(false) after the new bits leaves isEnabled false.
		assertFalse(gsr.isEnabled());
	}
}
