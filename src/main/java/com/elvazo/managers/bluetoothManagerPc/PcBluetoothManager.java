/*
 * Manages Bluetooth devices on a PC. The constructor starts a BLE backend chosen by operating
 * system, registers error tables and adds callback handlers. The connect and initialise methods
 * build a driver or reuse an existing one, store it in DeviceRegistry or the BLE lists, and then
 * start its connection. The two map-update methods compare an incoming TreeMap with the stored
 * one, report each added and each removed key as a wrapped callback, and then replace the map and
 * its snapshot. The command-line tool fields are static, so every manager shares them, and each
 * construction that creates them replaces them.
 */
package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.advancePc.GrpcBleDevice;
import com.elvazo.comms.devices.CommsDeviceTypes;
import com.elvazo.comms.radioProtocol.CommsProtocolRadio;
import com.elvazo.comms.radioProtocol.LiteProtocol;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppListener;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackProcess;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.DriverDeviceTypes;
import com.elvazo.driver.ManagerCallbackMessage;
import com.elvazo.driver.collection.DeviceCollection;
import com.elvazo.driver.radio.RadioDevice;
import com.elvazo.driver.radio.RadioLiteProtocol;
import com.elvazo.driverUtilities.BleDeviceDetails;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.managers.grpc.service.GrpcService;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.pcDriver.PcDevice;
import com.elvazo.radio.BtState;
import com.elvazo.radio.RadioDetails;
import com.elvazo.serial.SerialPortComm;
import com.elvazo.tools.bluetooth.AbstractBluetoothManager;
import com.sun.jna.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Bluetooth manager for PC platforms: starts the BLE gRPC server, keeps the device maps in sync
 * and relays connection callbacks.
 */
public final class PcBluetoothManager extends AbstractBluetoothManager {
	
	/**
	 * Error code tables of the device connections, handed to DeviceException.registerErrorMaps every time a manager is
	 * constructed.
	 */
	private static List knownDevices = Arrays.asList(new Map[] { CommsDeviceTypes.deviceMap,DriverDeviceTypes.deviceMap });
	/** The listener. */
	AppListener listener;

	/**
	 * Static, so every manager shares one instance. It stays null unless the app-config check in
	 * the constructor passes, and while it is null, sendCommands, sendToDevices and the static
	 * start and stop methods do nothing.
	 */
	private static BluetoothCommandLineTools commandLineTools;
	/**
	 * Static and shared, like commandLineTools; send32FeetCommand and start32FeetTools do nothing
	 * while it is null.
	 */
	private static Bluetooth32FeetCommandLineTools bt32FeetTools;
	/**
	 * setCommandList replaces this with a new CommandListDriver on each send, so it holds only the
	 * most recent command list.
	 */
	protected CommandListDriver commandLineDriver;
	private DebugLogger log=new DebugLogger(this.getClass().getSimpleName(),  Boolean.TRUE);
	
	public GrpcService grpcService;
	
	/**
	 * Built while fields initialise, before the constructor body runs, so it already exists when
	 * the constructor calls addCallback. sendCallBack and notifyState both push their messages
	 * through it.
	 */
	public ManagerCallback callbacks= new ManagerCallback(this);
	private ConnectionHandler handler= new ConnectionHandler(this);
	
	/**
	 * macOS uses initMacBluetooth; Windows starts the gRPC server executable; other systems start
	 * none. The connection handler is registered before the Consensys command line tools, so it is first in
	 * the callback list.
	 */
	public PcBluetoothManager() {
		super(false);
		
		// The Windows server executable is resolved against the working directory, so the process
		// has to be started from the folder that contains grpcserver.
		String currentPath=System.getProperty("user.dir");
		
		
		switch (Platform.getOSType()) {

		case Platform.MAC:
	        String OSPath= currentPath+"need to be updated"; 
			
			initMacBluetooth();
			break;
		case Platform.WINDOWS:
			startGrpcServer(currentPath+"/grpcserver/windows/ShimmerBLEGrpc.exe");
			break;
		}
		
		
		// This runs on every construction, so each new manager registers the same two tables
		// again.
		DeviceException.registerErrorMaps(knownDevices);
		
		
		addCallback(handler);
		
		if (AppConfig.isConsensysApp()){
			commandLineTools = new BluetoothCommandLineTools();
			bt32FeetTools = new Bluetooth32FeetCommandLineTools();
			addCallback(commandLineTools);
			addCallback(bt32FeetTools);
		}
		
	}

	/**
	 * The no-argument constructor runs first, so listener is still null while the backend starts
	 * and the callbacks are registered.
	 */
	public PcBluetoothManager(AppListener listener2) {
		this();
		listener = listener2;
		
		
	}
	
	
	
	
	/**
	 * Strips the colons from the MAC, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and uses
	 * that form as the key. A new device gets a GrpcBleDevice that points at localhost on grpcPort
	 * and is appended to both lists. A known device is looked up by its index in macAddressList.
	 * In both cases the device goes into the device map. connect is called unless the state is
	 * CONNECTED, STREAMING or STREAMING_LOGGED_DATA; in those states the thrown exception is
	 * caught here and only its stack trace is printed.
	 */
	@Override
	public final void connectBleDevice(BleDeviceDetails btPort) {
		GrpcBleDevice pcDevice = null;
	    String mac = btPort.address.replaceAll(":", ""); // strip the colons from the address
	    
	    if (!macAddressList.contains(mac)) {
	    	if (DebugLogger.isFriendlyNameEnabled()) {
	    		pcDevice = new GrpcBleDevice(mac, btPort.name, "localhost", grpcPort);
	    	}else {
	    		pcDevice = new GrpcBleDevice(mac, "localhost", grpcPort);
	    	}
	    	pcDevice.setDeviceName(btPort.name);
	    	pcDevice.setMacAddress(mac);
	        addToDeviceMap(pcDevice);
	        // grpcDeviceList and macAddressList are appended together, so the same index always
	        // refers to the same device; the lookup in the else branch depends on this.
	        grpcDeviceList.add(pcDevice);
	        macAddressList.add(mac);
		  } else {
	      pcDevice = (GrpcBleDevice) grpcDeviceList.get(macAddressList.indexOf(mac));
		  addToDeviceMap(pcDevice); // just sync the Bluetooth manager map
		  }
	      try {
	    	if (pcDevice.btState == BtState.CONNECTED ||
	    			pcDevice.btState == BtState.STREAMING ||
	    			pcDevice.btState == BtState.STREAMING_LOGGED_DATA) {
	    		throw new DeviceException("Device is already connected");				
	    	}
	    	else {
	    		pcDevice.connect();
	    	}
	      } catch (DeviceException e) {
				e.printStackTrace();
		}
	}

	/**
	 * args[0] must be a TreeMap with String keys. Example: stored keys {A,B} and incoming keys
	 * {B,C} send code 8 carrying the incoming value of C and code 9 carrying the stored value of
	 * A; afterwards both the map and the snapshot hold {B,C}.
	 */
	@Override
 public
	void updateDeviceMap(Object... args) {
		TreeMap devicemap= (TreeMap)args[0];
		
		// When the key sets are equal, both scans are skipped, but the values are still replaced
		// below, so a change to values alone sends no callback.
		boolean result= !deviceMap.keySet().equals(devicemap.keySet());	
		if (result){
			for (String portdiff:(Set<String>)devicemap.keySet()) {
				if(!deviceMap.containsKey(portdiff)) {
					sendCallBack(new CallbackMessage(8, devicemap.get(portdiff)));
					
				}		
			}
			// This scan runs before clear so that each removed key can still report its old value.
			for (String portdiff:deviceMap.keySet()) {
				if(!devicemap.containsKey(portdiff)) {
					sendCallBack(new CallbackMessage(9, deviceMap.get(portdiff)));
					
				}		
			}
		}
		
		deviceMap.clear();
		deviceMap.putAll(devicemap);
		deviceMapSnapshot.clear();
		deviceMapSnapshot.putAll(devicemap);
		
	}
	
	/**
	 * Uses the same diff as updateDeviceMap, but against syncedDeviceMap and its snapshot, so the
	 * synced pair is tracked separately from deviceMap.
	 */
	public final void syncDeviceMap(Object... args) {
		TreeMap info= (TreeMap)args[0];
		TreeMap devicemap=info;
		boolean result= !syncedDeviceMap.keySet().equals(devicemap.keySet());
		if (result){
			for (String portdiff:(Set<String>)devicemap.keySet()) {
				if(!syncedDeviceMap.containsKey(portdiff)) {
					sendCallBack(new CallbackMessage(8, devicemap.get(portdiff)));
				}		
			}	
			for (String portdiff:syncedDeviceMap.keySet()) {
				if(!devicemap.containsKey(portdiff)) {
					sendCallBack(new CallbackMessage(9, syncedDeviceMap.get(portdiff)));
				}		
			}
		}
		syncedDeviceMap.clear();
		syncedDeviceMap.putAll(devicemap);
		syncedDeviceMapSnapshot.clear();
		syncedDeviceMapSnapshot.putAll(devicemap);
		
	}

	/**
	 * Passes an empty third argument and the manager's pcCallback, and registers the device under
	 * its Bluetooth address so that getDevice can find it.
	 */
	@Override
	protected PcDevice createBtDevice(String btComPort, String bluetoothAddress) {
		AdvancedPcDevice device = new AdvancedPcDevice(btComPort, bluetoothAddress, "", pcCallback);
		DeviceRegistry.putDevice(bluetoothAddress, device);
		return device;
	}
	
	@Override
	protected DeviceCollection getDeviceCollection() {
		return DeviceRegistry.getDeviceCollection();
	}

	/**
	 * Gets a fresh radio device from DeviceRegistry, sets its port and MAC, and stores it under
	 * that address.
	 */
	private RadioDevice createRadioDriver(String btComPort, String address) {
		RadioDevice radioDevice = DeviceRegistry.newRadioDevice();
		radioDevice.setComPort(btComPort);
		radioDevice.setMacAddress(address);

		DeviceRegistry.putDevice(address, radioDevice);

		return radioDevice;
	}

	/**
	 * The arguments are expected as a DeviceBase, then the MAC, then the COM port, in that order.
	 * An AdvancedPcDevice gets its own Bluetooth setup and the configureDevice flags; any other
	 * device only gets the Bluetooth connection type, port and address. The device is added to the
	 * map before any connection attempt, and a device that is already connected is not
	 * reconnected.
	 */
	@Override
	protected void initializeDevice(Object... arg) throws DeviceException {
		DeviceBase deviceTmp = (DeviceBase) arg[0];
		String macAddress = (String) arg[1];
		String comPort = (String) arg[2];
		
		if (deviceTmp instanceof AdvancedPcDevice) {
			AdvancedPcDevice deviceBt = (AdvancedPcDevice)deviceTmp;
			deviceBt.setupBtConnection(comPort, macAddress, pcCallback);
			configureDevice(deviceBt);
		} else {
			deviceTmp.setCommType(ConnectionType.BLUETOOTH);
			deviceTmp.setComPort(comPort);
			deviceTmp.setMacAddress(macAddress);
		}
		addToDeviceMap(deviceTmp);

		if(!deviceTmp.isConnected()) {
			if(deviceTmp instanceof AdvancedPcDevice) {
				AdvancedPcDevice devicePc = (AdvancedPcDevice) deviceTmp;
				devicePc.connectOnPort(comPort);
			}
			else if(deviceTmp.commsProtocolRadio==null || deviceTmp.commsProtocolRadio.commPort==null || !deviceTmp.commsProtocolRadio.commPort.isConnected()) {
				// Not already connected
				SerialPortComm bluetoothPcSerialComm = getSerialComm(comPort);
				
				// A RadioDevice gets a RadioLiteProtocol and any other device a plain
				// LiteProtocol; either one is paired with the serial comm for the port.
				LiteProtocol liteProtocol;
				if(deviceTmp instanceof RadioDevice) {
					liteProtocol = new RadioLiteProtocol(comPort);
				} else {
					liteProtocol = new LiteProtocol(comPort);
				}
				CommsProtocolRadio commsProtocolRadio = new CommsProtocolRadio(bluetoothPcSerialComm, liteProtocol);
				deviceTmp.setCommsProtocolRadio(commsProtocolRadio);
				
				// Called only after setCommsProtocolRadio, so the radio connects through the
				// protocol that was just built.
				deviceTmp.connectRadio();
			}
		}
	}

	/**
	 * Casts without a check, so only an AdvancedPcDevice can be passed. Retry,
	 * configure-on-connect and read-info-on-connect are turned on; stream-on-connect and
	 * log-on-connect are turned off.
	 */
	@Override
	protected void configureDevice(PcDevice device) {
		((AdvancedPcDevice)device).setRetryEnabled(true);
		((AdvancedPcDevice)device).setConfigureOnConnect(true);
		((AdvancedPcDevice)device).setReadInfoOnConnect(true);
		((AdvancedPcDevice)device).setStreamOnConnect(false);
		((AdvancedPcDevice)device).setLogOnConnect(false);
	}
	
	/**
	 * Device lookup and storage both go through DeviceRegistry, the same store that the create
	 * methods write to.
	 */
	@Override
	public DeviceBase getDevice(String macAddress) {
		return DeviceRegistry.getDevice(macAddress);
	}

	@Override
	public void putDevice(String macAddress, DeviceBase device) {
		DeviceRegistry.putDevice(macAddress, device);
		
	}

	@Override
	public void printMessage(String msg) {
		log.log(msg);
	}

	/**
	 * Wraps each device-map message in an outer CallbackMessage with code 1002, so receivers find
	 * the code 8 or code 9 message nested one level down.
	 */
	private void sendCallBack(CallbackMessage coreBtMsg) {
		
		CallbackMessage devcoreBtMsg=new CallbackMessage(1002,coreBtMsg);
		
		callbacks .sendCallBackMsg(devcoreBtMsg);
    }
	 
	 /**
	  * Every registration, including the three made in the constructor, goes through callbacks.
	  */
	 @Override
	 public final void addCallback(CallbackProcess guiCallback) {
		 
		callbacks.setWaitForDataWithSingleInstanceCheck(guiCallback);
	   
	      
    }

	 /**
	  * Puts the state and the name, passed twice, into a ManagerCallbackMessage with code 3. It
	  * then wraps that in code 0 and feeds it to callbacks through the upper-level path.
	  */
	 private void notifyState(String name, BtState state){
		 ManagerCallbackMessage manCallBackMsg =new ManagerCallbackMessage(3,state, name, name);
		 CallbackMessage connectCallbackMsg= new CallbackMessage(0,manCallBackMsg);
		 callbacks.processMsgFromCallbackFromUpperLevel(connectCallbackMsg);
		     
	 }

	/**
	 * The list is stored in a new CommandListDriver before it is sent. bt4 selects sendBt4Commands
	 * over sendCommands.
	 */
	public void sendCommands(List commandList, boolean bt4) {
		if(commandLineTools!=null) {
			//First set up our Stream of strings for line tools to send
			setCommandList(commandList);
			if(bt4)
				commandLineTools.sendBt4Commands(commandList);
			else
				commandLineTools.sendCommands(commandList);
		}
	}

	/**
	 * The command list becomes the single address, and the send runs through a new
	 * Bluetooth32FeetTask started here.
	 */
	public void send32FeetCommand(String bluetoothAddress) {
		if (bt32FeetTools!=null) {
			List<String>commandList = new ArrayList<String>();
			commandList.add(bluetoothAddress);
			setCommandList(commandList);
			Bluetooth32FeetTask task = 
					new Bluetooth32FeetTask(bt32FeetTools, bluetoothAddress);
			task.start();
		}
	}
	
	/**
	 * Every element must be a DeviceBase. The MACs are collected in iteration order and become the
	 * command list; bt4 sends the device objects themselves, and otherwise the MAC list goes to
	 * sendCommands.
	 */
	public void sendToDevices(boolean bt4, List devices) {
		if(commandLineTools!=null) {
			//First set up our Stream of strings for line tools to send
			List mac = new ArrayList();
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				DeviceBase device = (DeviceBase) iterator.next();
				mac.add(device.getMacAddress());
			}
			setCommandList(mac);
				
			if(bt4)
				commandLineTools.sendBt4Devices(devices);
			else
				commandLineTools.sendCommands(mac);
		}
		
	}
	
	private void setCommandList(List commandList) {
		commandLineDriver = new CommandListDriver(commandList);
	}

	/**
	 * Static and null-checked, so it can be called before any manager has created the tools; in
	 * that case it does nothing.
	 */
	public static void startCommandLineTools() {
		if(commandLineTools!=null) {
			commandLineTools.start();
		}
	}
	
	public static void start32FeetTools() {
		if(bt32FeetTools!=null) {
			bt32FeetTools.start();
		}
	}
	
	public static void stopCommandLineTools() {
		if(commandLineTools!=null) {
			commandLineTools.stop();
		}
	}

	/**
	 * Returns at once for null or for a device that is not connected. A RadioDevice is
	 * disconnected through its protocol; any other device goes through the base class.
	 */
	@Override
	public void disconnectDevice(DeviceBase bluetoothRadio) {
		if(bluetoothRadio == null || !bluetoothRadio.isConnected())
			return;

		if(bluetoothRadio instanceof RadioDevice) {
			RadioDevice radioDevice = (RadioDevice) bluetoothRadio;
			radioDevice.commsProtocolRadio.protocol.disconnect();
		}
		else
			super.disconnectDevice(bluetoothRadio);
	}
	
	/**
	 * getComm must return a SerialPortComm or null. With null, the driver gets a null port and no
	 * protocol; otherwise a RadioLiteProtocol on that port name is attached.
	 */
	@Override
	protected RadioDevice createRadioDevice(RadioDetails bluetoothRadioSelected, String bluetoothAddress) {
		SerialPortComm bluetoothPcSerialComm = (SerialPortComm) bluetoothRadioSelected.getComm();
		RadioDevice radioDevice = createRadioDriver(bluetoothPcSerialComm != null ? bluetoothPcSerialComm.portName : null, bluetoothAddress);
		
		if(bluetoothPcSerialComm != null){
			RadioLiteProtocol liteBtProtocol = new RadioLiteProtocol(bluetoothPcSerialComm.portName);
			radioDevice.setCommsProtocolRadio(new CommsProtocolRadio(bluetoothPcSerialComm, liteBtProtocol));
		}
		
		return radioDevice;
	}

	/**
	 * platformType is passed as the COM port argument of createRadioDriver.
	 */
	@Override
	protected RadioDevice initRadioDevice(String platformType, String bluetoothAddress) {
		return createRadioDriver(platformType, bluetoothAddress);
	}

}
