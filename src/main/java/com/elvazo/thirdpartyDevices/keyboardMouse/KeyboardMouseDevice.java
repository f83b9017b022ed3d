/*
 * A keyboard and mouse device sampled at 51.2 Hz (1280 / 25) with continuous sampling. It uses the
 * same keystroke sensor as KeyboardDevice, but it has no processData override, so key-less packets
 * are not dropped. The rate is nonzero, so polling runs at the inherited 5000 ms interval.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import com.elvazo.state.DeviceState;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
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
import java.util.LinkedHashMap;

/**
 * Device that collects keyboard and mouse data.
 */
public final class KeyboardMouseDevice extends AbstractHidDevice {

	public static DevicePacket keyboardMouseConfig = new DevicePacket(1002, -1, -1, -1, -1);
	
	public KeyboardMouseDevice() {
		super();
		initConfig();
	}

	@Override
	public void initConfig() {
		super.initConfig();

		setConnectionType(ConnectionType.HID);
		
		this.channelSet = DeviceKind.KEYBOARD_AND_MOUSE.createChannelSet();
		applyChannels(this.channelSet);

		setChannels(this.channelSet);
		setSamplingRate(1280.0 / 25.0);
		setDevicePacket(keyboardMouseConfig);
		setContinuousSampling(true);
	}
	
	@Override
	public void startDevice() {
		// There is nothing to open: starting only sets CONNECTED and clears data before
		// startStreaming starts the timer.
		changeState(DeviceState.CONNECTED);
		resetData();
	}
	
	@Override
	public void stopDevice(){
		super.stopDevice();
		// Without this, HidReadTask would keep polling after DISCONNECTED.
		stopTimer();
		changeState(DeviceState.DISCONNECTED);
	}

	@Override
	public void initSensors() {
		sensorMap = new LinkedHashMap<>();
		addSensor(SensorType.SYSTEM_TIMESTAMP, new SystemTimestampSensor(this));
		addSensor(SensorType.KEYBOARD_MOUSE, new KeyboardMouseSensor(this));

		super.initSensorMap();

		getSensor(SensorType.SYSTEM_TIMESTAMP).addPacketSource(ConnectionType.HID, true, -101);
		// 1001 is the keystroke group's id in KeyboardMouseSensor's channel map.
		getSensor(SensorType.KEYBOARD_MOUSE).addPacketSource(ConnectionType.HID, true, 1001);
		getSensor(SensorType.KEYBOARD_MOUSE).addPacketSource(ConnectionType.HID, true, 1002);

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
	public ShimmerDevice deepCopy() {
		// Copies through Java serialisation. On IOException or ClassNotFoundException it prints
		// the trace and returns null.
		KeyboardMouseDevice shimmerCopy = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			shimmerCopy = (KeyboardMouseDevice) ois.readObject();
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
