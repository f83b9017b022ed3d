package com.elvazo.driverUtilities;

import java.io.Serializable;

/** A device's sensor settings block as read over the dock, and what its bytes say. */
public class SensorSettings implements Serializable {
	public byte[] rawBytes;
	public int firstByte;
	public int secondByte;
	public BtRadioMode radioMode = BtRadioMode.NONE_ENABLED;
	public boolean highSpeed;

	public String describe() {
		return "first " + firstByte + ", second " + secondByte + ", radio " + radioMode + (highSpeed ? ", high speed" : "");
	}
}
