package com.elvazo.tools.bluetooth;

import com.elvazo.comms.devices.CommsDeviceTypes;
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
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the Bluetooth managers: the Bluetooth serial ports with their devices (deviceMap, and
 * syncedDeviceMap for the synced devices) and their snapshots, the BLE devices reached through the
 * BLE server on this machine (its port: setting shimmer.ble.port, default 50051), and the steps
 * that connect a device on a serial port through the subclass's hooks.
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

	/** Starts the BLE server program; it is expected to listen on grpcPort. */
	protected void startGrpcServer(String path) {
		try {
			grpcServer = new ProcessBuilder(path).inheritIO().start();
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

	/**
	 * Reads the Bluetooth serial ports of this computer, each with the address of its device, from
	 * the setting shimmer.bluetooth.ports ("address=port,address=port"), and passes them, with the
	 * devices already made on them and the BLE devices, to updateDeviceMap.
	 */
	public void scanBluetoothPorts() {
		TreeMap<String, Object> ports = new TreeMap<String, Object>();
		for (Map.Entry<String, Object> known : deviceMap.entrySet()) {
			if (known.getValue() instanceof DeviceBase && ((DeviceBase) known.getValue()).comPort == null) {
				ports.put(known.getKey(), known.getValue()); // a BLE device, on no port
			}
		}
		for (String entry : System.getProperty("shimmer.bluetooth.ports", "").split(",")) {
			String[] pair = entry.trim().split("=", 2);
			if (pair.length == 2) {
				ports.put(pair[1], deviceMap.containsKey(pair[1]) ? deviceMap.get(pair[1]) : pair[0]);
			}
		}
		updateDeviceMap(ports);
	}

	/** Connects the device of the address on its port in the device map, making it when it is new. */
	public DeviceBase connectBtDevice(String bluetoothAddress) throws DeviceException {
		for (Map.Entry<String, Object> port : deviceMap.entrySet()) {
			Object value = port.getValue();
			if (bluetoothAddress.equals(value instanceof DeviceBase ? ((DeviceBase) value).getMacAddress() : value)) {
				DeviceBase device = getDevice(bluetoothAddress);
				if (device == null) {
					device = createBtDevice(port.getKey(), bluetoothAddress);
				}
				initializeDevice(device, bluetoothAddress, port.getKey());
				return device;
			}
		}
		throw new DeviceException(CommsDeviceTypes.NO_PORT, bluetoothAddress + ": no Bluetooth serial port");
	}

	/** Connects the device of the address through the radio. */
	public RadioDevice connectRadioDevice(RadioDetails radio, String bluetoothAddress) throws DeviceException {
		RadioDevice device = createRadioDevice(radio, bluetoothAddress);
		initializeDevice(device, bluetoothAddress, device.commsProtocolRadio != null ? device.commsProtocolRadio.commPort.portName : null);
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
