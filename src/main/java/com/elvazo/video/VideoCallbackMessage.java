package com.elvazo.video;

import com.elvazo.driver.CallbackMessage2;

/** A callback message of a video device: its id, the device's unique id and a value. */
public class VideoCallbackMessage extends CallbackMessage2 {

	public String deviceId;
	public Object value;

	public VideoCallbackMessage(int msgId, String deviceId, Object value) {
		super(msgId, deviceId);
		this.deviceId = deviceId;
		this.value = value;
	}
}
