package com.elvazo.sensors;

/**
 * The chip a sensor reads.
 */
public enum SensorChip {
	MLX90632,
	VD6283
}
