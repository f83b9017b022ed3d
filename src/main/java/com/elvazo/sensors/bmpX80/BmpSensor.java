package com.elvazo.sensors.bmpX80;

import java.io.Serializable;

/**
 * The pressure sensor: its calibration coefficients as read, and whether it is fitted (a block of
 * all 0x00 or all 0xFF means no sensor answered when the header was written).
 */
public class BmpSensor implements Serializable {
	private byte[] calibration = new byte[0];
	private FitState fitState = FitState.UNKNOWN;

	public void setCalibration(byte[] block) {
		calibration = block.clone();
		boolean allZero = true;
		boolean allOnes = true;
		for (int i = 0; i < 22 && i < block.length; i++) {
			allZero &= block[i] == 0;
			allOnes &= block[i] == (byte) 0xFF;
		}
		fitState = (allZero || allOnes) ? FitState.NOT_FITTED : FitState.FITTED;
	}

	public byte[] getCalibration() {
		return calibration;
	}

	public FitState getFitState() {
		return fitState;
	}
}
