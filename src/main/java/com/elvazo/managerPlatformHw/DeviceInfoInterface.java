/*
 * Base for platform device scanners that list devices and serial port names; a public flag toggles
 * whether BLE devices are included.
 */
package com.elvazo.managerPlatformHw;

import java.util.List;

public abstract class DeviceInfoInterface {
	
	
	public boolean mIncludeBLEDevices = true;
	
	public abstract void parseAllShimmerDevices();
	public abstract void setVerboseMode(boolean boolValue);
	public abstract int getNumberOfDevices();
	
	public abstract List getSerialPortNames();

}
