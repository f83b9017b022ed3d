package com.elvazo.sensors.kionix;

import com.elvazo.sensors.SensorCalibration;

/** The calibration of the KXRB8 sensor ranges. */
public class KxrB8Calibration implements SensorCalibration {
}
