package com.elvazo.tools.bluetooth;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.CallbackProcess;
import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.collection.DeviceCollection;
import com.elvazo.driver.radio.RadioDevice;
import com.elvazo.driverUtilities.BleDeviceDetails;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.pcDriver.PcDevice;
import com.elvazo.radio.RadioDetails;
import com.elvazo.serial.SerialPortComm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Base of the Bluetooth managers: the devices by port (deviceMap; syncedDeviceMap for the
 * devices the pairing tools reported) with their snapshots, the BLE devices reached through the
 * BLE server on this machine (port: setting shimmer.ble.port, default 50051), and the steps that
 * connect a device on a serial port through the subclass's hooks.
 */
public abstract class AbstractBluetoothManager {

	protected int grpcPort = Integer.getInteger("shimmer.ble.port", 50051);
	protected Process grpcServer;
	protected List<String> macAddressList = new ArrayList<String>();
	protected List<DeviceBase> grpcDeviceList = new ArrayList<DeviceBase>();
	protected TreeMap<String, Object> deviceMap = new TreeMap<String, Object>();
	protected TreeMap<String, Object> deviceMapSnapshot = new TreeMap<String, Object>();
	protected TreeMap<String, Object> syncedDeviceMap = new TreeMap<String, Object>();
	protected TreeMap<String, Object> syncedDeviceMapSnapshot = new TreeMap<String, Object>();
	protected final boolean verbose;

	/** Gets the messages of the devices this manager connects; prints all but data packets when verbose. */
	protected MessageCallback pcCallback = new MessageCallback() {
		@Override
		public void sendMessage(CallbackMessage2 msg) {
			sendEvent(msg.msgId, msg.payload);
		}

		@Override
		public void sendEvent(int event, Object msg) {
			if (verbose && event != ShimmerDevice.MSG_ID_DATA_PACKET) {
				printMessage("device message " + event + ": " + msg);
			}
		}
	};

	public AbstractBluetoothManager(boolean verbose) {
		this.verbose = verbose;
	}

	/** Starts the BLE server program, telling it the port to listen on. */
	protected void startGrpcServer(String path) {
		try {
			grpcServer = new ProcessBuilder(path, String.valueOf(grpcPort)).inheritIO().start();
		} catch (IOException e) {
			printMessage("BLE server not started: " + e.getMessage());
		}
	}

	/** macOS reaches BLE devices through its own stack: there is no server to start. */
	protected void initMacBluetooth() {
		printMessage("BLE server not used on macOS");
	}

	/** Puts the device in the device map under its port (a BLE device under its address). */
	public void addToDeviceMap(DeviceBase device) {
		TreeMap<String, Object> map = new TreeMap<String, Object>(deviceMap);
		map.put(device.comPort != null ? device.comPort : device.getMacAddress(), device);
		updateDeviceMap(map);
	}

	protected SerialPortComm getSerialComm(String comPort) {
		return new SerialPortComm(comPort);
	}

	/** Connects the device of the address on the serial port, making it when it is new. */
	public DeviceBase connectBtDevice(String comPort, String bluetoothAddress) throws DeviceException {
		DeviceBase device = getDevice(bluetoothAddress);
		if (device == null) {
			device = createBtDevice(comPort, bluetoothAddress);
		}
		initializeDevice(device, bluetoothAddress, comPort);
		return device;
	}

	/** Connects the device of the address through the radio. */
	public RadioDevice connectRadioDevice(RadioDetails radio, String bluetoothAddress) throws DeviceException {
		RadioDevice device = createRadioDevice(radio, bluetoothAddress);
		initializeDevice(device, bluetoothAddress, device.commsProtocolRadio.commPort.portName);
		return device;
	}

	public void disconnectDevice(DeviceBase device) {
		device.disconnect();
	}

	public abstract void connectBleDevice(BleDeviceDetails btPort);

	public abstract void updateDeviceMap(Object... args);

	protected abstract PcDevice createBtDevice(String btComPort, String bluetoothAddress);

	protected abstract DeviceCollection getDeviceCollection();

	protected abstract void initializeDevice(Object... arg) throws DeviceException;

	protected abstract void configureDevice(PcDevice device);

	public abstract DeviceBase getDevice(String macAddress);

	public abstract void putDevice(String macAddress, DeviceBase device);

	public abstract void printMessage(String msg);

	public abstract void addCallback(CallbackProcess guiCallback);

	protected abstract RadioDevice createRadioDevice(RadioDetails bluetoothRadioSelected, String bluetoothAddress);

	protected abstract RadioDevice initRadioDevice(String platformType, String bluetoothAddress);
}
