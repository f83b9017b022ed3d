package com.elvazo.dataprocessing;

/**
 * IMU to quaternion: numberOfDimensions 2 uses accelerometer and gyroscope, 3 adds the
 * magnetometer. maxMagnitude, minMagnitude, maxSd and minSd are the initial quaternion (stored as
 * Initial_Q1..Q4).
 */
public class ImuConfig extends AlgorithmConfig {

	public int sensorType;
	public int numberOfDimensions;
	public double gyroOnTime;
	public double maxMagnitude;
	public double minMagnitude;
	public double maxSd;
	public double minSd;
	public double beta;
}
