/*
 * Runs the algorithms' batch entry points on whole arrays of synthetic samples, with no device
 * involved. ECG is filtered and passed to PeakDetector.processAll, PPG goes to
 * HeartRateEstimator.addSamples, and OrientationFilter is fed one constant reading many times.
 * Time arrays are in ms at i * 1000 / fs, and each test checks only the last value of the series
 * it gets back.
 */
package com.elvazo.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.algorithms.ecgtohr.DetectionSeries;
import com.elvazo.algorithms.ecgtohr.PeakDetector;
import com.elvazo.algorithms.orientation.OrientationFilter;
import com.elvazo.algorithms.orientation.Rotation;
import com.elvazo.algorithms.ppg.HeartRateEstimator;
import com.elvazo.algorithms.regression.RegressionSamples;

import org.junit.Test;

public class OfflineSeriesTest
{
	@Test
	public void ecgSeriesGivesTheRate()
	{
		double fs = 256;
		int n = (int) (fs * 60);
		double[] x = new double[n], t = new double[n];
		// The ECG is low-passed at 51.2 Hz and then high-passed at 0.5 Hz, sample by sample,
		// before any peak detection.
		SignalFilter low = new SignalFilter(SignalFilter.LOW_PASS, fs, new double[] {51.2});
		SignalFilter high = new SignalFilter(SignalFilter.HIGH_PASS, fs, new double[] {0.5});
		for (int i = 0; i < n; i++)
		{
			t[i] = i * 1000.0 / fs;
			x[i] = high.filterData(low.filterData(Synthetic.ecg(i / fs, 72)));
		}
		DetectionSeries series = new PeakDetector(fs).processAll(x, t);
		// The last of the 15360 rates (60 s at 256 Hz) must be within 1.5 BPM of 72.
		assertEquals(72, series.rates[n - 1], 1.5);
	}

	@Test
	public void ppgSeriesGivesTheRate()
	{
		double fs = 128;
		int n = (int) (fs * 60);
		double[] x = new double[n], t = new double[n];
		for (int i = 0; i < n; i++)
		{
			t[i] = i * 1000.0 / fs;
			x[i] = Synthetic.ppg(i / fs, 72);
		}
		RegressionSamples samples = new HeartRateEstimator(fs, 1).addSamples(x, t);
		assertEquals(72, samples.values[n - 1], 1.5);
	}

	@Test
	public void ppgBelowTheRateLimitGivesNoEstimate()
	{
		// 20 BPM is below the 30 BPM limit; keeping the last estimate, there is none yet to keep.
		double fs = 128;
		int n = (int) (fs * 60);
		double[] x = new double[n], t = new double[n];
		for (int i = 0; i < n; i++)
		{
			t[i] = i * 1000.0 / fs;
			x[i] = Synthetic.ppg(i / fs, 20);
		}
		RegressionSamples samples = new HeartRateEstimator(fs, 1, true).addSamples(x, t);
		// -1 in the last value is what the estimator gives when it has no estimate to report.
		assertEquals(-1, samples.values[n - 1], 0);
	}

	@Test
	public void orientationFollowsGravity()
	{
		// Gravity along y: the body is turned a quarter turn about x.
		OrientationFilter filter = new OrientationFilter(0.01);
		Rotation rotation = null;
		for (int i = 0; i < 3000; i++)
		{
			// The accelerometer reads (0, 1, 0) with zero gyro on every call; after 3000 identical
			// updates the rotation must be π/2 about the x axis, with the axis sign either way.
			rotation = filter.updateImu(0, 1, 0, 0, 0, 0);
		}
		assertEquals(Math.PI / 2, rotation.getRotationAngle(), 0.02);
		assertEquals(1, Math.abs(rotation.getAxisX()), 0.01);
	}
}
