package com.elvazo.driverUtilities;

/** The base dock's GPIO line to its docked devices: input, or output driven low or high. */
public enum GpioState {
	UNKNOWN,
	GPIO_IN,
	GPIO_OUT_LOW,
	GPIO_OUT_HIGH
}
