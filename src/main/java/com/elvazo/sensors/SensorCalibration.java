package com.elvazo.sensors;

/** The calibration readers of the Shimmer3 IMU sensors. */
public interface SensorCalibration extends CalibratedSensor {
}
