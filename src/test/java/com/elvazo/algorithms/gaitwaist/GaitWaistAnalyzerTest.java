/*
 * Builds a 60 s waist accelerometer trace with one walking bout, sampled at the rate given.
 * GaitWaistAnalyzer is given the same rate, and the tests check that it reports exactly one bout
 * whose start and end fall within 5 s of 15 s and 45 s.
 */
package com.elvazo.algorithms.gaitwaist;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GaitWaistAnalyzerTest
{
	@Test
	public void findsTheWalkingBout()
	{
		GaitWaistAnalyzer analyzer = analyzeWalk(102.4);
		assertEquals(1, analyzer.stepStartTimes.size());
		assertEquals(15, (double) analyzer.stepStartTimes.get(0), 5);
		assertEquals(45, (double) analyzer.stepEndTimes.get(0), 5);
	}

	@Test
	public void findsTheWalkingBoutAtTheGivenRate()
	{
		// The same walk recorded at 51.2 Hz.
		GaitWaistAnalyzer analyzer = analyzeWalk(51.2);
		assertEquals(1, analyzer.stepStartTimes.size());
		assertEquals(15, (double) analyzer.stepStartTimes.get(0), 5);
	}

	/** Rest, 30 s of 2 Hz steps from 15 s, rest again, sampled at fs and analysed at that rate. */
	private static GaitWaistAnalyzer analyzeWalk(double fs)
	{
		List x = new ArrayList(), y = new ArrayList(), z = new ArrayList(), t = new ArrayList();
		for (int i = 0; i < (int) (fs * 60); i++)
		{
			double s = i / fs;
			// Outside the 15 to 45 s window only gravity on y remains; inside it, each axis gets a
			// 2 Hz sine of amplitude 2.
			double step = (s >= 15 && s < 45) ? 2 * Math.sin(2 * Math.PI * 2 * s) : 0;
			x.add(step);
			y.add(9.81 + step);
			z.add(step);
			// Times are in seconds, not ms, so bout starts and ends are compared in seconds.
			t.add(s);
		}
		GaitWaistAnalyzer analyzer = new GaitWaistAnalyzer(fs, new double[] {0.5, 3.0}, 200);
		analyzer.analyze(x, y, z, t);
		return analyzer;
	}
}
