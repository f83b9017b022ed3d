package com.elvazo.driver.exg;

import com.elvazo.driverUtilities.ConnectionStates;

/**
 * An event of a span (SpanManager) or of all spans (SpanManager2): msgId says what happened,
 * spanId which span, payload carries the data; the sensor fields name the device concerned.
 */
public class SpanMessage {
	public int msgId;
	public String spanId;
	public Object payload;
	public String macId;
	public int deviceId;
	public int sensorId;
	public String shimmerName;
	public ConnectionStates readyState;
	public String errorMessage;
	public String errorData;
	public int errorCode;
	public int subErrorCode;
	public String errorDetails;
	public String extraInfo;

	public SpanMessage(int msgId) {
		this.msgId = msgId;
	}

	public SpanMessage(int msgId, Object payload) {
		this(msgId);
		this.payload = payload;
	}

	public SpanMessage(int msgId, String spanId, Object payload) {
		this(msgId, payload);
		this.spanId = spanId;
	}
}
