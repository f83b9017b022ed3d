/*
 * Fixed set of stream types, each pairing a numeric code with a short display label.
 */
package com.elvazo.binaryfile;

public enum InStreamType {
	NONE(0, "NONE"),
	EXG_IN_STREAM(1, "EMG"),
	ALL_IMU_IN_STREAM(14, "IMU"),
	ALL_SENSORS_IN_STREAM(15, "ALL"),
	SYNC_BYTES(16, "SYNC");

	public int code;
	public String label;
	
	InStreamType(int codeT, String labelT){
		code = codeT;
		label = labelT;
	}
}
