/*
 * Turns each packet's calibrated accelerometer and gyroscope readings into a quaternion written
 * back into the packet. initialize must run before computeResult, because it builds the
 * OrientationFilter that computeResult updates. reset only clears the flags, so the filter keeps
 * its state until the next initialize replaces it.
 */
package com.elvazo.algorithms.orientation;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.algorithms.AlgorithmResultType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Orientation from accelerometer and gyroscope: each packet's calibrated accel (Accel_LN or
 * Accel_WR) and gyro (deg/s) update an OrientationFilter, whose quaternion is added to the packet.
 */
public class Orientation6DofAlgorithm extends Algorithm {

	static final List<CalibrationType> CAL = Arrays.asList(CalibrationType.CAL);

	/**
	 * Both accelerometers are listed as inputs because accelPrefix picks between them at run time.
	 */
	public static final AlgorithmInfo DETAILS = new AlgorithmInfo("Orientation_6DOF", "Orientation 6DoF",
			Arrays.asList(ChannelLabels.ACCEL_LN_X, ChannelLabels.ACCEL_LN_Y, ChannelLabels.ACCEL_LN_Z, ChannelLabels.ACCEL_WR_X,
					ChannelLabels.ACCEL_WR_Y, ChannelLabels.ACCEL_WR_Z, ChannelLabels.GYRO_X, ChannelLabels.GYRO_Y, ChannelLabels.GYRO_Z),
			0, new ArrayList<Integer>(), "no_units",
			Arrays.asList(new ChannelDetails(ChannelLabels.QUAT_MADGE_6DOF_W, ChannelLabels.QUAT_MADGE_6DOF_W, "no_units", CAL),
					new ChannelDetails(ChannelLabels.QUAT_MADGE_6DOF_X, ChannelLabels.QUAT_MADGE_6DOF_X, "no_units", CAL),
					new ChannelDetails(ChannelLabels.QUAT_MADGE_6DOF_Y, ChannelLabels.QUAT_MADGE_6DOF_Y, "no_units", CAL),
					new ChannelDetails(ChannelLabels.QUAT_MADGE_6DOF_Z, ChannelLabels.QUAT_MADGE_6DOF_Z, "no_units", CAL)));

	/** Set once the algorithm has computed a packet. */
	public boolean active;
	/** The accelerometer read: Accel_LN or Accel_WR. */
	public String accelPrefix = "Accel_LN";
	private OrientationFilter filter;

	public Orientation6DofAlgorithm(ShimmerDevice device) {
		super(device, DETAILS);
		algorithmName = DETAILS.name;
	}

	@Override
	public void initialize() {
		super.initialize();
		// At 100 Hz the step is 0.01 s; a rate of 0 or less falls back to a 1 s step rather than
		// dividing by zero.
		filter = new OrientationFilter(getSamplingRate() > 0 ? 1.0 / getSamplingRate() : 1.0);
		active = true;
	}

	@Override
	public void reset() {
		active = false;
		initialized = false;
	}

	@Override
	public AlgorithmResult computeResult(DataPacket packet) {
		String cal = CalibrationType.CAL.toString();
		// For example, with accelPrefix set to Accel_WR this reads Accel_WR_X, Accel_WR_Y and
		// Accel_WR_Z.
		double ax = packet.getValue(accelPrefix + "_X", cal), ay = packet.getValue(accelPrefix + "_Y", cal), az = packet.getValue(accelPrefix + "_Z", cal);
		double gx = packet.getValue(ChannelLabels.GYRO_X, cal), gy = packet.getValue(ChannelLabels.GYRO_Y, cal), gz = packet.getValue(ChannelLabels.GYRO_Z, cal);
		// The sum is NaN when any one value is NaN, so one check skips any packet lacking an axis.
		if (Double.isNaN(ax + ay + az + gx + gy + gz)) {
			return null;
		}
		// Gyro arrives in deg/s and is converted to rad/s; the accelerometer values pass through
		// unscaled.
		Rotation rotation = filter.updateImu(ax, ay, az, Math.toRadians(gx), Math.toRadians(gy), Math.toRadians(gz));
		// The 9DoF algorithm's helper writes the quaternion into the four DETAILS output channels.
		Orientation9DofAlgorithm.addQuaternion(packet, DETAILS.outputChannels, rotation);
		return new AlgorithmResult(AlgorithmResultType.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER, packet, DETAILS.name);
	}
}
