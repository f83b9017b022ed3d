package com.elvazo.sensors.mpu9x50;

import com.elvazo.sensors.SensorCalibration;

/** The calibration of the MPU9150 sensor ranges. */
public class Mpu9150GyroCalibration implements SensorCalibration {
}
