/*
 * Runs one poll per timer tick, stamped with the wall clock in milliseconds, and forwards the
 * packet; a null packet, such as a key-less keyboard poll, is skipped.
 */
package com.elvazo.thirdpartyDevices.hid;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;

import java.util.TimerTask;

public final class HidReadTask extends TimerTask {

	private AbstractHidDevice device;
	
	public HidReadTask(AbstractHidDevice hidDevice) {
		device = hidDevice;
	}
	
	@Override
	public final void run() {
		DataPacket dataPacket = device.processData(null, ConnectionType.HID, true, System.currentTimeMillis());
		if(dataPacket!=null){
			device.handleData(dataPacket);
		}
	}
	
}
