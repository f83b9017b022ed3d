package com.elvazo.sensors.kionix;

import com.elvazo.sensors.SensorCalibration;

/** The calibration of the KXTC9 sensor ranges. */
public class KxtC9Calibration implements SensorCalibration {
}
