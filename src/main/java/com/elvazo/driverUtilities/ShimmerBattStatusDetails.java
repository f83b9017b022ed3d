package com.elvazo.driverUtilities;

import com.elvazo.sensors.BatteryCalculator;

import java.io.Serializable;

/** A device's battery reading: the ADC value of its voltage and its charging status byte. */
public class ShimmerBattStatusDetails implements Serializable {

	public int adcValue;
	public int chargingStatus;

	public ShimmerBattStatusDetails(int adcValue, int chargingStatus) {
		this.adcValue = adcValue;
		this.chargingStatus = chargingStatus & 0xFF;
	}

	/** ADC value (2 bytes, little endian), then the charging status. */
	public ShimmerBattStatusDetails(byte[] response) {
		this((response[0] & 0xFF) | (response[1] & 0xFF) << 8, response[2]);
	}

	public void setRawVoltage(int adcValue) {
		this.adcValue = adcValue;
	}

	public void setChargerState(int chargingStatus) {
		this.chargingStatus = chargingStatus;
	}

	/** The charge in percent from the ADC value; NaN before a reading (a negative value). */
	public double getPercentage() {
		return BatteryCalculator.calculatePercentage(adcValue);
	}

	public String getStatusString() {
		return "battery ADC " + adcValue + ", charging status " + chargingStatus;
	}
}
