package com.elvazo.managers.dock;

import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.comms.wiredProtocol.WiredCommand;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilities.DockRequest;
import com.elvazo.driverUtilities.GpioState;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Performs the actual communication between computer and the dock. Creates a  
 * private event handler which addresses low level serial comm events. 
 * Defines several methods which  execute higher level commands. Commands are
 * issued as a serial port call and then verified via callback from the event 
 * handler.
 */
public final class SerialCommThread extends ShimmerDriver {

	private DockManager2 config;
	
	
	/**
	 * The reference to the serial port object used for communication.
	 */
	private SerialPort serialPort = null;
	
	/**
	 * The name of the device that this driver controls
	 */
	private String deviceName = "";

	/**
	 * Defines whether or not the port is opened and ready for communication.
	 */
	private boolean portOpen = false;
	
	/**
	 * Name of the serial port. Becomes stale once port is opened and serial port object is created. 
	 */
	private String portName;

	/**
	 * Auto Notify state last reported by the Dock.
	 */
	public boolean autoNotifyEnabled = false;

	/**
	 * Indicates whether Dock will mask bootstrap loader ping
	 */
	public boolean bslMaskDock = true;
	
	/**
	 * Indicates whether the BSL mask is set on the Shimmer node
	 */
	public boolean bslMaskShimmer = true;

	/**
	 * Indicates whether the dock firmware has reset the connected Shimmer devices
	 */
	private boolean shimmersResetState = false;
	
	
	/**
	 * Set when the Dock reports an error.
	 */
	private boolean errorPending = false;

	
	/**
	 * The flags below are set when the matching response arrives and are
	 * read back in the waitForResponse method.
	 */
	
	/**
	 * Version info response received
	 */
	private boolean versionInfoReceived = false;

	/**
	 * Connected slots response received
	 */
	private boolean connectedSlotsReceived = false;
	
	/**
	 * Auto Notify on response received
	 */
	private boolean autoNotifyOnReceived = false;

	/**
	 * Auto Notify off response received
	 */
	private boolean autoNotifyOffReceived = false;
	
	/**
	 * Active slot with SD response received
	 */
	private boolean slotSetWithSdReceived = false;

	/**
	 * Active slot without SD response received
	 */
	private boolean slotSetWithoutSdReceived = false;
	
	/**
	 * Disconnect all response received
	 */
	private boolean disconnectAllReceived = false;
	
	/**
	 * Dock reset response received
	 */
	private boolean dockResetReceived = false;
	
	/**
	 * Dock BSL mask response received
	 */
	private boolean bslMaskDockReceived = false;
	
	/**
	 * Shimmer BSL mask response received
	 */
	private boolean bslMaskShimmerReceived = false;
	
	
	/**
	 * GPIO state response received
	 */
	private boolean gpioStateReceived = false;

	/**
	 * Shimmers reset state response received
	 */
	private boolean shimmersResetReceived = false;
	
	
	/**
	 * Indicator LEDs state response received
	 */
	private boolean indicatorLedsReceived = false;

	
	/**
	 * Last GPIO state reported by the Dock.
	 */
	private GpioState gpioState = GpioState.UNKNOWN;
	
	/**
	 * Set when a response from the Dock has been received.
	 */
	private boolean responseReady = false;

	/**
	 * Holds version info for the Dock. Keeps being updated as new data is retrieved from device.
	 * The response holds five comma separated version values.
	 */
	private DockVersion versionInfo = new DockVersion();
	
	/**
	 * The active slot reported by the Dock
	 */
	private WiredCommand activeSlot = new WiredCommand();
	
	/**
	 * The connected slots reported by the Dock
	 */
	private byte[] connectedSlots = null;
	
	/**
	 * Enables more debug output
	 */
	private boolean debugEnabled = true;
	
	/**
	 * Listener handling the events received from the serial port. 
	 */
	private DockPortListener eventHandler;
	
	/**
	 * Logging element.
	 */
	private DebugLogger logger = new DebugLogger(this.getClass().getSimpleName(), debugEnabled);
	/**
	 * Constructor: stores the parameters that will be fed to the serial port object 
	 * once it is opened.
	 * @param config a reference to the configuration parameters
	 * @param port the port name. This value is used to initialise the SerialPort object later
	 * @param name the device name
	 */
	public SerialCommThread(DockManager2 config, String port, String name) {
		// The thread name combines the device name and class name so logs from several docks can
		// be told apart.
		setThreadName(name + "-" + this.getClass().getSimpleName());
		this.config=config;
		//Grab the correct portName string.
		this.portName=port;
		this.deviceName=name;
	}
	
	
	/**
	 * Opens the serial port. Once called, it sets port params, clears output and input buffers, then inits
	 * and registers an event listener for the port.
	 * @throws DockException something went wrong and the port is not opened. 
	 */
	public final void openPort() throws DockException {
		try {
			// The port is marked open before the attempt and cleared only if opening or
			// configuring throws.
			portOpen = true;
			serialPort = new SerialPort(portName);	//Instantiate the serial port while resolving the name 
			try {
				serialPort.openPort();
				// In jssc the two booleans raise RTS and leave DTR low.
				serialPort.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, true, false);//Set params.
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				// Purging both buffers drops stale bytes, so the first reply parsed belongs to a
				// command sent after opening.
				serialPort.purgePort(SerialPort.PURGE_TXCLEAR); 	//Clear the transmit buffer.
				serialPort.purgePort(SerialPort.PURGE_RXCLEAR);	//Clear the receive buffer.
			} catch (SerialPortException ex) {
				DockException dockException = new DockException(deviceName, portName, 3030, 3060);
				dockException.setErrorDetails(ex.getMessage(),ex.getStackTrace());
				throw dockException;
			} catch (Exception ex) {
				// Any other failure while opening is reported with the same codes as a serial port
				// error.
				DockException dockException = new DockException(deviceName, portName, 3030, 3060);
				dockException.setErrorDetails(ex.getMessage(),ex.getStackTrace());
				throw dockException;
			}
			
		} catch (DockException ex) { //Caught only if couldn't open port.
			portOpen = false;
			try { serialPort.closePort(); } catch (SerialPortException closeEx) { }
			throw ex;
		}
		try {
			eventHandler = new DockPortListener(config, serialPort, deviceName);	//Create the event listener. Note that the order - instantiate, enableLogging,
			eventHandler.setDebugEnabled(debugEnabled);		
			serialPort.setEventsMask(SerialPort.MASK_RXCHAR);	//setEventsMask, waitForData, start, addListener matters and start should be preceded by instantiation.
			serialPort.addEventListener(eventHandler);			//Register event listener for the port. 
			setWaitForData(eventHandler); //Informs threadBase to wait for the eventHandler to fire "resume" semaphore before the thread is started
		} catch (SerialPortException ex) {
			portOpen = false;
			try { serialPort.closePort(); } catch (SerialPortException closeEx) { }
			DockException dockException = new DockException(deviceName, portName, 3030, 3065);
			dockException.setErrorDetails(ex.getMessage(),ex.getStackTrace());
			throw dockException;
		}
	}	
	

	/**
	 * Closes the port.
	 * @throws DockException 
	 */
	public final void closePort() throws DockException { 
		try {
			try {
				serialPort.closePort();
			} catch (Exception ex) {
				DockException dockException = new DockException(deviceName, portName, 3030, 3061);
				dockException.setErrorDetails(ex.getMessage(),ex.getStackTrace());
				throw dockException;
			}
		} catch (ExecutionException ex) {
			DockException dockException = new DockException(deviceName, portName, 3030, 3061);
			dockException.setErrorDetails(ex.getMessage(), ex.getStackTrace());
			throw dockException;
		} finally {
			// The port is marked closed even when closing throws.
			portOpen = false;
		}
	}

	/**
	 * Unregisters the event listener and closes the port, which also marks the port as closed. 
	 * @throws DockException 
	 */
	public final void disconnect() throws DockException {
		try {
			// The listener is removed before closing. If removal throws, closePort is not reached
			// and portOpen is unchanged.
			serialPort.removeEventListener();
		} catch (SerialPortException ex) {
			DockException dockException = new DockException(deviceName, portName, 3030, 3066);
			dockException.setErrorDetails(ex.getMessage(), ex.getStackTrace());
			throw dockException;
		} 
		closePort();
	}

	/**
	 * Resets the Dock by a serial command.
	 * @throws DockException
	 */
	public final void resetDock() throws DockException {
		// Flags are cleared before sending, so a reply left over from an earlier command cannot
		// satisfy this wait.
		responseReady = false;
		dockResetReceived = false;
		sendAndWait(DeviceTask.DOCK_RESET_VIA_FW, "SDR$".getBytes());
	}
	
	
	/**
	 * Waits for the Dock to report that it has booted. No command is sent.
	 * @throws DockException
	 */
	public final void waitForDockBoot() throws DockException {
		// No command is sent. This waits up to about 10 s for the Dock's reset notice.
		responseReady = false;
		dockResetReceived = false;
		waitForResponse(DeviceTask.DOCK_BOOT);
	}

	/**
	 * Sends a serial command to the Dock to return the list of firmware values. 
	 * @return a DockVersion object which in turn contains the arrays of version values for each Dock device. 
	 * @throws DockException 
	 */
	public final DockVersion getVersionInfo() throws DockException {				
		responseReady = false;
		versionInfoReceived = false;
		sendAndWait(DeviceTask.GET_VERSION_INFO, "SDV$".getBytes());
		return versionInfo;
	}

	/**
	 * Sends a serial command to the Dock to return the list of connected_slots status.
	 * @return the connected slots reported by the Dock.
	 * @throws DockException 
	 */
	public final byte[] getConnectedSlots() throws DockException {
		responseReady = false;
		connectedSlotsReceived = false;
		sendAndWait(DeviceTask.GET_CONNECTED_SLOTS, "SDQ$".getBytes());
		return connectedSlots;
	}

	/**
	 * Returns the current active slot
	 *
	 * @return wired command object populated with slot number and SD/NoSD
	 * @throws DockException: invalid command issued
	 */
	public final WiredCommand getActiveSlot() throws DockException {
		responseReady = false;
		slotSetWithSdReceived = false;
		// The reply may come as either the with-SD or the without-SD response. Both are accepted,
		// and the result is read from activeSlot.
		slotSetWithoutSdReceived = false;
		disconnectAllReceived = false;
		sendAndWait(DeviceTask.GET_ACTIVE_SLOT, "SDP$".getBytes());
		return activeSlot;
	}

	/**
	 * Sends SDP (or SDC, or SDD) command to the Dock to set the current active slot.
	 * Several commands supported by the firmware have to be chosen: connect following
	 * shimmer device and switch power, connect following one and do not switch power, and
	 * disconnect respectively.
	 *
	 * @param wiredCommand
	 * @return the active slot reported by the Dock. 
	 * @throws DockException 
	 */
	public final WiredCommand setActiveSlot(WiredCommand wiredCommand) throws DockException {
		// The requested index is kept before any remapping. The reply is mapped back by
		// toSlotIndex on receipt, so the later comparison uses the caller's numbering.
		int rxNumTemp = wiredCommand.slotIndex;
		String commandStr = "SDP";
		// A commandType other than 0, 1 or 2 falls back to SDP with SD.
		DeviceTask taskType = DeviceTask.SET_ACTIVE_SLOT_WITH_SD;
		if (wiredCommand.commandType == 2) {
			commandStr = "SDP";
			taskType = DeviceTask.SET_ACTIVE_SLOT_WITH_SD;
		}
		else if (wiredCommand.commandType == 1) {
			commandStr = "SDC";
			taskType = DeviceTask.SET_ACTIVE_SLOT_WITHOUT_SD;
		}
		else if (wiredCommand.commandType == 0){
			commandStr = "SDD";
			taskType = DeviceTask.DISCONNECT_ALL_SLOTS;
		}
		responseReady = false;
		slotSetWithSdReceived = false;
		slotSetWithoutSdReceived = false;
		disconnectAllReceived = false;
		String numStr="";
		// Slot numbering differs on these Dock versions
		if(config.versionMajor == 1 && config.versionMinor == 1 && config.versionRelease == 0 && config.versionPatch == 0 && config.versionBuild <= 5) {
			wiredCommand.slotIndex = eventHandler.toSlotIndexReverse(wiredCommand.slotIndex);
		}		
		// The index is zero-padded to two digits. For example, slot 3 with commandType 1 sends
		// "SDC,03$".
		numStr=String.format("%02d",wiredCommand.slotIndex);
		byte[] message = (taskType == DeviceTask.DISCONNECT_ALL_SLOTS ? "SDD$" : commandStr + "," + numStr + "$").getBytes(); 
		sendAndWait(taskType, message);
		// activeSlot is updated by processMsgFromCallback. A slot differing from the request
		// throws 3090.
		if (activeSlot.slotIndex == rxNumTemp){
		}
		else{
			throw new DockException(deviceName, portName, DockRequest.getOperationCode(taskType), 3090);
		}
		return activeSlot;
	}

	/**
	 * Requests the Auto Notify state from the Dock.
	 * @throws DockException 
	 */
	public final void getAutoNotifyState() throws DockException {
		responseReady = false;
		autoNotifyOnReceived = false;
		autoNotifyOffReceived = false;
		sendAndWait(DeviceTask.GET_AUTO_NOTIFY_STATE, "SDN$".getBytes());
	}
	

	/**
	 * Sends SDN,On/Off command to the Dock to set Auto Notify state.
	 * @param enable
	 * @throws DockException 
	 */
	public final void setAutoNotifyState(boolean enable) throws DockException {
		String enStr = "Off"; 
		if(enable) enStr="On";
		responseReady = false;
		autoNotifyOnReceived = false;
		autoNotifyOffReceived = false;
		sendAndWait(DeviceTask.SET_AUTO_NOTIFY_STATE, ("SDN," + enStr + "$").getBytes());
	}
	
	
	
	/**
	 * Returns whether the port is open.
	 * @return true if the port is open
	 */
	public final boolean isPortOpen() {
		return portOpen;
	}
	
	/**
	 * Gets the latest result of the BSL mask on the dock side
	 */
	public final void getBslMaskDock() throws DockException {
		// This and the other get methods leave responseReady alone, because waitForResponse reads
		// only the task flags.
		bslMaskDockReceived = false;
		sendAndWait(DeviceTask.GET_BSL_MASK_DOCK, "SDB$".getBytes());
	}

	/**
	 * Sets the BSL mask on the dock side. The mask serves two purposes:
	 * 1) enables/disables mask to prevent sending ping during next data read
	 * 2) holds the mask/unmask state until upload is completed.
	 */
	public final void setBslMaskDock(boolean enable) throws DockException {
		String enStr = "0"; 
		if(enable) enStr="1";
		responseReady = false;
		bslMaskDockReceived = false;
		sendAndWait(DeviceTask.SET_BSL_MASK_DOCK, ("SDB," + enStr + "$").getBytes());
		// bslMaskDock is set by the reply handler. If the Dock reports a state other than the
		// request, 3090 is thrown.
		if (enable == bslMaskDock) {
		}
		else{
			throw new DockException(deviceName, portName, DockRequest.getOperationCode(DeviceTask.SET_BSL_MASK_DOCK), 3090);
		}
	}
	
	/**
	 * Gets the latest result of the BSL mask on the Shimmer node
	 */
	public final void getBslMaskShimmer() throws DockException {
		bslMaskShimmerReceived = false;
		sendAndWait(DeviceTask.GET_BSL_MASK_SHIMMER, "SDS$".getBytes());
	}

	/**
	 * Sets the BSL mask on the shimmer node
	 */
	public final void setBslMaskShimmer(boolean enable) throws DockException {
		String enStr = "0"; 
		if(enable) enStr="1";
		responseReady = false;
		bslMaskShimmerReceived = false;
		sendAndWait(DeviceTask.SET_BSL_MASK_SHIMMER, ("SDS," + enStr + "$").getBytes());
		// Checked against the state parsed from the Shimmer BSL mask reply. A mismatch throws
		// 3090.
		if (enable == bslMaskShimmer) {
		}
		else{
			throw new DockException(deviceName, portName, DockRequest.getOperationCode(DeviceTask.SET_BSL_MASK_SHIMMER), 3090);
		}
	}
	
	/**
	 * Gets the latest value of the GPIO pin.
	 * @return the GPIO state reported by the Dock
	 */
	public final GpioState getGpioState() throws DockException {
		gpioStateReceived = false;
		sendAndWait(DeviceTask.GET_GPIO_STATE, "SDG$".getBytes());
		return gpioState;
	}
	
	/**
	 * Sets the state of the GPIO pin.
	 * @param gpioState the state to set
	 */
	public final GpioState setGpioState(GpioState gpioState) throws DockException {
		String enStr = "0"; 
		if(gpioState == GpioState.GPIO_IN) {
			enStr="i"; 
		}
		else if(gpioState == GpioState.GPIO_OUT_HIGH){
			enStr="o1";
		}
		else if(gpioState == GpioState.GPIO_OUT_LOW){
			enStr="o0";
		}
		responseReady = false;
		gpioStateReceived = false;
		sendAndWait(DeviceTask.SET_GPIO_STATE, ("SDG," + enStr + "$").getBytes());
		// If the state read back differs from the request, 3090 is thrown. A request outside the
		// three handled states sends "SDG,0$".
		if (gpioState == this.gpioState) {
		}
		else{
			throw new DockException(deviceName, portName, DockRequest.getOperationCode(DeviceTask.SET_GPIO_STATE), 3090);
		}
		
		return this.gpioState;
	}
	
	/**
	 * Checks if the dock self resets the connected shimmers on connect
	 */
	public final void getShimmersResetState() throws DockException {
		shimmersResetReceived = false;
		sendAndWait(DeviceTask.GET_SHIMMERS_RESET_STATE, "SDA$".getBytes());
	}
	

	/**
	 * Sets whether the dock resets the connected shimmers on connect
	 */
	public final void setShimmersResetState(boolean enable) throws DockException {
		String enStr = "0"; 
		if(enable) enStr="1";
		responseReady = false;
		shimmersResetReceived = false;
		sendAndWait(DeviceTask.SET_SHIMMERS_RESET_STATE, ("SDA," + enStr + "$").getBytes());
		// Checked against the reset state parsed from the reply. A mismatch throws 3090.
		if (enable == shimmersResetState) {
		}
		else{
			throw new DockException(deviceName, portName, DockRequest.getOperationCode(DeviceTask.SET_SHIMMERS_RESET_STATE), 3090);
		}
	}

	/**
	 * Gets the indicator LEDs state
	 */
	public final void getIndicatorLedsState() throws DockException {
		indicatorLedsReceived = false;
		sendAndWait(DeviceTask.GET_INDICATOR_LEDS_STATE, "SDL$".getBytes());
	}

	/**
	 * Sets the indicator LEDs state
	 */
	public final void setIndicatorLedsState(int colour) throws DockException {
		responseReady = false;
		indicatorLedsReceived = false;
		// Only the low 15 bits are kept, as lowercase hex padded to four digits. For example, 0x1F
		// gives "001f" and 0xFFFF gives "7fff".
		String hexString = String.format("%04x", colour&0x7FFF);
		sendAndWait(DeviceTask.SET_INDICATOR_LEDS_STATE, ("SDL," + hexString + "$").getBytes());
	}

	
	
	@Override
	protected final void processMsgFromCallback(CallbackMessage2 o) {
		
		//If we receive an error, else raise event 40 main app:
		if(o.msgId == 129){
			errorPending = true;
			responseReady = true;
			return;
		} 
		else if (o.msgId == 40){
			sendCallBackMsg(40,(CallbackMessage)o.payload);
		} else if (o.msgId == 41){
			sendCallBackMsg(41,(CallbackMessage)o.payload);
		} else if (o.msgId == 120){
			// This is an update without a request. It refreshes connectedSlots but sets no flag,
			// so it never completes getConnectedSlots.
			connectedSlots = (byte[]) ((CallbackMessage)o.payload).states;
		} else if (o.msgId == 114){ // connected slots response
			connectedSlots = (byte[]) ((CallbackMessage)o.payload).states;
			connectedSlotsReceived = true;
			responseReady = true;
			return;
		} else if (o.msgId == 112){ // auto notify on
			autoNotifyEnabled = true;
			autoNotifyOnReceived = true;
			responseReady = true;
			return;
		} else if (o.msgId == 113){ // auto notify off
			autoNotifyEnabled = false;
			autoNotifyOffReceived = true;
			responseReady = true;
			return;
		} 
		else if (o.msgId == 115){ // version info
			String rxData = (String) ((CallbackMessage)o.payload).response;
			// A response of length n keeps characters 2 to n-3. Fewer than four characters makes
			// substring throw.
			rxData = rxData.substring(2, rxData.length() - 2);	// Drop the two leading and two trailing characters
			// The -1 limit keeps empty trailing fields, so a trailing comma yields six fields and
			// the reply is rejected. A non-numeric field makes parseInt throw
			// NumberFormatException.
			String[] versionData = rxData.split("\\,", -1);
			// On a field count other than five, versionInfoReceived stays false, and
			// getVersionInfo waits until it times out.
			if(versionData.length==5) {
				versionInfo = new DockVersion(
					Integer.parseInt(versionData[0]),
					Integer.parseInt(versionData[1]),
					Integer.parseInt(versionData[2]),
					Integer.parseInt(versionData[3]),
					Integer.parseInt(versionData[4]));
				versionInfoReceived = true;
			}
			
			responseReady = true;
			return;
		} else if (o.msgId == 116){ // active slot with SD
			String rxData = (String) ((CallbackMessage)o.payload).response; 
			rxData = rxData.substring(2, rxData.length() - 2);	// Should leave CC
			// A non-numeric payload sets no flag, so the waiting command runs on to its timeout.
			if (DebugLogger.isNumeric(rxData)){
				activeSlot.slotIndex = Integer.parseInt(rxData);
				// Slot numbering differs on these Dock versions
				if(config.versionMajor == 1 && config.versionMinor == 1 && config.versionRelease == 0 && config.versionPatch == 0 && config.versionBuild <= 5) {
					activeSlot.slotIndex = eventHandler.toSlotIndex(activeSlot.slotIndex);
				}
							
				activeSlot.commandType=2;
				slotSetWithSdReceived = true;
				responseReady = true;
				// Listeners get message 44 with the slot and command type on every active-slot
				// reply, whether or not a command was waiting.
				CallbackMessage cmb = new CallbackMessage(44, deviceName, activeSlot.slotIndex);
				cmb.commandType = activeSlot.commandType;
				sendCallBackMsg(cmb.messageType, cmb);
			}
			return;
		} else if (o.msgId == 117){ // active slot without SD
			String rxData = (String) ((CallbackMessage)o.payload).response;
			rxData = rxData.substring(2, rxData.length() - 2);	// Should leave CC
			if (DebugLogger.isNumeric(rxData)){
				activeSlot.slotIndex = Integer.parseInt(rxData);
				// Slot numbering differs on these Dock versions
				if(config.versionMajor == 1 && config.versionMinor == 1 && config.versionRelease == 0 && config.versionPatch == 0 && config.versionBuild <= 5) {
					activeSlot.slotIndex = eventHandler.toSlotIndex(activeSlot.slotIndex);
				}
				activeSlot.commandType=1;
				slotSetWithoutSdReceived = true;
				responseReady = true;
				CallbackMessage cmb = new CallbackMessage(44, deviceName, activeSlot.slotIndex);
				cmb.commandType = activeSlot.commandType;
				sendCallBackMsg(cmb.messageType, cmb);
			}
			return;
			
		} else if (o.msgId == 118){ // all slots disconnected
			// A slot index of -1 with commandType 0 means no slot is connected.
			activeSlot.slotIndex=-1;
			activeSlot.commandType=0;
			disconnectAllReceived = true;
			responseReady = true;
			CallbackMessage cmb = new CallbackMessage(44, deviceName, activeSlot.slotIndex);
			cmb.commandType = activeSlot.commandType;
			sendCallBackMsg(cmb.messageType, cmb);
			return;
		} 
		else if (o.msgId == 119){ // dock reset
			dockResetReceived = true;
			responseReady = true;
			// The reset notice is forwarded unchanged. Both resetDock and waitForDockBoot complete
			// on it.
			sendCallBackMsg(o);
		} 		
		else if (o.msgId == 121){ // dock BSL mask
			String rxData = (String) ((CallbackMessage)o.payload).response;
			// The state character sits at index 2. Any character other than '1' counts as
			// disabled.
			if (rxData.charAt(2) == '1'){
				bslMaskDock = true;
			}
			else{
				bslMaskDock = false;
			}
			bslMaskDockReceived = true;
			responseReady = true;
		} 
		else if (o.msgId == 122){ // shimmer BSL mask
			String rxData = (String) ((CallbackMessage)o.payload).response;
			if (rxData.charAt(2) == '1'){
				bslMaskShimmer = true;
			}
			else{
				bslMaskShimmer = false;
			}
			bslMaskShimmerReceived = true;
			responseReady = true;
		} 
		else if (o.msgId == 123){ // GPIO state
			String rxData = (String) ((CallbackMessage)o.payload).response;
			// Index 2 gives the direction and index 3 the output level. Unrecognised characters
			// leave gpioState unchanged, but the reply still counts as received.
			if (rxData.charAt(2) == 'I'){
				gpioState=GpioState.GPIO_IN;
			}
			else if (rxData.charAt(2) == 'O'){
				if (rxData.charAt(3) == '0'){
					gpioState=GpioState.GPIO_OUT_LOW;
				}
				else if (rxData.charAt(3) == '1'){
					gpioState=GpioState.GPIO_OUT_HIGH;	
				}
			}

			gpioStateReceived = true;
			responseReady = true;
		}
		else if (o.msgId == 124){ // shimmers reset state
			String rxData = (String) ((CallbackMessage)o.payload).response;
			if (rxData.charAt(2) == '1'){
				shimmersResetState = true;
			}
			else{
				shimmersResetState = false;
			}
			shimmersResetReceived = true;
			responseReady = true;
		} 
		else if (o.msgId == 125){ // indicator LEDs state
			String rxData = (String) ((CallbackMessage)o.payload).response;
			// The value lies between the first comma and the first carriage return and is parsed
			// as hex. Going through long lets values up to 0xFFFFFFFF parse before being cast to
			// int.
			String data = rxData.substring(rxData.indexOf(",")+1, rxData.indexOf("\r"));
			
			indicatorLedsReceived = true;
			responseReady = true;
			
			CallbackMessage cmb = new CallbackMessage(125, deviceName);
			cmb.slotStateBits = (int)Long.parseLong(data, 16);
			sendCallBackMsg(cmb.messageType, cmb);
		}
		
	}	
	
	

	/**
	 * Sends a serial command. 
	 *
	 * @param msg - a byte array to be written to the port. 
	 * @throws DockException if write fails
	 */
	private void sendCommand(byte[] msg) throws DockException {
		String messageText;
		try {
			// UTF-8 is always supported by Java, so the fallback below only matters for logging.
			messageText = new String(msg, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			messageText = Arrays.toString(msg); // Somewhat less "pretty" but nothing is being saved, only shown.
		}
		logger.log("TX Message: " + messageText);
		try {
			// A write failure throws 3062 and is not retried here.
			serialPort.writeBytes(msg);
		} catch (SerialPortException ex) {
			DockException dockException = new DockException(deviceName,portName, 3030, 3062);
			dockException.setErrorDetails(ex.getMessage(), ex.getStackTrace());
			throw dockException;
		}
	}

	/**
	 * An easier to use wrapper method to packet counting and response verification.
	 * @param taskInHand - Defines the type of the task to execute. Used to wait on the right flag.
	 * @param command - Byte array to send to the port. 
	 * @throws DockException if sending fails twice.
	 */
	private void sendAndWait(DeviceTask taskInHand, byte[] command) throws DockException {
		// The command is sent at most twice. The loop stops on the first successful wait, and
		// failure on the second pass throws 3053.
		for(int i = 0; i < 2; i++) {
			sendCommand(command);	//Call the method to send the command (byte array) to the serial port.
			if(waitForResponse(taskInHand)) break;
			if(i==1) throw new DockException(deviceName, portName, DockRequest.getOperationCode(taskInHand), 3053);
		}
	}

	
	/**
	 * Waits for a specified number of ms for the Boolean notifying that the
	 * response from Dock has arrived and goes through the list of Boolean
	 * flags to ensure the right response has been received for each command. 
	 *
	 * @param taskType - the type of the task to execute. Used to wait on the right flag.
	 * @return a Boolean value of whether or not the command was transmitted and consequently executed successfully.
	 * @throws DockException if fail
	 */
	private boolean waitForResponse(DeviceTask taskType) throws DockException {
		// A timeout returns false, so sendAndWait sends the command once more; only the boot wait,
		// which sends nothing, throws 3064. A Dock error reported through message 129 throws 3053.
		boolean received = false;
		int i = 0;
		int numOfTries = 10;
		if(taskType == DeviceTask.DOCK_RESET_VIA_FW || taskType == DeviceTask.DOCK_BOOT ) numOfTries = 100; 
		// Each pass sleeps 100 ms and then counts, so the task flag is checked numOfTries - 1
		// times. With 10 that is 9 checks over about 1 s; with 100 it is 99 checks over about 10
		// s, which covers a reset, a boot or a slot switch.
		if(taskType == DeviceTask.SET_ACTIVE_SLOT_WITH_SD || taskType == DeviceTask.SET_ACTIVE_SLOT_WITHOUT_SD || taskType == DeviceTask.DISCONNECT_ALL_SLOTS) numOfTries = 100; 
		while(true){
			logger.sleep(100);
			if(++i >= numOfTries) break;
			if(taskType == DeviceTask.DOCK_RESET_VIA_FW || taskType == DeviceTask.DOCK_BOOT){	
				// Each branch clears its own flag when it consumes it, so a later command cannot
				// be satisfied by this response.
				if(dockResetReceived){
					received = true;
					dockResetReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.GET_VERSION_INFO){
				if(versionInfoReceived){
					received = true;
					versionInfoReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.SET_AUTO_NOTIFY_STATE || taskType == DeviceTask.GET_AUTO_NOTIFY_STATE){	
				if(autoNotifyOnReceived || autoNotifyOffReceived){
					received = true;
					autoNotifyOnReceived = false;
					autoNotifyOffReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.GET_CONNECTED_SLOTS){	
				if(connectedSlotsReceived){
					received = true;
					connectedSlotsReceived = false;
					break;
				}
			}		
			else if(taskType == DeviceTask.GET_ACTIVE_SLOT || taskType == DeviceTask.SET_ACTIVE_SLOT_WITH_SD || taskType == DeviceTask.SET_ACTIVE_SLOT_WITHOUT_SD){	
				if(slotSetWithSdReceived || slotSetWithoutSdReceived || (taskType == DeviceTask.GET_ACTIVE_SLOT && disconnectAllReceived)){
					received = true;
					slotSetWithSdReceived = false;
					slotSetWithoutSdReceived = false;
					disconnectAllReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.DISCONNECT_ALL_SLOTS){	
				if(disconnectAllReceived){
					received = true;
					disconnectAllReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.SET_BSL_MASK_DOCK || taskType == DeviceTask.GET_BSL_MASK_DOCK){	
				if(bslMaskDockReceived){
					received = true;
					bslMaskDockReceived = false;
					break;
				}
			}
			else if(taskType == DeviceTask.SET_BSL_MASK_SHIMMER || taskType == DeviceTask.GET_BSL_MASK_SHIMMER){	
				if(bslMaskShimmerReceived){
					received = true;
					bslMaskShimmerReceived = false;
					break;
				}
			}					
			else if(taskType == DeviceTask.SET_GPIO_STATE || taskType == DeviceTask.GET_GPIO_STATE){	
				if(gpioStateReceived){
					received = true;
					gpioStateReceived = false;
					break;
				}
			}

			else if(taskType == DeviceTask.SET_SHIMMERS_RESET_STATE || taskType == DeviceTask.GET_SHIMMERS_RESET_STATE){	
				if(shimmersResetReceived){
					received = true;
					shimmersResetReceived = false;
					break;
				}
			}
			
			else if(taskType == DeviceTask.SET_INDICATOR_LEDS_STATE || taskType == DeviceTask.GET_INDICATOR_LEDS_STATE){	
				if(indicatorLedsReceived){
					received = true;
					indicatorLedsReceived = false;
					break;
				}
			}	
			
			// The error flag is only examined on passes where the expected flag was not yet set.
			// It is cleared before throwing, so it fails only the wait that sees it.
			if (errorPending){
				errorPending = false;
				throw new DockException(deviceName, portName, DockRequest.getOperationCode(taskType), 3053);
			}
		}
		
		responseReady = false;
		if(received == false && taskType == DeviceTask.DOCK_BOOT){
			throw new DockException(deviceName,portName, DockRequest.getOperationCode(taskType), 3064);
		}
		return received;
	}

	/**
	 * Switches this driver's logging on or off.
	 */
	public final void setConnected(boolean connect) {
		logger.setEnabled(connect);
	}

	/**
	 * Raises the Shimmer-side BSL mask for a slot that has just been populated (the mask acts on the
	 * slot the dock connects next).
	 */
	public final void setSlotBslMask(int slot) throws DockException {
		setBslMaskShimmer(true);
	}

	/**
	 * Drops a slot that has emptied: when it is the active one, all slots are disconnected.
	 */
	public final void disableSlot(int slot) throws DockException {
		if (activeSlot.slotIndex == slot) {
			setActiveSlot(new WiredCommand());
		}
	}

	/**
	 * A global debug enable/disable. 
	 */
	public final void setDebugEnabled(boolean enable) {
		// The listener is created in openPort, so calling this earlier fails on a null
		// eventHandler.
		debugEnabled = enable;
		eventHandler.setDebugEnabled(debugEnabled);
		logger.setDebugEnabled(debugEnabled);
	}
	
	/**
	 * This forwards to the listener, which exists only after openPort.
	 */
	public final void setErrorCode(int error) {
		eventHandler.setErrorCode(error);
	}
	
	/**
	 * This forwards to the listener, which exists only after openPort.
	 */
	public final void setNumberOfShimmers(int nShimmers) {
		eventHandler.setNumberOfShimmers(nShimmers);
	}

}
