/*
 * A keyboard-only device that delivers packets only for key presses. Its zero sampling rate sets a
 * 19 ms poll interval. After the superclass builds each packet, processData checks its local
 * clock: KeyboardMouseSensor sets that clock, and the packet's timestamp, only when a key press is
 * pending. Packets without a clock are dropped. For kept packets, the key time is copied onto the
 * system timestamp sample.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import com.elvazo.state.DeviceState;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.SensorType;
import com.elvazo.sensors.SystemTimestampSensor;
import com.elvazo.thirdpartyDevices.hid.AbstractHidDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class KeyboardDevice extends AbstractHidDevice {

	public static DevicePacket keyboardConfig = new DevicePacket(1009, -1, -1, -1, -1);
	
	public KeyboardDevice() {
		super();
		initConfig();
	}

	@Override
	public void initConfig() {
		super.initConfig();

		setConnectionType(ConnectionType.HID);
		
		this.channelSet = DeviceKind.KEYBOARD.createChannelSet();
		applyChannels(this.channelSet);
		setChannels(this.channelSet);
		// Zero gives a 19 ms poll interval, about 52 polls a second.
		setSamplingRate(0);
		setDevicePacket(keyboardConfig);
	}
	
	@Override
	public void startDevice() {
		// There is nothing to open: starting only sets CONNECTED and clears data, and polling
		// begins in startStreaming.
		changeState(DeviceState.CONNECTED);
		resetData();
	}
	
	@Override
	public void stopDevice(){
		super.stopDevice();
		// Cancelling the timer ends the 19 ms polling.
		stopTimer();
		changeState(DeviceState.DISCONNECTED);
	}
	
	@Override
	public void initSensors() {
		sensorMap = new LinkedHashMap<>();
		addSensor(SensorType.SYSTEM_TIMESTAMP, new SystemTimestampSensor(this));
		// 1001, registered below, is the group id in KeyboardMouseSensor's channel map.
		addSensor(SensorType.KEYBOARD, new KeyboardMouseSensor(this));

		super.initSensorMap();

		getSensor(SensorType.SYSTEM_TIMESTAMP).addPacketSource(ConnectionType.HID, true, -101);
		getSensor(SensorType.KEYBOARD).addPacketSource(ConnectionType.HID, true, 1001);

		linkSensorsAndData();
	}
	
	@Override
	public void sendBytes(byte[] array, ConnectionType connectionType) {
	}

	@Override
	public byte[] readBytes(boolean blocking, ConnectionType connectionType) {
		return null;
	}
	
	@Override
	public void releaseResources() {
		
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msgObj) {
		
	}
	
	@Override
	public DataPacket processData(byte[] newBytes, ConnectionType connectionType, boolean millis, double newTimeStamp) {
		DataPacket dataPacket = super.processData(newBytes, connectionType, millis, newTimeStamp);
		
		/*
		 * A packet without a local clock holds no keypress and is dropped.
		 * Otherwise the first system timestamp sample takes the packet's timestamp.
		 */
		if(dataPacket.localClock == 0.0){
			// A null return makes HidReadTask skip handleData, so idle 19 ms polls never reach the
			// data handler.
			dataPacket = null;
		} else {
			Collection<ChannelSample> tsSamples = dataPacket.channelData.asMap().get("System_Timestamp");
			
			// Only the first sample is changed, and an empty collection leaves the packet as it
			// is.
			if(tsSamples.iterator().hasNext()){
				ChannelSample sample = tsSamples.iterator().next();
				// The packet timestamp holds the key event time set by KeyboardMouseSensor, so
				// this channel reports when the key went down, not when it was polled.
				sample.timestamp = dataPacket.timestamp;
			}
		}

		return dataPacket;
	}
	
	@Override
	public ShimmerDevice deepCopy() {
		// Copies through Java serialisation. On IOException or ClassNotFoundException it prints
		// the trace and returns null.
		KeyboardDevice shimmerCopy = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			shimmerCopy = (KeyboardDevice) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return shimmerCopy;
	}

	@Override
	public void setBufferSize(int bufferSize) {
		// The data handler is told only after the superclass has applied the new size.
		super.setBufferSize(bufferSize);
		dataHandler.onBufferChanged();
	}
	
	
}
