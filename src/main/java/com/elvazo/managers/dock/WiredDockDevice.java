package com.elvazo.managers.dock;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.comms.settings.CommSettings;
import com.elvazo.comms.wiredProtocol.UartProperty;
import com.elvazo.comms.wiredProtocol.UartPropertyList;
import com.elvazo.comms.wiredProtocol.BinaryProtocol;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.comms.wiredProtocol.WiredProtocolException;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilities.DockRequest;
import com.elvazo.managerPlatformHw.ShimmerOsInfo;
import com.elvazo.serial.SerialPortConnection;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wired dock with a single slot: the device model for slot 1 is kept in currentDevice rather than
 * in the base class map. Each long operation either starts at once on executor or sets a
 * pending flag that processPendingOperations later replays.
 */
public final class WiredDockDevice extends DockedShimmerBase {

	public com.elvazo.driver.ShimmerDevice currentDevice; // The device model for the single slot
	public int slotNumber = 1; // Slot of the device, always 1 here
	private com.elvazo.driver.ShimmerDevice pendingConfig; // Configuration waiting to be written

	/**
	 * Shared by firmware programming and InfoMem writes. Whichever caller stored it last decides
	 * what a queued operation writes.
	 */
	byte[] pendingBytes = null; // Primary data for a pending write
	private byte[] pendingBytesAux = null; // Secondary data for a pending write
	private int pendingAddress = 0; // Address or slot for a pending write
	private int commandAddress = 0; // Address for a queued expansion board or daughter card ID write
	private byte[] commandBytes = null; // Data for a queued expansion board or daughter card ID write
	private boolean configWriteQueued = false; // True when the waiting write came from writeConfig
	private DeviceFutureCallback deviceCallback = new DeviceFutureCallback(this); // Receives results of submitted tasks
	private static int queueCapacity = 10; // Passed to the base class constructor
	SdCardReadTask2 sdReadTask = null; // Task reading from the SD card

	// Tasks for firmware programming and SD card operations
	private FirmwareProgramTask firmwareTask = new FirmwareProgramTask(this); // Firmware programming
	private DfuFlashTask firmwareTaskR3 = new DfuFlashTask(this); // Firmware programming for revision 3R hardware
	private SdCardScanTask sdScanTask = new SdCardScanTask(this); // Scans the SD card
	private SdCardCopyTask sdCopyTask = new SdCardCopyTask(this); // Copies files from the SD card
	// Writes the configuration to the device
	private InfoMemWriteTask2 infoMemTask = null;
	// Deletes files from the SD card
	private SdCardDeleteTask sdDeleteTask = new SdCardDeleteTask(this);

	public boolean autoConnect = false;
	public boolean uartOnly = false; // Set by updateUartFlag

	private WiredDockDevice(String dockId, String comPort, String macAddress, String sdCardPath) {
		super(queueCapacity);
		setState(com.elvazo.driverUtilities.ConnectionStates.STATE_NONE);
		setConnectionInfo(dockId, comPort, macAddress, sdCardPath);
	}

	/**
	 * Creates and configures a new wired device instance.
	 *
	 * @param config The configuration object containing connection and operational settings.
	 */
	public WiredDockDevice(com.elvazo.driverUtilities.DeviceDockInfo config) {
		// Sets up the device with initial connection details
		this(config.dockId, config.comPort, config.macAddress, config.sdCardPath);
		// Further applies the detailed configuration
		applyConfig(config);
	}

	/**
	 * Sets up the connection identifiers for the device and names the thread after the dock ID.
	 *
	 * @param dockId A unique identifier for the docking station.
	 * @param comPort The designated communication port for the hardware.
	 * @param macAddress The MAC address of the device.
	 * @param sdCardPath The file system path of the device's SD card.
	 */
	private void setConnectionInfo(final String dockId, final String comPort, final String macAddress, final String sdCardPath) {
		this.dockId = dockId;
		super.comPort = comPort;
		super.macAddress = macAddress;
		super.sdCardPath = sdCardPath;
		slotNumber = 1;

		setThreadName(this.dockId + "-" + this.getClass().getSimpleName());
	}

	/**
	 * Applies a set of configuration parameters to the device instance.
	 *
	 * @param config The configuration object containing all necessary device parameters.
	 */
	public final void applyConfig(com.elvazo.driverUtilities.DeviceDockInfo config) {
		// Applies connection details from the provided configuration
		setConnectionInfo(config.dockId, config.comPort, config.macAddress, config.sdCardPath);
		protocolVersion = config.hardwareVersion;
		logPrefix = config.logPrefix;
		// Port descriptions are only taken on Windows
		if (com.elvazo.consensys.common.AppConfig.osType == ShimmerOsInfo.OS.WINDOWS) {
			if (config.usbPortC != null) serialNumber = config.usbPortC.description;
			if (config.usbPortD != null) configFile = config.usbPortD.description;
		}
		dockType = config.kind;
	}

	/**
	 * Creates the serial communication and the wired protocol, then starts the session.
	 */
	public final void createMspbsl() {
		// The port runs at 115200 baud.
		SerialPortConnection commMSP430Base = new SerialPortConnection(macAddress, dockId, 115200);

		// Adjusts communication parameters for revision 3R hardware
		if (isShimmer3R()) {
			// Revision 3R gets a receive buffer 1000 bytes larger than the default. For example, a
			// default of 4096 gives 5096.
			int defaultReceiveBufferSize = CommSettings.receiveBufferSize;
			int newReceiveBufferSizeBytes = defaultReceiveBufferSize + 1000;
			commMSP430Base.bufferSize = newReceiveBufferSizeBytes;
			commMSP430Base.setRevision3RMode(true);
		}

		wiredProtocol = new BinaryProtocol(macAddress, dockId, commMSP430Base);
		// Clears any existing docked device states
		resetDockedDevices();
		// Creates a driver representation for the device in the slot
		currentDevice = createDriverDevice(slotNumber, null);
		// The state must be READY before the session starts, because every operation only submits
		// work in STATE_READY.
		setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
		startSession();
	}

	/** 
	 * Closes open ports, reconnects the protocol if flagged and starts the periodic auto read.
	 */
	@Override
	@lombok.SneakyThrows
	public final void startSession() {
		// Open BSL and UART ports are closed first, so the device starts with both ports released.
		onConnect();

		// Reconnects the protocol if it is flagged for it
		if (wiredProtocol != null && wiredProtocol.reconnectPending) {
			wiredProtocol.reconnect();
		}

		// The session is up: the docked device is listed and auto-read (as the base's session).
		setStreaming(true);
		// startAutoRead schedules nothing while timer is non-null, so the existing timers are
		// cancelled before it runs.
		cancelTimers();
		startAutoRead();
	}

	/**
	 * Checks if the dock type is revision 3R hardware.
	 *
	 * @return True if the dock type is SHIMMER3R, false otherwise.
	 */
	public final boolean isShimmer3R() {
		if (dockType == com.elvazo.driverUtilities.DeviceKind.SHIMMER3R) return true;

		return false;
	}

	/** 
	 * Schedules a repeating auto read task every 3 seconds, unless a timer already exists.
	 */
	final void startAutoRead() {
		// Ensures only one auto-read timer is active
		if (timer == null) {
			String name = dockId + "_TimerAutoRead";
			timer = new Timer(name);

			boolean isShimmer3R = isShimmer3R();
			timerTask = new AutoReadTask(this);

			int pollingPeriodMs = 3000;
			// The first run happens at once (delay 0), then every 3000 ms on the timer's own
			// thread.
			timer.schedule(timerTask, 0, pollingPeriodMs);
		}
	}

	/**
	 * Does nothing for this device.
	 */
	@Override
	public final void onDisconnect() {
	}

	/**
	 * Closes the BSL and the UART port if they are open.
	 */
	@Override
	protected final void onConnect() {
		// Closes the BSL (bootloader) if it is open.
		if (bootloader != null && bootloader.isPortOpen()) {
			log.info(dockId + " Lumen BSL was open, now closing...");
			try {
				bootloader.closePort(dockId);
			} catch (BootstrapLoaderException e) {
				e.printStackTrace();
			}
			log.info(dockId + " Lumen BSL now closed");
		}
		// Closes the UART if it is open.
		if (wiredProtocol != null && (wiredProtocol.isPortOpen() || wiredProtocol.isPortBusy())) {
			log.info(dockId + " Lumen UART was open, now closing...");
			try {
				wiredProtocol.closePort();
			} catch (WiredProtocolException e) {
				logError(e);
			}
			log.info(dockId + " Lumen UART now closed");
		}
	}

	/**
	 * Starts programming a firmware image into the device, or marks it as waiting if busy.
	 *
	 * @param macAddress The MAC address of the device to be programmed.
	 * @param firmwareData The raw byte array containing the firmware image.
	 * @param sensors A map stored for the programming task.
	 * @param mode The programming mode.
	 */
	public final void programFirmware(String macAddress, byte[] firmwareData, HashMap sensors, int mode) {
		lastCommand = mode;
		com.elvazo.driver.ShimmerDevice device = currentDevice;
		resetDockedDevices();
		// Assigns necessary data for the programming operation
		deviceName = macAddress;
		// The arguments are stored before the busy check so processPendingOperations can replay
		// this call with the same values while dockingFlag is set.
		pendingBytes = firmwareData;
		calibrationMap = sensors;

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY) {
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);
			log.info(dockId + ".01 - FW programming = BEGUN");
			dockingFlag = false;

			// Picks the programming task based on the hardware type.
			trackFuture(executor.submit(isShimmer3R() ? firmwareTaskR3 : firmwareTask));
		} else {
			// Marks the operation as pending for later execution.
			log.info(dockId + ".01 - FW programming = Waiting");
			dockingFlag = true;
		}
	}

	/** 
	 * Starts copying files from the SD card, or marks the copy as waiting if busy.
	 * 
	 * @param map The map used by the copy task. 
	 * @param string The label used by the copy task. 
	 */
	@Override
	public final void applyMap(TreeMap map, String string)
	{
		sdTaskCancelled = false;
		pendingFlag = false;
		extraInfo = string;
		sensorsByKey = map;

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);

			trackFuture(executor.submit(sdCopyTask));
		} else
		{
			log.info(dockId + " : Wait for SD card copy");
			scanPending = true; // Marks the operation as pending if the device is busy.
		}
	}

	/** 
	 * Starts deleting the listed files from the SD card, or marks the deletion as waiting if busy.
	 * 
	 * @param list The files to delete. 
	 */
	@Override
	public final void applyList(List list)
	{
		sdTaskCancelled = false;

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);
			pendingList = list;

			// An empty list starts no task and puts the state straight back to READY.
			if (pendingList.size() > 0)
			{
				log.info("Start SD DELETE ");
				trackFuture(executor.submit(sdDeleteTask));
			} else
			{
				// Nothing to delete, return to the ready state.
				setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
			}
		} else
		{
			log.info(dockId + " : Wait for SD Delete");
			// The list is stored even while busy. The `busy` field is only set for a non-empty
			// list, so an empty request leaves no pending deletion.
			pendingList = list;

			// Marks the deletion as pending if the list is not empty.
			if (pendingList.size() > 0)
			{
				busy = true;
			}
		}
	}

	/** 
	 * Starts an SD card scan, or marks the scan as waiting if busy.
	 */
	@Override
	public final void onStop()
	{
		sdTaskCancelled = false;

		// The scan is prepared even when it only gets marked as waiting.
		resetScanState();

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);

			trackFuture(executor.submit(sdScanTask));
		} else
		{
			log.info(dockId + " : Wait for sd card scan");
			// processPendingOperations sees this flag and calls onStop again once the state is
			// READY.
			linked = true; // Marks the operation as pending if the device is busy.
		}
	}

	/** 
	 * Starts the SD card read task.
	 */
	@Override
	public final void onReset()
	{
		startSdTask();
	}

	/** 
	 * Starts the SD card read task; throws if the device is busy or not ready.
	 */
	@SneakyThrows
	public final void startSdTask()
	{
		// No waiting flag here. A busy or not-ready device gets WiredProtocolException 3051,
		// rethrown unchecked through @SneakyThrows.
		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);

			sdReadTask = new SdCardReadTask2(this, 1);

			trackFuture(executor.submit(sdReadTask));
		} else
		{
			throw new WiredProtocolException(dockId, slotNumber, 3051, 3051);
		}
	}

	/** 
	 * Reads a number of bytes from the device memory in chunks of at most 128 bytes.
	 * 
	 * @param offset The address to begin reading at. 
	 * @param endAddress The last address of the memory area. 
	 * @param length The number of bytes to read. 
	 * @return A byte array containing the data read. 
	 */
	@SneakyThrows
	@Override
	protected final byte[] readSensorBytes(int offset, int endAddress, int length)
	{
		byte[] data = new byte[length];
		log.info(dockId + " - InfoMem Configuration Read = BEGUN");

		// Throws an exception if the requested length exceeds the memory area.
		if (length > endAddress - offset + 1)
		{
			throw new WiredProtocolException(dockId, slotNumber, 7031, 7002);
		}

		int maxPacketSize = 128;
		int bytesRead = length; // Tracks the remaining bytes to read.
		int destIndex = 0; // Tracks the current position in the destination array.

		// The read is split into transfers of at most 128 bytes. For example, 300 bytes read as
		// 128, 128 and 44, with offset and destIndex moving by the same amount each time.
		while (bytesRead > 0)
		{
			int currentLength;
			if (bytesRead > maxPacketSize)
			{
				currentLength = maxPacketSize;
			} else
			{
				currentLength = bytesRead;
			}
			byte[] tempPayload = new byte[0];

			byte[] chunk = wiredProtocol.readMemory(offset, currentLength);

			System.arraycopy(chunk, 0, data, destIndex, chunk.length);

			destIndex += currentLength;
			bytesRead -= currentLength;
			offset += currentLength;
		}
		log.info(dockId + " - InfoMem Configuration Read = SUCCESS");

		return data;
	}

	/**
	 * Starts writing the configuration bytes of the given device model, or marks the write as waiting if busy.
	 *
	 * @param config The device model providing the data to be written.
	 */
	public final void writeInfoMem(com.elvazo.driver.ShimmerDevice config) {
		// The address written comes from the current device's slot, not from the config argument.
		// Only the bytes come from config.
		int targetSlot = currentDevice.slotNumber;
		pendingAddress = targetSlot;
		pendingBytes = config.generateConfigBytes(true);
		pendingBytesAux = config.getInfoMemAux();

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY) {
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);
			log.info(this.dockId + " - InfoMem Configuration Write = BEGUN from Caller");
			// This task is built with explicit slot and byte arrays. writeConfig uses the
			// constructor without them.
			infoMemTask = new InfoMemWriteTask2(this, pendingAddress, pendingBytes, pendingBytesAux);
			trackFuture(executor.submit(infoMemTask));
		} else {
			// Marks the operation as pending for later execution.
			sendingFlag = true;
			configWriteQueued = false;
			log.info(this.dockId + " - InfoMem Configuration Write = WAITING");
		}
	}

	/** 
	 * Writes a byte array to the device memory in chunks of at most 128 bytes.
	 * 
	 * @param offset The starting address in the memory where bytes will be written. 
	 * @param endAddress The last address of the memory area. 
	 * @param bytesToWrite The byte array containing the data to be written. 
	 */
	@SneakyThrows
	@Override
	public final void writeSensorBytes(int offset, int endAddress, byte[] bytesToWrite)
	{
		// Throws an exception if the data is larger than the memory area.
		if (bytesToWrite.length > endAddress - offset + 1)
		{
			throw new WiredProtocolException(dockId, -1, 7032, 7001);
		}

		int maxPacketSize = 128;
		int currentOffset = offset;
		int remainingLength = bytesToWrite.length; // Tracks the remaining bytes to write.
		int sourceIndex = 0; // Tracks the current position in the source byte array.

		while (remainingLength > 0)
		{
			int currentLength;

			if (remainingLength > maxPacketSize)
			{
				currentLength = maxPacketSize;
			} else
			{
				currentLength = remainingLength;
			}

			try
			{
				// copyOfRange takes sourceIndex inclusive and sourceIndex + currentLength
				// exclusive. A 130-byte array goes out as [0,128) then [128,130).
				byte[] chunk = Arrays.copyOfRange(bytesToWrite, sourceIndex, sourceIndex + currentLength);
				wiredProtocol.writeMemory(currentOffset, chunk);

				currentOffset += currentLength;
				remainingLength -= currentLength;
				sourceIndex += currentLength;

			} catch (ExecutionException e)
			{
				throw e;
			}
		}
	}

	/** 
	 * Reads every supported property over UART into the given device model.
	 * 
	 * @param device The device model to fill. 
	 */
	@Override
	@lombok.SneakyThrows
	protected final void onDeviceDocked(com.elvazo.driver.ShimmerDevice device)
	{
		log.info(dockId + " - Configuration Read via UART = begun");

		// Only properties the model reports through hasProperty are read. A read failure
		// propagates out of the loop and no SUCCESS line is logged.
		for (UartProperty c : (List<UartProperty>) UartPropertyList.allProperties)
		{
			if (device.hasProperty(c.propertyKey))
			{
				byte[] data = wiredProtocol.readProperty(c, null);
				device.applyPropertyBytes(c, data);
			}
		}

		log.info(dockId + " - Configuration Read via UART = SUCCESS");
	}

	/** 
	 * Starts writing the configuration of the given device model, or marks the write as waiting if busy.
	 * 
	 * @param config The device model containing the configuration to be written. 
	 */
	public final void writeConfig(com.elvazo.driver.ShimmerDevice config)
	{
		pendingConfig = config;

		if (!isBusy() && state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);

			log.info(dockId + " - Configuration Write = BEGUN");

			infoMemTask = new InfoMemWriteTask2(this);
			trackFuture(executor.submit(infoMemTask));
		} else
		{
			sendingFlag = true; // Marks the operation as pending if the device is busy.
			configWriteQueued = true;
			log.info(dockId + " - Configuration Write = WAITING");
		}
	}

	/** 
	 * Writes each supported property of the pending configuration over UART and reads it back into the current device.
	 */
	final void writeConfigUart() throws WiredProtocolException
	{
		log.info(dockId + " - Configuration Write via UART = begun");

		WiredProtocolException failure = null;
		for (UartProperty c : (List<UartProperty>) UartPropertyList.allProperties)
		{
			// A failed property is logged and the loop moves on to the next one; the first failure
			// is thrown once all were tried. The read-back value, not the value sent, is what
			// currentDevice keeps.
			if (pendingConfig.hasProperty(c.propertyKey))
			{
				try
				{
					byte[] sensorBytes = pendingConfig.getPropertyBytes(c);
					wiredProtocol.writeProperty(c, sensorBytes);

					// Reads back the property to update the current device.
					byte[] updatedBytes = wiredProtocol.readProperty(c, null);
					currentDevice.applyPropertyBytes(c, updatedBytes);
				} catch (ExecutionException e)
				{
					log.info(dockId + " - Configuration Write via UART = FAIL");
					log.error((WiredProtocolException) e);
					if (failure == null) failure = (WiredProtocolException) e;
				}
			}
		}

		if (failure != null) throw failure;
		log.info(dockId + " - Configuration Write via UART = SUCCESS");
	}

	/** 
	 * Queues a write to the expansion board memory. 
	 * 
	 * @param index The starting address in the expansion board memory. 
	 * @param bytes The byte array containing the data to be written. 
	 */
	public final void writeExpBrdMemory(int index, byte[] bytes)
	{
		commandAddress = index;
		commandBytes = bytes;

		// Queued as a command. handleResult later writes the commandAddress and commandBytes that
		// are current when the command runs.
		sendCommand(new DockRequest(DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY));
	}

	/** 
	 * Queues a write of the daughter card ID. 
	 * 
	 * @param index The starting address in the expansion board memory. 
	 * @param bytes The byte array representing the daughter card ID. 
	 */
	public final void writeDaughterCardId(int index, byte[] bytes)
	{
		commandBytes = bytes;
		commandAddress = index;

		sendCommand(new DockRequest(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID));
	}

	/** 
	 * Creates a driver device for a slot and connection type. 
	 * 
	 * @param slot The slot where the device is connected. 
	 * @param connectionType The connection type, may be null. 
	 * @return A new driver device. 
	 */
	protected final com.elvazo.driver.ShimmerShell createDriverDevice(int slot, com.elvazo.driver.ConnectionType connectionType)
	{
		com.elvazo.driver.ShimmerShell device;

		// Revision 3R hardware is always created as a docked device.
		if (isShimmer3R())
		{
			device = new com.elvazo.driver.ShimmerShell(dockId, slot, com.elvazo.driver.ConnectionType.DOCK);

			// Takes four hex digits surrounded by whitespace from the serial number.
			if (serialNumber != null && !serialNumber.isEmpty())
			{
				// The four hex digits need whitespace on both sides and only the first match is
				// used. "ABC 1F2E XYZ" gives "1F2E", while a serial number ending in the digits
				// gives no hexId.
				String regex = "\\s([0-9A-Fa-f]{4})\\s";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(serialNumber);
				if (matcher.find())
				{
					device.hexId = matcher.group(1);
				}
			}
		} else if (connectionType != null)
		{
			device = new com.elvazo.driver.ShimmerShell(dockId, slot, connectionType);
		} else
		{
			device = new com.elvazo.driver.ShimmerShell(dockId, slot);
		}

		return device;
	}

	/** 
	 * Registers the device callback on a future. 
	 * @param future The asynchronous operation to be tracked. 
	 */
	@Override
	protected final void trackFuture(ListenableFuture future) {
		// With directExecutor the callback runs on the thread that completes the future, which is
		// usually the task executor thread.
		Futures.addCallback(future, deviceCallback, com.google.common.util.concurrent.MoreExecutors.directExecutor());
	}

	/** 
	 * Processes messages received from the task callback. 
	 * @param message The message from the completed operation. 
	 */
	@Override
	protected final void processMsgFromCallback(com.elvazo.driver.CallbackMessage2 message)
	{
		if (message.msgId == 40) // Device docked.
		{
			int slot = ((com.elvazo.driver.CallbackMessage) message.payload).slot;
			com.elvazo.driver.ShimmerDevice device = createDriverDevice(slot, com.elvazo.driver.ConnectionType.DOCK);
			((com.elvazo.driver.CallbackMessage) message.payload).deviceKind = device.deviceKind;
			((com.elvazo.driver.CallbackMessage) message.payload).deviceName = device.deviceName;

			// If not busy, process the message immediately; otherwise, queue it.
			if (isBusy() || state != com.elvazo.driverUtilities.ConnectionStates.STATE_READY || sdReadTask != null || hasPendingCommands() || hasActiveCommand())
			{
				try
				{
					mQueue.put(message);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} else
			{
				log.info(device.deviceName + " - In Callback, Device Docked");
				List<Integer> slotList = new ArrayList<>();
				slotList.add(slot);
				sendCallBackMsg(message);
			}
			// Returns early so a docked event is never also sent by the sendCallBackMsg at the
			// end.
			return;
		} else if (message.msgId == 41) // Device removed.
		{
			// A removal is passed to onDeviceRemoved instead of the generic send below.
			if (currentDevice != null)
			{
				currentDevice.resetConnection();
			}
			onDeviceRemoved(message);
			return;
		} else if (message.msgId == 31) // Battery information.
		{
			currentDevice.batteryLevel = ((com.elvazo.driver.CallbackMessage) message.payload).batteryLevel;
			currentDevice.batteryVoltage = ((com.elvazo.driver.CallbackMessage) message.payload).batteryVoltage;
			currentDevice.batteryState = ((com.elvazo.driver.CallbackMessage) message.payload).batteryStatus;
			currentDevice.batteryTemp = ((com.elvazo.driver.CallbackMessage) message.payload).batteryTemp;
		} else if (message.msgId == 34) // Accumulates the data count.
		{
			// Data counts add up across messages rather than replacing the last value.
			currentDevice.dataCount += ((com.elvazo.driver.CallbackMessage) message.payload).dataCount;
		} else if (message.msgId != 30) {
		}
		sendCallBackMsg(message);
	}

	/** 
	 * Initializes the current device; on failure sends an error message. 
	 */
	final void resetDevice()
	{
		try
		{
			initDevice(currentDevice, slotNumber);
		} catch (WiredProtocolException e)
		{
			// Initialization failures are reported as message type 48 and not rethrown.
			com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(48, dockId, slotNumber);
			DockLogger.fillMessage(e, message);
			sendCallBackMsg(message.messageType, message);
		}
	}

	/** 
	 * Queues a reset of the device in the slot. 
	 */
	public final void resetSingleDevice()
	{
		DockRequest command = new DockRequest(DeviceTask.SHIMMER_RESET_SINGLE);
		command.slotNumber = slotNumber;
		sendCommand(command);
	}

	/** 
	 * Runs the first pending operation when the device is ready: firmware programming, SD scan,
	 * SD delete, SD copy, configuration write, or else the next queued command.
	 */
	final void processPendingOperations()
	{
		// Order gives priority: firmware, SD scan, SD delete, SD copy, configuration write, then
		// queued commands. At most one of them starts per call.
		if (state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			if (dockingFlag)
			{
				try
				{
					programFirmware(deviceName, pendingBytes, calibrationMap, lastCommand);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else if (linked)
			{
				try
				{
					// The replayed methods only submit work in STATE_READY and when isBusy() is
					// false. If the port is still open they set their pending flag again.
					setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
					onStop();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else if (busy)
			{
				try
				{
					setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
					applyList(pendingList);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else if (scanPending)
			{
				try
				{
					setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
					applyMap(sensorsByKey, extraInfo);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else if (sendingFlag)
			{
				try
				{
					if (!isBusy())
					{
						log.info(dockId + " - InfoMem Configuration Write = BEGUN from Internal");
						// The task type follows infoMem.type: kinds 3 and 10 write the stored
						// slot and byte arrays, and kind 5 or a waiting writeConfig writes
						// pendingConfig. Any other kind submits nothing new.
						infoMemTask = null;
						if ((currentDevice.infoMem.type == 3 || currentDevice.infoMem.type == 10) && !configWriteQueued)
						{
							infoMemTask = new InfoMemWriteTask2(this, pendingAddress, pendingBytes, pendingBytesAux);
						} else if (currentDevice.infoMem.type == 5 || configWriteQueued)
						{
							infoMemTask = new InfoMemWriteTask2(this);
						}
						if (infoMemTask != null)
						{
							setState(com.elvazo.driverUtilities.ConnectionStates.STATE_BUSY);
							trackFuture(executor.submit(infoMemTask));
						}
					} else
					{
						// The flag stays set while a port is open, so the write is retried on a
						// later call.
						sendingFlag = true;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else if (hasPendingCommands())
			{
				dispatchNextCommand();
			}
		}
	}

	/** 
	 * Waits up to 60 seconds for the MAC address and SD card path to be set. 
	 * 
	 * @param i Not used. 
	 * @param counter Not used. 
	 * @return True if both were set in time, false otherwise. 
	 */
	public final boolean waitForAddress(int i, int counter)
	{
		long start = System.currentTimeMillis();
		// The fields are checked every 500 ms, so at most about 120 checks before giving up.
		// Parameters i and counter are ignored.
		int maxToWaitMilli = 60000; // Max 60 second wait

		while (System.currentTimeMillis() - start < (long) maxToWaitMilli)
		{
			if (macAddress != null && sdCardPath != null)
			{
				return true;
			}
			// The dock manager scans the platform again; its sync gives this autoConnect dock the
			// address and SD path of its rebooted device.
			sendCallBackMsg(com.elvazo.managerPlatformHw.MsgPlatformHwManager.MSG_ID_DEVICEINFO_CHANGE_IN_SYSTEM_SETTINGS_DETECTED, this);
			delayHelper.sleep(500);
		}
		return false;
	}

	/** 
	 * Queues a command and processes pending operations if the device is ready. 
	 * 
	 * @param command The command to queue. 
	 */
	@Override
	protected final void sendCommand(DockRequest command)
	{
		commandQueue.add(command);

		// When not READY, the command waits in the queue until finishOperation calls
		// processPendingOperations.
		if (state == com.elvazo.driverUtilities.ConnectionStates.STATE_READY)
		{
			processPendingOperations();
		}
	}

	/** 
	 * Executes a reset, expansion board memory write or daughter card ID write. 
	 * 
	 * @param operation The command type to execute. 
	 * @return True if the command type was handled, false otherwise. 
	 */
	@SneakyThrows
	@Override
	protected final boolean handleResult(DeviceTask operation)
	{
		if (operation == DeviceTask.SHIMMER_RESET_SINGLE)
		{
			try
			{
				// The model is cleared before the slot reset, so its old data is not kept if the
				// reset fails.
				currentDevice = resetDevice(currentDevice);
				resetShimmer(slotNumber);
			} catch (ExecutionException e)
			{
				WiredProtocolException exp = (WiredProtocolException) e;
				// requestCode and device info are set so the receiver can tell which command
				// failed. The exception is rethrown unchecked through @SneakyThrows.
				exp.taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_RESET_SINGLE);
				throw exp;
			}
		} else if (operation == DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY)
		{
			try
			{
				wiredProtocol.writeExpBoardMemory(commandAddress, commandBytes);
				com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(57, currentDevice.deviceName, activeCommand);
				sendCallBackMsg(message.messageType, message);
			} catch (ExecutionException e)
			{
				WiredProtocolException exp = (WiredProtocolException) e;
				exp.setDeviceInfo(dockId, currentDevice.deviceMac);
				exp.taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY);
				throw exp;
			}
		} else if (operation == DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID)
		{
			try
			{
				wiredProtocol.writeDaughterCardId(commandAddress, commandBytes);
				// Reads the board info back so currentDevice shows the ID that was written.
				com.elvazo.driverUtilities.DaughterCardId replyMsg = wiredProtocol.readExpansionBoardInfo();
				currentDevice.setDaughterCardId(replyMsg);
				com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(57, currentDevice.deviceName, activeCommand);
				sendCallBackMsg(message.messageType, message);
			} catch (ExecutionException e)
			{
				WiredProtocolException exp = (WiredProtocolException) e;
				exp.setDeviceInfo(dockId, currentDevice.deviceMac);
				exp.taskCode = DockRequest.getTaskCode(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID);
				throw exp;
			}
		} else
		{
			return false;
		}
		return true;
	}

	/** 
	 * Finishes the active command, sends a success or failure message, returns to the ready state
	 * and processes pending operations. 
	 * 
	 * @param result True if the operation was successful, false otherwise. 
	 * @param e The exception of a failed operation. 
	 */
	private void finishOperation(boolean result, WiredProtocolException e)
	{
		String name = dockId;
		if (activeCommand != null)
		{
			if (result == false)
			{
				log.info("FAILED " + activeCommand.task + " " + e.errorMessage);
			}
			if (activeCommand.task == DeviceTask.SHIMMER_RESET_SINGLE)
			{
				// A successful reset waits 5000 ms before reporting and before the next pending
				// operation starts.
				if (result == true) {
					// Waits after a successful reset.
					delayHelper.sleep(5000);
				}
			} else if (activeCommand.task == DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY // Memory and ID writes report the device name.
					|| activeCommand.task == DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID)
			{
				name = currentDevice.deviceName;
			}

			if (result)
			{
				// Message 57 reports success and 58 reports failure. Both carry activeCommand.
				com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(57, name, activeCommand);
				sendCallBackMsg(message.messageType, message);
			} else
			{
				com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(58, name, activeCommand);
				DockLogger.fillMessage(e, message);
				sendCallBackMsg(message.messageType, message);
			}
		}
		// Resets the active command and updates the state.
		activeCommand = null;
		setState(com.elvazo.driverUtilities.ConnectionStates.STATE_READY);
		processPendingOperations();
	}

	/** 
	 * Reads the device information in sequence and stores the resulting model as the current device. 
	 * 
	 * @param device The device model to fill. 
	 * @param slot The slot where the device is connected. 
	 */
	@SneakyThrows
	final void initDevice(com.elvazo.driver.ShimmerDevice device, int slot) throws WiredProtocolException
	{
		try
		{
			// readMacAndDock must come first. Only after it succeeds are the identity, battery,
			// firmware, timestamps, sensor settings and Bluetooth version read, in this order.
			device.setBusy(true);

			try
			{
				device = super.readMacAndDock(device, slot);
			} catch (WiredProtocolException e)
			{
				device.resetConnection();
				// Reports a removal when the device is docked or unplugged.
				if (device.isDocked() || device.isUnplugged())
				{
					if (device instanceof com.elvazo.driver.ShimmerShell)
					{
						device.setDeviceName("");
					} else {
						device = createDriverDevice(slotNumber, null);
					}

					com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(41, dockId, slotNumber);
					DockLogger.fillMessage(e, message);
					sendCallBackMsg(message.messageType, message);
				}

				device = resetDevice(device);
				e.dockIndex = slotNumber;
				// The slot key, slot and statusCode "0" are set on the exception so receivers can
				// match it to this slot.
				e.uniqueId = dockId + "." + String.format("%02d", slotNumber);
				e.failedCommand = "0";

				throw e;
			}

			device = super.identifyDevice(device, slot);
			super.readBattery(device, slot);
			super.readFirmware(device, slot);
			super.readTimestamps(device, slot);
			super.readSensorSettings(device);
			super.syncSensorData(device, slot);
			super.processDockedDevice(device);
			super.readBtVersion(device, slot);
			device.setConnected(true);

			// Reports the docked device.
			com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(46, dockId, slot);
			message.deviceName = device.deviceName;
			sendCallBackMsg(message.messageType, message);
		} catch (NullPointerException e)
		{
			WiredProtocolException npe = new WiredProtocolException(dockId, slot, 3020, 3020);
			npe.failedCommand = "0";
			npe.attachCause(e);
			throw npe;
		} catch (WiredProtocolException e)
		{
			throw e;
		} finally
		{
			// Runs on success and on failure, so currentDevice always ends up as the model as far
			// as it got, including a cleared or recreated one.
			currentDevice = device;
		}
	}

	/** 
	 * Checks if the UART port or the bootloader is open. 
	 * 
	 * @return True if either is open, false otherwise. 
	 */
	public final boolean isBusy()
	{
		// "Busy" here means an open UART or bootloader port. It is not the `busy` field used for
		// pending SD deletes.
		if (wiredProtocol != null && wiredProtocol.isPortOpen())
		{
			return true;
		}
		if (bootloader != null && bootloader.isPortOpen())
		{
			return true;
		}
		return false;
	}

	/** 
	 * Recreates the device model, reports it as removed, clears the pending flags and the command queue. 
	 */
	@Override
	public final void onStart()
	{
		// Replaces the model and reports it as removed (41), then drops every pending flag and
		// queued command so nothing stale is replayed.
		currentDevice = createDriverDevice(slotNumber, null);
		com.elvazo.driver.CallbackMessage message = new com.elvazo.driver.CallbackMessage(41, dockId, slotNumber);
		sendCallBackMsg(message.messageType, message);

		// Resets various operation flags to false.
		dockingFlag = false;
		linked = false;
		scanPending = false;
		sendingFlag = false;
		busy = false;

		commandQueue.clear();
	}

	/** 
	 * Checks if the device is connected and open. 
	 * 
	 * @return True if the device is connected and open, false otherwise. 
	 */
	@Override
	public final boolean isReady()
	{
		if (isConnected() && isOpen()) return true;
		return false;
	}

	/** 
	 * Returns the sensors of the current device. 
	 * 
	 * @return A list of sensor objects for the current device. 
	 */
	@Override
	public final List getSensorList()
	{
		return currentDevice.sensors;
	}

	/** 
	 * Returns the sensors of the current device if its name matches, otherwise an empty list. 
	 * 
	 * @param deviceName The name of the device to retrieve sensors from. 
	 * @return A list of sensor objects for the specified device. 
	 */
	@Override
	public final List getSensorsFor(String deviceName)
	{
		List sensorList = new ArrayList();

		if (deviceName.equals(currentDevice.deviceName))
		{
			sensorList.addAll(currentDevice.sensors);
		}

		return sensorList;
	}

	/** 
	 * Returns the current device for any slot. 
	 * 
	 * @param slotOrId The slot of the device, not used. 
	 * @return The current device. 
	 */
	@Override
	public final com.elvazo.driver.ShimmerDevice getDeviceById(int slotOrId)
	{
		return currentDevice;
	}

	/** 
	 * Returns the docked devices of the base class with the current device added. 
	 * @return A TreeMap where keys are slot numbers and values are device models. 
	 */
	@Override
	public final TreeMap getDockedDevices()
	{
		TreeMap<Integer, com.elvazo.driver.ShimmerDevice> dockedDevices = super.getDockedDevices();

		// Adds or replaces the entry at slotNumber 1 with currentDevice.
		dockedDevices.put(slotNumber, currentDevice);

		return dockedDevices;
	}

	/** 
	 * Sets the UART-only flag when the configuration has no primary port but has a port name. 
	 * 
	 * @param config The configuration object containing device connection details. 
	 */
	public final void updateUartFlag(com.elvazo.driverUtilities.DeviceDockInfo config)
	{
		// The flag is true only when there is no primary port and portName is non-null. For
		// example, primaryPort null with portName "COM5" gives true.
		uartOnly = config.usbPortC == null && config.portName != null;
	}

	/** Hands the outcome of each task run on the executor to finishOperation. */
	static final class DeviceFutureCallback implements com.google.common.util.concurrent.FutureCallback {
		private final WiredDockDevice dock;

		DeviceFutureCallback(WiredDockDevice dock) {
			this.dock = dock;
		}

		/** A task's end releases the device's UART: an open port reads as busy (isBusy). */
		private void release() {
			try {
				if (dock.wiredProtocol != null) { // a UART-only Shimmer3R has none until its session
					dock.wiredProtocol.reconnect();
				}
			} catch (WiredProtocolException e) {
				dock.logError(e);
			}
		}

		/**
		 * A DFU flash (DfuFlashTask) returns "1" or throws with failedCommand "1": its result is
		 * reported as the bootloader's firmware job reports its own (30 or 32, then 35).
		 */
		@Override
		public void onSuccess(Object result) {
			release();
			if ("1".equals(result)) {
				dock.send(30);
				dock.send(35);
			}
			dock.finishOperation(true, null);
		}

		@Override
		public void onFailure(Throwable t) {
			release();
			if (t instanceof DockException && "1".equals(((DockException) t).failedCommand)) {
				dock.sendError(32, (DockException) t);
				dock.send(35);
			}
			WiredProtocolException e;
			if (t instanceof WiredProtocolException) {
				e = (WiredProtocolException) t;
			} else {
				e = new WiredProtocolException(dock.dockId, dock.slotNumber, 3020, 3020);
				e.errorMessage = String.valueOf(t);
			}
			dock.finishOperation(false, e);
		}
	}

	void send(int type) {
		com.elvazo.driver.CallbackMessage msg = new com.elvazo.driver.CallbackMessage(type, dockId, slotNumber);
		msg.key = currentDevice != null ? currentDevice.uniqueId : null;
		sendCallBackMsg(msg.messageType, msg);
	}

	private void sendError(int type, Exception e) {
		com.elvazo.driver.CallbackMessage msg = new com.elvazo.driver.CallbackMessage(type, dockId, slotNumber);
		msg.key = currentDevice != null ? currentDevice.uniqueId : null;
		if (e instanceof DockException) {
			DockLogger.fillMessage((DockException) e, msg);
		} else {
			msg.message = String.valueOf(e);
			if (e instanceof BootstrapLoaderException) {
				msg.subErrorCode = ((BootstrapLoaderException) e).errorCode; // as FW_DOCK reports it
			}
		}
		sendCallBackMsg(msg.messageType, msg);
	}

	/** Reads the docked device (identity, battery, firmware, clock, settings, configuration, calibration). */
	static final class SdCardReadTask2 implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;
		private final int slot;

		SdCardReadTask2(WiredDockDevice dock, int slot) {
			this.dock = dock;
			this.slot = slot;
		}

		@Override
		public Object call() throws WiredProtocolException {
			try {
				dock.initDevice(dock.currentDevice, slot);
			} finally {
				dock.sdReadTask = null;
			}
			return Boolean.TRUE;
		}
	}

	/** Lists the log files on the device's SD card (101 start, 102 or 103, 104 at the end). */
	static final class SdCardScanTask implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;

		SdCardScanTask(WiredDockDevice dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			dock.send(101);
			try {
				dock.currentDevice.sensors = dock.scanSdCard(dock.currentDevice, dock.slotNumber);
				dock.send(102);
			} catch (Exception e) {
				dock.sendError(103, e);
			}
			dock.linked = false;
			dock.send(104);
			return Boolean.TRUE;
		}
	}

	/** Copies the files of sensorsByKey into the local folder extraInfo (105 to 108, 112 and 107). */
	static final class SdCardCopyTask implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;

		SdCardCopyTask(WiredDockDevice dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			dock.copiedFilesBySlot.clear();
			for (Object key : new ArrayList(dock.sensorsByKey.keySet())) {
				dock.copiedFilesBySlot.put(key, dock.copySdFiles((List) dock.sensorsByKey.get(key), dock.extraInfo));
				dock.send(112);
			}
			dock.scanPending = false;
			dock.pendingFlag = true;
			dock.send(107);
			return Boolean.TRUE;
		}
	}

	/** Deletes the files of pendingList from the SD card; 113 when it fails. */
	static final class SdCardDeleteTask implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;

		SdCardDeleteTask(WiredDockDevice dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			try {
				dock.deleteSdFiles(dock.pendingList);
			} catch (Exception e) {
				dock.sendError(113, e);
			}
			dock.pendingList = new ArrayList();
			dock.busy = false;
			return Boolean.TRUE;
		}
	}

	/**
	 * Writes the pending configuration over the UART (49 or 50, then 53), or, when given an address
	 * and bytes, writes them to the device's configuration memory.
	 */
	static final class InfoMemWriteTask2 implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;
		private final byte[] bytes;
		private final int slot;

		InfoMemWriteTask2(WiredDockDevice dock) {
			this(dock, 0, null, null);
		}

		InfoMemWriteTask2(WiredDockDevice dock, int slot, byte[] bytes, byte[] aux) {
			this.dock = dock;
			this.slot = slot;
			this.bytes = bytes;
		}

		@Override
		public Object call() {
			try {
				if (bytes == null) {
					dock.writeConfigUart();
				} else {
					int address = dock.currentDevice.getDeviceConfig().startAddress; // where the configuration was read from
					dock.writeSensorBytes(address, address + bytes.length - 1, bytes);
				}
				dock.send(49);
			} catch (Exception e) {
				dock.sendError(50, e);
			}
			dock.sendingFlag = false;
			dock.send(53);
			return Boolean.TRUE;
		}
	}

	/** Programs the docked device with the firmware file deviceName over its bootloader (51, then 30 or 32, and 35). */
	static final class FirmwareProgramTask implements java.util.concurrent.Callable {
		private final WiredDockDevice dock;

		FirmwareProgramTask(WiredDockDevice dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			dock.send(51);
			try {
				dock.startBootloader();
				dock.bootloader.writePacket(dock.deviceName, dock.dockId, dock.pendingBytes);
				dock.send(30);
			} catch (Exception e) {
				dock.sendError(32, e);
			} finally {
				if (dock.bootloader != null) {
					dock.bootloader.closePort(dock.dockId);
				}
			}
			dock.send(35);
			return Boolean.TRUE;
		}
	}
}
