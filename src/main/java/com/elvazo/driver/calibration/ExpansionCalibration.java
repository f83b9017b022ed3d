package com.elvazo.driver.calibration;

import java.io.Serializable;

/**
 * The three 21-byte calibration blocks of an expansion board, as an SD header stores them.
 */
public class ExpansionCalibration implements Serializable {
	public final byte[][] blocks = new byte[3][];

	public void setFirstCalibration(byte[] block) {
		blocks[0] = block;
	}

	public void setSecondCalibration(byte[] block) {
		blocks[1] = block;
	}

	public void setThirdCalibration(byte[] block) {
		blocks[2] = block;
	}
}
