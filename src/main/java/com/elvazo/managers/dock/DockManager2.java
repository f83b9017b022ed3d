package com.elvazo.managers.dock;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.bsl.msp430.MSPBSL_Main;
import com.elvazo.comms.wiredProtocol.WiredCommand;
import com.elvazo.comms.wiredProtocol.BinaryProtocol;
import com.elvazo.comms.wiredProtocol.ProtocolCommand;
import com.elvazo.comms.wiredProtocol.WiredProtocolException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerShell;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilities.DockRequest;
import com.elvazo.driverUtilities.ConnectionStates;
import com.elvazo.driverUtilities.FwVersionUtils;
import com.elvazo.driverUtilities.GpioState;
import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;
import com.elvazo.serial.SerialPortConnection;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The inherited state (STATE_READY or STATE_BUSY) and isBusy() together gate every entry point: a
 * job starts only when the state is READY and no port is open or slot change pending.
 */
final public class DockManager2 extends DockedShimmerBase{

	/**
	 * Last commandType reported by event 44; 1 and 2 mark a slot as connected, any other value
	 * clears slotStateBits.
	 */
	public int dockState2 = 0;
	
	/**
	 * True only while a slot switch and its settle wait are in progress, so isBusy reports the
	 * dock busy during that time; every exit from the switch methods clears it again.
	 */
	private boolean slotChangePending = false;
	/**
	 * Set back to 0 by setupSlot and resetRetryCount.
	 */
	int retryCount = 0;
	
	/**
	 * Stop flags set by the stop methods and polled by the matching task before each device; the
	 * task's clear method then reports the remaining devices and resets the flag.
	 */
	boolean firmwareStopRequested = false;
	boolean infoMemStopRequested = false; 
	boolean sdScanStopRequested = false;
	/**
	 * autoReadEnabled as it was when pauseCallbacks ran, restored by resumeCallbacks.
	 */
	private boolean savedStateFlag = false;
	/**
	 * While true, docked events (40) are neither read nor requeued by processMsgFromCallback.
	 */
	public boolean callbacksPaused = false;
	
	/**
	 * Dock firmware version from readVersionInfo; -1 means not read or cleared by onDisconnect,
	 * which makes every supports check return false and makes startSession skip feature setup.
	 */
	public int versionMajor = -1;
	public String versionMajorText;
	public int versionMinor = -1;
	public String versionMinorText;
	public int versionRelease = -1;
	public int versionPatch = -1;
	public int versionBuild = -1;
	public String versionText;
	
	/**
	 * Slot from the latest event 44; compared with a removed device's slot to decide whether to
	 * disconnect all slots.
	 */
	public int activeSlot = -1;
	public String portName;
	public String uartPortName;

	/**
	 * BSL driver on portName used to write and reset the dock's own firmware; its open port counts
	 * as busy in isBusy.
	 */
	private MSPBSL_Main bslDriver;
	/**
	 * Command channel to the dock on uartPortName; every slot, mask, GPIO and LED request goes
	 * through it.
	 */
	private SerialCommThread dockUart;
	
	public String statusText = "";
	
	public int hwRevisionMinor = 0;
	public int hwRevisionMajor = 0;
	public float hwRevision = 0;
	
	private List pendingSlots = new ArrayList();
	/**
	 * Payload per device uniqueId for firmware, expansion board, daughter card and config writes;
	 * whichever request ran last owns it.
	 */
	HashMap dataByDevice = null;
	/**
	 * Start address for expansion board, daughter card and config writes, set by the request
	 * method before the task or command reads it.
	 */
	private int writeAddress = 0;
	
	/**
	 * One callback instance is attached to every tracked future, so all task ends pass through the
	 * same settle logic.
	 */
	private DockFutureCallback futureCallback = new DockFutureCallback(this);
	
	/**
	 * Passed to the base constructor as this dock's priority.
	 */
	private static int defaultPriority = 15;
	
	//inner task implementations for lists
	ReadDevicesTask currentReadTask = null;
	/**
	 * These tasks are created once and reused: they hold no per-run data and read their input
	 * lists from this manager when called; the config write task takes an address, so it is
	 * created per run.
	 */
	private FirmwareWriteTask fwProgrammingTask = new FirmwareWriteTask(this);
	SdScanTask sdScanTask = new SdScanTask(this);
	SdCardReadTask sdCardReadTask = new SdCardReadTask(this);
	private InfoMemWriteTask infoMemWriteTask = null;
	SdDeleteTask sdDeleteTask = new SdDeleteTask(this);
	
	List fwDockList = new ArrayList();//used for firmware programming
	List readDeviceList = new ArrayList();//used for reading sensors
	List sdScanList = new ArrayList();//used for sd scanning
	List sdReadList = new ArrayList();//used for reading data from sd cards
	List infoMemList = new ArrayList();//used for writing configuration
	private List expBrdWriteList = new ArrayList();//used to write experiment board memory
	TreeMap sortedItems = new TreeMap();
	
	/**
	 * Slot info returned by the latest setActiveSlot or getActiveSlot call; its slotIndex feeds
	 * slotStateBits on event 44.
	 */
	public WiredCommand activeSlotInfo = new WiredCommand();
	/**
	 * GPIO state last read or set through dockUart.
	 */
	public GpioState gpioState = GpioState.UNKNOWN;
	
	public static boolean verbose = false;
	/**
	 * One bit per connected slot, bit 0 for slot 1; set from event 44 or replaced whole by event
	 * 125.
	 */
	private int slotStateBits = 0;
	/**
	 * True until the first updateConnectedSlots pass, which creates a device for each occupied
	 * slot; later passes only raise BSL masks for new slots and disable emptied ones.
	 */
	private boolean firstSlotScan = true;

	public boolean readPending=false;

	/**
	 * Copies the detected dock's data through the private constructor; on Windows it also fills
	 * serialNumber and configFile from the serial numbers of the two USB ports, skipping a port
	 * that is absent.
	 */
	public DockManager2(DeviceDockInfo deviceDockInfo) {
		//this constructor is used by the DeviceDockManager to instantiate each connected dock
		this(deviceDockInfo.hardwareVersion, deviceDockInfo.dockId, deviceDockInfo.portName, deviceDockInfo.uartPortName, deviceDockInfo.comPort, deviceDockInfo.macAddress, deviceDockInfo.sdCardPath);
		this.detectedFlag = deviceDockInfo.detectedFlag;
		// Pre-fill Serial Fields 
		if(AppConfig.osType==OS.WINDOWS){
			if(deviceDockInfo.usbPortA!=null)
			serialNumber = deviceDockInfo.usbPortA.serialNumber;
			if(deviceDockInfo.usbPortB!=null)
			this.configFile= deviceDockInfo.usbPortB.serialNumber;
		}

		this.dockType = deviceDockInfo.kind;
	}
	
	/**
	 * Starts in STATE_NONE, keeps hardwareVersion as protocolVersion and names the worker thread
	 * after the dock, so dock "A" runs on thread "A-DockManager2".
	 */
	private DockManager2(int hardwareVersion, String dockId, String portName, String uartPortName, String comPort, String macId, String sdCardPath) {
		super(defaultPriority);
		setState(ConnectionStates.STATE_NONE);
		this.protocolVersion = hardwareVersion; 
		this.portName = portName;
		this.uartPortName = uartPortName;
		this.comPort = comPort;
		this.macAddress = macId;
		this.sdCardPath = sdCardPath;
		this.dockId = dockId;
		setThreadName(this.dockId + "-" + getClass().getSimpleName());
	}
	
	/**
	 * Must run before isBusy, handleResult or any job, since it creates bslDriver, dockUart and
	 * wiredProtocol. Both channels run at 115200 baud; the drivers are registered for data waiting
	 * and the state set to READY before startSession opens the session; SneakyThrows rethrows the
	 * checked failure unchecked.
	 */
	@SneakyThrows
	public void createMspbsl() {
		initialiseManager();
		bslDriver = new MSPBSL_Main(115200, true, true, true, true, true, true, true, false, true, portName);
		bslDriver.setConnected(streamingMode);
		dockUart = new SerialCommThread(this, uartPortName, dockId);
		SerialPortConnection serialConnection = new SerialPortConnection(macAddress, dockId, 115200);
		wiredProtocol = new BinaryProtocol(macAddress, dockId, serialConnection);
		setWaitForData(bslDriver);
		setWaitForData(dockUart);
		setState(ConnectionStates.STATE_READY);
		try{ 
			startSession();
		} catch (ExecutionException e1) {
			throw e1;
		}
	}
	
	/**
	 * onConnect runs first so every port is closed before the UART is reopened. The state is BUSY
	 * while the version is read because each feature check after it depends on the version fields;
	 * a failed read (versionMajor below 0) leaves only the UART open. BSL masks are set before the
	 * slot scan, so newly found slots get masks. The finally block restores READY even on failure,
	 * but a thrown exception skips scheduleAutoRead.
	 */
	@Override
	@SneakyThrows
	public void startSession() throws WiredProtocolException {
		setStreaming(false);
		delayHelper.log("Setting up dock. First attempting to close any ports if they are open...");
		onConnect();
		if(wiredProtocol.pendingReset){
			wiredProtocol.reset();
		}
		if(!dockUart.isPortOpen()){
			dockUart.openPort();
		}
		
		setState(ConnectionStates.STATE_BUSY);
		try{
			readVersionInfo();
			if(versionMajor>=0){
				getAutoNotifyState();
				if(supportsBslMask()){
					setBslMaskDock(true);
					setBslMaskShimmer(true);
				}
				if(supportsGpio()){
					getGpioState();
				}
				if(supportsResetState()){
					getShimmersResetState();
				}
				setAutoNotifyState(true);
				updateConnectedSlots();
				if(supportsIndicatorLeds()){
					getIndicatorLedsState();
				}
				setStreaming(true);
			}
		}
		catch(WiredProtocolException e){
			throw e;
		}finally{	
			setState(ConnectionStates.STATE_READY);
		}
		scheduleAutoRead();
	}
	
	/**
	 * Creates the timer only once; later calls do nothing while timer is non-null. The first auto
	 * read runs at once, then every 2000 ms.
	 */
	private void scheduleAutoRead() {
		if (timer == null){
			timer = new Timer(dockId + "_TimerAutoRead");
			timerTask = new AutoReadTask2(this);
			timer.schedule(timerTask, 0, 2000);
		}
	}

	/**
	 * Closes four ports in turn, dock BSL, dock UART, device bootloader and device wired protocol,
	 * each skipped when its driver is null, and prints one status line per port. A failed close is
	 * logged and the next port is still tried.
	 */
	@Override
	protected void onConnect() {
		String msg;
		msg = dockId + " Attempting to close ";
		
		msg += "SmartDock BSL";
		if (bslDriver != null) {
			if (bslDriver.isPortOpen()) {
				msg += "\t-> was open, now closing";
				try {
					if (bslDriver != null) {
						bslDriver.closePort(dockId);
					}
				} catch (BootstrapLoaderException se) {
					msg += "\t-> Failed to close";
					se.printStackTrace();
				}
			} else {
				msg += "\t-> already closed";
			}
		}
		System.out.println(msg);
		
		msg = dockId + " Attempting to close ";
		msg += "SmartDock UART";
		if (dockUart != null) {
			// With auto notify on, the UART has a listener attached, so disconnect is used;
			// otherwise a plain closePort.
			if (dockUart.isPortOpen()) {
				if (dockUart.autoNotifyEnabled) {
					msg += "\t-> was open with listener, now closing";
					try {
						dockUart.disconnect();
					} catch (DockException e) {
						msg += "\t-> Failed to close";
						logError(e);
					}
				} else {
					try {
						dockUart.closePort();
					} catch (DockException e) {
						logError(e);
					}
				}
				msg += "\t-> now closed";
			} else {
				msg += "\t-> already closed";
			}
		}
		System.out.println(msg);
		
		msg = dockId + " Attempting to close ";
		msg += "Shimmer BSL";
		if (bootloader != null) {
			if (bootloader.isPortOpen()) {
				msg += "\t-> was open, now closing";
				try {
					bootloader.closePort(dockId);
				} catch (BootstrapLoaderException se) {
					msg += "\t-> Failed to close";
					se.printStackTrace();
				}
				msg += "\t-> now closed";
			} else {
				msg += "\t-> already closed";
			}
		}
		System.out.println(msg);
		
		msg = dockId + " Attempting to close ";
		msg += "Shimmer UART";
		if (wiredProtocol != null) {
			if (wiredProtocol.isOpen() || wiredProtocol.isConnected()) {
				msg += "\t-> was open, now closing";
				try {
					wiredProtocol.closePort();
				} catch (WiredProtocolException e) {
					msg += "\t-> Failed to close";
					logError(e);
				}
				msg += "\t-> now closed";
			} else {
				msg += "\t-> already closed";
			}
		}
		System.out.println(msg);
	}
	
	/**
	 * Returns to the unconnected state: version fields of -1 disable every feature check, each job
	 * list is replaced with an empty one so stale devices are not processed after reconnect, and
	 * docked ids, sensor maps and the event queue are cleared.
	 */
	@Override
	public void onDisconnect() {
		versionMajor = -1;
		versionMajorText="";
		versionMinor = -1;
		versionMinorText = "";
		versionRelease = -1;
		versionPatch = -1;
		versionBuild = -1;
		versionText = "";
		setStreaming(false);
		fwDockList = new ArrayList();//used for firmware programming
		readDeviceList = new ArrayList();//used for reading sensors
		sdScanList = new ArrayList();//used for sd scanning
		sdReadList = new ArrayList();//used for reading data from sd cards
		infoMemList = new ArrayList();//used for writing configuration
		expBrdWriteList = new ArrayList();//used to write experiment board memory
		pendingList = new ArrayList();
		clearDockedIds();
		sortedItems = new TreeMap();
		sensorsByKey = new TreeMap();
		sensorsByType =new TreeMap();
		extraInfo = "";
		activeSlotInfo = new WiredCommand();
		mQueue.clear();
	}

	/**
	 * Queued like every sendCommand request; it runs at once only when the dock is READY and
	 * nothing parked is waiting.
	 */
	public void resetDockViaFirmware() {
		sendCommand(new DockRequest(DeviceTask.DOCK_RESET_VIA_FW));
	}
	
	public void resetDockViaBsl() {
		sendCommand(new DockRequest(DeviceTask.DOCK_RESET_VIA_BSL));
	}
	
	/**
	 * The slot number travels on the request and is read back in handleResult and
	 * handleTaskResult.
	 */
	public void resetShimmerSingle(int slotNumber) {
		DockRequest dockRequest = new DockRequest(DeviceTask.SHIMMER_RESET_SINGLE);
		dockRequest.slotNumber = slotNumber;
		sendCommand(dockRequest);
	}
	
	/**
	 * Fills the version fields from one dockUart query; a failure is rethrown tagged with the
	 * GET_VERSION_INFO task code and leaves the previous values. For release 0, patch 0, build 9,
	 * versionText becomes "0.0.9".
	 */
	@SneakyThrows
	private void readVersionInfo() throws WiredProtocolException {
		DockVersion version = new DockVersion();
		try{	version = dockUart.getVersionInfo();
		}
		catch(ExecutionException e){
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.GET_VERSION_INFO);
		throw (WiredProtocolException) e;
		}
		versionMajor = version.major;
		versionMinor = version.minor;
		versionRelease = version.release;
		versionPatch = version.patch;
		versionBuild = version.build;
		versionMajorText = Integer.toString(version.major);
		versionMinorText = Integer.toString(version.minor);
		versionText = Integer.toString(version.release) + "." +
				Integer.toString(version.patch) + "." +
				Integer.toString(version.build);
	}

	/**
	 * Priority variant: the request is handed to sendPriorityCommand instead of the normal queue.
	 */
	public void requestConnectedSlots() {
		DockRequest dockRequest = new DockRequest(DeviceTask.GET_CONNECTED_SLOTS);
		sendPriorityCommand(dockRequest);
	}
	
	/* send to dock to get a list of the connected slots 
	 *  These correspond to carrier card slots. */

	@SneakyThrows
	private void updateConnectedSlots() {
		// Reads one byte per slot, nonzero meaning occupied. On newer firmware index i is slot
		// i+1: a first scan of {1,0,1} creates devices for slots 1 and 3; a later scan of {1,1,0}
		// raises the BSL mask for slot 2 and disables slot 3, while the device for slot 2 is added
		// by its docked event. Failures are tagged GET_CONNECTED_SLOTS.
		byte[] slots;
		try{slots = dockUart.getConnectedSlots();
		}catch (Exception e){
			((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_CONNECTED_SLOTS);
			throw (WiredProtocolException) e;
		}
		
		// With an unread version the bytes are fetched but ignored, and firstSlotScan is still
		// cleared below.
		if (versionMajor>0){
			if(versionMajor==1&&versionMinor==1&&versionRelease==0&&versionPatch==0&&versionBuild<=5){
				for (int i = 1; i < slots.length; i++){
					if (slots[i] > 0){
						ShimmerDevice shimmerDevice = new ShimmerShell(dockId, i, ConnectionType.DOCK);
						dockedDevices.put(shimmerDevice.slotNumber, shimmerDevice);
					}				
				}
			//use this version for all other firmware
			} else {
				for (int i = 0; i < slots.length; i++){
					int slotNumber = i+1;
					if (slots[i] > 0 && (firstSlotScan ||(!dockedDevices.containsKey(slotNumber)))) {
						if (firstSlotScan) {
							ShimmerDevice shimmerDevice = new ShimmerShell(dockId, slotNumber, ConnectionType.DOCK);
							dockedDevices.put(shimmerDevice.slotNumber, shimmerDevice);
						} else {
							//put new devices bsl masks up
							setSlotBslMask(slotNumber);
						}
					} else if (slots[i] == 0 && dockedDevices.containsKey(slotNumber)) {
						// remove slot that was previously populated
						disableSlot(slotNumber);
					}
				}
			}
		}
		firstSlotScan = false;
	}

	/**
	 * Connects slotId without its SD card (commandType 2). slotChangePending is raised before the
	 * request so isBusy reads busy; on failure it is cleared and the exception tagged with dock,
	 * slot and task code; on success a 1500 ms settle wait follows before it is cleared.
	 */
	@SneakyThrows
	private void setActiveSlotWithoutSd(int slotId) throws WiredProtocolException {
		WiredCommand info = new WiredCommand();
		info.commandType = 2;
		info.slotIndex = slotId;
		
		slotChangePending = true;
		try{activeSlotInfo = dockUart.setActiveSlot(info);
		}
		catch(Exception e){
		slotChangePending = false;
			((WiredProtocolException) e).setSource(dockId, slotId);
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.SET_ACTIVE_SLOT_WITHOUT_SD);
		throw ((WiredProtocolException) e);
		}
		delayHelper.sleep(1500);
		slotChangePending = false;
	}

	/**
	 * Same pattern as setActiveSlotWithoutSd, but with commandType 1 and failures tagged
	 * SET_ACTIVE_SLOT_WITH_SD.
	 */
	@SneakyThrows
	private void setActiveSlotWithSd(int slotId) throws WiredProtocolException {
		WiredCommand info = new WiredCommand();
		info.commandType = 1;
		info.slotIndex = slotId;
		
		// The wait after switching comes from getTimeoutMs, so the SD card has time to come
		// up before the next step.
		slotChangePending = true;
		try{activeSlotInfo = dockUart.setActiveSlot(info);
		}
		catch(Exception e){
		slotChangePending = false;
			((WiredProtocolException) e).setSource(dockId, slotId);
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.SET_ACTIVE_SLOT_WITH_SD);
		throw ((WiredProtocolException) e);
		}
		
		int sdDelay = DockedShimmerBase.getTimeoutMs();
		delayHelper.sleep(sdDelay);
		slotChangePending = false;
	}

	/**
	 * Refreshes activeSlotInfo from the dock and returns it.
	 */
	@SneakyThrows
	private WiredCommand getActiveSlot() {
		try{activeSlotInfo = dockUart.getActiveSlot();	}
		catch(Exception e){
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.GET_ACTIVE_SLOT);
		throw ((WiredProtocolException) e);
		}
		return activeSlotInfo;
	}
	
	
	/**
	 * Queued variant; requestDisconnectAllSlots below takes the priority path.
	 */
	public void queueDisconnectAllSlots() {
		sendCommand(new DockRequest(DeviceTask.DISCONNECT_ALL_SLOTS));
	}
	public void requestDisconnectAllSlots() {
		sendPriorityCommand(new DockRequest(DeviceTask.DISCONNECT_ALL_SLOTS));
	}
	
	/**
	 * commandType 0 with no slot index; used after each SD job and before identify and reset steps
	 * so that no slot stays connected.
	 */
	@SneakyThrows
	private void disconnectAllSlots() {
		WiredCommand dockSlot = new WiredCommand();
		dockSlot.commandType = 0;
		try{activeSlotInfo = dockUart.setActiveSlot(dockSlot);
		} catch (Exception e){
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.DISCONNECT_ALL_SLOTS);
		throw (WiredProtocolException) e;
		}
	}
	
	/**
	 * Sends the request only when the wanted state differs from dockUart's cached
	 * autoNotifyEnabled, so a repeated call costs no UART round trip.
	 */
	@SneakyThrows
	private void setAutoNotifyState(boolean autoNotifyState) {
		if (dockUart.autoNotifyEnabled != autoNotifyState) {
			try{dockUart.setAutoNotifyState(autoNotifyState);
			}
			catch(Exception e){
			((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.SET_AUTO_NOTIFY_STATE);
			throw ((WiredProtocolException) e);
			}
		}
	}
	
	@SneakyThrows
	private boolean getAutoNotifyState() {
		try{dockUart.getAutoNotifyState();
		}
		catch(Exception e){
		((WiredProtocolException) e).taskCode=DockRequest.getTaskCode(DeviceTask.GET_AUTO_NOTIFY_STATE);
		throw ((WiredProtocolException) e);
		}
		return dockUart.autoNotifyEnabled;
	}
	
	@SneakyThrows
	private void setBslMaskDock(boolean bslMask) throws WiredProtocolException {
		try{dockUart.setBslMaskDock(bslMask);
		}catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SET_BSL_MASK_DOCK);
		throw (WiredProtocolException) e;
		}
	}

	/**
	 * Returns the cached dock mask the query has just refreshed; getBslMaskShimmer below does the
	 * same for the device mask.
	 */
	@SneakyThrows
	private boolean getBslMaskDock() {
		try{dockUart.getBslMaskDock();
		}catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_BSL_MASK_DOCK);
		throw (WiredProtocolException) e;
		}
		return dockUart.bslMaskDock;
	}

	@SneakyThrows
	private void setBslMaskShimmer(boolean bslMask) {
		try{dockUart.setBslMaskShimmer(bslMask);
		}catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SET_BSL_MASK_SHIMMER);
		throw (WiredProtocolException) e;
		}
	}
	
	@SneakyThrows
	private boolean getBslMaskShimmer() {
		try{dockUart.getBslMaskShimmer();
		}catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_BSL_MASK_SHIMMER);
		throw (WiredProtocolException) e;
		}
		return dockUart.bslMaskShimmer;
	}

	public void setGpioState(GpioState gpio) {
		sendCommand(new DockRequest(DeviceTask.SET_GPIO_STATE, gpio));
	}
	
	@SneakyThrows
	private void getGpioState() {
		try{gpioState = dockUart.getGpioState();}
		catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_GPIO_STATE);
		throw (WiredProtocolException) e;
		}
	}

	public void resetAllShimmers() {
		sendCommand(new DockRequest(DeviceTask.SHIMMER_RESET_ALL));
	}
	
	@SneakyThrows
	private void getShimmersResetState() {
		try{dockUart.getShimmersResetState();}
		catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_SHIMMERS_RESET_STATE);
		throw (WiredProtocolException) e;
		}
	}

	@SneakyThrows
	private void getIndicatorLedsState() {
		try{dockUart.getIndicatorLedsState();}
		catch (Exception e){
		((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.GET_INDICATOR_LEDS_STATE);
		throw (WiredProtocolException) e;
		}
	}

	/**
	 * Each loop pass appends the list to itself, so its length is multiplied by 2 to the power
	 * duration-1: [1,2] with duration 3 becomes 8 entries. The caller's list is changed in place;
	 * a duration of 1 or less leaves it as it is.
	 */
	public void setIndicatorLedsState(List slotId, int frequency, int duration) {
		//double up the slotId list
		for (int i = 1; i < duration; i++) {
			slotId.addAll(slotId);
		}
		sendCommand(new DockRequest(DeviceTask.SET_INDICATOR_LEDS_STATE, slotId, frequency));
	}

	/**
	 * Takes the LED sequence for the pattern and the dock's major version, queues it twice
	 * followed by a 0 end marker, so a 4-entry sequence gives 9 LED writes in handleResult;
	 * controller and phase are not used.
	 */
	public void performIdentifyDock(IdentifyPattern state, int controller, int phase) {
		List slotId = IdentifyPatternHelper.getLedSequence(state, versionMajor);
			
		List command = new ArrayList();
		//copy the sequence into command as two copies
		for (int i = 1; i < 3; i++) { 
			command.addAll(slotId);
		}
		//add end marker
		command.add(0);
		sendCommand(new DockRequest(DeviceTask.PERFORM_IDENTIFY_DOCK, command, 50));
	}
	
	public void performIdentifySlot(int controller, int state, int slot) {
		// only the controller selects the LEDs; state and slot are not used
		List command = new BitMaskList(this, controller);
		
		// The loop body runs once, doubling the list, so 3 entries become 6 plus the end marker.
		for (int i = 1; i < 2; i++) {
			command.addAll(command);
		}
		command.add(0);
		sendCommand(new DockRequest(DeviceTask.PERFORM_IDENTIFY_SLOT, command, 10));
	}
	
	/**
	 * Callbacks are paused first, so auto read stays off until resumeCallbacks.
	 */
	public void accessSdCard(int slot) {
		pauseCallbacks();
		sendCommand(new DockRequest(DeviceTask.ACCESS_SD_CARD, slot));
	}
	
	/**
	 * Bypasses the queue: stops every task, shuts the executor down (which interrupts running
	 * tasks), waits 1 s, connects the slot without SD and sends the command. Both the success and
	 * the failure path restore READY, build a new executor and resume callbacks, so the dock stays
	 * usable after a throw. scheduleAutoRead does nothing here while the timer already exists.
	 */
	@SneakyThrows
	public boolean sendProtocolCommand(int slot, ProtocolCommand command) {
		try {
			//callbacks should be paused
			setState(ConnectionStates.STATE_BUSY);
			pauseCallbacks();
			//kill all tasks
			stopAllTasks();
			executor.shutdownNow();
			//wait for task to complete
			Thread.sleep(1000);
			
			//setActiveSlot
			setActiveSlotWithoutSd(slot);
			//send command
			boolean result = wiredProtocol.sendCommand(command);
			//resume other tasks
			setState(ConnectionStates.STATE_READY);
			// A shut-down executor accepts no further tasks, so a new 10-thread pool replaces it.
			executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));
			scheduleAutoRead();
			//resume callbacks
			resumeCallbacks();
			return result;
		} catch (Exception e) {
			setState(ConnectionStates.STATE_READY);
			executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));
			scheduleAutoRead();
			resumeCallbacks();
			throw e;
		}
	}
	/**
	 * Writes the expansion board memory of the given slots.
	 * @param slotId slots to write
	 * @param expBrdMemory start address of the write
	 * @param data bytes to write, keyed by device id
	 */
	
	public void writeExpBrdMemory(List slotId, int expBrdMemory, HashMap data) {
		// The inputs go into shared fields that handleResult reads when the queued command runs,
		// so a second write request made before then overwrites them.
		this.dataByDevice = data;
		this.expBrdWriteList = mapToDevices(slotId);
		this.writeAddress = expBrdMemory;
		sendCommand(new DockRequest(DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY));
	}
	
	public void writeDaughterCardId(List slotId, int writeToAddress, HashMap data) {
		//slot is a list of slot to write, method could be done for one or many slots in a broadcast write
		this.dataByDevice = data;
		this.expBrdWriteList = mapToDevices(slotId);
		this.writeAddress = writeToAddress;
		sendCommand(new DockRequest(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID));
	}
	
	/**
	 * Stores the firmware, calibration and board type, clears any earlier stop and maps the slots
	 * to devices. If the dock is busy or not READY, a non-empty list is parked with dockingFlag
	 * and later resumed by processQueuedTasks through continueFirmwareWrite; otherwise the state
	 * goes BUSY and the task is submitted.
	 */
	public void startFirmwareWrite(List slotList, String depName, HashMap firmware, HashMap calfile, int boardType) {
		lastCommand = boardType;
		this.deviceName = depName;
		this.dataByDevice = firmware;
		this.calibrationMap = calfile;
		firmwareStopRequested = false;
		fwDockList = mapToDevices(slotList);
		if (isBusy() || state != ConnectionStates.STATE_READY) {
			deviceName = depName;
			logger.logInfo(dockId + " - FW programming = Waiting");
			if (fwDockList.size() > 0) {
				dockingFlag = true;
			}
			return;
		}
		setState(ConnectionStates.STATE_BUSY);
		if (fwDockList.size() > 0) {
			ShimmerDevice device = (ShimmerDevice) fwDockList.get(0);
			logger.logInfo(device.uniqueId + " - FW programming = BEGUN");
			trackFuture(executor.submit(fwProgrammingTask));
		}
	}


	/**
	 * Resume path for a parked firmware write; it throws 3024/3051 while a port is open or a slot
	 * switch is pending, and an empty list clears dockingFlag so processQueuedTasks moves on to
	 * other work.
	 */
	@SneakyThrows
	private void continueFirmwareWrite(String depName) {
		this.deviceName = depName;
		if (isBusy()) {
			throw new WiredProtocolException(dockId, -1, 3024, 3051);
		} else {
			if (fwDockList.size() > 0) {
				ShimmerDevice device = (ShimmerDevice) fwDockList.get(0);
				logger.logInfo(device.uniqueId + " - FW programming = BEGUN");
				trackFuture(executor.submit(fwProgrammingTask));
			} else {
				dockingFlag = false;
			}
		}

	}

	/**
	 * Writes the dock's own firmware through the queued FW_DOCK command; handleTaskResult reopens
	 * the session afterwards.
	 */
	public void writeDockFirmware(String depName) {
		this.deviceName = depName;
		firmwareStopRequested = false;
		sendCommand(new DockRequest(DeviceTask.FW_DOCK));
	}
	
	/**
	 * Starts an SD delete of the given files. When busy or not READY they are parked in
	 * pendingList with the busy flag, which is separate from isBusy(); an empty list when ready
	 * returns the state to READY at once.
	 */
	@Override
	public void applyList(List devices) {
		deleteRequested = false;
		if(isBusy() || state != ConnectionStates.STATE_READY) {
			logger.logInfo(dockId + " : Wait for SD Delete");
			this.pendingList = devices;
			if (this.pendingList.size() > 0) {
				busy = true;
			}
			return;
		}
		sdTaskCancelled = false;
		setState(ConnectionStates.STATE_BUSY);
		this.pendingList = devices;
		if (pendingList.size() > 0) {
			logger.logInfo("Start SD DELETE ");
			trackFuture(executor.submit(sdDeleteTask));
		} else {
			setState(ConnectionStates.STATE_READY);
		}
	}
	
	/**
	 * Reads every docked device, unread devices first: with slot 1 read and slot 2 unread the
	 * order is [2, 1]. It throws 3020/3051 unless the state is READY. The first slot only names
	 * the task in its log line; the task reads the whole list.
	 */
	@Override
	@SneakyThrows
	public void onReset() throws WiredProtocolException {
		if (state != ConnectionStates.STATE_READY) {
			throw new WiredProtocolException(dockId, -1, 3020, 3051);
		}
		setState(ConnectionStates.STATE_BUSY);
		// devices not yet read come first
		List devices = new ArrayList();
		for (Object device : dockedDevices.values()) {
			ShimmerDevice shimmerDevice = (ShimmerDevice) device;
			if (shimmerDevice != null && !shimmerDevice.hasBeenRead()) {
				devices.add(device);
			}
		}
		
		for (Object device : dockedDevices.values()) {
			ShimmerDevice shimmerDevice = (ShimmerDevice) device;
			if (shimmerDevice != null && shimmerDevice.hasBeenRead()) {
				devices.add(device);
			}
		}
		this.readDeviceList = devices;
		if (readDeviceList.size() > 0) {
			ShimmerDevice device = (ShimmerDevice) this.readDeviceList.get(0);
			currentReadTask = new ReadDevicesTask(this, device.slotNumber);
			trackFuture(executor.submit(currentReadTask));
		} else {
			setState(ConnectionStates.STATE_READY);
		}
	}
	
	/**
	 * Starts an SD copy; the map's keys are slot numbers and its values the records to copy into
	 * the folder extra. If busy, scanPending parks it with the map already stored; pendingFlag
	 * stays false until the copy task ends.
	 */
	@Override
	public void applyMap(TreeMap map, String extra) {
		pendingFlag = false;
		extraInfo = extra;
		this.sensorsByKey = map;
		sensorsByType.clear();
		if(isBusy() || state != ConnectionStates.STATE_READY) {
			logger.logInfo(dockId + " - Wait for SD card scan");
			scanPending = true;
			return;
		}
		setState(ConnectionStates.STATE_BUSY);
		List<Integer> devices = new ArrayList<Integer>();
		devices.addAll(sensorsByKey.keySet());
		this.sdReadList = mapToDevices(devices);
		trackFuture(executor.submit(sdCardReadTask));
	}
	
	// This assumes that only one device has been selected, if this is expected to occur with multiple devices passed in then the write address needs to be variable with the device. 
	public void startInfoMemWrite(List devices) {
		// The list is copied because the task removes each device as it finishes, leaving the
		// caller's list intact. The start address comes from the first device's memory layout; if
		// busy, a non-empty list is parked with sendingFlag.
		infoMemStopRequested = false;
		this.infoMemList = new ArrayList(devices);
		if (isBusy() || state != ConnectionStates.STATE_READY) {
			if (this.infoMemList.size() > 0) {
				sendingFlag = true;
			}
			logger.logInfo(dockId + " - InfoMem Configuration Write = WAITING");
			return;
		}
		setState(ConnectionStates.STATE_BUSY);
		if (infoMemList.size() > 0) {
			ShimmerDevice device = (ShimmerDevice) infoMemList.get(0);
			writeAddress = device.getMemoryLayout().startAddress;
			logger.logInfo(device.uniqueId + " - InfoMem Configuration Write = BEGUN");
			infoMemWriteTask = new InfoMemWriteTask(this, writeAddress);
			trackFuture(executor.submit(infoMemWriteTask));
		}
	}

	@Override
	@SneakyThrows
	protected void writeSensorBytes(int startAddress, int endAddress, byte[] data) {
		byte[] temp;
		if (data.length > (endAddress - startAddress)+1) {
			setState(ConnectionStates.STATE_READY);
			throw new WiredProtocolException(dockId, -1, 7032, 7001);
		}
		
		int startLoc =  startAddress;
		int bytesSent = 0;
		int bytesToSend = data.length;
		
		// write in chunks of at most 128 bytes
		while (bytesToSend > 0) {
			if (bytesToSend > 0x80) {
				bytesSent = 0x80;
			} else {
				bytesSent = bytesToSend;
			}
			// The chunk starts at data.length - bytesToSend, the count of bytes already sent.
			temp = Arrays.copyOfRange(data, data.length - bytesToSend, (data.length - bytesToSend) + bytesSent);

			try{ wiredProtocol.writeMemory(startLoc, temp);
			}
			catch(ExecutionException e){
			setState(ConnectionStates.STATE_READY);
			throw e;
			}
			startLoc += bytesSent;
			
			bytesToSend -= bytesSent;
		}
	}

	@Override
	@SneakyThrows
	protected byte[] readSensorBytes(int startAddress, int endAddress, int numBytes) {
		byte[] retData = new byte[numBytes];
		byte[] temp;

		if (numBytes > (endAddress - startAddress)+1) {
			throw new WiredProtocolException(dockId, -1, 7031, 7002);
		}
		int startLoc =  startAddress;
		int bytesToReceive = numBytes;
		int bytesReceived = 0;
		int nextRead = 0;
		
		// read in chunks of at most 128 bytes
		while (bytesToReceive > 0) {
			if (bytesToReceive > 0x80) {
				nextRead = 0x80;
			} else {
				nextRead = bytesToReceive;
			}
			temp = new byte[0];
			temp = wiredProtocol.readMemory(startLoc, nextRead);
			bytesToReceive -= nextRead;
			startLoc += nextRead;
			
			// Copies temp.length bytes at offset bytesReceived, while the offset then advances by
			// the requested count.
			System.arraycopy(temp, 0, retData, bytesReceived, temp.length);
			bytesReceived += nextRead;
		}
		return retData;
	}

	@Override
	protected void onDeviceDocked(ShimmerDevice device) {
		
	}

	/**
	 * SD scan of every docked device; when busy or not READY the snapshot is parked with
	 * readyFlag, and an empty list returns to READY.
	 */
	@Override
	public void onStop() {
		if (isBusy() || state != ConnectionStates.STATE_READY) {
			logger.logInfo(dockId + " : Wait for Scan");
			sdScanList = copyDeviceList();
			if (sdScanList.size() > 0) {
				readyFlag = true;
			}
			return;
		}
		sdScanStopRequested = false;
		sdTaskCancelled = false;
		setState(ConnectionStates.STATE_BUSY);
		sdScanList = copyDeviceList();
		if (sdScanList.size() > 0) {
			logger.logInfo("Start SD SCAN ");
			trackFuture(executor.submit(sdScanTask));
		} else {
			setState(ConnectionStates.STATE_READY);
		}
	
	}
	
	/**
	 * Scans the SD cards of the devices in the given slots.
	 * @param slots slots whose SD cards are scanned
	 */
	public void scanSdCards(List slots) {
		// Clears the base scan state before the new list replaces the old one.
		resetScanState();
		sdScanList = mapToDevices(slots);
		startSdScanWithList(sdScanList);
		
	}
	
	/**
	 * The stop and cancel flags are cleared before the busy check, so a parked scan does not
	 * inherit an earlier stop.
	 */
	private void startSdScanWithList(List devices) {
		this.sdScanList = devices;
		sdScanStopRequested = false;
		sdTaskCancelled = false;
		if (isBusy() || state != ConnectionStates.STATE_READY) {
			logger.logInfo(dockId + " - Wait for Scan");
			if (sdScanList.size() > 0) {
				readyFlag = true;
			}
			return;
		}
		setState(ConnectionStates.STATE_BUSY);
		if (sdScanList.size() > 0) {
			logger.logInfo(dockId + " - Start SD SCAN = BEGUN");
			trackFuture(executor.submit(sdScanTask));
		} else {
			setState(ConnectionStates.STATE_READY);
		}
	}
	
	
	/**
	 * Snapshot of the map's values, so later map changes do not alter a task's list.
	 */
	private List copyDeviceList() {
		return new ArrayList(dockedDevices.values());
	}
	
	/**
	 * Maps slot numbers to docked devices; a slot with no device gives a null entry, which the
	 * read and scan tasks skip.
	 */
	private List mapToDevices(List slots) {
		List returnList = new ArrayList();
		for (Object o : slots) {
			int slot = (Integer) o;
			returnList.add((ShimmerDevice) dockedDevices.get(slot));
		}
		return returnList;
	}
		
	/**
	 * These only set a flag; the running task sees it before its next device, so the device in
	 * progress finishes first.
	 */
	public void stopFirmwareWrite() {
		firmwareStopRequested = true;
		logger.logInfo(dockId + " - Stop Firmware Write called");
	}
	
	public void stopInfoMemWrite() {
		infoMemStopRequested = true;
		logger.logInfo(dockId + " - Stop InfoMem Write called");
	}

	public void stopSdScan() {
		sdScanStopRequested = true;
		logger.logInfo(dockId + " - Stop SD scan called");
	}
	
	
	/**
	 * Runs the setup of the slot again without switching slots; if that also fails, message 48 is
	 * sent, filled from a WiredProtocolException when there is one, or from the exception's
	 * message otherwise. A success sends nothing here, since setupSlot sends 46 itself.
	 */
	private void reportDockError(int slot) {
		try {
			setupSlot(null, slot, false);
		} catch (Exception e) {
			if (e instanceof NullPointerException) {
				// device not connected to driver, report to gui
				CallbackMessage msg = new CallbackMessage(48, dockId, slot);
				sendCallBackMsg(msg.messageType, msg);
			} else if (e instanceof WiredProtocolException) {
				WiredProtocolException brosdev = (WiredProtocolException) e;
				CallbackMessage msg = new CallbackMessage(48, dockId, slot);
				DockLogger.fillMessage(brosdev, msg);
				sendCallBackMsg(msg.messageType, msg);
			} else {
				CallbackMessage msg = new CallbackMessage(48, dockId, slot);
				msg.message = e.getMessage();
				sendCallBackMsg(msg.messageType, msg);
			}
		}
	}
	
	/**
	 * Synchronized so two callers cannot start two jobs at once, and it does nothing unless READY.
	 * Each call starts at most one item, in this order: firmware continuation, parked scan, parked
	 * delete, parked SD copy, parked config write, then the next queued command; the next item
	 * waits for a later call, which comes when that job's end reaches handleTaskResult.
	 */
	final synchronized void processQueuedTasks() {
		if (state == ConnectionStates.STATE_READY) {
			if (dockingFlag) {
				// rerun the fw write for next shimmer
				try {
					continueFirmwareWrite(deviceName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(readyFlag) {
				// the waiting scan starts once: a second task ending during it finds no scan waiting
				readyFlag = false;
				try{  setState(ConnectionStates.STATE_READY);
					startSdScanWithList(sdScanList);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if(busy) {
				try{ setState(ConnectionStates.STATE_READY);
					applyList(pendingList);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if (scanPending) {
			try{ setState(ConnectionStates.STATE_READY);
				applyMap(sensorsByKey, extraInfo);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			}else if (sendingFlag) {
				// While a port is open or a slot change pending, the flag is kept, so a later call
				// tries again.
				try {
					if (isBusy()) {
						sendingFlag = true;
					} else {
						if (infoMemList.size() > 0) {
							ShimmerDevice device = (ShimmerDevice) infoMemList.get(0);
							logger.logInfo(device.uniqueId + " - InfoMem Configuration Write = BEGUN");
							infoMemWriteTask = new InfoMemWriteTask(this, writeAddress);
							trackFuture(executor.submit(infoMemWriteTask));
						} else {
							sendingFlag = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (hasPendingCommands()) {
				dispatchNextCommand();
			}
		}
	}
	
	/**
	 * directExecutor runs the callback on the thread that completes the future, here the executor
	 * thread that ran the task.
	 */
	@Override
	protected void trackFuture(ListenableFuture f) {
		//setup future listener
		Futures.addCallback(f, futureCallback, MoreExecutors.directExecutor());
	}
	
	/**
	 * Sends 202 with result 3100 for each device still in the list, then resets the flags and
	 * empties the list; the two methods below do the same for firmware and SD scan.
	 */
	final void clearInfoMemQueue() {
		logger.logInfo("STOP DETECTED - CLEARING LIST");
		for (Object o : infoMemList) {
			CallbackMessage msg = new CallbackMessage(202, dockId, ((ShimmerDevice) o).slotNumber);
			msg.resultCode = 3100;
			sendCallBackMsg(msg.messageType, msg);
		}
		infoMemStopRequested = false;
		sendingFlag = false;
		infoMemList.clear();
	}
	
	final void clearFirmwareQueue() {
		logger.logInfo("STOP DETECTED - CLEARING LIST");
		for (Object o : fwDockList) {
			CallbackMessage msg = new CallbackMessage(202, dockId, ((ShimmerDevice) o).slotNumber);
			msg.resultCode = 3100;
			sendCallBackMsg(msg.messageType, msg);
		}
		firmwareStopRequested = false;
		dockingFlag = false;
		fwDockList.clear();
	}
	
	final void clearSdScanQueue() {
		logger.logInfo("STOP DETECTED - CLEARING LIST");
		for (Object o : sdScanList) {
			CallbackMessage msg = new CallbackMessage(202, dockId, ((ShimmerDevice) o).slotNumber);
			msg.resultCode = 3100;
			sendCallBackMsg(msg.messageType, msg);
		}
		sdScanStopRequested = false;
		readyFlag = false;
		sdScanList.clear();
	}
	
	/**
	 * Reads a docked device in a fixed order: switch slot (when sdMutex is true, with SD only if
	 * its config needs it), MAC, identity, firmware, timestamps, sensor data, settings, radio
	 * version, processing and battery. Each step runs only while the slot is still in
	 * dockedDevices; once it is gone the later steps are skipped and the check below throws 3020.
	 * A NullPointerException anywhere becomes 3020 with the cause attached, and success marks the
	 * device and sends 46.
	 */
	@SneakyThrows
	private void setupSlot(ShimmerDevice shimmerDevice, int slot, boolean sdMutex) throws WiredProtocolException {
		try {
			retryCount = 0;
			if (shimmerDevice == null) {
				shimmerDevice = (ShimmerDevice) dockedDevices.get(slot);
			}
			if (sdMutex && dockedDevices.get(slot) != null) {
				try {
					// shimmerDevice may still be null here when the slot has no device, in which
					// case the NullPointerException path below turns it into 3020.
					if (shimmerDevice.deviceConfig.isSdAccessRequired()) {
						setActiveSlotWithSd(slot);
					} else {
						setActiveSlotWithoutSd(slot);
					}
				} catch (ExecutionException e) {
					((WiredProtocolException) e).failedCommand = "0";
					throw (WiredProtocolException) e;
				}
			}
			
			if (dockedDevices.get(slot) != null) {
				try {
				    shimmerDevice = super.readMacAndDock(shimmerDevice, slot);
					shimmerDevice.setIdRead(true);
				} catch (ExecutionException e) {
					shimmerDevice.setSetupAttempted(true);
					WiredProtocolException brosdev = (WiredProtocolException) e;
					brosdev.dockIndex = slot;
					brosdev.uniqueId = dockId + "." + String.format("%02d", slot);
					brosdev.failedCommand = "0";
					throw brosdev;
				}
			}
			
			if (dockedDevices.get(slot) != null) {
				shimmerDevice = super.identifyDevice(shimmerDevice, slot);
			}
			
			if (dockedDevices.get(slot) != null) {
				super.readFirmware(shimmerDevice, slot);
			}
			
			if (dockedDevices.get(slot) != null) {
				super.readTimestamps(shimmerDevice, slot);
			}

			if (dockedDevices.get(slot) != null) {
				super.syncSensorData(shimmerDevice, slot);
			}
			
			if (dockedDevices.get(slot) != null) {
				super.readSensorSettings(shimmerDevice);
			}
			
			if (dockedDevices.get(slot) != null) {
				super.readBtVersion(shimmerDevice, slot);
			}
			
			if (dockedDevices.get(slot) != null) {
				super.processDockedDevice(shimmerDevice);
			}

			if (dockedDevices.get(slot) != null) {
				super.readBattery(shimmerDevice, slot);
			}
			
			if (dockedDevices.get(slot) != null) {
				shimmerDevice.setSetupAttempted(true);
			}
			
			if (dockedDevices.get(slot) == null) {
				WiredProtocolException brosdev = new WiredProtocolException(dockId, slot, 3020, 3020);
				brosdev.failedCommand = "0";
				throw brosdev;
			}
			if (!shimmerDevice.isRecognised()) {
				WiredProtocolException brosdev = new WiredProtocolException(dockId, slot, 3020, 3020);
				brosdev.failedCommand = "0";
				throw brosdev;
			}
			shimmerDevice.setSetupSuccessful(true);
			CallbackMessage msg = new CallbackMessage(46, dockId, slot);
			msg.uniqueId = shimmerDevice.uniqueId;
			sendCallBackMsg(msg.messageType, msg);
		} catch (NullPointerException e) {
			WiredProtocolException brosdev = new WiredProtocolException(dockId, slot, 3020, 3020);
			brosdev.failedCommand = "0";
			brosdev.attachCause(e);
			throw brosdev;
		} catch (ExecutionException e) {
			throw e;
		} finally {
			// Runs in every outcome, storing whichever device object the steps last returned for
			// the slot.
			dockedDevices.put(slot, shimmerDevice);
		}
	}
	
	@Override
	protected void sendCommand(DockRequest dockRequest) {
		// The request always enters the queue; when READY the read list is cleared and
		// processQueuedTasks may send it at once, otherwise it waits until every parked job has
		// run.
		commandQueue.add(dockRequest);
		if (state == ConnectionStates.STATE_READY) {
			readDeviceList.clear();
			processQueuedTasks();
		}
	}
	
	@Override
	@SneakyThrows
	protected boolean handleResult(DeviceTask task) {
		CallbackMessage msg = null;
		if (task.equals(DeviceTask.GET_VERSION_INFO)) {
			readVersionInfo();
		} else if (task == DeviceTask.GET_CONNECTED_SLOTS) {
			updateConnectedSlots();
		} else if (task == DeviceTask.SET_BSL_MASK_DOCK) {
			setBslMaskDock(activeCommand.enabled);
		} else if (task == DeviceTask.GET_BSL_MASK_DOCK) {
			getBslMaskDock();
		} else if (task == DeviceTask.SET_BSL_MASK_SHIMMER) {
			setBslMaskShimmer(activeCommand.enabled);
		} else if (task == DeviceTask.GET_BSL_MASK_SHIMMER) {
			getBslMaskShimmer();
		} else if (task == DeviceTask.SET_AUTO_NOTIFY_STATE) {
			boolean autoNotifyEnabled = activeCommand.enabled;
			setAutoNotifyState(autoNotifyEnabled);
		} else if (task == DeviceTask.GET_AUTO_NOTIFY_STATE) {
			getAutoNotifyState();
		} else if (task == DeviceTask.FW_DOCK) {
			// The dock BSL mask is cleared, where supported, before the firmware write; a
			// BootstrapLoaderException is wrapped with the FW_DOCK task code and the loader's
			// error code, then the dock is awaited after reboot.
			if (supportsBslMask()) {
				setBslMaskDock(false);
			}
			try {
				bslDriver.writePacket(deviceName, dockId, null);
			} catch (BootstrapLoaderException e1) {
				WiredProtocolException wpe = new WiredProtocolException(dockId, 0, DockRequest.getTaskCode(DeviceTask.FW_DOCK), e1.errorCode);
				wpe.errorMessage = "Failed to write FW to the Dock";
				wpe.attachCause(e1);
				throw wpe;
			}
			
			try {
				dockUart.waitForDockBoot();
			} catch (ExecutionException e) {
				((WiredProtocolException) e).errorMessage = "Failed to get a response from the Dock after writing FW";
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.DOCK_RESET_VIA_FW) {
			try {
				dockUart.resetDock();
			} catch (ExecutionException e) {
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.DOCK_RESET_VIA_FW);
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.DOCK_RESET_VIA_BSL) {
			try{ 
				// The mask is cleared before the BSL reset; any failure is tagged 3023.
				setBslMaskDock(false);
				bslDriver.resetViaBsl(dockId);
			}
				catch(WiredProtocolException e){
					e.taskCode = 3023;
					throw e;
			}
		} else if (task == DeviceTask.GET_GPIO_STATE) {
			getGpioState();
		} else if (task == DeviceTask.SET_GPIO_STATE) {
			try {
				gpioState = dockUart.setGpioState(activeCommand.gpioState);
			} catch (Exception e) {
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SET_GPIO_STATE);
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.SET_GPIO_OUT_TOGGLE) {
			int toggleCount = activeCommand.toggleCount;
			int toggleOnTime = activeCommand.toggleOnTime;
			
			try{
				// Each cycle drives the output high, waits, then drives it low and waits, so a
				// count of 3 with 100 ms on time takes about 600 ms.
				for (int i = 0; i < toggleCount; i++) {
					gpioState = dockUart.setGpioState(GpioState.GPIO_OUT_HIGH);
					delayHelper.sleep(toggleOnTime);
					gpioState = dockUart.setGpioState(GpioState.GPIO_OUT_LOW);
					delayHelper.sleep(toggleOnTime);
				}
			} catch (Exception e){
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SET_GPIO_OUT_TOGGLE);
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.GET_SHIMMERS_RESET_STATE) {
			getShimmersResetState();
		} else if (task == DeviceTask.SET_SHIMMERS_RESET_STATE) {
			try{dockUart.setShimmersResetState(activeCommand.enabled);}
			catch(Exception e){
			((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SET_SHIMMERS_RESET_STATE);
			throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.SHIMMER_RESET_ALL) {
			try{
				// All slots are disconnected and every device object reset first; the reset line
				// goes low for 1 s, then high, followed by 5 s for the devices to start again.
				disconnectAllSlots();
				for (ShimmerDevice device : (Collection<ShimmerDevice>) dockedDevices.values()) {
					dockedDevices.put(device.slotNumber, resetDevice(device));
				}
				dockUart.setShimmersResetState(false);
				delayHelper.sleep(1000);
				dockUart.setShimmersResetState(true);
				delayHelper.sleep(5000);
			}
			catch(Exception e){
			((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_RESET_ALL);
			throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.GET_INDICATOR_LEDS_STATE) {
			getIndicatorLedsState();
		} else if (task == DeviceTask.SET_INDICATOR_LEDS_STATE || task == DeviceTask.PERFORM_IDENTIFY_DOCK) {
			try{
			// Writes one LED state per list entry, pausing for the request's delay after each; the
			// end marker 0 is written like any other entry.
			for (Object o : activeCommand.slotList) {
				int slot = (Integer) o;
				dockUart.setIndicatorLedsState(slot);
				delayHelper.sleep(activeCommand.delay);
			}
			}
				catch(Exception e){
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(activeCommand.task);
				throw (WiredProtocolException) e;
				}
		} else if (task == DeviceTask.PERFORM_IDENTIFY_SLOT) {
			try {
				// All slots are disconnected first so that no slot stays connected while the
				// pattern runs.
				disconnectAllSlots();
				
				for (Object o : activeCommand.slotList) {
					int slot = (Integer) o;
					dockUart.setIndicatorLedsState(slot);
					delayHelper.sleep(activeCommand.delay);
				}
			}
				catch(Exception e){
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.PERFORM_IDENTIFY_SLOT);
				throw (WiredProtocolException) e;
				}
		} else if (task == DeviceTask.DISCONNECT_ALL_SLOTS) {
			disconnectAllSlots();
		} else if (task == DeviceTask.SET_ACTIVE_SLOT_WITHOUT_SD) {
			int slotId = activeCommand.slotNumber;
			setActiveSlotWithoutSd(slotId);
		} else if (task == DeviceTask.SET_ACTIVE_SLOT_WITH_SD) {
			int slotId = activeCommand.slotNumber;
			setActiveSlotWithSd(slotId);
		} else if (task == DeviceTask.GET_ACTIVE_SLOT) {
			getActiveSlot();
		} else if (task == DeviceTask.SHIMMER_RESET_SINGLE) {
			int slotNumber = activeCommand.slotNumber;
			try {
				// A known device's object is replaced by its reset copy before the hardware reset;
				// the slot is connected with SD, the device BSL mask is lowered around the reset
				// and raised again, and handleTaskResult reads the device afterwards.
				if (dockedDevices.containsKey(slotNumber)) {
					ShimmerDevice oldDevice = (ShimmerDevice) dockedDevices.get(slotNumber);
					dockedDevices.put(oldDevice.slotNumber, resetDevice(oldDevice));
				}

				// set sdMutex for slot
				setActiveSlotWithSd(slotNumber);
				setBslMaskShimmer(false);
				resetShimmer(slotNumber);
				setBslMaskShimmer(true);
			} catch (ExecutionException e) {
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_RESET_SINGLE);
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.ACCESS_SD_CARD) {
			int slotNumber = activeCommand.slotNumber;
			try {
				setActiveSlotWithSd(activeCommand.slotNumber);
			} catch (Exception e) {
				((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.ACCESS_SD_CARD);
				throw (WiredProtocolException) e;
			}
		} else if (task == DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY) {
			// loop devices
			for (Object o : expBrdWriteList) {
				ShimmerDevice device = (ShimmerDevice) o;
				try {
					setActiveSlotWithoutSd(device.slotNumber);
					wiredProtocol.writeExpBoardMemory(writeAddress, (byte[]) dataByDevice.get(device.uniqueId));
					msg = new CallbackMessage(57, device.uniqueId, activeCommand);
					sendCallBackMsg(msg.messageType, msg);
				} catch (ExecutionException e) {
					((WiredProtocolException) e).setSource(dockId, device.slotNumber);
					slotChangePending = false;
					((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY);
					throw (WiredProtocolException) e;
				}
			}
		} else if (task == DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID) {
			// loop devices
			for (Object o : expBrdWriteList) {
				ShimmerDevice device = (ShimmerDevice) o;
				try {
					setActiveSlotWithoutSd(device.slotNumber);
					wiredProtocol.writeDaughterCardId(writeAddress, (byte[]) dataByDevice.get(device.uniqueId));
					((ShimmerDevice) dockedDevices.get(device.slotNumber)).setDaughterCardId(wiredProtocol.readDaughterCardId());
					msg = new CallbackMessage(57, device.uniqueId, activeCommand);
					sendCallBackMsg(msg.messageType, msg);
				} catch (ExecutionException e) {
					((WiredProtocolException) e).setSource(dockId, device.slotNumber);
					slotChangePending = false;
					((WiredProtocolException) e).taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID);
					msg = new CallbackMessage(58, device.uniqueId, activeCommand);
					msg.resultCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID);
					msg.resultDetail = ((WiredProtocolException) e).errorCode;
					sendCallBackMsg(msg.messageType, msg);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Handles the outcome of the active command and moves on to the queued tasks.
	 * @param result true if the command succeeded
	 * @param exception the failure, if the command failed
	 */
	private void handleTaskResult(boolean result, WiredProtocolException exception) {
		// exception is null on success, so its message is only read on the failure path.
		CallbackMessage msg = null;
		String dockId = this.dockId;
		if(activeCommand!=null){
			if(!result){
				logger.logInfo("FAILED " + activeCommand.task + " " + exception.errorMessage);
			}
			// A dock firmware write ends the session: onDisconnect clears all state, and on
			// success 10 s pass for the dock to reboot before a new session and message 30; on
			// failure 32 carries the error and no session is started. Message 35 follows in both
			// cases.
			if (activeCommand.task == DeviceTask.FW_DOCK) {
				onDisconnect();
				if (result) {
					delayHelper.sleep(10000);//wait for the device to reboot
					try{ startSession();
					}catch (ExecutionException e){
					e.printStackTrace();
					}
					msg = new CallbackMessage(dockId, 30);
					msg.portName = portName;
					sendCallBackMsg(msg.messageType, msg);
				} else {
					msg = new CallbackMessage(dockId, 32);
					msg.portName = portName;
					DockLogger.fillMessage(exception, msg);
					sendCallBackMsg(msg.messageType, msg);
				}
				msg = new CallbackMessage(dockId, 35);
				sendCallBackMsg(msg.messageType, msg);
			} else {
				// Dock resets wait 10 s only on success, then start a new session either way;
				// startSession first closes any ports that are still open.
				if(activeCommand.task == DeviceTask.DOCK_RESET_VIA_FW){
					if(result){
						delayHelper.sleep(10000);
					}
					try{ startSession();
					}catch (ExecutionException e){
					e.printStackTrace();
					}
				} else if(activeCommand.task == DeviceTask.DOCK_RESET_VIA_BSL){
					if(result){
						delayHelper.sleep(10000);
					}
					try{ startSession();
					}catch (ExecutionException e){
					e.printStackTrace();
					}
				}
				else if (activeCommand.task == DeviceTask.SHIMMER_RESET_SINGLE) {
					// After 5 s the device is read again without switching slots, since the
					// command already connected it; the finally block releases the UART whether or
					// not that read succeeds.
					int slot = activeCommand.slotNumber;
					if (result) {
						delayHelper.sleep(5000);
					}
					try{ ((ShimmerDevice) dockedDevices.get(slot)).resetting = false;
						setupSlot(null, slot, false);
					}catch (WiredProtocolException e) {
					e.printStackTrace();
					} finally {
						futureCallback.release(); // the setup after the task's end opened the device's UART
					}
				}
				
				// Every other command reports 57 on success, or 58 filled from the exception.
				if (result) {
					msg = new CallbackMessage(57, dockId, activeCommand);
					sendCallBackMsg(msg.messageType, msg);
				} else {
					msg = new CallbackMessage(58, dockId, activeCommand);
					DockLogger.fillMessage(exception, msg);
					sendCallBackMsg(msg.messageType, msg);	
				}
			}
		}	
		// In every case the command is cleared and the state made READY before the queue is
		// drained, so one failure does not stall later work.
		activeCommand = null;
	
		setState(ConnectionStates.STATE_READY);
		processQueuedTasks();
	}

	/**
	 * A second pause before a resume saves false, so the later resume leaves auto read off.
	 */
	public void pauseCallbacks() {
		callbacksPaused = true;
		savedStateFlag = autoReadEnabled;
		autoReadEnabled = false;
		
	}
	
	/**
	 * Restores auto read and, when it is on, reads all devices through onReset; a dock that is not
	 * READY makes onReset throw, and that read is simply skipped.
	 */
	public void resumeCallbacks() {
		callbacksPaused = false;
		autoReadEnabled = savedStateFlag;
		if (autoReadEnabled) {
			try{ onReset();
			}catch(WiredProtocolException e){
			}
		}
	}
	
	/** Handles the slot's device as removed from the dock (message 41). */
	public void removeDeviceInSlot(int slotNumber) {
		processMsgFromCallback(new CallbackMessage2(41, new CallbackMessage(41, dockId, slotNumber)));
	}

	@SneakyThrows
	public void disableSlot(int slotNumber) {
		dockUart.disableSlot(slotNumber);
	}
	
	@SneakyThrows
	private void setSlotBslMask(int slotNumber) {
		dockUart.setSlotBslMask(slotNumber);
	}

	/**
	 * Handles one dock event. Docked (40) creates a device if needed and reads it when the whole
	 * dock is idle, otherwise requeues it; removed (41) prunes the read list, the event queue and
	 * every job list before dropping the device; 44 and 125 update the slot bits, 31 stores
	 * version data, 34 appends error text; every other event is forwarded unchanged.
	 */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 bCallBackObject) {
		// While the wired protocol is busy the event is dropped, not requeued.
		if(wiredProtocol.isBusy()){
			return;	
		}
		
		CallbackMessage msg;
		if (bCallBackObject.msgId == 40) {
			// device docked
			int slot = ((CallbackMessage) bCallBackObject.payload).slot;
			ShimmerDevice device = (ShimmerDevice) dockedDevices.get(slot);

			// A new slot's device is created and the event forwarded at once, so the caller learns
			// of it before any read.
			if (device == null) {
				device = new ShimmerShell(dockId, slot, ConnectionType.DOCK);
				dockedDevices.put(slot, device);
				logger.logInfo(device.uniqueId + " - In Callback, Device Docked and ShimmerShell created");
				sendCallBackMsg(bCallBackObject);
			}
			if (!callbacksPaused) {
				// A read starts only when no job is running, parked or queued, no read is active
				// and streaming is on.
				if ((state == ConnectionStates.STATE_READY) && !isBusy() && (currentReadTask == null) && (!dockingFlag) && !readyFlag && !scanPending && !sendingFlag && !busy && !hasPendingCommands() && !hasActiveCommand() && isStreaming) {
					logger.logInfo(device.uniqueId + " - In Callback, Device Docked and attempting to read");
					sendCallBackMsg(bCallBackObject);
					List<Integer> endPointList = new ArrayList<Integer>();
					endPointList.add(slot);
					try {
						List devices = endPointList;
						// read the device straight away unless it has already been read
						if (!((ShimmerDevice) dockedDevices.get(devices.get(0))).hasBeenRead()) {
							if ((isBusy() || state != ConnectionStates.STATE_READY)) {
								int busySlot = -1;
								if (devices.size() > 0) {
									busySlot = (Integer) devices.get(0);
								}
								throw new WiredProtocolException(dockId, busySlot, 3020, 3051);
							}
							setState(ConnectionStates.STATE_BUSY);
							readDeviceList = mapToDevices(devices);
							if (readDeviceList.size() > 0) {
								device = (ShimmerDevice) readDeviceList.get(0);
								currentReadTask = new ReadDevicesTask(this, device.slotNumber);
								trackFuture(executor.submit(currentReadTask));
							}
						}
					} catch (Exception e) {
						// Any failure, including the busy throw just above, puts the event back on
						// the queue.
						try {
							mQueue.put(bCallBackObject);
						} catch (InterruptedException e1) {

							e1.printStackTrace();
						}
					}
					sortCallbackQueue(mQueue, null);
					return;
				}

				boolean first = readPending;
				if (readDeviceList.size() > 0) {
					readDeviceList.clear();
				}
				delayHelper.sleep(50); // the event waits for an idle dock: a pause, or this thread takes it again at once and spins
				// The event goes back with the other docked events in sorted order, to be taken
				// again once the dock is idle.
				sortCallbackQueue(mQueue, bCallBackObject);
			}
			return;
		}
		if (bCallBackObject.msgId == 41) {
			// device removed
			int slot = ((CallbackMessage) bCallBackObject.payload).slot;

			ShimmerDevice device;
			if ((device = getDeviceById(slot)) != null) {
				device.setActionComplete();
			}
			int id = slot;
			//stop the pending read for the given device
			for (Iterator iter = readDeviceList.iterator(); iter.hasNext();) {
				ShimmerDevice devId = (ShimmerDevice) iter.next();
				if (devId.slotNumber == id) {
					iter.remove();
					break;
				}
			}
			
			// next remove docked events of this device from the queue
			LinkedBlockingDeque<CallbackMessage2> keptEvents = new LinkedBlockingDeque<CallbackMessage2>(1024);
			try {
				while (mQueue.size() != 0) {
					CallbackMessage2 event = (CallbackMessage2) mQueue.take();
					if (event.msgId == 40) {
						if (id != ((CallbackMessage) event.payload).slot) {
							keptEvents.add(event);
						}
					} else {
						keptEvents.add(event);
					}
				}
				while (keptEvents.size() != 0) {
					mQueue.put(keptEvents.take());
				}
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			msg = null;

			// These loops start at index 1, so the entry at the head of each list stays. If the
			// slot is in several lists, only the last match's message is sent: a device in both
			// the config list and the scan list yields one 103 with detail 41.
			if (infoMemList.size() > 0) {
				for (int i = 1; i < infoMemList.size(); i++) {
					ShimmerDevice deviceToPossiblyRemove = (ShimmerDevice) infoMemList.get(i);
					if (deviceToPossiblyRemove.slotNumber == id) {
						infoMemList.remove(i);
						msg = new CallbackMessage(50, dockId, id);
						msg.resultCode = 50;
					}
				}
			}

			if (sdReadList.size() > 0) {
				for (int i = 1; i < sdReadList.size(); i++) {
					ShimmerDevice deviceToPossiblyRemove = (ShimmerDevice) sdReadList.get(i);
					if (deviceToPossiblyRemove.slotNumber == id) {
						sdReadList.remove(i);
						msg = new CallbackMessage(108, dockId, id);
						msg.resultCode = 108;
					}
				}
			}

			if (fwDockList.size() > 0) {
				for (int i = 1; i < fwDockList.size(); i++) {

					ShimmerDevice deviceToPossiblyRemove = (ShimmerDevice) fwDockList.get(i);
					if (deviceToPossiblyRemove.slotNumber == id) {
						fwDockList.remove(i);
						msg = new CallbackMessage(32, dockId, id);
						msg.resultCode = 32;
					}
				}
			}

			if (sdScanList.size() > 0) {
				for (int i = 1; i < sdScanList.size(); i++) {
					ShimmerDevice deviceToPossiblyRemove = (ShimmerDevice) sdScanList.get(i);
					if (deviceToPossiblyRemove.slotNumber == id) {
						sdScanList.remove(i);
						msg = new CallbackMessage(103, dockId, id);
						msg.resultCode = 103;
					}
				}
			}

			if (msg != null) {
				msg.resultDetail = 41;
				sendCallBackMsg(msg.messageType, msg);
			}
			//remove device from dockedDevices
			dockedDevices.remove(Integer.valueOf(id));

			// All slots are disconnected only when the removed slot is the active one and no job
			// or command is waiting.
			if (slot == activeSlot && state == ConnectionStates.STATE_READY && !dockingFlag && !readyFlag && !scanPending && !sendingFlag && !this.busy && !hasPendingCommands()) {
				queueDisconnectAllSlots();
			}
			sendCallBackMsg(bCallBackObject);
			return;
		}
		if (bCallBackObject.msgId == 44) {
			CallbackMessage callbackMsg = (CallbackMessage) bCallBackObject.payload;
			// For commandType 1 or 2 the bit comes from activeSlotInfo, not from the event:
			// slotIndex 3 gives 1 << 2 = 4.
			dockState2 = callbackMsg.commandType;
			if (callbackMsg.commandType != 1 && callbackMsg.commandType != 2) {
				slotStateBits = 0;
			} else {
				slotStateBits = 1 << (activeSlotInfo.slotIndex - 1);
			}
			activeSlot = ((CallbackMessage) bCallBackObject.payload).slot;
		} else if (bCallBackObject.msgId == 125) {
			// Event 125 replaces all the slot bits at once.
			slotStateBits = ((CallbackMessage) bCallBackObject.payload).slotStateBits;
		} else if (bCallBackObject.msgId == 31) {
			// A uniqueId other than the dock's updates the matching docked device's version data;
			// the dock's own id updates the dock's hardware revision fields.
			String message = ((CallbackMessage) bCallBackObject.payload).uniqueId;
			if (!dockId.equals(message)) {
				ShimmerDevice dockedDevice = null;
				for (Iterator iter = dockedDevices.values().iterator(); iter.hasNext();) {
					ShimmerDevice candidate = (ShimmerDevice) iter.next();
					if (candidate != null && candidate.uniqueId.equals(message)) {
						dockedDevice = candidate;
						break;
					}
				}
				if (dockedDevice != null) {
					dockedDevice.appVersionMajor = ((CallbackMessage) bCallBackObject.payload).versionMajor;
					dockedDevice.appVersionMinor = ((CallbackMessage) bCallBackObject.payload).versionMinor;					
					dockedDevice.hardwareRevision = ((CallbackMessage) bCallBackObject.payload).hardwareRevision;
					dockedDevice.appVersionInfo = ((CallbackMessage) bCallBackObject.payload).versionInfo;
					dockedDevices.put(dockedDevice.slotNumber, dockedDevice);
				}
			} else {
				hwRevisionMajor = ((CallbackMessage) bCallBackObject.payload).versionMajor;
				hwRevisionMinor = ((CallbackMessage) bCallBackObject.payload).versionMinor;
				hwRevision = ((CallbackMessage) bCallBackObject.payload).hardwareRevision;
			}
			sendCallBackMsg(bCallBackObject);
			return;
		} else if (bCallBackObject.msgId == 34) {
			// Error text is appended, never replaced, to the matching device or to the dock's
			// statusText.
			String message = ((CallbackMessage) bCallBackObject.payload).uniqueId;
			if (!dockId.equals(message)) {
				ShimmerDevice dockedDevice = null;
				for (Iterator iter = dockedDevices.values().iterator(); iter.hasNext();) {
					ShimmerDevice candidate = (ShimmerDevice) iter.next();
					if (candidate != null && candidate.uniqueId.equals(message)) {
						dockedDevice = candidate;
						break;
					}
				}
				if (dockedDevice != null) {
					dockedDevice.errorText += ((CallbackMessage) bCallBackObject.payload).message;
					dockedDevices.put(dockedDevice.slotNumber, dockedDevice);
				}

			} else {
				statusText += ((CallbackMessage) bCallBackObject.payload).message;
			}
			sendCallBackMsg(bCallBackObject);
			return;
		} else if (bCallBackObject.msgId != 30 && bCallBackObject.msgId != 32) {
			int code = bCallBackObject.msgId;
		}
		sendCallBackMsg(bCallBackObject);
	}
	
	// moves the docked events to the back of the queue, sorted
	
	private void sortCallbackQueue(LinkedBlockingDeque mQueue2, CallbackMessage2 callbackMsg) {

		// Takes every event off the queue, puts back the non-docked ones in their order, then
		// appends the docked ones, plus callbackMsg when given, sorted by DeviceOrderComparator.
		// With queue [40 a, 44, 40 b] and event c, the queue ends as [44] followed by the sorted
		// a, b and c.
		try {
			List<CallbackMessage2> rearrangedData = new ArrayList<CallbackMessage2>();
			if (callbackMsg != null) {
				rearrangedData.add(callbackMsg);
			}
			LinkedBlockingDeque<CallbackMessage2> finalQueue = new LinkedBlockingDeque<CallbackMessage2>(1024);
			while (mQueue2.size() != 0) {
				CallbackMessage2 bCallBackObject = (CallbackMessage2) mQueue2.take();
				if (bCallBackObject.msgId == 40) {
					rearrangedData.add(bCallBackObject);
				} else {
					finalQueue.put(bCallBackObject);
				}
			}
			
			// return the other events to the queue
			while (finalQueue.size() != 0) {
				mQueue2.put(finalQueue.take());
			}
			Collections.sort(rearrangedData, new DeviceOrderComparator(this));
			// add back sorted data to event queue for callback
			for (CallbackMessage2 bCallBackObject : rearrangedData) {
				mQueue2.putLast(bCallBackObject);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Busy means a bootloader, BSL or wired-protocol port is open or a slot change is pending.
	 * bslDriver and wiredProtocol must exist, so this needs createMspbsl to have run.
	 */
	public boolean isBusy() {
		if (bootloader != null && bootloader.isPortOpen()) {
			return true;
		}
		if (bslDriver.isPortOpen() || wiredProtocol.isOpen() || slotChangePending) {
			return true;
		}
		return false;
	}

	@Override
	public void setStreamingMode(boolean streaming) {
		// Also needs bslDriver, as does setConnected below with dockUart.
		super.setStreamingMode(streaming);
		bslDriver.setConnected(streaming);
	}
	
	@Override
	public void setConnected(boolean connect) {
		super.setConnected(connect);
		dockUart.setConnected(connect);
	}

	public int getSlotState() {
		// Clears bit 12 of the slot bits: 0x1004 becomes 0x0004.
		return slotStateBits & 0xefff;
	}

	final void resetRetryCount() {
		retryCount = 0;
	}

	/**
	 * Idle means every job list is empty and no command is active or queued; a null list counts as
	 * empty.
	 */
	final boolean isIdle() {
		boolean idle = true;
		if (fwDockList != null && fwDockList.size() > 0) idle = false;
		if (readDeviceList != null && readDeviceList.size() > 0) idle = false;
		if (sdScanList != null && sdScanList.size() > 0) idle = false;
		if (sdReadList != null && sdReadList.size() > 0) idle = false;
		if (infoMemList != null && infoMemList.size() > 0) idle = false;
		
		if (this.activeCommand != null || hasPendingCommands()) idle = false;
		
		return idle;
	}
	
	final boolean supportsBslMask() {
		if (versionMajor > 0 && versionMinor >= 0 && versionRelease >= 0 && versionPatch >=0 && versionBuild >= 0) {
			if (versionMajor == 1) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,8)) {
					return true;
				}
			} else if(versionMajor == 2) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,1)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean supportsGpio() {
		if (versionMajor > 0 && versionMinor >= 0 && versionRelease >= 0 && versionPatch >=0 && versionBuild >= 0) {
			if (versionMajor == 1) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,9)) {
					return true;
				}
			} else if(versionMajor == 2) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,1,0)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean supportsResetState() {
		if (versionMajor > 0 && versionMinor >= 0 && versionRelease >= 0 && versionPatch >=0 && versionBuild >= 0) {
			if (versionMajor == 1) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,9)) {
					return true;
				}
			} else if(versionMajor == 2) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,1,0)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean supportsIndicatorLeds() {
		if (versionMajor > 0 && versionMinor >= 0 && versionRelease >= 0 && versionPatch >=0 && versionBuild >= 0) {
			if (versionMajor == 1) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,9)) {
					return true;
				}
			} else if(versionMajor == 2) {
				if (FwVersionUtils.compareFW(versionMinor, versionRelease, versionPatch, versionBuild, 1,0,0,2)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isReady() {
		// Needs both port names and identification; on Windows the dock identity is also required.
		if (hasPortNames() && (!AppConfig.isWindows() || hasDockIdentity())) {
			return true;
		}
		return false;
	}
	
	public boolean hasPortNames() {
		return ( this.portName != null &&  !this.portName.isEmpty() && 
				this.uartPortName != null &&  !this.uartPortName.isEmpty() && this.isIdentified());
	}

	
	/**
	 * Slot numbers are collected first, so disableSlot runs outside the map iteration; null
	 * devices are skipped.
	 */
	@Override
	public void onStart() {
		// disable all docked devices
		List<Integer> ids = new ArrayList<Integer>();
		for (ShimmerDevice device : (Collection<ShimmerDevice>) dockedDevices.values()) {
			if (device != null) {
				ids.add(device.slotNumber);
			}
		}
		for (Integer i : ids) {
			disableSlot(i);
		}
		
	}

	@Override
	public List getSensorList() {
		List sensors = new ArrayList();
		// Gathers the sensors of every non-null docked device in map order.
		for (ShimmerDevice device : (Collection<ShimmerDevice>) dockedDevices.values()) {
			if (device != null) {
				sensors.addAll(device.sensors);
			}
		}
		return sensors;
	}

	@Override
	public List getSensorsFor(String key) {
		List sensors = new ArrayList();
		// Returns the sensors of the first device with the given uniqueId, or an empty list.
		for (ShimmerDevice device : (Collection<ShimmerDevice>) dockedDevices.values()) {
			if (device != null && key.equals(device.uniqueId)) {
				sensors.addAll(device.sensors);
				break;
			}
		}
		return sensors;
	}

	/**
	 * Hands the outcome of each task run on the executor to handleTaskResult. The active command is
	 * settled once it has run and no device read runs beside it; until then the dock stays busy, so
	 * no other command shares the UART with the read.
	 */
	static final class DockFutureCallback implements FutureCallback {
		private final DockManager2 dock;

		DockFutureCallback(DockManager2 dock) {
			this.dock = dock;
		}

		/** A task's end releases the device's UART: an open port reads as busy (isBusy). */
		private void release() {
			try {
				dock.wiredProtocol.reconnect();
			} catch (WiredProtocolException e) {
				dock.logError(e);
			}
		}

		/**
		 * Whether this task's end settles the active command: none is active, or it has run (on a
		 * success, with no read left beside it). A task that ended before the command was sent
		 * releases the UART and sends it.
		 */
		private boolean settles(boolean waitForRead) {
			DockRequest command = dock.activeCommand;
			if (command == null) {
				return true;
			}
			if (dock.submittedCommand != null) {
				return false; // the command still runs; its end settles it
			}
			if (dock.lastSubmittedCommand != command) {
				release();
				dock.setState(ConnectionStates.STATE_READY);
				dock.processQueuedTasks();
				return false;
			}
			return !waitForRead || dock.currentReadTask == null; // else the read's end settles it
		}

		@Override
		public void onSuccess(Object result) {
			// A success waits for any running read, whose own end settles the command instead.
			if (settles(true)) {
				release();
				dock.handleTaskResult(true, null);
			}
		}

		@Override
		public void onFailure(Throwable t) {
			// A failure does not wait for a running read, so it settles the command even then.
			if (!settles(false)) {
				return;
			}
			release();
			WiredProtocolException e;
			if (t instanceof WiredProtocolException) {
				e = (WiredProtocolException) t;
			} else {
				e = new WiredProtocolException(dock.dockId, -1, 3020, 3020);
				e.errorMessage = String.valueOf(t);
			}
			dock.handleTaskResult(false, e);
		}
	}

	private void send(int type, int slot, ShimmerDevice device) {
		CallbackMessage msg = new CallbackMessage(type, dockId, slot);
		// Dock-level messages pass a null device and get a null key.
		msg.key = device != null ? device.uniqueId : null;
		sendCallBackMsg(msg.messageType, msg);
	}

	/**
	 * Fills the message from a WiredProtocolException when given one, otherwise from the
	 * exception's text.
	 */
	private void sendError(int type, int slot, ShimmerDevice device, Exception e) {
		CallbackMessage msg = new CallbackMessage(type, dockId, slot);
		msg.key = device != null ? device.uniqueId : null;
		if (e instanceof WiredProtocolException) {
			DockLogger.fillMessage((WiredProtocolException) e, msg);
		} else {
			msg.message = String.valueOf(e);
		}
		sendCallBackMsg(msg.messageType, msg);
	}

	/** Reads the devices of readDeviceList one after the other; a failed read is reported as 48. */
	static final class ReadDevicesTask implements Callable {
		private final DockManager2 dock;
		private final int firstSlot;

		ReadDevicesTask(DockManager2 dock, int firstSlot) {
			this.dock = dock;
			this.firstSlot = firstSlot;
		}

		@Override
		public Object call() {
			dock.logger.logInfo(dock.dockId + " - reading from slot " + firstSlot);
			// Works on a copy because removal events take entries out of the shared list; a failed
			// device goes to reportDockError and the loop continues.
			for (Object o : new ArrayList(dock.readDeviceList)) {
				ShimmerDevice device = (ShimmerDevice) o;
				if (device != null) {
					try {
						dock.setupSlot(device, device.slotNumber, true);
					} catch (Exception e) {
						dock.reportDockError(device.slotNumber);
					}
				}
			}
			// Clearing the list and currentReadTask lets the callback settle a waiting command and
			// lets docked events start reads again.
			dock.readDeviceList.clear();
			dock.currentReadTask = null;
			return Boolean.TRUE;
		}
	}

	/** Lists the log files on the SD card of each device of sdScanList (101 start, 102/103, 104 at the end). */
	static final class SdScanTask implements Callable {
		private final DockManager2 dock;

		SdScanTask(DockManager2 dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			for (Object o : new ArrayList(dock.sdScanList)) {
				// Checked before each device; a stop reports the devices still listed with 202 and
				// ends the loop.
				if (dock.sdScanStopRequested || dock.sdTaskCancelled) {
					dock.clearSdScanQueue();
					break;
				}
				ShimmerDevice device = (ShimmerDevice) o;
				if (device == null) {
					continue;
				}
				int slot = device.slotNumber;
				dock.send(101, slot, device);
				try {
					dock.setActiveSlotWithSd(slot);
					device.sensors = dock.scanSdCard(device, slot);
					dock.send(102, slot, device);
				} catch (Exception e) {
					dock.sendError(103, slot, device, e);
				}
			}
			// These steps run after a stop too, so the slots are always disconnected and 104 is
			// always sent.
			dock.sdScanList.clear();
			dock.readyFlag = false;
			dock.disconnectAllSlots();
			dock.send(104, -1, null);
			return Boolean.TRUE;
		}
	}

	/**
	 * Copies the files of sensorsByKey (slot to records) from each slot's SD card into the local
	 * folder extraInfo: 106 before a file, 105 after it, 108 when it fails, 112 after each slot,
	 * 107 at the end.
	 */
	static final class SdCardReadTask implements Callable {
		private final DockManager2 dock;

		SdCardReadTask(DockManager2 dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			dock.copiedFilesBySlot.clear();
			// Iterates a copy of the slot keys; a cancel ends the loop before the next slot.
			for (Object key : new ArrayList(dock.sensorsByKey.keySet())) {
				if (dock.sdTaskCancelled) {
					break;
				}
				int slot = (Integer) key;
				List copied = new ArrayList();
				try {
					dock.setActiveSlotWithSd(slot);
					copied = dock.copySdFiles((List) dock.sensorsByKey.get(key), dock.extraInfo);
				} catch (Exception e) {
					dock.sendError(108, slot, (ShimmerDevice) dock.dockedDevices.get(slot), e);
				}
				// A failed slot records an empty list, so every slot processed has an entry.
				dock.copiedFilesBySlot.put(slot, copied);
				dock.send(112, slot, (ShimmerDevice) dock.dockedDevices.get(slot));
			}
			// Clearing scanPending and raising pendingFlag mark the copy as finished.
			dock.scanPending = false;
			dock.pendingFlag = true;
			dock.disconnectAllSlots();
			dock.send(107, -1, null);
			return Boolean.TRUE;
		}
	}

	/** Deletes the files of pendingList from their slots' SD cards; 113 for a slot that fails. */
	static final class SdDeleteTask implements Callable {
		private final DockManager2 dock;

		SdDeleteTask(DockManager2 dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			// Files are grouped by slot, so each card is connected once; a failed slot sends 113
			// and the next is tried.
			TreeMap bySlot = DockedShimmerBase.groupBySlot(dock.pendingList);
			for (Object key : bySlot.keySet()) {
				int slot = (Integer) key;
				try {
					dock.setActiveSlotWithSd(slot);
					dock.deleteSdFiles((List) bySlot.get(key));
				} catch (Exception e) {
					dock.sendError(113, slot, (ShimmerDevice) dock.dockedDevices.get(slot), e);
				}
			}
			dock.pendingList = new ArrayList();
			// Clearing busy ends the parked delete, so processQueuedTasks does not start it again.
			dock.busy = false;
			dock.disconnectAllSlots();
			return Boolean.TRUE;
		}
	}

	/**
	 * Writes each device of infoMemList its configuration bytes (dataByDevice, by uniqueId, or the
	 * device's own) from address: 49 or 50 per device, 53 at the end.
	 */
	static final class InfoMemWriteTask implements Callable {
		private final DockManager2 dock;
		private final int address;

		InfoMemWriteTask(DockManager2 dock, int address) {
			this.dock = dock;
			this.address = address;
		}

		@Override
		public Object call() {
			for (Object o : new ArrayList(dock.infoMemList)) {
				if (dock.infoMemStopRequested) {
					dock.clearInfoMemQueue();
					break;
				}
				ShimmerDevice device = (ShimmerDevice) o;
				try {
					// Bytes given for the device's uniqueId are written first; otherwise the
					// device generates its own configuration bytes.
					byte[] data = dock.dataByDevice != null && dock.dataByDevice.containsKey(device.uniqueId)
							? (byte[]) dock.dataByDevice.get(device.uniqueId) : device.generateConfigBytes(true);
					dock.setActiveSlotWithoutSd(device.slotNumber);
					// The end address makes the range exactly data.length bytes, so the size check
					// in writeSensorBytes passes.
					dock.writeSensorBytes(address, address + data.length - 1, data);
					dock.send(49, device.slotNumber, device);
				} catch (Exception e) {
					dock.sendError(50, device.slotNumber, device, e);
				}
				// Each device leaves the shared list once tried, whether the write succeeded or
				// failed.
				dock.infoMemList.remove(o);
			}
			dock.sendingFlag = false;
			dock.send(53, -1, null);
			return Boolean.TRUE;
		}
	}

	/** Programs the devices of fwDockList with the firmware file deviceName (51, then 30 or 32, 35 at the end). */
	static final class FirmwareWriteTask implements Callable {
		private final DockManager2 dock;

		FirmwareWriteTask(DockManager2 dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			for (Object o : new ArrayList(dock.fwDockList)) {
				if (dock.firmwareStopRequested) {
					dock.clearFirmwareQueue();
					break;
				}
				ShimmerDevice device = (ShimmerDevice) o;
				dock.send(51, device.slotNumber, device);
				try {
					// The slot is connected without SD and the device BSL mask lowered before the
					// bootloader starts, and the file named by deviceName is then written.
					dock.setActiveSlotWithoutSd(device.slotNumber);
					dock.setBslMaskShimmer(false);
					dock.startBootloader();
					dock.bootloader.writePacket(dock.deviceName, device.uniqueId, null);
					dock.send(30, device.slotNumber, device);
				} catch (Exception e) {
					dock.sendError(32, device.slotNumber, device, e);
				} finally {
					// The mask is raised again after every device, even when the write failed.
					dock.setBslMaskShimmer(true);
				}
			}
			dock.fwDockList.clear();
			dock.dockingFlag = false;
			dock.send(35, -1, null);
			return Boolean.TRUE;
		}
	}
}
