package com.elvazo.managers.span;

/** A sensor's acknowledgement relayed by the span: which request, its status, and the times. */
public class AckResponse {
	public int sequenceNumber;
	public int status;
	public long sendTime;
	public long receiveTime;
	public byte[] ackData;
}
