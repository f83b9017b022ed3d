package com.elvazo.driver.calibration;

/** The calibration of a sensor for one of its ranges. */
public abstract class CalibDetails extends CalibrationParameters {
}
