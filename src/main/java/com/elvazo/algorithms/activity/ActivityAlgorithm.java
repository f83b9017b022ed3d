/*
 * Passes each packet's calibrated low-noise accelerometer triple to an ActivityClassifier built at
 * the algorithm's sampling rate. computeResult builds the classifier itself when initialize has
 * not run, and each initialize call replaces it with a fresh one.
 */
package com.elvazo.algorithms.activity;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.algorithms.AlgorithmResultType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;

import javax.vecmath.Vector3d;

/**
 * Feeds each packet's calibrated low-noise accelerometer to an ActivityClassifier, whose static
 * totals (active and inactive windows, intensity) the SD import stores as the activity summary.
 */
public class ActivityAlgorithm extends Algorithm {
	public static final String ALGORITHM_NAME = "Activity";

	private ActivityClassifier classifier;

	public ActivityAlgorithm() {
		algorithmName = ALGORITHM_NAME;
	}

	@Override
	public void initialize() {
		// Uses the rate as it stands at this call; a later setSamplingRate does not reach this
		// classifier.
		classifier = new ActivityClassifier(getSamplingRate());
	}

	@Override
	public AlgorithmResult computeResult(DataPacket packet) {
		String cal = CalibrationType.CAL.toString();
		double x = packet.getValue(ChannelLabels.ACCEL_LN_X, cal);
		double y = packet.getValue(ChannelLabels.ACCEL_LN_Y, cal);
		double z = packet.getValue(ChannelLabels.ACCEL_LN_Z, cal);
		// A NaN on any axis returns null before the classifier is touched, so it only ever sees
		// full samples.
		if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) {
			return null;
		}
		if (classifier == null) {
			initialize();
		}
		classifier.addSample(new Vector3d(x, y, z));
		return new AlgorithmResult(AlgorithmResultType.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER, packet, ALGORITHM_NAME);
	}
}
