/*
 * Holds one device's type, state, name, address, model, sampling rate and an opaque user object in
 * public mutable fields. Six constructors each set a different subset; skipped fields keep Java
 * defaults (zero or null), except connectionState, which starts DISCONNECTED unless a constructor
 * passes a state.
 */
package com.elvazo.driver;

import com.elvazo.device.DeviceModel;
import com.elvazo.state.DeviceState;
import com.elvazo.managers.bluetoothManagerPc.BluetoothDeviceInfo;

/** This class describes a device.
 *
 */
public final class DeviceDescriptor {

    public int deviceType;
    public DeviceState connectionState = DeviceState.DISCONNECTED;   // connection status of this device
    public String deviceName;
    public String address;
    public DeviceModel model;
    public double samplingRate;
    /**
     * Typed as Object so both the BluetoothDeviceInfo constructor and the name, address and
     * userData constructor can store a payload here; readers must cast it back.
     */
    public Object userData;
    
    /**
     * @param deviceName
     * @param address
     */
    public DeviceDescriptor(
        int deviceType,
        String deviceName,
        String address) {
        	this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.address = address;

        }
    public DeviceDescriptor(int deviceType, DeviceState ds,String deviceName,String address){
    	this.deviceType=deviceType;
    	this.connectionState=ds;
    	this.deviceName=deviceName;
    	this.address=address;
    }
    public DeviceDescriptor(
            int deviceType, 
            String deviceName,
            String address,
            double samplingRate) {
            	this.deviceType = deviceType;
                this.deviceName = deviceName;
                this.address = address;
                this.samplingRate = samplingRate;

            }
    /**
     * The only constructor that sets model; deviceType stays zero here.
     */
    public DeviceDescriptor(
        DeviceState connectionState,
        String deviceName,
        String address,
        DeviceModel model) {
        super();
        this.connectionState = connectionState;
        this.deviceName = deviceName;
        this.address = address;
        this.model = model;
    }
        /**
         * Sets no address, so address stays null; the Bluetooth info is kept only in userData.
         */
        public DeviceDescriptor(String deviceName, BluetoothDeviceInfo obj){
        	this.deviceName=deviceName;
        	this.userData=obj;
        }
        
        public DeviceDescriptor(String deviceName, String deviceAddress, Object userData){
        	this.deviceName = deviceName;
        	this.address= deviceAddress;
        	this.userData=userData;
        	
        }
}
