/*
 * Presents host CPU usage as a polled device with two channels: a system timestamp and CPU usage.
 * It has no byte stream. After startStreaming, the inherited timer calls processData on each tick
 * and passes any non-null packet to the data handler. The launcher calls startDevice before
 * startStreaming, so the state is CONNECTED and old data is cleared before the first poll.
 */
package com.elvazo.thirdpartyDevices.cpu;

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

public final class HostCpuUsageDevice extends AbstractHidDevice {

	public static DevicePacket hostCpuConfig = new DevicePacket(1007, -1, -1, -1, -1);
	
	public HostCpuUsageDevice() {
		super();
		initConfig();
	}

	@Override
	public void initSensors() {
		// A fresh ordered map replaces any earlier sensors, so calling this again adds no
		// duplicates.
		sensorMap = new LinkedHashMap<>();
		addSensor(SensorType.SYSTEM_TIMESTAMP, new SystemTimestampSensor(this));
		addSensor(SensorType.HOST_CPU_USAGE, new HostCpuUsageSensor(this));

		getSensor(SensorType.SYSTEM_TIMESTAMP).addPacketSource(ConnectionType.HID, true, -101);
		// 1004 is also the key of the channel group in HostCpuUsageSensor's id map.
		getSensor(SensorType.HOST_CPU_USAGE).addPacketSource(ConnectionType.HID, true, 1004);

		super.initSensorMap();
		linkSensorsAndData();
	}

	@Override
	public void initConfig() {
		super.initConfig();
		
		setConnectionType(ConnectionType.HID);
		this.channelSet = DeviceKind.HOST_CPU_USAGE.createChannelSet();
		applyChannels(this.channelSet);
		setChannels(this.channelSet);
		// The rate is nonzero, so the inherited poll interval stays at its 5000 ms default.
		setSamplingRate(2.0);
		setDevicePacket(hostCpuConfig);
		setContinuousSampling(true);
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
		// Without cancelling the timer here, HidReadTask would go on calling processData after
		// DISCONNECTED.
		stopTimer();
		changeState(DeviceState.DISCONNECTED);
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
		HostCpuUsageDevice shimmerCopy = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			shimmerCopy = (HostCpuUsageDevice) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return shimmerCopy;
	}

}
