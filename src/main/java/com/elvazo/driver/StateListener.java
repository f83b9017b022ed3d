package com.elvazo.driver;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.state.DeviceState;

/**
 * Tells the drivers waiting for a device of its state changes (message 0, the device) and of its
 * errors (message 10, the exception, marked with the device's id).
 */
public class StateListener {

	public static final int MSG_ID_STATE_CHANGE = 0;
	public static final int MSG_ID_EXCEPTION = 10;

	private final ShimmerDevice device;

	public StateListener(ShimmerDevice device) {
		this.device = device;
	}

	public void onStateChange(DeviceState state, boolean changed) {
		if (changed) {
			device.sendCallBackMsg(MSG_ID_STATE_CHANGE, device);
		}
	}

	public void onException(ShimmerException e) {
		e.deviceName = device.uniqueId;
		device.sendCallBackMsg(MSG_ID_EXCEPTION, e);
	}
}
