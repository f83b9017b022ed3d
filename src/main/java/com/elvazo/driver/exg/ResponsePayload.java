package com.elvazo.driver.exg;

import com.elvazo.driver.DataPacket;

/**
 * What a span received for one radio sensor: the raw packet and its time, which the sensor turns
 * into its data packet, or a sensor's acknowledgement of a request.
 */
public class ResponsePayload {
	public final ExgSensorDevice device;
	public byte[] packetBytes;
	public double timestamp;
	public Object wrapData;
	public DataPacket dataPacket;
	public int deviceNumber;
	public int sequenceNumber;
	public int status;
	public long sendTime;
	public byte[] ackData;

	public ResponsePayload(ExgSensorDevice device) {
		this.device = device;
		this.deviceNumber = device.deviceNumber;
	}
}
