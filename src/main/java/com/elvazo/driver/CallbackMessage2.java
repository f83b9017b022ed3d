package com.elvazo.driver;

/**
 * A message passed from a driver to the drivers waiting for its data: an id saying what happened
 * and the object it is about.
 */
public class CallbackMessage2 {

	public int msgId;
	public Object payload;

	public CallbackMessage2(int msgId, Object payload) {
		this.msgId = msgId;
		this.payload = payload;
	}
}
