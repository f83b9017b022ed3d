package com.elvazo.driver.exg;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;

import java.io.Serializable;

/**
 * What the span hands a radio sensor for one of its packets or acknowledgements: the raw bytes and
 * their time in, the decoded packet and the sensor's number out.
 */
public class ResponsePayload implements Serializable {
	public final ShimmerDevice device;
	public byte[] packetBytes;
	public double timestamp;
	public double[] wrapData;
	public DataPacket dataPacket;
	public int deviceNumber = -1;
	public int sequenceNumber;
	public int status;
	public long sendTime;
	public byte[] ackData;

	public ResponsePayload(ShimmerDevice device) {
		this.device = device;
	}
}
