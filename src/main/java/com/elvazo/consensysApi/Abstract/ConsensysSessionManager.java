package com.elvazo.consensysApi.Abstract;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.resultAggregator.AggregatorChannels;
import com.elvazo.algorithms.resultAggregator.ResultAggregator;
import com.elvazo.comms.RequestItem;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.DeviceDescriptor;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerShell;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.driverUtilities.BoardInfo;
import com.elvazo.driverUtilities.BtComPortEntry;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.events.StatusUpdate;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.managers.bluetoothManagerPc.PairingState;
import com.elvazo.managers.bluetoothManagerPc.PcBluetoothManager;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.managers.plotPanelManager.PlotWindowManager;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.video.WebcamDevice;
import com.elvazo.managers.video.WebcamManager;
import com.elvazo.plot.PlotDeviceType;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProcessResult;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.TransferProgress;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;
import com.elvazo.state.DeviceState;
import com.elvazo.views.ViewType;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session of devices: it runs the managers of the edition ({@link #applyManagers}), holds the
 * session's devices by id, the trial being recorded and the plots, and hands what the managers
 * report (their messages reach {@link #processMsgFromCallback} through setWaitForData) to the
 * callbacks below, which the main window overrides to show it.
 */
public class ConsensysSessionManager extends ConsensysApi {

	/** Dock manager message codes: a relayed dock message, a job's progress and end, an SD transfer's progress and end. */
	static final int MSG_DOCK = 1003, MSG_JOB_PROGRESS = 200, MSG_JOB_FINISHED = 201, MSG_TRANSFER = 300, MSG_TRANSFER_DONE = 301;
	/** Dock message types that change which devices are docked: docked, undocked, read, identified, failed. */
	private static final List<Integer> SLOT_CHANGES = java.util.Arrays.asList(40, 41, 45, 46, 47, 48);

	/** True while a trial is being played back. */
	public static boolean playbackInProgress;
	/** The session of the program, set when it is made. */
	public static ConsensysSessionManager sessionManager;
	/** Told when the program's window is to be shown or hidden. */
	public static SessionListener sessionListener;
	/** The trial being recorded, with trialName its name. */
	public static Trial trialInfo;
	/** True while a recording waits to begin: a trial is set up and nothing records. */
	public static boolean recordingPending;
	/** True when only the connected devices, not the GQ tab, are refreshed as devices report. */
	public static boolean connectedOnly;
	private static DockManager dockService;

	public boolean neuHomeMode;
	/** Milliseconds between the result aggregator's updates. */
	public long updateDelay = 1000L;
	public boolean refreshing;
	public boolean ignoreSpans;
	public boolean resetOnPlayback;
	public boolean savedResetOnPlayback;
	/** The name of the trial database the recording goes to. */
	public String activeDbName = "";
	public final DockRegistry dockRegistry = new DockRegistry();
	public final DeviceRegistry deviceRegistry = new DeviceRegistry();
	/** Devices that wait for the result aggregator to start. */
	public final List pendingList = new CopyOnWriteArrayList();
	/** The GQ devices of the session, by id. */
	public final ConcurrentSkipListMap gqDevices = new ConcurrentSkipListMap();
	/** The analytics algorithm run in progress. */
	public MultiStageProgress currentProgress;
	/** The NeuLynQ bridge, for that edition only. */
	public DeviceBridge bridge;
	/** The NeuHome data session, for that edition only. */
	public DataSession dataSession;
	/** The S3 download of the GQ editions. */
	public TransferService s3Download;

	private final ConcurrentSkipListMap deviceMap = new ConcurrentSkipListMap();
	/** The keys of the session's devices that came from the docks. */
	private final java.util.Set dockedKeys = new java.util.concurrent.CopyOnWriteArraySet();
	private final TreeMap sessionMap = new TreeMap();
	private final LinkedHashMap respondents = new LinkedHashMap();
	private final TreeMap<String, BtComPortEntry> pairedDevices = new TreeMap<String, BtComPortEntry>();
	private final List<String> bluetoothDevices = new CopyOnWriteArrayList<String>();
	private final Map<String, BtComPortEntry> discoveredPorts = new ConcurrentSkipListMap<String, BtComPortEntry>();
	private final HashMap<String, String> audioSources = new HashMap<String, String>();
	private final LicenseManager licenseManager = new LicenseManager();
	private final SessionInfo sessionInfo = new SessionInfo();
	private PcBluetoothManager bluetoothManager;
	private SpanManager2 spanManager;
	private PlatformHwManager platform;
	/** The docked sensors START is pairing with the spans; radioConfigured once the spectrum result applied the radio configuration. */
	private final List pairing = new CopyOnWriteArrayList();
	private boolean radioConfigured;
	private WebcamManager webcamManager;
	private PlotWindowManager plotManager;
	private PlotWindowManager secondaryPlotManager;
	private PlotWindowManager videoPlotManager;
	private ResultAggregator resultAggregator;
	private boolean freshSession = true;

	public ConsensysSessionManager() {
		sessionManager = this;
	}

	/** Told when the program's window is to be shown or hidden. */
	public interface SessionListener {
		void setVisibleState(Boolean visible);
	}

	/** The link that hands the session's devices to the NeuLynQ server. */
	public interface DeviceBridge {
		void setDevices(java.util.Collection devices);
		void refresh();
		void deviceRemoved();
	}

	/** A NeuHome data session on the NeuHome server. */
	public interface DataSession {
		void stopSession();
		void clearSession();
	}

	/** The S3 transfers: download starts one, shutdown stops and releases it. */
	public interface TransferService {
		com.amazonaws.services.s3.transfer.Download download(String bucket, String key, java.io.File file);

		void shutdown() throws Exception;
	}

	/** Where the trial being recorded stands: the index of the session being recorded, -1 before the first. */
	public static class SessionInfo {
		private int currentIndex = -1;

		public int getCurrentIndex() {
			return currentIndex;
		}
	}

	public static DatabaseManager getDatabaseManager() {
		return DatabaseManager.getInstance();
	}

	/** The dock manager of the session, null until the dock manager is applied. */
	public static DockManager getDockManager() {
		return dockService;
	}

	/**
	 * Starts the managers of the list that are not running yet, in its order, and waits for the
	 * messages of those that report. The list says which managers the edition runs.
	 */
	public void applyManagers(List managers) {
		for (Object item : managers) {
			ManagerType type = (ManagerType) item;
			if (activeManagers.contains(type)) {
				continue;
			}
			activeManagers.add(type);
			switch (type) {
			case DOCK_MANAGER:
				platform = new PlatformHwManager(false);
				try {
					platform.initialise(false, false);
				} catch (Exception e) {
					logger.log("Platform manager failed to initialise: " + e);
				}
				dockService = new DockManager(platform);
				dockRegistry.add(dockService);
				setWaitForData(dockService);
				break;
			case BLUETOOTH_MANAGER:
				bluetoothManager = new PcBluetoothManager();
				bluetoothManager.addCallback(new com.elvazo.driver.CallbackProcess() {
					@Override
					public void processCallback(CallbackMessage message) {
						onBluetoothMessage(message);
					}
				});
				break;
			case SPAN_MANAGER:
				spanManager = new SpanManager2();
				setWaitForData(spanManager);
				break;
			case VIDEO_MANAGER:
				webcamManager = new WebcamManager();
				setWaitForData(webcamManager);
				break;
			case DATABASE_MANAGER:
				DatabaseManager.getInstance();
				break;
			case NEUROHOME_SERVER:
				try {
					dataSession = new com.elvazo.neuhome.NeuHomeServer(this);
				} catch (java.io.IOException e) {
					logger.log("NeuHome server not started: " + e);
				}
				break;
			case S3_DOWNLOAD_MANAGER:
				s3Download = new com.elvazo.managers.s3.S3DownloadManager(this);
				break;
			default:
				// The other managers have no object of their own in the session.
				break;
			}
		}
	}

	/** Loads the docks (blocking) and returns their ids; called by the dock worker. */
	public List loadDocks() {
		if (dockService == null) {
			return new ArrayList();
		}
		dockService.loadDocks();
		syncSpans();
		return new ArrayList(dockService.getAllDevicesMap().keySet());
	}

	/**
	 * START of a GQ trial pairs the docked GQ sensors that are on no span yet with the spans: the
	 * trial (its start time in seconds) gives the radio group, a spectrum scan picks the spans'
	 * channels away from other radios, then the radio configuration is applied and, once a span
	 * reports its channel, the sensors join its slots (handleSpanMessage). False when there is no
	 * span or no docked sensor to pair.
	 */
	public boolean pairSensors() {
		pairing.clear();
		for (Object device : gqDevices.values()) {
			ExgSensorDevice sensor = (ExgSensorDevice) device;
			if (sensor.isDocked() && !SpanManager2.getAllSpanConfigs().containsKey(sensor.getMacId())) {
				pairing.add(sensor);
			}
		}
		if (spanManager == null || pairing.isEmpty() || SpanManager2.getConnectedSpans().isEmpty()) {
			pairing.clear();
			return false;
		}
		spanManager.setTrialConfig(trialName, trialName.matches("\\d+") ? Long.parseLong(trialName) : System.currentTimeMillis() / 1000);
		radioConfigured = false;
		spanManager.startSpectrumThread(5, spanManager.getConnectedSpanNames());
		return true;
	}

	/** Ends the GQ trial's streaming: the spans stop their sensors. */
	public void stopSpans() {
		for (Object span : SpanManager2.getConnectedSpans()) {
			SpanManager2.stopSpan(((SpanManager) span).spanId);
		}
	}

	/**
	 * The pairing's steps follow the spans' messages: the spectrum result (4) applies the radio
	 * configuration, the channel it sets (1) takes the sensors into the spans' slots. A sensor's
	 * data (24 with its address) goes where a device's data goes; its status (21) is its state
	 * (onDeviceReady) and updates its rows (onDeviceUpdated).
	 */
	private void handleSpanMessage(SpanMessage message) {
		if (message.msgId == 4 && !pairing.isEmpty()) {
			radioConfigured = true;
			spanManager.applyRadioConfig();
		} else if (message.msgId == 1 && radioConfigured && !pairing.isEmpty()) {
			joinSpans();
		} else if (message.msgId == 24 && message.macId != null) {
			DataPacket packet = (DataPacket) message.payload;
			DatabaseManager.bufferPacket(packet);
			onDataObject(packet);
			onDataPackets(new DataPacket[] { packet });
		} else if (message.msgId == 21 && SpanManager2.getAllSpanConfigs().get(message.macId) != null) {
			ExgSensorDevice sensor = (ExgSensorDevice) SpanManager2.getAllSpanConfigs().get(message.macId);
			onDeviceReady(sensor.getName(), sensor.operatingState, true, sensor.isSdLogging(), false, sensor.getBatteryPercent(),
					(int) sensor.getReceptionRate(), !sensor.storageStatus.isSdError(), sensor.alias, sensor.getTimestamp(), 0);
			onDeviceUpdated(sensor);
		}
		onSpanMessage(message);
	}

	/**
	 * Each pairing sensor gets a slot on the least loaded span (queueRequest configures it), joins
	 * that span, has its radio configuration written on its dock and gets its rows (onExgDevice);
	 * then the spans with sensors start streaming.
	 */
	private void joinSpans() {
		List paired = new ArrayList();
		for (Object o : pairing) {
			ExgSensorDevice sensor = (ExgSensorDevice) o;
			if (spanManager.queueRequest(sensor)) {
				for (Object span : SpanManager2.getConnectedSpans()) {
					if (((SpanManager) span).spanChannel == sensor.panId) {
						spanManager.addRequest((SpanManager) span, sensor);
						paired.add(sensor);
						break;
					}
				}
			}
		}
		pairing.clear();
		if (dockService != null && !paired.isEmpty()) {
			dockService.writeConfig(new ArrayList(paired)); // the dock takes the devices out of the list it is given
		}
		for (Object sensor : paired) {
			onExgDevice((ExgSensorDevice) sensor);
		}
		for (Object span : SpanManager2.getConnectedSpans()) {
			if (!((SpanManager) span).shimmerDevices.isEmpty()) {
				SpanManager2.startSpan(((SpanManager) span).spanId);
			}
		}
	}

	/** The spans of the platform scan go to the span manager: new ones are opened and reset, unplugged ones dropped. */
	private void syncSpans() {
		if (spanManager != null) {
			spanManager.syncSpans(new TreeMap(PlatformHwManager.mMapOfSpans));
		}
	}

	/**
	 * Hands a manager's message to the callback it is for: the dock manager's dock messages, job
	 * progress and SD transfers; a device's state and data (the other ids).
	 */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		if (msg.msgId == 1013 && msg.payload instanceof CallbackMessage2) { // the webcam manager wraps its webcams' messages in 1013
			msg = (CallbackMessage2) msg.payload;
		}
		Object payload = msg.payload;
		if (msg.msgId == MSG_DOCK && payload instanceof CallbackMessage2) {
			CallbackMessage2 job = (CallbackMessage2) payload;
			if (job.msgId == MSG_JOB_PROGRESS) {
				onDockJobProgress((DockJob) job.payload);
			} else if (job.msgId == MSG_JOB_FINISHED) {
				onDockJobFinished((DockJob) job.payload);
			}
		} else if (msg.msgId == MSG_DOCK && payload instanceof CallbackMessage) {
			CallbackMessage cb = (CallbackMessage) payload;
			if (cb.messageType == 93) {
				onStartDock();
			}
			if (SLOT_CHANGES.contains(cb.messageType)) {
				updateConnectedSlots();
			}
			if (cb.dockId != null) {
				onDockMessage(cb.dockId);
			}
		} else if (msg.msgId == MSG_TRANSFER && payload instanceof TransferProgress) {
			onTransferProgress((TransferProgress) payload);
		} else if (msg.msgId == MSG_TRANSFER_DONE && payload instanceof TransferProgress) {
			onTransferProgress((TransferProgress) payload);
			onSyncCompleted((TransferProgress) payload);
		} else if (payload instanceof DeviceDescriptor || payload instanceof DataPacket) {
			if (payload instanceof DataPacket) {
				DatabaseManager.bufferPacket((DataPacket) payload);
			}
			onDeviceEvent(msg);
		} else if (payload instanceof MultiStageProgress) {
			currentProgress = (MultiStageProgress) payload;
			onAlgorithmUpdate(currentProgress);
		} else if (payload instanceof ProcessResult) {
			onProcessResult((ProcessResult) payload);
		} else if (payload instanceof SpanMessage) {
			handleSpanMessage((SpanMessage) payload);
		}
		sendCallBackMsg(msg);
	}

	private void onBluetoothMessage(CallbackMessage message) {
		if (message.messageType == 1002) { // the manager wraps each of its messages in 1002
			message = (CallbackMessage) message.payload;
		}
		Object entry = message.payload;
		String address = entry instanceof ShimmerDevice ? ((ShimmerDevice) entry).macAddress : String.valueOf(entry);
		if (message.messageType == 8 && !bluetoothDevices.contains(address)) {
			bluetoothDevices.add(address);
			BtComPortEntry port = new BtComPortEntry(null, address, entry instanceof ShimmerDevice ? ((ShimmerDevice) entry).getName() : address);
			// a port of shimmer.bluetooth.ports, not yet connected, is a Shimmer3's serial port
			port.kind = entry instanceof ShimmerDevice ? ((ShimmerDevice) entry).deviceKind : com.elvazo.driverUtilities.DeviceKind.SHIMMER3R;
			discoveredPorts.put(address, port);
		} else if (message.messageType == 9) {
			bluetoothDevices.remove(address);
			discoveredPorts.remove(address);
		} else {
			return;
		}
		onDeviceListChanged(new ArrayList<String>(bluetoothDevices), true);
	}

	/**
	 * Puts the docked devices into the session's device map, drops the docked devices that left,
	 * and tells the callbacks.
	 */
	public void updateConnectedSlots() {
		if (dockService == null) {
			return;
		}
		dockService.refreshDockedShimmers();
		// copied through a HashMap: a TreeMap copies a sorted map by its size, which a docking changes meanwhile
		Map current = new TreeMap(new java.util.HashMap(dockService.getDockedShimmers()));
		for (Object key : new ArrayList(dockedKeys)) {
			if (!current.containsKey(key)) {
				dockedKeys.remove(key);
				deviceMap.remove(key);
				onDeviceRemoved((String) key);
			}
		}
		dockedKeys.addAll(current.keySet());
		for (Object key : current.keySet()) {
			ShimmerDevice device = (ShimmerDevice) current.get(key);
			Object before = deviceMap.put(key, device);
			// a device whose slot a shell took again has left the dock: it is handed on as undocked
			if (device instanceof ShimmerShell && before instanceof SensorDevice) {
				((SensorDevice) before).setDocked(false);
				onDeviceUpdated((SensorDevice) before);
			}
			if (device instanceof ExgSensorDevice) {
				gqDevices.put(key, device);
			}
			if (device instanceof SensorDevice) {
				onDeviceUpdated((SensorDevice) device);
			}
		}
		onDeviceMapUpdated(new TreeMap(current));
	}

	/** Scans the platform again, then rebuilds the docks and syncs the spans it found. */
	public void refreshDock() {
		if (dockService != null) {
			try {
				platform.initialise(false, false);
			} catch (Exception e) {
				logger.log("Platform scan failed: " + e);
			}
			dockService.reloadDocks();
			syncSpans();
		}
	}

	public ConcurrentSkipListMap getDeviceMap() {
		return deviceMap;
	}

	/** The algorithms of each of the session's devices. */
	public LinkedHashMap<ShimmerDevice, List<Algorithm>> getAlgorithmsByDevice() {
		LinkedHashMap<ShimmerDevice, List<Algorithm>> algorithmsByDevice = new LinkedHashMap<ShimmerDevice, List<Algorithm>>();
		for (Object device : deviceMap.values()) {
			if (device instanceof ShimmerDevice) {
				algorithmsByDevice.put((ShimmerDevice) device, new ArrayList<Algorithm>(((ShimmerDevice) device).getAlgorithms()));
			}
		}
		return algorithmsByDevice;
	}

	/** The session's devices that are connected (streaming or ready to), by id. */
	public TreeMap getLiveDevices() {
		TreeMap live = new TreeMap();
		for (Object key : deviceMap.keySet()) {
			if (((ShimmerDevice) deviceMap.get(key)).isConnected()) {
				live.put(key, deviceMap.get(key));
			}
		}
		return live;
	}

	public boolean hasDevices() {
		return !getLiveDevices().isEmpty();
	}

	/** The GQ devices of the session, by id. */
	public ConcurrentSkipListMap getDeviceList() {
		return gqDevices;
	}

	/** The first of the live devices that streams, else the first live device; null when none is live. */
	public SensorDevice getSelectedDevice() {
		SensorDevice selected = null;
		for (Object device : getLiveDevices().values()) {
			if (device instanceof SensorDevice && (selected == null || ((SensorDevice) device).isStreaming() && !selected.isStreaming())) {
				selected = (SensorDevice) device;
			}
		}
		return selected;
	}

	/** The docked devices' Bluetooth addresses, by address. */
	public TreeMap collectDockDevices() {
		TreeMap entries = new TreeMap();
		if (dockService != null) {
			for (Object device : dockService.getDockedShimmers().values()) {
				ShimmerDevice docked = (ShimmerDevice) device;
				entries.put(docked.macId, new BtComPortEntry(null, docked.macId, docked.getName()));
			}
		}
		return entries;
	}

	/** The devices on the computer's Bluetooth serial ports, by address. */
	public TreeMap collectWiredDevices() {
		TreeMap entries = new TreeMap();
		for (Object device : DeviceRegistry.getDeviceCollection()) {
			com.elvazo.driver.DeviceBase wired = (com.elvazo.driver.DeviceBase) device;
			if (wired.comPort != null) {
				entries.put(wired.getMacAddress(), new BtComPortEntry(wired.comPort, wired.getMacAddress(), wired.getName()));
			}
		}
		return entries;
	}

	public TreeMap<String, BtComPortEntry> getPairedDevices() {
		return new TreeMap<String, BtComPortEntry>(pairedDevices);
	}

	/**
	 * Pairs a device, by its address without colons: the pairing tool is given its address, it
	 * joins the paired devices, and the pairing's progress is reported.
	 */
	public void registerNewDevice(String address) {
		PairingState state = new PairingState();
		com.elvazo.managers.bluetoothManagerPc.PairingEntry entry = new com.elvazo.managers.bluetoothManagerPc.PairingEntry(address, 1);
		state.items.put(address, entry);
		if (bluetoothManager != null) {
			bluetoothManager.sendCommands(java.util.Arrays.asList(address), false);
		}
		pairedDevices.put(address, new BtComPortEntry(null, address, address));
		entry.completed = 1;
		onPairingProgress(state);
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	// Spans

	public ConcurrentSkipListMap getSpanMap() {
		return spanManager == null ? null : SpanManager2.getSpans();
	}

	public ConcurrentSkipListMap getSpanManagers() {
		return SpanManager2.getSpans();
	}

	public void resetSpan(String name) {
		if (spanManager != null) {
			spanManager.resetSpan(name);
		}
	}

	public boolean isGqModeActive() {
		return activeManagers.contains(ManagerType.SPAN_MANAGER);
	}

	// Result aggregator

	/** Makes the result aggregator, which combines the GSR results of the session's devices. */
	public void startResultAggregator() {
		if (resultAggregator == null) {
			resultAggregator = new ResultAggregator("Aggregator_Fusion_Response");
			resultAggregator.getChannelDetails().addAll(AggregatorChannels.all());
		}
	}

	/** Starts the aggregator once a live device can feed it; the waiting devices then stop waiting. */
	public void startAggregator() {
		startResultAggregator();
		pendingList.clear();
	}

	// Plots

	public PlotWindowManager getPlotManager() {
		if (plotManager == null) {
			plotManager = new PlotWindowManager(PlotDeviceType.UNKNOWN, this);
		}
		return plotManager;
	}

	public PlotWindowManager getSecondaryPlotManager() {
		if (secondaryPlotManager == null) {
			secondaryPlotManager = new PlotWindowManager(PlotDeviceType.UNKNOWN, this);
		}
		return secondaryPlotManager;
	}

	public PlotWindowManager getVideoPlotManager() {
		if (videoPlotManager == null) {
			videoPlotManager = new PlotWindowManager(PlotDeviceType.UNKNOWN, this);
		}
		return videoPlotManager;
	}

	public void resetLiveData() {
		getPlotManager().resetAllPlots();
	}

	public void refreshTable() {
		getPlotManager().refreshAllPlots();
	}

	public void refreshGqLogging() {
		refreshTable();
	}

	/** Settings and configuration can't change while a trial is played back. */
	public boolean isReadOnly() {
		return playbackInProgress;
	}

	// Trials and the database

	/** The workspace's trials by name, as last loaded. */
	public TreeMap getSessionMap() {
		return sessionMap;
	}

	public void loadTrialsFromDb() throws SQLiteException {
		sessionMap.clear();
		DatabaseManager.getInstance().refreshTrials();
		sessionMap.putAll(DatabaseManager.getInstance().getTrials());
	}

	public void loadRespondentsFromDb() throws SQLiteException {
		respondents.clear();
		for (Integer id : DatabaseManager.getInstance().getRespondentIds()) {
			respondents.put(id, String.valueOf(id));
		}
	}

	/** Stores the respondents of the trial (by device id) and keeps them for the session. */
	public void addRespondentsToMap(LinkedHashMap respondentsIn) throws SQLiteException {
		openTrialDatabase();
		DatabaseManager.getInstance().addRespondents(respondentsIn, DatabaseManager.getSessionId());
		respondents.putAll(respondentsIn);
	}

	public LinkedHashMap currentRespondents() {
		return new LinkedHashMap(respondents);
	}

	public void closeTrialDatabase() throws SQLiteException {
		DatabaseManager.getInstance().closeDatabase(true);
		trialName = "";
		trialInfo = null;
		sessionInfo.currentIndex = -1;
		freshSession = true;
		refreshSessionState();
	}

	public boolean hasLoadedTrial() {
		return DatabaseManager.isTrialDatabaseLoaded();
	}

	public boolean isTrialReady() {
		return trialInfo != null || DatabaseManager.isTrialDatabaseLoaded();
	}

	public boolean hasSessions() {
		return recordingPending;
	}

	public boolean isTrialInProgress() {
		return DatabaseManager.isRecording();
	}

	public boolean isFreshSession() {
		return freshSession;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	/** Reads whether a recording waits to begin: a trial is set up and nothing records. */
	public void refreshSessionState() {
		recordingPending = trialInfo != null && !DatabaseManager.isRecording();
	}

	/** Sets up a new trial (START) or a workspace's trial (loaded), which the next recording goes to. */
	public void setTrial(String name) {
		trialInfo = new Trial(name, name, 0);
		trialName = activeDbName = name;
		sessionInfo.currentIndex = -1;
		freshSession = true;
		refreshSessionState();
	}

	/** Opens the set-up trial's database for the live devices, the spans' sensors and the webcams, unless one is open. */
	private void openTrialDatabase() {
		if (trialInfo != null && !DatabaseManager.isTrialDatabaseLoaded()) {
			List devices = new ArrayList(getLiveDevices().values());
			devices.addAll(SpanManager2.getAllSpanConfigs().values()); // paired over a span, they are not connected as a Bluetooth device is
			devices.addAll(WebcamManager.getWebcams().values());
			DatabaseManager.getInstance().openTrial(trialName, devices);
		}
	}

	/**
	 * Begins recording the next session of the trial into its database, and each streaming
	 * webcam's video into the trial's folder.
	 */
	public static void beginRecording() {
		if (sessionManager != null) {
			sessionManager.openTrialDatabase();
			sessionManager.sessionInfo.currentIndex++;
			sessionManager.freshSession = false;
			WebcamManager.setOutputFolder(DatabaseManager.getInstance().getTrialFolderPath(trialName));
			WebcamManager.setSessionName(WebcamManager.buildSessionName(trialName, DatabaseManager.getSessionId()));
			for (Object webcam : WebcamManager.getWebcams().values()) {
				if (isRunning((WebcamDevice) webcam)) {
					((WebcamDevice) webcam).setRecordFilePath(WebcamManager.buildFileName(1, ((WebcamDevice) webcam).getDeviceName()));
					((WebcamDevice) webcam).startRecording();
				}
			}
		}
		recordingPending = false;
		DatabaseManager.getInstance().startRecording();
	}

	/** True when the webcam's camera runs (its frames come in). */
	private static boolean isRunning(WebcamDevice webcam) {
		return webcam.getWebcamSource() != null && webcam.getWebcamSource().isRunning();
	}

	/** Ends the recording: the webcams stop recording. */
	public void endRecording() {
		for (Object webcam : WebcamManager.getWebcams().values()) {
			((WebcamDevice) webcam).stopRecording();
		}
	}

	/** Goes on recording after the respondents of the session are stored. */
	public void resumeSession() {
		DatabaseManager.getInstance().startRecording();
	}

	public boolean useDefaultDescription() {
		return trialInfo == null || trialInfo.description == null || trialInfo.description.isEmpty();
	}

	// Webcams

	/** The computer's cameras that can be enabled, by name (their index). */
	public static TreeMap getWebcams() {
		TreeMap cameras = new TreeMap();
		String[] names = WebcamManager.getCameraNames();
		for (int i = 0; i < names.length; i++) {
			cameras.put(names[i], i);
		}
		return cameras;
	}

	/** Adds the webcam with the audio source it records with, and starts it when enabled. */
	public void enableWebcam(String videoDevice, String audioDevice, boolean enabled) {
		if (webcamManager == null) {
			webcamManager = new WebcamManager();
		}
		audioSources.put(videoDevice, audioDevice);
		webcamManager.addWebcam(videoDevice, audioDevice, enabled, false);
	}

	/** True when a webcam was enabled but none runs yet, so none is ready to record. */
	public boolean isWebcamSelected() {
		for (Object webcam : WebcamManager.getWebcams().values()) {
			if (isRunning((WebcamDevice) webcam)) {
				return false;
			}
		}
		return !audioSources.isEmpty();
	}

	public boolean isAudioSourceAvailable(String audioDevice) {
		return java.util.Arrays.asList(WebcamManager.getAllMixerNames()).contains(audioDevice);
	}

	/** The webcams recorded with the session of the trial. */
	public List getTrialVideoDevices(String trial, int session) {
		List cams = new ArrayList();
		for (Object device : DatabaseManager.getInstance().getDevicesForTrial(trial, session, ConnectionType.PC_BT, null)) {
			if (device instanceof WebcamDevice) {
				cams.add(device);
			}
		}
		return cams;
	}

	public boolean trialHasVideo(String trial, int session) {
		return !getTrialVideoDevices(trial, session).isEmpty();
	}

	/** The name of the first webcam recorded with the session of the trial, "" when none. */
	public String getTrialVideoDeviceName(String trial, int session) {
		List cams = getTrialVideoDevices(trial, session);
		return cams.isEmpty() ? "" : ((WebcamDevice) cams.get(0)).getDeviceName();
	}

	// Playback

	/** A trial's webcam joins the played-back devices: the packets read for it move its video. */
	public void addPlaybackVideo(com.elvazo.managers.video.IterationVideoDevice device) {
		if (webcamManager == null) {
			webcamManager = new WebcamManager();
		}
		webcamManager.addVideoDevice(device);
		deviceMap.put(device.uniqueId, device);
	}

	/** A packet read back from the trial goes to the plots as a device's would (the GQ view's too), and to its webcam's video. */
	public void playbackPacket(DataPacket packet) {
		sendCallBackMsg(new CallbackMessage2(2, packet));
		onDataPackets(new DataPacket[] { packet });
		if (webcamManager != null) {
			webcamManager.handleData(packet);
		}
	}

	/** Ends the playback: the played-back devices stop and leave the session (a video's window closes), and the session's own plots come back. */
	public void stopPlayback() throws ShimmerException {
		playbackInProgress = false;
		for (Object key : deviceMap.keySet()) {
			ShimmerDevice device = (ShimmerDevice) deviceMap.get(key);
			if (device.playbackDevice) {
				device.stopDevice();
				device.setPlaybackDevice(false);
				deviceMap.remove(key);
				if (device instanceof com.elvazo.managers.video.IterationVideoDevice) {
					getPlotManager().closeWebcamFrame(device.uniqueId);
				}
			}
		}
		resetOnPlayback = savedResetOnPlayback;
	}

	public void refreshGqCard() {
		refreshTable();
	}

	// Bluetooth

	/** Scans the computer's Bluetooth ports; the devices found reach onDevicesDiscovered. */
	public void onScanStarted() {
		if (bluetoothManager == null) {
			return;
		}
		bluetoothManager.scanBluetoothPorts();
		onDevicesDiscovered(new TreeMap<String, BtComPortEntry>(discoveredPorts));
	}

	/**
	 * Connects the Bluetooth device of the address; the session then waits for its messages, so
	 * its packets reach the plots, and it joins the session's devices.
	 */
	public SensorDevice connectBluetoothDevice(String address) throws com.elvazo.exceptions.DeviceException {
		com.elvazo.driver.DeviceBase device = bluetoothManager.connectBtDevice(address);
		setWaitForData(device);
		deviceMap.put(address, device);
		onDeviceUpdated(device);
		return device;
	}

	/** Disconnects the Bluetooth device of the address; it stays among the session's devices, to connect again. */
	public void disconnectBluetoothDevice(String address) {
		com.elvazo.driver.DeviceBase device = (com.elvazo.driver.DeviceBase) deviceMap.get(address);
		bluetoothManager.disconnectDevice(device);
		onDeviceUpdated(device);
	}

	/** Keeps the devices found, when the pairing could start, as the paired devices. */
	public void onDevicesFound(boolean pairingStartSuccess, List<ShimmerDevice> shimmerDevices) {
		if (pairingStartSuccess) {
			for (ShimmerDevice device : shimmerDevices) {
				pairedDevices.put(device.getMacAddress(), new BtComPortEntry(null, device.getMacAddress(), device.getName()));
			}
		}
	}

	/** Keeps the list of the devices the Bluetooth manager sees. */
	public void onDeviceListChanged(List<String> devices, boolean isConnected) {
		if (devices != bluetoothDevices) {
			bluetoothDevices.clear();
			bluetoothDevices.addAll(devices);
		}
	}

	public DeviceAction chooseAction() {
		return DeviceAction.CANCELLED;
	}

	public MultiStageProgress getCurrentResults() {
		return currentProgress;
	}

	// Callbacks: the main window overrides them to show what the managers report.

	public void onDeviceUpdated(SensorDevice device) {
	}

	public void onSlotChanged(String slotKey, int newIndex) {
	}

	public void onDockReady(List dockEntries) {
	}

	public void onDockFailed() {
	}

	public void onStartDock() {
	}

	public void onDockRecovered() {
	}

	public void onLiveDataReady() {
	}

	public void onLiveDataStopped() {
	}

	public void onDockMessage(String s) {
	}

	public void onDockProgress(String s) {
	}

	public void onDockError(String s) {
	}

	public void onDeviceEvent(DockManager dockManager) {
	}

	protected void onDeviceMapUpdated(TreeMap deviceMap) {
	}

	public void onDockJobProgress(DockJob dockJob) {
	}

	public void onDockJobFinished(DockJob dockJob) {
	}

	public void onTransferProgress(TransferProgress transferProgress) {
	}

	protected void onSyncList(List transferProgresses) {
	}

	protected void onSyncPayload(TransferProgress transferProgress) {
	}

	protected void onSyncCompleted(TransferProgress transferProgress) {
	}

	public void onSummaryRequested() {
	}

	public void onDeviceNameChanged(String deviceLabel) {
	}

	public void onMessage(String content) {
	}

	public void onDeviceConnected(String deviceLabel, String address, DeviceState deviceState, DevicePacket devicePacketType, com.elvazo.driverUtilities.DaughterCardId daughterCardId, String fwVersion, boolean newFw, boolean newExp, boolean dataStatus, boolean multiHr, boolean lostTimestamp, boolean gsrError, boolean ppgError, boolean usingEcgCalibration, boolean firstDataValid, boolean wideBand, Double chargePercent, BoardInfo boardInfo, Double hrVal, int sampleCount, String rawValue) {
	}

	public void onDeviceStateChanged(String id, DeviceState state) {
	}

	public void onDeviceRemoved(String id) {
	}

	public void onAddressChanged(String id) {
	}

	public void onBatteryChanged(String id) {
	}

	public void onProgressValue(String deviceLabel, double progressValue) {
	}

	public void onRateValue(String deviceLabel, double baudeRate) {
	}

	public void onRequestFinished(RequestItem requestItem) {
	}

	public void onProcessResult(ProcessResult results) {
	}

	public void onStatusDone() {
	}

	public void onPlotChanged(ViewType listener, String id, boolean autoscale) {
	}

	public void onPlotShown(ViewType listener, String id) {
	}

	public void onPlotHidden(ViewType listener, String id) {
	}

	public void onPlotClosed(ViewType listener, String id) {
	}

	public void onPlotValue(String messageStr, double dValue) {
	}

	public void onPlotDone(String messageStr) {
	}

	public void onSeriesData(double[][] seriesData) {
	}

	public void onPlaybackStopped() {
	}

	public void onPlaybackPaused() {
	}

	public void onDataPackets(DataPacket[] dataPackets) {
	}

	public void onExgDevice(ExgSensorDevice device) {
	}

	/** A span manager's message: a span's state, channel, spectrum, sensors, data or span log. */
	public void onSpanMessage(SpanMessage message) {
	}

	public void onSensorsRegistered(String deviceLabel,String address,String primaryId) {
	}

	public void onDeviceFlagged(String deviceName) {
	}

	public void onDeviceReady(java.lang.String deviceName, OperatingState operatingState, boolean remoteEnabled, boolean loggingEnabled, boolean isDongle, java.lang.Double batteryValue, int packetSuccess, boolean isSDPresent, java.lang.String userLabel, long startTimestamp, int millisPassed) {
	}

	public void onDataObject(Object o) {
	}

	public void onFusionResponse(DataPacket p) {
	}

	public void onStatusUpdate(StatusUpdate status) {
	}

	public void onLogMessage(String logMessage) {
	}

	public void showMessageLater(String message) {
	}

	public void onProgressPercent(int percent) {
	}

	public void onStatusText(String text) {
	}

	public void onDone(String message) {
	}

	public void onReset() {
	}

	public void onConnectionChanged(boolean connected) {
	}

	public void refreshViews() {
	}

	public void refreshPanels2() {
	}

	public void onPlaybackSeek(boolean isPlaying, double seek, double totalTrialTime) {
	}

	public void onPlaybackTime(double d, double e, double seek) {
	}

	public void saveScreenshot(BufferedImage image) {
	}

	public void onLiveDataChanged(boolean liveDataEnabled) {
	}

	public void onPairingProgress(PairingState state) {
	}

	public void onDevicesDiscovered(TreeMap<String, BtComPortEntry> allDevices) {
	}

	public void onStop() {
	}

	public void onAnalyticsDbStart() {
	}

	public void onAlgorithmStart(MultiStageProgress progress) {
	}

	public void onAlgorithmUpdate(MultiStageProgress progress) {
	}

	public void onAlgorithmResult(MultiStageProgress progress) {
	}

	public void onSeriesData(ProgressCollection deltaList) {
	}

	public void onAlgorithmStop(MultiStageProgress progress) {
	}

	public void onDataAdded(HashMap parsedData) {
	}

	public void onDataRemoved(HashMap deletedData) {
	}

	public void onDisconnected() {
	}

	public void notifyCallbackListener(CallbackMessage2 msg) {
	}

	public void onTransferCompleted(CallbackMessage2 callback) {
	}

	public void onTransferDone() {
	}

	public void onStreamStopped() {
	}

	public void onSessionClosed() {
	}

	public void onCleanup() {
	}

	public void onDeviceEvent(CallbackMessage2 cb) {
	}

	public void onSyncPayload(DeviceDescriptor device) {
	}

	public void onSyncCompleted(DeviceDescriptor device) {
	}
}
