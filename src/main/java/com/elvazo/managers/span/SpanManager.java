/*
 * Runs one radio dock over a UART connection and a bootstrap-loader port, and turns the dock's
 * replies into per-device data and status messages for listeners. Work that needs the dock
 * exclusively, such as radio config, spectrum start and stop, LED writes, firmware writes, resets
 * and connection tests, is queued as SpanJob objects. processJobQueue moves the head of jobQueue
 * into currentJob, marks the manager busy and submits a JobRunner to the executor. onJobComplete
 * reports the outcome, clears currentJob, goes back to ready and pulls the next job while
 * connected. Incoming traffic arrives in processMsgFromCallback, which routes on payload type and
 * message id. State setters each emit a SpanMessage, so listeners track connection, span and ready
 * state.
 */
package com.elvazo.managers.span;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.bsl.msp430.BslMode;
import com.elvazo.bsl.msp430.MSPBSL_Main;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.ResponsePayload;
import com.elvazo.driver.exg.ShimmerCommand;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.driverUtilities.BslVersion;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ConnectionStates;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.SpanJob;
import com.elvazo.driverUtilities.SpanJobType;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.spanComms.SpanException;
import com.elvazo.spanComms.SpanLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class SpanManager extends ShimmerDriver {
	public String bslPort = "";
	public String uartPort = "";
	public String spanId = "";
	private String macAddress = "";
	
	public String firmwareVersion = "";
	public int spectrumCounter = 0;
	/**
	 * Default only; the constructor replaces it with 230400 for a supported BSL version and 115200
	 * otherwise. The bootstrap loader is always built at 115200 whatever this holds.
	 */
	public String baudRate = "115200";

	public BslVersion bslType = BslVersion.UNKNOWN;
	public int spanChannel = 0;
	/**
	 * The next three fields are overwritten by parseStatusPacket. Every setRadioParams call sends
	 * the current start and end values, so they must be valid before initialise runs.
	 */
	public int packetLength = 34;
	public int startFrequency = 0;
	public int endFrequency = SpanManager2.getSampleWindow();

	private boolean initialised = false;
	private boolean connected = false;
	private boolean writeEnabled = false;
	private boolean closing = false;

	public boolean ledOn = false;
	public boolean loggingToggle = false;
	/**
	 * Set when checkHealth queues a connection test and cleared in the finally block of
	 * refreshDeviceInfo, so at most one health check is outstanding at a time.
	 */
	private boolean healthCheckPending = false;

	private String firmwarePath;

	private String messageLog = "";
	public int batteryStatus = 0;
	private int statusFlags = 0;
	public double batteryVoltage = 0;
	
	/**
	 * Keyed by MAC address, as removeDevice shows, with ExgSensorDevice values. Lookups by device
	 * number scan all values linearly.
	 */
	public ConcurrentHashMap shimmerDevices = new ConcurrentHashMap();

	private HashMap spectrumHistory = new HashMap();
	private boolean logging = false;
	private boolean debugMode = false;

	public boolean trace = false;

	public SpanLogger logger;
	public int radioGroupId;
	public String deviceIdPrefix = "";

	/**
	 * Keyed by device number. A type 25 message replaces the whole map rather than updating it.
	 */
	public ConcurrentHashMap latestData = new ConcurrentHashMap();
	public ConcurrentHashMap receptionIds = new ConcurrentHashMap();
	public HashMap pendingData = new HashMap();

	protected SpanUartConnection uartConnection;

	/**
	 * Reset to IDLE whenever setReadyState receives READY or NONE.
	 */
	int jobState = JobState.IDLE;
	/**
	 * FIFO of pending jobs. It is changed only inside the synchronized enqueueJob and
	 * processJobQueue.
	 */
	private LinkedList jobQueue = new LinkedList();
	public SpanJob currentJob = null;
	public DevicePacket deviceInfo = new DevicePacket();

	private JobCallback jobCallback = new JobCallback(this);
	/**
	 * The pool has 15 threads, but only one job runs at a time because processJobQueue submits
	 * only while ready and then sets BUSY. shutdown calls shutdownNow and never recreates the
	 * pool, so later submissions are rejected.
	 */
	private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(15));
	private JobRunner jobRunner = new JobRunner(this);

	public SpanState spanState = SpanState.UNKNOWN;
	
	private ConnectionStates readyState;

	//bsl loader
	private MSPBSL_Main bslLoader;
	
	public int waitCount = 0;

	/**
	 * Builds a manager for one dock and opens its ports only when the BSL version is supported.
	 * connected stays false until initialise succeeds.
	 */
	public SpanManager(DeviceDockInfo info){
		this.spanId = info.dockId;
		setThreadName(spanId+"-"+this.getClass().getSimpleName());
		logger = new SpanLogger(getClass().getSimpleName(),spanId,trace);
		this.bslPort = info.comPort;
		// uartPort is taken from the dock's MAC address field, not from a COM port.
		this.uartPort = info.macAddress;
		this.macAddress = info.macAddress;

		this.bslType = info.bslVersion;
		if(this.bslType.isSupported()){
			baudRate = "230400";
		} else {
			baudRate = "115200";
		}

		// Ready is set before the connections open, so jobs queued afterwards can be dispatched as
		// soon as a connection exists.
		setReadyState(ConnectionStates.STATE_READY);

		// A failed open is logged, not thrown. The finally block still moves the state to IDLE,
		// overriding the UNKNOWN state that setConnected(false) set inside openConnections.
		if(this.bslType.isSupported()){
			try {
				openConnections();
				
			} catch (SpanException e) {
				logException(e);
			} finally {
				setSpanState(SpanState.IDLE);
			}

		} else {
			// A dock id containing "VirtualSpan" counts as usable with no ports opened. Any other
			// unsupported dock is marked NOT_SUPPORTED.
			if(isVirtualSpan()){
				setSpanState(SpanState.IDLE);
	    	} else {
	    		setSpanState(SpanState.NOT_SUPPORTED);
	    	}
		}


		
	}

	/**
	 * Leaves every field at its default: uartConnection is null and readyState is null, so isReady
	 * is false and no queued job is ever dispatched.
	 */
	public SpanManager(){

	}

	
	/**
	 * Marks the manager disconnected first; for an unsupported BSL version that is all it does.
	 * Existing ports are closed before new objects are built, so a reopen does not leave the
	 * previous ports held.
	 */
	public void openConnections() throws SpanException {
		setConnected(false);
		
		if(this.bslType.isSupported()){
			closeConnections();
			uartConnection = new SpanUartConnection(this);
			this.setWaitForData(uartConnection);
			bslLoader = new MSPBSL_Main(115200,
					true, true, true, true, true, true,
					true, false, true, bslPort);
			this.setWaitForData(bslLoader);
			// Runs after both objects exist, so they receive the current trace and debug flags.
			// start() runs last, once everything is wired.
			this.setTrace(this.trace);
			uartConnection.start();
			
		}
	}

	/**
	 * Clears state before closing ports. With bslType set to UNKNOWN, a later openConnections
	 * opens nothing. shutdownNow interrupts any running job.
	 */
	public final void shutdown() {
		this.setSpanState(SpanState.IDLE);
		this.initialised = false;
		this.connected = false;
		this.writeEnabled = false;
		this.bslType = BslVersion.UNKNOWN;
		this.deviceInfo = new DevicePacket();
		// mQueue is the message queue inherited from the parent driver class.
		this.mQueue.clear();
		this.closeConnections();
		this.executor.shutdownNow();
	}

	/**
	 * Builds one console line per port. Close failures are recorded in the line and never
	 * propagate, so callers such as openConnections always continue.
	 */
	public void closeConnections(){
		//Close BSL Loader
		String msg = this.spanId+" Attempting to close ";
		msg += "Span BSL - "+bslPort;
		if(this.bslLoader!=null){
			if(this.bslLoader.isPortOpen()){
				msg+="\t-> was open, now closing";
				try {
					this.bslLoader.closePort(this.spanId);
				} catch (BootstrapLoaderException e) {
					msg+="\t-> Failed to close";
					e.printStackTrace();
				}
				msg+="\t-> now closed";
			} else {
				msg+="\t-> already closed";
			}
		} else {
			msg+="\t-> Is NULL";
		}
		
		System.out.println(msg);

		//Close Uart Port
		msg = this.spanId+" Attempting to close ";
		msg += "Span UART - "+uartPort;
		if(this.uartConnection!=null){
			// A UART that is still opening is closed too. If it is neither open nor opening, the
			// line gets no state suffix.
			if(this.uartConnection.isOpen() || this.uartConnection.isOpening()){
				msg+="\t-> was open, now closing";
				try {
					this.uartConnection.close();
				} catch (SpanException e) {
					msg+="\t-> Failed to close";
					this.logException(e);
				}
				msg+="\t-> now closed";
			}
		} else {
			msg+="\t-> Is NULL";
		}
		System.out.println(msg);
	}
	
	/**
	 * Only non-empty detail text is logged.
	 */
	private void logException(SpanException e){
		String msg = e.getDetails();
		if(!msg.isEmpty()) this.logger.log(msg);
	}

	
	/**
	 * Reads device info and the firmware version, then hops the radio to a neighbouring channel
	 * and back. Status-request messages go to listeners around each step. Any failure leaves the
	 * manager initialised but disconnected and IDLE, and the exception is rethrown.
	 */
	public final void initialise() throws SpanException {
		this.setConnected(false);
		this.setSpanState(SpanState.INITIALISING);
		
		try {
			this.refreshDeviceInfo();

			String version;
			// A null or empty version keeps the previously stored firmwareVersion.
			if((version = this.uartConnection.readFirmwareVersion())!=null){
				if(!version.isEmpty()){
					this.firmwareVersion = version;
				}
			}
			// sendStatusRequest only emits a type 8 message to listeners; it writes nothing to the
			// UART itself.
			this.sendStatusRequest();
			
			this.uartConnection.clearBuffer();
			
			this.sendStatusRequest();
			
			// Briefly move to a neighbouring channel (11-26), then back to the original one
			Integer originalChannel = this.spanChannel;
			Integer baseChannel;
			// The neighbour is the channel plus one, falling back to 11 outside 11 to 26. For
			// example 15 gives 16, 26 gives 27 and becomes 11, and 0 gives 1 and becomes 11.
			if((baseChannel = Integer.valueOf(originalChannel.intValue()+1)).intValue() < 11 || baseChannel.intValue() > 26){
				baseChannel = Integer.valueOf(11);
			}
			
			//Set Channel to specific base channel
			this.setRadioParams(baseChannel.intValue(), SpanManager2.getRadioGroupId());
			this.sendStatusRequest();
			
			
			this.uartConnection.clearBuffer();
			
			this.sendStatusRequest();
			
			//Reset Channel Back to original
			this.setRadioParams(originalChannel.intValue(), SpanManager2.getRadioGroupId());
			this.sendStatusRequest();
			
		} catch (Throwable e) {
			this.initialised = true;
			this.setConnected(false);
			this.setSpanState(SpanState.IDLE);
			throw e;
		}
		this.initialised = true;
		this.setConnected(true);
		this.setSpanState(SpanState.IDLE);
	}

	/**
	 * Despite its name, this stores a firmware file path and queues a firmware-write job. The path
	 * must be stored before queuing, because executeFirmwareWrite reads firmwarePath when the job
	 * runs.
	 */
	public final void setDeviceId(String path) {
		this.firmwarePath = path;
		SpanJob job = new SpanJob(SpanJobType.BSL_SPAN_FW_WRITE);
		this.enqueueJob(job, false);
    }
	
	/**
	 * Wraps a loader failure in a DockException that keeps the loader's error code and message.
	 */
	void executeFirmwareWrite() throws DockException {
		try {
			bslLoader.writePacket(this.firmwarePath, this.spanId,
    				null);
		} catch (BootstrapLoaderException e) {
			DockException ex = new DockException(e.errorMessage);
			ex.errorCode = e.errorCode;
			ex.errorDetails = "Failed to write FW to the SPAN";
			throw ex;
		}
	}

	private void updateDeviceInfo() throws SpanException {
		DevicePacket ret = this.uartConnection.readDeviceInfo();
		this.deviceInfo = ret;
	}

	private void clearBuffer(){
		this.uartConnection.clearBuffer();
	}
	
	/**
	 * Silently ignored while disconnected.
	 */
	public final void setRadioConfig(int channel, int groupid) {
		if (this.connected) {
			SpanJob job = new SpanJob(SpanJobType.SET_RADIO_CONFIG, channel, groupid);
			this.enqueueJob(job, false);
		}
	}
	
	/**
	 * Queues the job, then polls currentJob every 100 ms, up to nine times, until a job of the
	 * same type runs. If it started, it polls up to nine more times for currentJob to become null.
	 * Without both, a SpanException with code 3054 is thrown, carrying the UART's last error data
	 * when available. The match is by job type only.
	 */
	public final void setRadioConfigAndWait(int channel, int groupid) throws ShimmerException {
		SpanJob job = new SpanJob(SpanJobType.SET_RADIO_CONFIG, channel, groupid);
		this.enqueueJob(job, false);

		boolean started = false;
		boolean completed = false;
		int delay = 100;
		int maxTime = 1000;
		int maxWait = maxTime/delay;

		//Check for Job Start
		int i = 0;
		while(++i < 10){
			if(this.currentJob!=null){
				if(this.currentJob.jobType==job.jobType){
					started = true;
					System.out.println(this.spanId+"\t"+job.jobType+"\tWait Job Started");
					break;
				}
			}

			this.logger.sleep(100L);
		}

		//Check for Job Completion
		if(started){
			completed = false;
			i = 0;
			while(++i < 10){
				if(this.currentJob == null){
					System.out.println(this.spanId+"\t"+job.jobType+"\tWait Job Finished");
					completed = true;
					break;
				}
				
				this.logger.sleep(100L);
			}
		}

		if(!completed){
			this.logger.log("TIMEOUT FAIL - waitForJobComplete - "+job.jobType);
			ShimmerException ex =  new SpanException(this.spanId, SpanJob.getJobName(job.jobType), 3054);
			if(this.uartConnection!=null && this.uartConnection.lastError!=null) ex.errorData = this.uartConnection.lastError.errorData;
			throw ex;
		}
	}

	/**
	 * Sends the current startFrequency and endFrequency along with the channel and group.
	 */
	final void setRadioParams(int channelId, int groupId) throws SpanException {
		this.applyRadioConfig(channelId, groupId, this.startFrequency, this.endFrequency);
	}
	
	/**
	 * A failed write marks the manager disconnected, which also sets the span state to UNKNOWN,
	 * before rethrowing.
	 */
	private void applyRadioConfig(int channel, int groupId, int start, int end) throws SpanException {
		try {
			this.uartConnection.setRadioConfig(channel, groupId, start, end);
		} catch (SpanException e) {
			this.setConnected(false);
			throw e;
		}
			
	}

	/**
	 * On failure the manager is disconnected and listeners get a type 15 message.
	 * healthCheckPending is cleared either way, so checkHealth can queue a new test.
	 */
	void refreshDeviceInfo() throws SpanException {
		try {
			this.updateDeviceInfo();
		} catch(SpanException e) {
			this.setConnected(false);
			this.sendMessage(new SpanMessage(15, this.spanId));
			throw e;
		} finally {
			this.healthCheckPending = false;
		}
	}

	/**
	 * Ignored while disconnected.
	 */
	public final void startSpectrumAnalyser() {
		if(this.connected){
			SpanJob job = new SpanJob(SpanJobType.SPECTRUM_ANALYSER_START);
			this.enqueueJob(job, false);
		}
	}



	/**
	 * Clears spectrum history and enters SPECTRUMANALYZER before starting the scan, so scan
	 * results arrive with the state already set.
	 */
	void resetSpectrum(){
		this.spectrumCounter = 0;
		this.spectrumHistory.clear();
		this.setSpanState(SpanState.SPECTRUMANALYZER);
		this.uartConnection.startSpectrumScan();
	}

	public final void stopSpectrumAnalyser() {
		if(this.connected){
			SpanJob job = new SpanJob(SpanJobType.SPECTRUM_ANALYSER_STOP);
			this.enqueueJob(job, false);
		}
	}

	/**
	 * Only leaves the spectrum state, so a different current state such as STREAMING is not
	 * overwritten.
	 */
	final void endSpectrumMode(){
		if(this.spanState == SpanState.SPECTRUMANALYZER){
			this.setSpanState(SpanState.IDLE);
		}
	}

	/**
	 * Queued even while disconnected, unlike the radio and spectrum requests.
	 */
	public final void resetSpan() {
		SpanJob job = new SpanJob(SpanJobType.BSL_SPAN_RESET);
		this.enqueueJob(job, false);


	}

	/**
	 * The manager is marked disconnected and RESETTING before the reset. On failure the state is
	 * left as is, and the exception carries code 3023 and the BSL port.
	 */
	final void resetBsl() throws DockException {
		try {
			this.setConnected(false);
			this.setSpanState(SpanState.RESETTING);
			this.bslLoader.resetViaBsl(spanId);
		} catch (BootstrapLoaderException e) {
			DockException ex = new DockException(e.errorMessage);
			ex.subErrorCode = e.subErrorCode;
			ex.errorData = e.errorData;
			ex.errorCode = 3023;
			ex.comPort = bslPort;
			throw ex;
		}
			
	}


	/**
	 * Needs a connection and a UART connector that is a SerialConnector; otherwise nothing is
	 * queued.
	 */
	public final void setLedState(boolean on) {
		if (this.connected && this.uartConnection.connector instanceof SerialConnector) {
			SpanJob job = new SpanJob(SpanJobType.WRITE_LED_STATE, on);
			this.enqueueJob(job, false);
		}
	}

	/**
	 * Records the requested LED state before sending it.
	 */
	final void setLedOn(boolean on) {
		this.ledOn = on;
		this.uartConnection.setLedState(on);
	}

	/**
	 * Sends the pulse duration times; zero or a negative duration sends nothing.
	 */
	public final void pulseCommand(int bit, int duration) {
		for (int i = 0; i < duration; i++) {
			this.uartConnection.sendPulse(bit);
		}
	}

	/**
	 * Queues count spectrum-request commands on the UART connection, outside the job queue.
	 */
	public final void requestSpectrum(int count) {
		for (int i = 0; i < count; i++) {
			this.uartConnection.queueCommand(SpanCommand.SPECTRUM_REQUEST);
		}
	}

	/**
	 * Sent directly on the UART connection, bypassing the job queue.
	 */
	public final void enableSensorStream() {
		SpanUartConnection t;
		(t = this.uartConnection).sendCommand(SpanCommand.STREAM_ENABLE);
	}

	public final void disableSensorStream() {
		SpanUartConnection t;
		(t = this.uartConnection).sendCommand(SpanCommand.STREAM_DISABLE);
	}

	public final void flushAll() {
		if (this.uartConnection != null) this.uartConnection.flushAll();
	}

	public final void resetUart() {
		if (this.uartConnection != null) this.uartConnection.resetUart();
	}

	public final void sendHandshake() {
		if (this.uartConnection != null) this.uartConnection.sendHandshake();
	}

	/**
	 * 65535 sets all 16 mask bits.
	 */
	public final void enableAllSensors() {
		if (this.uartConnection != null) {
			SpanUartConnection t;
			(t = this.uartConnection).setSensorMask(65535);
		}
	}

	public final void setSensorMask(int mask) {
		if (this.uartConnection != null) this.uartConnection.setSensorMask(mask);
	}

	/**
	 * Flips the toggle and applies it to all 16 sensor bits.
	 */
	public final void toggleLogging() {
		this.loggingToggle = !this.loggingToggle;
		boolean loggingOn = this.loggingToggle;
		if (this.uartConnection != null) {
			SpanUartConnection t;
			(t = this.uartConnection).setSensorEnabled(65535, loggingOn);
		}
	}

	public final void setSensorEnabled(int mask, boolean enable) {
		if (this.uartConnection != null) this.uartConnection.setSensorEnabled(mask, enable);
	}

	/**
	 * Changes only the span state; no command is sent to the dock.
	 */
	public final void startStreaming() {
		this.setSpanState(SpanState.STREAMING);
	}

	public final void stopStreaming() {
		this.setSpanState(SpanState.IDLE);
	}

	public final boolean isStreaming() {
		return this.spanState == SpanState.STREAMING;
	}

	/**
	 * No-op when the state is unchanged, so listeners and the UART connection get one notification
	 * per real change, followed by a type 2 status message.
	 */
	public final void setSpanState(SpanState state) {
		if (state != this.spanState) {
			this.spanState = state;
			if (this.uartConnection != null) this.uartConnection.notifyStateChanged();
			this.sendStatus(2);
		}
	}

	public final boolean isInitialising() {
		return this.spanState == SpanState.INITIALISING;
	}

	public final boolean isReady() {
		return this.readyState == ConnectionStates.STATE_READY;
	}

	/**
	 * Routes incoming callbacks by payload type and, for SpanMessage, by msgId. Messages for
	 * device numbers not in shimmerDevices are dropped, except type 26, which is still forwarded.
	 */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 cmsg) {
		if (cmsg.payload instanceof ResponsePayload) {
			ResponsePayload payload = (ResponsePayload) cmsg.payload;
			ExgSensorDevice derivedDevice = this.findDeviceById(payload.deviceNumber);
			if (derivedDevice == null) {
				return;
			}
			DataPacket data = payload.dataPacket;
			// Data is forwarded as a type 24 message unless SpanManager2.ignoreSpanErrors is set,
			// in which case it is only cached in latestData.
			if(!SpanManager2.ignoreSpanErrors) {
				SpanMessage msg = new SpanMessage(24,data);
				msg.macId = derivedDevice.getMacId();
				sendMessage(msg);
			} else {
				latestData.put(derivedDevice.deviceNumber, data);
			}
		} else if (cmsg.payload instanceof SpanMessage) {
			SpanMessage msg = (SpanMessage) cmsg.payload;
			if (msg.msgId == 1) {
				this.spanChannel = (Integer) msg.payload;
				this.logMessage("SPAN Channel = " + this.spanChannel);
				// Channel reports are not forwarded during initialisation, so the channel hop in
				// initialise is not reported to listeners.
				if(!this.isInitialising()){
					this.sendMessage(msg);
				}
				return;
			}
			if (msg.msgId == 3) {
				this.spectrumCounter = 0;
				double[] spectrumdata = (double[]) msg.payload;
				// History is keyed by the current millisecond, so two spectra in the same
				// millisecond keep only the later one.
				this.spectrumHistory.put(System.currentTimeMillis(), spectrumdata);
				msg.payload = new FrequencyCalibration(this.spanId, spectrumdata);
				sendMessage(msg);
				return;
			}
			if (msg.msgId == 20) {
				if(msg.payload instanceof AckResponse){
					AckResponse resp = (AckResponse) msg.payload;
					ExgSensorDevice derivedDevice;
					if((derivedDevice = this.findDeviceById(msg.deviceId))!=null){
						msg.macId = derivedDevice.getMacId();
						
						derivedDevice.onAckReceived();
						ResponsePayload payload = new ResponsePayload(derivedDevice);
						payload.sequenceNumber = resp.sequenceNumber;
						payload.status = resp.status;
						payload.sendTime = resp.sendTime;
						payload.ackData = resp.ackData;
						derivedDevice.queueMethod(0, payload);
						// The time passed is the receive-minus-send difference divided by 1000;
						// for example 1250 and 1000 give 0.25. The device number is passed in the
						// reception slot.
						if(SpanManager2.ignoreSpanErrors && SpanManager2.debugMode){
							double time = (resp.receiveTime - resp.sendTime)/1000.0;
							DataPacket data = buildRadioData(this.spanId, this.firmwareVersion, time, derivedDevice.deviceNumber);
							this.pendingData.put(derivedDevice.deviceNumber, data);
						}
					}
				}
				return;
			}
			if(msg.msgId == 21) {
				ExgSensorDevice derivedDevice;
				if((derivedDevice = this.findDeviceById(msg.deviceId))!=null) {
					msg.macId = derivedDevice.getMacId();
					byte[] statusPayload = (byte[]) msg.payload;
					derivedDevice.parseStatusPacket(statusPayload);
					// While logging, at most one corrective command is issued per status packet,
					// chosen in this order, and only when the same command is not already queued.
					if(logging){
						if(SpanManager2.sdSyncEnabled && !derivedDevice.isSdLogging() && !derivedDevice.operatingState.isBusy()){
							if(!uartConnection.isCommandQueued(ShimmerCommand.SHIMMER_START_STOP_LOGGING, 65535)){
								this.pulseCommand(SpanManager2.sampleDivisor, 1);
							}
						} else if (!SpanManager2.sdSyncEnabled && derivedDevice.isSdLogging() && !derivedDevice.operatingState.isBusy()){ 
							if(!uartConnection.isCommandQueued(SpanCommand.SPECTRUM_REQUEST)){
								this.requestSpectrum(10);
							}
						} else if(SpanManager2.resetPending && !derivedDevice.streaming) {
							if(!uartConnection.isCommandQueued(SpanCommand.STREAM_ENABLE)){
								this.enableSensorStream();
							}
						} else if(!SpanManager2.resetPending && derivedDevice.streaming){
							if(!uartConnection.isCommandQueued(SpanCommand.STREAM_DISABLE)){
								this.disableSensorStream();
							}
						}
					}
					this.sendMessage(msg);
				}
				return;
			}
			if (msg.msgId == 25) {
				long timeStamp = (Long) msg.payload;
				ConcurrentHashMap results = new ConcurrentHashMap();
				// Rebuilds the data map for every known device. Reception is NaN for devices
				// present in receptionIds and -1 for the rest.
				for (Object object : this.shimmerDevices.values()) {
					ExgSensorDevice derivedDevice = (ExgSensorDevice) object;
					double rssi = Double.NaN;
					if(!this.receptionIds.containsKey(derivedDevice.deviceNumber)){
						rssi = -1;
					}
					DataPacket data = buildSensorData(derivedDevice.shimmerName, derivedDevice.getMacId(), timeStamp, rssi,rssi,rssi,rssi);
					results.put(derivedDevice.deviceNumber, data);
				}
				this.latestData = results;
				if(SpanManager2.debugMode){
					HashMap radioResults = new HashMap();
					double timeStamp_ms = (this.startFrequency*SpanManager2.samplePeriod);
					
					DataPacket radioData = buildRadioData(this.spanId, this.firmwareVersion, timeStamp_ms, this.startFrequency);
					radioResults.put(this.startFrequency, radioData);
					for (Object object : this.shimmerDevices.values()) {
						ExgSensorDevice derivedDevice = (ExgSensorDevice) object;
						// Each device's time is its number minus one, times samplePeriod; with a
						// period of 10, device 3 gets 20.
						timeStamp_ms = (derivedDevice.deviceNumber*SpanManager2.samplePeriod)-SpanManager2.samplePeriod;
						radioData = buildRadioData(this.spanId,this.firmwareVersion, timeStamp_ms, 0.0);
						radioResults.put(derivedDevice.deviceNumber, radioData);
					}
					this.pendingData = radioResults;
				}
				
				return;
			}
			if(msg.msgId == 26){
				ExgSensorDevice derivedDevice;
				if((derivedDevice = this.findDeviceById(msg.deviceId))!=null){
					msg.macId = derivedDevice.getMacId();
					derivedDevice.incrementEventCount();
				}
				this.sendMessage(msg);
				return;
			}
			// Any other message id is logged and not forwarded.
			logger.log("Unhandled MsgID: "+msg.msgId);
		} else if (cmsg.payload instanceof CallbackMessage) {
			CallbackMessage msg = (CallbackMessage) cmsg.payload;
			if(msg.messageType == 31){
				batteryStatus = msg.batteryStatus;
				statusFlags = msg.statusFlags;
				batteryVoltage = msg.batteryVoltage;
			} else if(msg.messageType == 34) {
				this.messageLog += ((CallbackMessage) cmsg.payload).text;
			}
			
			// Every CallbackMessage is forwarded with its original id, after the battery or log
			// fields are taken from types 31 and 34.
			this.sendCallBackMsg(cmsg.msgId, cmsg.payload);
		}
	}

	private void sendStatus(int status) {
		SpanMessage msg = new SpanMessage(2);
		msg.spanId = this.spanId;
		this.sendMessage(msg);
	}

	/**
	 * Stamps this manager's id, overwriting any id already set on the message.
	 */
	private void sendMessage(SpanMessage msg) {
		msg.spanId = this.spanId;
		this.sendCallBackMsg(new CallbackMessage2(msg.msgId, msg));
	}

	final void sendStatusRequest() {
		this.sendMessage(new SpanMessage(8, this.spanId, null));
	}

    /**
     * Fills six channels in a fixed order, advancing the index after each of the first five, and
     * marks the packet not valid. With wrap callbacks enabled, two more values of -1 are added
     * without an index step.
     */
    public static DataPacket buildSensorData(String spanMac, String spanId, long timeStamp, double magX, double gsr, double eeg, double ecg){
		DataPacket data = new DataPacket(spanMac,spanId);
		data.valid = false;
		
		data.allocateChannels(6);
        
        data.setTimestamp(timeStamp);

        data.addValue(ChannelLabels.TIMESTAMP,timeStamp);
		data.incrementIndex();
		data.addValue(ChannelLabels.SYSTEM_TIMESTAMP, timeStamp);
		data.incrementIndex();
		data.addValue(ChannelLabels.MAG_X, magX);
		data.incrementIndex();
		data.addValue(com.elvazo.algorithms.gsr.calibration.GsrChannels.GSR, gsr);
		data.incrementIndex();
		data.addValue(com.elvazo.sensors.EegChannels.EEG, eeg);
		data.incrementIndex();
		data.addValue(com.elvazo.algorithms.fusion.FusionChannels.OUTPUT, ecg);
		
		if(ExgSensorDevice.wrapCallbacksEnabled){
			data.addValue(com.elvazo.sensors.WrapChannels.WRAP_START, -1.0);
			data.addValue(com.elvazo.sensors.WrapChannels.WRAP_END, -1.0);
		}

		
        return data;
    }

	/**
	 * Three channels in milliseconds. The packet timestamp is the time times 1000, truncated to
	 * long, so 2.5 becomes 2500.
	 */
	private static DataPacket buildRadioData(String spanMac, String spanId, double timeStamp_ms, double rssi){
		DataPacket data = new DataPacket(spanMac, spanId);
		data.valid = false;
			
		data.allocateChannels(3);
		data.setTimestamp((long)(timeStamp_ms*1000));
		data.addData(ChannelLabels.TIMESTAMP, CalibrationType.CAL, "ms", timeStamp_ms);
		data.incrementIndex();
		
		data.addData(ChannelLabels.SYSTEM_TIMESTAMP, CalibrationType.CAL, "ms", timeStamp_ms);
		data.incrementIndex();

		data.addData("Radio_Reception", CalibrationType.CAL, "no_units", rssi);
		
		return data;
	}

	/**
	 * Returns the removed device's number, or -1 if the MAC was unknown. The state drops to IDLE
	 * whenever the map is left empty, even if nothing was removed. A type 12 message is sent only
	 * for a real removal.
	 */
	public final int removeDevice(String targetMac) {
		ExgSensorDevice derivedDevice = (ExgSensorDevice) this.shimmerDevices.remove(targetMac);

		if(this.shimmerDevices.keySet().size() == 0){
			this.setSpanState(SpanState.IDLE);
		}

		if(derivedDevice==null){
			return -1;
		}

		SpanMessage msg = new SpanMessage(12, this.spanId, null);
		msg.macId = targetMac;
		msg.sensorId = derivedDevice.deviceNumber;
		msg.shimmerName = derivedDevice.shimmerName;
		this.sendMessage(msg);
		return derivedDevice.deviceNumber;
	}

	/**
	 * Returns the first device with this number, or null.
	 */
	public final ExgSensorDevice findDeviceById(int id) {
		for (Object object : this.shimmerDevices.values()) {
			ExgSensorDevice derivedDevice;
			if ((derivedDevice = (ExgSensorDevice) object).deviceNumber == id) {
				return derivedDevice;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no devices are registered.
	 */
	public final int maxDeviceId() {
		int max = 0;
		for (Object object : this.shimmerDevices.values()) {
			ExgSensorDevice derivedDevice = (ExgSensorDevice) object;
			max = Math.max(max, derivedDevice.deviceNumber);
		}
		return max;
	}

	/**
	 * Returns the lowest number from 1 to 255 that no device uses, or 256 when all are taken;
	 * devices 1, 2 and 4 give 3.
	 */
	public final int nextFreeId() {
		for (int i = 1; i < 256; i++) {
			boolean used = false;
			for (Object object : this.shimmerDevices.values()) {
				ExgSensorDevice derivedDevice;
				if ((derivedDevice = (ExgSensorDevice) object).deviceNumber == i) {
					used = true;
					break;
				}
			}
			if (!used) {
				return i;
			}
		}
		return 256;
	}


	/**
	 * Dispatches only when ready, the queue is non-empty and a UART connection exists. The
	 * callback runs on the worker thread that finished the job, through directExecutor.
	 */
	private synchronized void processJobQueue() {
		if (!this.isReady()) {
			return;
		}

		if (this.jobQueue.size() <= 0) {
			return;
		}

		if (this.uartConnection == null) {
			return;
		}

		if (this.currentJob == null && this.jobQueue.size() > 0) {
			this.currentJob = (SpanJob) this.jobQueue.pollFirst();
		}
		if (this.currentJob != null && this.isReady()) {
			// Busy until onJobComplete, so a job queued meanwhile waits instead of resubmitting this one.
			this.setReadyState(ConnectionStates.STATE_BUSY);
			ListenableFuture future = executor.submit(jobRunner);
			Futures.addCallback(future, jobCallback, MoreExecutors.directExecutor());
		}
	}

	/**
	 * Appends to the tail and tries to dispatch at once; the priority flag does not change the
	 * position.
	 */
	private synchronized void enqueueJob(SpanJob job, boolean priority){
		this.jobQueue.add(job);
		this.processJobQueue();
	}

	/**
	 * Success sends a type 7 message and failure a type 6 message carrying the exception's error
	 * fields. On failure ex must be non-null, because its message is logged. These go through
	 * sendCallBackMsg directly, so the spanId set here is not overwritten.
	 */
	synchronized void onJobComplete(boolean success, SpanException ex){
		if(this.currentJob != null) {
			this.logger.log("Job Complete:\t" + this.currentJob.jobType + "\tResult: "+(success ? "SUCCESS" : "FAIL"));
			if(!success) this.logger.log(ex.getMessage());
			SpanMessage msg = null;
			if(success){
				msg = new SpanMessage(7, this.spanId, this.currentJob.jobType);
				this.sendCallBackMsg(msg.msgId, msg);
			} else {
				msg = new SpanMessage(6, this.spanId, this.currentJob.jobType);
				// Copy the error details of the exception into the message
				if(msg.spanId == null){
					msg.spanId = ex.sourceId;
				} else if(msg.spanId.isEmpty()){
					msg.spanId = ex.sourceId;
				}
				msg.errorMessage = ex.errorMessage;
				msg.errorData = ex.errorData;
				msg.errorCode = ex.errorCode;
				msg.subErrorCode = ex.subErrorCode;
				msg.errorDetails = ex.errorDetails;
				msg.extraInfo = ex.extraInfo;
				this.sendCallBackMsg(msg.msgId, msg);
			}

			
			this.currentJob = null;
		} else {
			this.logger.log("Job Complete but mCurrentJobDetails is NULL");
		}

		this.setReadyState(ConnectionStates.STATE_READY);

		// While disconnected, remaining jobs wait until the next enqueueJob call triggers
		// dispatch.
		if(connected){
			this.processJobQueue();
		}
	}
	
	/**
	 * Emits a type 14 message on every call, even when the state is unchanged.
	 */
	void setReadyState(ConnectionStates state) {
		
		//If we are done a job or resetting, set jobState to idle.
		if(state == ConnectionStates.STATE_READY || state == ConnectionStates.STATE_NONE){
			this.jobState = JobState.IDLE;
		}
		
		this.readyState = state;

		SpanMessage msg = new SpanMessage(14, this.spanId, -1);
		msg.readyState = this.readyState;
		this.sendMessage(msg);
	}

	public final void setWriteEnabled(boolean enabled) {
		this.writeEnabled = enabled;
		this.sendMessage(new SpanMessage(11, this.writeEnabled));
	}

	public final boolean isWriteEnabled() {
		return this.writeEnabled;
	}



	public final boolean isConnected() {
		return this.connected;
	}

	/**
	 * Going disconnected also forces the span state to UNKNOWN. Going connected leaves the span
	 * state unchanged.
	 */
	public final void setConnected(boolean connected) {
		this.connected = connected;
		this.sendMessage(new SpanMessage(10, this.connected));
		if(!connected) this.setSpanState(SpanState.UNKNOWN);
	}



	/**
	 * Reads byte 0 as the channel, then big-endian 16-bit packet length, start and end from bytes
	 * 1-2, 3-4 and 5-6. Arrays shorter than 7 are ignored and extra bytes are unused. For example
	 * {15,0,34,0,0,1,0} gives channel 15, length 34, start 0 and end 256.
	 */
	public final void parseStatusPacket(byte[] status) {
		if(status.length >= 7){
			int channel = status[0]& 255;

			int packetLen = (status[1]& 255) << 8;
			packetLen += (status[2]& 255);
			packetLen = packetLen & 65535;

			int start = status[3] & 255;
			start = start << 8;
			start += (status[4]& 255);
			start = start & 65535;


			int end = status[5] & 255;
			end = end << 8;
			end += status[6]& 255;
			end = end & 65535;

			this.spanChannel = channel;
			this.packetLength = packetLen;
			this.startFrequency = start;
			this.endFrequency = end;
		}
	}
	
	/**
	 * Falls back to "Unknown" only when no device info object exists.
	 */
	public final String getDeviceName(){
		if(this.deviceInfo!=null){
			return this.deviceInfo.deviceName;
		}
		return "Unknown";
	}

	/**
	 * Updates status and reception for each device, then sends one type 22 message.
	 */
	public final void refreshDevices() {
		for (Object object : this.shimmerDevices.values()) {
			ExgSensorDevice derivedDevice = (ExgSensorDevice) object;
			derivedDevice.updateStatus();
			derivedDevice.updatePacketReception();
			if (this.debugMode) {
				this.logger.log(derivedDevice.shimmerName + " - Packet reception = " + derivedDevice.getReceptionRate());
			}
		}
		this.sendMessage(new SpanMessage(22, this.spanId));
	}

	/**
	 * Each enabling call increments every device's statusCounter. From the second increment on, a
	 * type 23 message is sent for that device. Disabling does not reset the counters.
	 */
	public final void setLoggingEnabled(boolean enabled) {
		this.logging = enabled;
		if(this.logging){
			for (Object object : this.shimmerDevices.values()) {
				ExgSensorDevice derivedDevice;
				if (++(derivedDevice = (ExgSensorDevice) object).statusCounter >= 2) {
					SpanMessage msg;
					(msg = new SpanMessage(23, null)).deviceId = derivedDevice.deviceNumber;
					msg.macId = derivedDevice.getMacId();
					this.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Unlike removeDevice, this leaves the span state unchanged.
	 */
	public final void clearDevices() {
		this.shimmerDevices.clear();
		this.latestData.clear();
		this.receptionIds.clear();
		this.pendingData.clear();
	}

	public final boolean isSpanActive() {
		if (this.uartConnection != null) {
			SerialConnector connector = this.uartConnection.connector;
			return false;
		}
		return false;
	}

	public final void logMessage(String message) {
		if (this.logger != null) {
			this.logger.log(message);
		}
	}

	/**
	 * The loader receives debugMode, not the trace flag; the UART connection receives both.
	 */
	public final void setTrace(boolean enabled) {
		this.trace = enabled;
		if(this.bslLoader != null){
			this.bslLoader.setDebug(this.debugMode);
		}
		if (this.uartConnection != null) {
			this.uartConnection.setTrace(this.trace, this.debugMode);
		}
	}

	/**
	 * Only resets per-device event counts; no stop command is sent.
	 */
	public final void stopDevices() {
		for (Object object : this.shimmerDevices.values()) {
			ExgSensorDevice derivedDevice = (ExgSensorDevice) object;
			derivedDevice.resetEventCount();
		}
	}





	/**
	 * Substring match on the dock id.
	 */
	public final boolean isVirtualSpan() {
		if(this.spanId.contains("VirtualSpan")){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Logs the current job and queue, then queues one connection test when connected, none is
	 * pending and more than 3000 time units have passed since the last successful transaction. For
	 * example, last 10000 and now 13500 give 3500, so a test is queued. The timestamp must use the
	 * same units as getLastTransactionTime.
	 */
	public final void checkHealth(long timestamp){
		double lastSuccessfulTransaction = this.uartConnection.getLastTransactionTime();
		
		
		
		this.logMessage("Existing Job:");
		this.logMessage("\t"+(this.currentJob == null ? "None" : this.currentJob.jobType.toString()));
		
		this.logMessage("Job Queue:");
		Iterator iter = this.jobQueue.iterator();
		while (iter.hasNext()) {
		    this.logMessage("\t"+((SpanJob) iter.next()).jobType.toString());
		}
		
		if(this.connected && !this.healthCheckPending){
			if((timestamp - lastSuccessfulTransaction) > 3000.0){
				System.out.println(this.spanId+"\tPerforming Health Check");
				if(this.connected){
					SpanJob job = new SpanJob(SpanJobType.PERFORM_CONNECTION_TEST);
					this.enqueueJob(job, false);
				}
				this.healthCheckPending = true;
			}
		}

	}

}
