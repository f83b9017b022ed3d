package com.elvazo.driverUtilities;

import java.io.Serializable;

/** A device's battery reading: the ADC value of its voltage and its charging status byte. */
public class ShimmerBattStatusDetails implements Serializable {

	public final int adcValue;
	public final int chargingStatus;

	public ShimmerBattStatusDetails(int adcValue, int chargingStatus) {
		this.adcValue = adcValue;
		this.chargingStatus = chargingStatus & 0xFF;
	}

	/** ADC value (2 bytes, little endian), then the charging status. */
	public ShimmerBattStatusDetails(byte[] response) {
		this((response[0] & 0xFF) | (response[1] & 0xFF) << 8, response[2]);
	}

	public String getStatusString() {
		return "battery ADC " + adcValue + ", charging status " + chargingStatus;
	}
}
