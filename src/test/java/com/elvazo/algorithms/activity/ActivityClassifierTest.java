/*
 * Feeds ActivityClassifier one minute of 2 Hz step motion, 1.5 amplitude on each axis with gravity
 * added on y, and checks the step count and the active fraction.
 */
package com.elvazo.algorithms.activity;

import static org.junit.Assert.assertEquals;

import javax.vecmath.Vector3d;

import org.junit.Test;

public class ActivityClassifierTest
{
	@Test
	public void countsStepsOfOneWalkingMinute()
	{
		// One 60 s window of 2 Hz steps: about 120 steps, active.
		double fs = 51.2;
		ActivityClassifier classifier = new ActivityClassifier(fs);
		// Math.round(51.2 * 60) gives 3072 samples; at 2 steps a second that is 120 steps.
		for (int i = 0; i < Math.round(fs * 60); i++)
		{
			double step = 1.5 * Math.sin(2 * Math.PI * 2 * i / fs);
			classifier.addSample(new Vector3d(step, 9.81 + step, step));
		}
		assertEquals(120, classifier.getStepCount(), 5);
		assertEquals(1.0, classifier.getActive(), 0);
	}
}
