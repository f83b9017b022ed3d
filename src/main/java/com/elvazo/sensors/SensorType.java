package com.elvazo.sensors;

/**
 * The kinds of sensor a device's sensor map holds.
 */
public enum SensorType {
	SYSTEM_TIMESTAMP,
	GSR,
	HOST_CPU_USAGE,
	KEYBOARD,
	KEYBOARD_MOUSE,
	WEBCAM_FRAME_NUMBER
}
