package com.elvazo.sensors.lsm303;

import com.elvazo.sensors.SensorCalibration;

/** The calibration of the LSM303DLHC sensor ranges. */
public class AccelRangeTables implements SensorCalibration {
}
