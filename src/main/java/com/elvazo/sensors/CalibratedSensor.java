package com.elvazo.sensors;

import com.elvazo.driver.calibration.CalibDetails;
import com.elvazo.driver.calibration.CalibDetailsKinematic;

/** A sensor whose readings are calibrated per range. */
public interface CalibratedSensor {

	/** The calibration of a sensor range, at its default until the stored values are applied. */
	default CalibDetails getCalibDetails(int sensorId, int range) {
		return new CalibDetailsKinematic();
	}
}
