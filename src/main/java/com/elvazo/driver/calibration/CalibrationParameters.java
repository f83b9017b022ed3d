package com.elvazo.driver.calibration;

/** A sensor's calibration as stored with a recording. */
public abstract class CalibrationParameters {

	/** @return true when the calibration is the sensor's default one */
	public abstract boolean isUsingDefaultCalibration();

	/** @return true when the calibration can be applied */
	public abstract boolean isUsingValidCalibration();
}
