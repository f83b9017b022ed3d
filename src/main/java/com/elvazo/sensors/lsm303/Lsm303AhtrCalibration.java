package com.elvazo.sensors.lsm303;

import com.elvazo.sensors.SensorCalibration;

/** The calibration of the LSM303AHTR sensor ranges. */
public class Lsm303AhtrCalibration implements SensorCalibration {
}
