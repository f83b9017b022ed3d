package com.elvazo.driver.radio;

import com.elvazo.comms.radioProtocol.CommsProtocolRadio;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;

/** A docked device that also has a radio connection; the radio's protocol is reset after a configuration write. */
public class DockedDeviceVariant extends ShimmerDevice {
	public CommsProtocolRadio radio;

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
