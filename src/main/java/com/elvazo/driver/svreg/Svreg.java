package com.elvazo.driver.svreg;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

/** A docked device of hardware id 58, which the dock identifies and reads but does not stream from. */
public class Svreg extends ShimmerDevice {

	public Svreg(String dockId, int slotNumber, String macId, ConnectionType connectionType) {
		setDockIdAndIndex(dockId, slotNumber);
		setMacId(macId);
		setConnectionType(connectionType);
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
