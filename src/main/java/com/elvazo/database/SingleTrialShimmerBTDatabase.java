/*
 * Records Shimmer device streams and algorithm results into trial tables through a
 * DatabaseHandler. A constructor prepares the schema, trial row, units, events and a session
 * number. Devices and aggregators are then added, which creates their calibrated and uncalibrated
 * tables, session rows and one TableDataBuffer per source in dataMap. Each incoming DataPacket
 * goes through bufferPacket, which flattens it into calibrated and uncalibrated arrays in the
 * buffer's channel order and wakes the InsertionThread once any buffer fills; the package-level
 * insert methods queue buffered rows on the handler by data source. Every constructor closes the
 * handler at its end and startInsertionThread opens it again, so the first constructor starts the
 * thread itself while the others rely on startInsertion; stopInsertion wakes the thread to finish,
 * and status goes out as CallbackMessage values.
 */
package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import lombok.SneakyThrows;
import com.elvazo.algorithms.resultAggregator.ResultAggregator;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensys.common.TableDataBuffer;
import com.elvazo.consensys.common.VersionInfo;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.session.DataSource;
import com.elvazo.session.Device;
import com.elvazo.session.EventSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The handler, sessionId, trial fields, logger and the channel-list helpers used below are
 * inherited from DatabaseRecordCommon.
 */
public class SingleTrialShimmerBTDatabase extends DatabaseRecordCommon{

	/**
	 * Names of the added devices
	 */
	public List deviceNames= new ArrayList();
	/**
	 * Tables Currently Being Inserted To
	 */
	ConcurrentHashMap dataMap= new ConcurrentHashMap();
	/**
	 * Any queued message counts as pending data in hasPendingData, alongside full buffers.
	 */
	ConcurrentLinkedQueue messageQueue= new ConcurrentLinkedQueue();
	private HashMap pendingChannels= new HashMap();
	private HashMap deviceMap= new HashMap();

	/**
	 * Picks the table layout in createTable, the buffer kind in createAggregatorBuffer and the
	 * insert route in insertBufferedData; only the fourth constructor changes it, from its
	 * connectionType argument.
	 */
	DataSource platformType= DataSource.PC_BT;
	/**
	 * addColumns iterates this for every registered device, so it must be non-null when devices
	 * are added; the first constructor keeps the empty default when passed null.
	 */
	private List aggregators= new ArrayList();
	/**
	 * Set by stopInsertion and cleared by startInsertionThread before a new thread starts.
	 */
	boolean stopRequested= false;
	/**
	 * Cleared by stopInsertion only when dataMap holds no buffers.
	 */
	boolean running= true;

	/**
	 * When no insertion thread exists, stopInsertion sends the stopped message only while this is
	 * true.
	 */
	boolean sendStopMessage= true;

	/**
	 * A resumed session keeps the stored session number instead of incrementing it, and the flag
	 * is carried in the started message.
	 */
	private boolean resumed= false;

	/**
	 * Guards the one-time session counter update in startRecording, so later devices in the same
	 * session reuse the number.
	 */
	private boolean tableCreated= false;

	/**
	 * The device list given to the first constructor.
	 */
	private List devices;

	/**
	 * Sent as 1 or 0 in the value of the started message; the two streaming-session constructors
	 * set it to true.
	 */
	private boolean insertOnly= false;

	/**
	 * Sampling rate for streamed aggregator buffers; with the fixed multiplier 5 it gives
	 * TableDataBuffer sizes of 5*5 = 25 and 25*5 = 125.
	 */
	public double defaultRate= 5;

	/**
	 * One type per channel, index-aligned with the channel names of the last prepareColumns call;
	 * syncColumns and syncIndexes read it by index.
	 */
	private List columnTypes;

	/**
	 * Null until startInsertionThread runs; stopInsertion, finishInsertion, joinInsertionThread
	 * and isInsertionStopped check for that.
	 */
	private InsertionThread insertThread;
	/**
	 * Set by initialise to CONSENSYS or GQ; decides whether addDeviceBT and registerDevice add
	 * aggregator columns, and which timestamp channel bufferPacket looks for.
	 */
	com.elvazo.session.Platform2 platform;

	private boolean flushPending= false;

	/**
	 * Constructor for a new trial in <b>PC-BT</b>
	 * 
	 * @param trialId The ID code for a trial
	 */
	@SneakyThrows
	public SingleTrialShimmerBTDatabase(DatabaseHandler dbHandler, String trialId, String trialName, List devices,  LinkedHashMap ll, List aggregators){
		// SQLite failures close the handler before being rethrown, so a half-built trial does not
		// leave it open.
		try{
			initialise(com.elvazo.session.Platform2.CONSENSYS, dbHandler, trialId, trialName);
			this.devices= devices;
			dbHandler.refreshVersion();

			// Old sync records are cleared only when the Bluetooth system table is already
			// present.
			if (dbHandler.hasBluetoothSystemTable())
				dbHandler.removeStaleSyncRecords(platform);

			dbHandler.createTrialTable();
			// The trial row records how many devices were passed in.
			dbHandler.insertTrial(trialName, devices.size(), 0);

			dbHandler.open();
			// Database info is written once per database; an existing row is left as it is.
			if (!dbHandler.hasDatabaseInfo()){
				dbHandler.insertDatabaseInfo(AppConfig.getAppName(), AppConfig.versionMajor, AppConfig.versionMinor, VersionInfo.getBuild(), VersionInfo.getRevision());
			}
			dbHandler.createShimmersTable();
			dbHandler.createBluetoothSystemTable();
			// A new session numbers one past the highest Bluetooth session already stored, e.g. a
			// highest of 4 gives session 5; it must be set before addDeviceBT, which uses it for
			// iterations and session rows.
			sessionId= dbHandler.getMaxBtSessionId()+ 1;

			dbHandler.createUnitsTable();
			// Devices are added with btStream false, so each gets a plain device row, SD-layout
			// tables and an SD session row.
			for (int i = 0; i < devices.size(); i++) {
				addDeviceBT((ShimmerDevice) devices.get(i), false);	
			}
			dbHandler.createDescriptionsBtTable();
			dbHandler.createEventsTable();
			dbHandler.createEventsPerSessionTable();
			// Event codes are seeded from the map only when the database has none and the map
			// holds entries.
			if (dbHandler.hasNoEventCodes() && ll!= null && !ll.isEmpty())
				insertActions(ll);

			// Aggregator tables, aggregator device rows, default units and channel units are all
			// skipped when no list is given.
			if (aggregators!= null){
				this.aggregators= aggregators;
				createTables(aggregators);
				dbHandler.insertDefaultUnits();
				createColumns(aggregators);
			}
			// The handler is closed here and reopened by startInsertionThread before the thread
			// starts.
			dbHandler.close();
			startInsertionThread("Consensys_DataInsertion_Thread");
		} catch (SQLiteException e) {
			dbHandler.close();
			throw(e);
		}
	}

	/**
	 * Constructor for a new trial in <b>GQ</b> (Handset)
	 */
	@SneakyThrows
	public SingleTrialShimmerBTDatabase(DatabaseHandler dbHandler, String trialId, String trialName, LinkedHashMap ll, List aggregators) {
		// Prepares a handset trial with a fixed schema, including the ExG config, session counter
		// and user-device-session tables; no insertion thread is started.
		initialise(com.elvazo.session.Platform2.GQ, dbHandler, trialId, trialName);
		this.insertOnly= false;
		prepareDatabase();

		dbHandler.createTrialTable();
		dbHandler.open();
		dbHandler.createShimmerDeviceTable();
		// The config table's columns are the keys of the ExG sensor's default config map.
		dbHandler.createShimmersConfig(new ArrayList(ExgSensorDevice.getDefaultConfigMap().keySet()), false);
		dbHandler.createBluetoothSystemTable();
		dbHandler.createUnitsTable();
		dbHandler.createDescriptionsBtTable();

		dbHandler.createEventsTable();
		dbHandler.createEventsPerSessionTable();
		dbHandler.createSessionCounterTable();
		dbHandler.createUserDeviceSessionTable();
		this.aggregators= aggregators;
		createTables(aggregators);
		dbHandler.insertTrial(trialName, 36, 1);
		dbHandler.insertDefaultUnits();
		createColumns(aggregators);

		// Unlike the first constructor, actions are always inserted here, so the map must be
		// non-null.
		insertActions(ll);
		if (!dbHandler.hasDatabaseInfo()){
			// Which name is written depends on AppConfig's edition check: the application name, or
			// the matching AppEdition entry's name.
			if (!AppConfig.isNeuroLynQ()){
				dbHandler.insertDatabaseInfo(AppConfig.getAppName(), AppConfig.versionMajor, AppConfig.versionMinor, VersionInfo.getBuild(), VersionInfo.getRevision());
			}
			else{
				dbHandler.insertDatabaseInfo(AppEdition.NeuroLynQ.getName(), AppConfig.versionMajor, AppConfig.versionMinor, VersionInfo.getBuild(), VersionInfo.getRevision());

			}
		}
		// A handset trial always starts at session 1, and the counter table is seeded with it for
		// the streaming constructors to read.
		sessionId= 1;
		dbHandler.insertSessionCounter(sessionId);
		dbHandler.close();
	}

	/**
	 * Constructor for a new streaming session in <b>GQ</b>
	 */
	@SneakyThrows
	public SingleTrialShimmerBTDatabase(DatabaseHandler dbHandler, String trialId, String trialName, boolean resumed, List aggregators) {
		// Opens a streaming session on an existing handset trial; the aggregator tables are
		// ensured here, while devices and the insertion thread come later through addDevice and
		// startInsertion.
		initialise(com.elvazo.session.Platform2.GQ, dbHandler, trialId, trialName);
		this.insertOnly= true;
		this.resumed= resumed;
		this.aggregators= aggregators;
		prepareDatabase();
		dbHandler.removeStaleSyncRecords(platform);
		if (!dbHandler.hasDatabaseInfo()){
			dbHandler.insertDatabaseInfo(AppConfig.getAppName(), AppConfig.versionMajor, AppConfig.versionMinor, VersionInfo.getBuild(), VersionInfo.getRevision());
		}
		// Without a counter table the number is taken from the highest stored Bluetooth session
		// and saved as the new counter; otherwise the stored counter is read back.
		if (!dbHandler.hasSessionCounter()){
			sessionId= dbHandler.getMaxBtSessionId();
			dbHandler.createSessionCounterTable();
			dbHandler.insertSessionCounter(sessionId);
		} else{
			sessionId= dbHandler.getSessionCounter();
		}
		// A fresh session is one past the stored number, e.g. a counter of 4 gives session 5; a
		// resumed session stays at 4.
		if (!this.resumed)
			sessionId+= 1;

		createTables(aggregators);
		dbHandler.close();
	}

	/**
	 * Like the streaming-session constructor, but takes the data source and an explicit session
	 * number, where 0 means the number comes from the database.
	 */
	@SneakyThrows
	public SingleTrialShimmerBTDatabase(DatabaseHandler dbHandler,
			String mTrialId, String trialName, boolean reload,
			ArrayList aggregators, DataSource connectionType, int newSessionId) {
		this.sessionId= newSessionId;
		this.aggregators= aggregators;
		// platformType must be set before createTables, which picks each table layout from it.
		this.platformType= connectionType;
		initialise(com.elvazo.session.Platform2.GQ, dbHandler, mTrialId, trialName);
		this.insertOnly= true;
		this.resumed= reload;
		prepareDatabase();
		// Stale sync records are removed only for Bluetooth streams.
		if (connectionType== DataSource.PC_BT)
			dbHandler.removeStaleSyncRecords(platform);
		if (!dbHandler.hasDatabaseInfo()){
			dbHandler.insertDatabaseInfo(AppConfig.getAppName(), AppConfig.versionMajor, AppConfig.versionMinor, VersionInfo.getBuild(), VersionInfo.getRevision());
		}
		// A non-zero session number from the caller is kept; only 0 is replaced, by the highest
		// Bluetooth session when no counter exists or by the stored counter otherwise.
		if (!dbHandler.hasSessionCounter()){
			if (this.sessionId== 0)
				this.sessionId= dbHandler.getMaxBtSessionId();
			dbHandler.createSessionCounterTable();
			dbHandler.insertSessionCounter(sessionId);
		} else{
			if (this.sessionId== 0)
				this.sessionId= dbHandler.getSessionCounter();
		}
		// The increment applies to a caller-given number too: newSessionId 7 with reload false
		// yields session 8, with reload true it stays 7.
		if (!this.resumed)
			sessionId+= 1;

		createTables(aggregators);
		dbHandler.close();
	}

	/**
	 * Stores the handler and trial identity, and names the record's thread after the class and the
	 * space-free trial name, e.g. "My Trial" gives SingleTrialShimmerBTDatabase-MyTrial.
	 */
	private void initialise(com.elvazo.session.Platform2 platform, DatabaseHandler dbHandler, String trialId, String trialName){
		String s= trialName.replace(" ", "");
		setThreadName(getClass().getSimpleName()+"-"+ s );
		this.platform= platform;
		this.handler= dbHandler;
		this.trialId= trialId;
		this.trialName= trialName;
		super.initialiseRecord();
	}

	/**
	 * Resets the record state and refreshes the handler's version for the three GQ constructors.
	 */
	private void prepareDatabase(){
		super.initialiseRecord();
		handler.refreshVersion();
	}

	/**
	 * For each aggregator, ensures its data table and a device row under its name; a null list
	 * does nothing.
	 */
	private void createTables(List aggregators){
		if (aggregators != null) {
			for (Iterator iterator = aggregators.iterator(); iterator.hasNext();) {
				ResultAggregator aggregator = (ResultAggregator) iterator
						.next();
				createTable(aggregator, platformType);
				insertAggregatorDevice(aggregator.getName());
			}
		}
	}

	/**
	 * Streamed sources get the PC-BT table layout and all others the SD layout, with the
	 * aggregator's table channels as columns.
	 */
	private void createTable(ResultAggregator aggregator, DataSource connectionType) {
		String tableName= aggregator.getName();
		List dataChannels = aggregator.getTableChannels();
		handler.createDataTable(tableName, dataChannels, connectionType.isStreamed() ? com.elvazo.session.ConnectionType.PC_BT : com.elvazo.session.ConnectionType.SD);
	}

	/**
	 * Aggregators are registered as devices named after their table with module id 2000, the same
	 * value their buffers carry from createAggregatorBuffer.
	 */
	private void insertAggregatorDevice(String tableName){
		handler.insertShimmer(tableName, tableName, 2000);
	}

	@SneakyThrows
	private void createColumns(List aggregators){
		if (aggregators != null) {
			for (Iterator iterator = aggregators.iterator(); iterator
					.hasNext();) {
				ResultAggregator aggregator = (ResultAggregator) iterator
						.next();
				List cols= getColumnArrays(aggregator);
				handler.insertUnits(((String[])cols.get(2)), ((String[])cols.get(1)));
			}
		}
	}

	/**
	 * Returns three parallel arrays built from the channel details: indexes 0 and 2 both hold the
	 * object-cluster names and index 1 the units, so two channels give three arrays of length 2.
	 */
	private static List getColumnArrays(ResultAggregator aggregator) {
		List cols= new ArrayList(2);
		List dataChannels = aggregator.getChannelDetails();
		String[] names = new String[dataChannels.size()];
		String[] units = new String[dataChannels.size()];
		String[] fNames = new String[dataChannels.size()];
		for (int i = 0; i < dataChannels.size(); i++) {
			names[i]= ((com.elvazo.driverUtilities.ChannelDetails) dataChannels.get(i)).objectClusterName;
			units[i]= ((com.elvazo.driverUtilities.ChannelDetails) dataChannels.get(i)).unit;
			fNames[i]= ((com.elvazo.driverUtilities.ChannelDetails) dataChannels.get(i)).objectClusterName;
		}
		cols.add(names);
		cols.add(units);
		cols.add(fNames);
		return cols;
	}

	/**
	 * Inserts one event per map value in the map's insertion order, using the value's code, name,
	 * description, selection and trigger-mode code.
	 */
	private void insertActions(LinkedHashMap ll){
		for (Iterator iterator = ll.values().iterator(); iterator.hasNext();) {
			Device device = (Device) iterator.next();
			handler.insertEvent(device.getCode(), device.getName(), device.getDescription(), device.getSelected(), device.getTriggerMode().getCode());
		}
	}

	/**
	 * Commences inserting data
	 * 
	 */
	public void startInsertion() {
		// Needed after the GQ constructors, which leave the handler closed and start no thread.
		startInsertionThread("GQ_DataInsertion_Thread");
	}

	@SneakyThrows
	private void startInsertionThread(String threadName) {
		handler.open();
		stopRequested= false;
		insertThread= new InsertionThread(this, threadName);
		insertThread.startThread();
	}

	/**
	 * True when no thread was started or the started thread has ended.
	 */
	public boolean isInsertionStopped(){
		// one insertion thread a recording: a second would write the same buffers and close its sessions again
		return insertThread == null || !insertThread.thread.isAlive();
	}

	/**
	 * Joins the Insertion Thread.
	 */
	protected final void joinInsertionThread() {
		// Blocks the caller until the insertion thread ends; an interrupt is rethrown unchecked
		// through sneakyThrow.
		try {
			if (insertThread != null && insertThread.thread != null)
				insertThread.thread.join();
		} catch (InterruptedException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Adds devices to the database
	 * 
	 * @param devices List of devices to add
	 */
	public final void addDevices(List devices){
		// Each device goes through addDeviceBT as a Bluetooth stream, getting PC-BT tables and,
		// when eligible, a Bluetooth session row and a buffer.
		for (int i = 0; i < devices.size(); i++) {
			ShimmerDevice instanceDevice= ((ShimmerDevice) devices.get(i));
			addDeviceBT(instanceDevice, true);
		}
	}

	/**
	 * Adds a device to the database, creating columns as required
	 * 
	 * @param device The device to add
	 */
	public final void addDevice(ShimmerDevice device){
		addDeviceBT(device, true);
	}

	/**
	 * Does only the name tracking and aggregator columns of addDeviceBT, with no tables, rows or
	 * buffers.
	 */
	public final void registerDevice(ShimmerDevice device) {
		if (platform.equals(com.elvazo.session.Platform2.GQ) || platform.equals(com.elvazo.session.Platform2.CONSENSYS)){
			handlePacketType(device);
		}
	}

	/**
	 * Sets up one device: device row, iteration, metadata, calibrated and uncalibrated columns,
	 * channel units and, unless AppConfig's edition check is true, its session row and buffer.
	 * btStream chooses the Bluetooth tables and rows over the SD ones.
	 */
	@SneakyThrows
	private void addDeviceBT(ShimmerDevice instanceDevice, boolean btStream) {

		String tableName = getTableName(instanceDevice);
		com.elvazo.driver.ConnectionType connectionType = getDeviceType(instanceDevice);
		List dataChannels = getChannelList(instanceDevice, connectionType, false); 
		// Keyboard and keyboard-and-mouse tables, compared with the lowercased DeviceKind names,
		// take their channels from the HID list instead of the device's connection type.
		if ((tableName.equals(DeviceKind.KEYBOARD_AND_MOUSE.toString().toLowerCase())) || 
				(tableName.equals(DeviceKind.KEYBOARD.toString().toLowerCase()))){
			dataChannels= getChannelList(instanceDevice, com.elvazo.driver.ConnectionType.HID, false);
		}
		// A device with no channels gets no row, tables or buffer, only a warning.
		if (dataChannels.size() > 0){
			if (platform== com.elvazo.session.Platform2.GQ || platform== com.elvazo.session.Platform2.CONSENSYS){
				handlePacketType(instanceDevice);
			}
			insertDeviceRow(instanceDevice, tableName, btStream);
			// This local shadows the field: it holds the device's iteration within the session,
			// while this.sessionId stays the trial session number.
			int sessionId= getIterationCount(tableName, this.sessionId, btStream);
			// A -1 from the lookup skips metadata, columns, units and records.
			if (sessionId== -1)
				logger.warn("WARNING!! No iteration found");
			else{
				storeTrialMetadata(instanceDevice, tableName, connectionType, "", this.sessionId, sessionId, btStream);
				prepareColumns(tableName, dataChannels, btStream);
				insertChannelUnits(dataChannels, btStream);
				if (!AppConfig.isNeuroLynQ()){
					insertRecords(instanceDevice, tableName, connectionType, sessionId, dataChannels, btStream);
				}
			}
		} else
			logger.warn("WARNING!! No channels enabled for recording");
	}

	/**
	 * Virtual hardware is skipped; for other hardware the name is recorded for the tracked-channel
	 * check in createAggregatorBuffer, and the aggregator columns are added to its calibrated
	 * table.
	 */
	private void handlePacketType(ShimmerDevice device) {
		if (!DevicePacket.isVirtualDevice(device.devicePacket.hardwareVersion)){
			deviceNames.add(device.getDeviceName());
			addColumns(getTableName(device));
		}

	}

	/**
	 * Adds one REAL column per aggregator to the device's calibrated PC-BT table, named by
	 * DatabaseHandler.getTableName applied to the aggregator name.
	 */
	private void addColumns(String tableName) {
		// An aggregator column that already exists is skipped, and the later aggregators in the
		// list are still checked.
		for (Iterator iterator = aggregators.iterator(); iterator.hasNext();) {
			ResultAggregator aggregator = (ResultAggregator) iterator.next();
			String columnName= DatabaseHandler.getTableName(aggregator.getName(), com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT);
			try {
				// A failing lookup is printed, and the column is still added.
				if (handler.containsColumn(columnName, DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT)))
					continue;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Table names starting with a digit must be quoted
			if (Character.isDigit(tableName.charAt(0)))
				tableName= "\""+tableName+"\"";
			// Once quoted, the name starts with a quote mark, so later aggregators in the loop
			// reuse it without quoting it again.
			handler.addColumnToCalibratedData(tableName, columnName, " REAL ");
		}
	}

	/**
	 * Lowercases the device name with the English locale and turns spaces and dots into
	 * underscores, e.g. "Shimmer A.1" becomes shimmer_a_1; the fixed locale keeps the result
	 * independent of the system locale.
	 */
	public static String getTableName(ShimmerDevice instanceDevice) {
		String tableName= instanceDevice.getDeviceName();
		tableName= tableName.toLowerCase(Locale.ENGLISH);
		tableName= tableName.replaceAll(" ", "_");
		tableName= tableName.replaceAll("\\.", "_");
		return tableName;
	}

	private void insertDeviceRow(ShimmerDevice instanceDevice, String tableName, boolean btStream){
		// The hardware version is passed on as the row's version id.
		int firmwareVersion= instanceDevice.devicePacket.hardwareVersion;
		// the row is keyed by the table name, as the session and data rows and their readers are; its name is the device's
		String name= instanceDevice.getDeviceName();
		// Bluetooth streams may queue the row for ExG devices; SD setups always insert it
		// directly.
		if (btStream){
			insertDeviceRowBt(instanceDevice, tableName, name, firmwareVersion);
		}else
			handler.insertShimmer(tableName, name, firmwareVersion);
	}

	/**
	 * ExG devices carry their radio addressing (device number, short address, PAN id and channel)
	 * into a queued row, while other devices get a plain row.
	 */
	@SneakyThrows
	private void insertDeviceRowBt(ShimmerDevice instanceDevice, String tableName, String name, int versionId){
		if (instanceDevice instanceof ExgSensorDevice){
			int deviceNumber= ((ExgSensorDevice) instanceDevice).deviceNumber;
			int nodeId= ((ExgSensorDevice) instanceDevice).shortAddress;
			int panId= ((ExgSensorDevice) instanceDevice).panId;
			int channelId= ((ExgSensorDevice) instanceDevice).channelId;
			handler.queueInsertShimmerGq(tableName, channelId, name, versionId, nodeId, panId, deviceNumber);
		}else  handler.insertShimmer(tableName, name, versionId);
	}

	private void prepareColumns(String tableName, List dataChannels, boolean btStream){
		// An empty channel list leaves columnTypes and the tables unchanged.
		if (dataChannels.size()> 0){
			super.applyChannelList(dataChannels);
			// the handler's column names, which InsertionThread writes the rows under
			List dataChannelNames= Arrays.asList(getChannelNames(dataChannels));
			// Every column is typed REAL, and columnTypes must be set before the two sync calls,
			// which read it by the same index as the names.
			String[] cols= new String[dataChannelNames.size()];
			Arrays.fill(cols, " REAL ");
			this.columnTypes= Arrays.asList(cols);
			syncColumns(tableName, dataChannelNames, btStream);
			syncIndexes(tableName, dataChannelNames, btStream);
		}
	}

	/**
	 * Adds the columns for the currently connected and streaming device
	 * @param tableName Name of table to add to
	 * @param dataChannels List of data channel names to add
	 * @param btStream 
	 */
	private void syncColumns(String tableName, List dataChannels, boolean btStream){
		// Bluetooth: creates the calibrated table when it is missing; otherwise it splits the
		// handler's comma-separated column list and adds only the absent names.
		if (btStream){
			boolean status= handler.tableExists(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT), false);
			if (!status)
				handler.createCalTableBT(tableName, dataChannels, this.columnTypes);
			else{
				String cols= handler.getCalibratedColumnNames(tableName);
				List colList= Arrays.asList(cols.split(","));
				for (int i = 0; i < dataChannels.size(); i++) {
					String colName= (String) dataChannels.get(i);
					if (!colList.contains(colName))
						handler.addColumnToCalibratedData(tableName, colName, (String) columnTypes.get(i));
				}
			}
		}
		else{
			// SD: the same, but each column is checked against the table one at a time with
			// containsColumn.
			if (!handler.tableExists(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.SD), false))
				handler.createCalTableSD(tableName, dataChannels, columnTypes);
			else{
				for (int i = 0; i < dataChannels.size(); i++) {
					String channelName= (String) dataChannels.get(i);
					if (!handler.containsColumn(channelName, DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.SD)))
						handler.insertCalibratedSd(tableName, channelName, (String) columnTypes.get(i));
				}
			}
		}
	}

	/**
	 * Mirrors syncColumns for the uncalibrated tables, with the same column types.
	 */
	private void syncIndexes(String tableName, List dataChannels, boolean btStream){
		if (btStream){
			boolean status= handler.tableExists(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.session.ConnectionType.PC_BT), false);
			if (!status)
				handler.createUncalTableBT(tableName, dataChannels, this.columnTypes);
			else{
				String cols= handler.getUncalibratedColumnNames(tableName);
				List colList= Arrays.asList(cols.split(","));
				for (int i = 0; i < dataChannels.size(); i++) {
					String colName= (String) dataChannels.get(i);
					if (!colList.contains(colName))
						handler.addColumnToUncalibratedData(tableName, colName, (String) columnTypes.get(i));
				}
			}
		}
		else{
			if (!handler.tableExists(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.session.ConnectionType.SD), false))
				handler.createUncalTableSD(tableName, dataChannels, columnTypes);
			else{
				for (int i = 0; i < dataChannels.size(); i++) {
					String channelName= (String) dataChannels.get(i);
					if (!handler.containsColumn(channelName, DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.UNCAL, com.elvazo.session.ConnectionType.SD)))
						handler.insertUncalibratedSd(tableName, channelName, (String) columnTypes.get(i));
				}
			}
		}
	}

	/**
	 * ExG devices map to IEEE 802.15.4 and all others to Bluetooth.
	 */
	private static com.elvazo.driver.ConnectionType getDeviceType(ShimmerDevice instanceDevice) {
		com.elvazo.driver.ConnectionType dt= com.elvazo.driver.ConnectionType.BLUETOOTH;

		if (instanceDevice instanceof ExgSensorDevice){
			dt= com.elvazo.driver.ConnectionType.IEEE802154; 
		}
		return dt;
	}

	/**
	 * Inserts the device record for an algorithm table, then creates its session record and loads the data map
	 * 
	 * @param aggregator The {@link ResultAggregator} to set up tables for
	 */
	public final void addAggregator(ResultAggregator aggregator) {

		// The device row uses the aggregator name as both table and device name.
		String tableName= aggregator.getName();
		handler.insertShimmer(tableName, tableName, 2000);

		setupAggregatorBuffer(tableName, aggregator);

	}	

	private void setupAggregatorBuffer(String tableName, ResultAggregator aggregator) {
		// Streamed sources get the next Bluetooth iteration and a Bluetooth system row; SD-logged
		// ones get the stored SD maximum plus one (3 gives 4) and an SD session row. A source that
		// is neither gets no row and no buffer.
		if (platformType.isStreamed()){
			int sessionId= handler.getNextBtIteration(tableName, this.sessionId);
			// The last id in the calibrated data table is stored in the session row and handed to
			// the buffer.
			int iteration= handler.getLastIdFromDataTable(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT));
			handler.insertBluetoothSystem(tableName, iteration, this.sessionId, sessionId);
			createAggregatorBuffer(iteration, sessionId, aggregator, platformType);
		} else if (platformType.isSdLogged()) {
			int sessionId= handler.getMaxSdIteration(tableName, this.sessionId) + 1;
			int iteration= handler.getLastIdFromDataTable(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.SD));
			handler.insertSessionSdInfo(tableName, this.sessionId, sessionId, iteration);
			createAggregatorBuffer(iteration, sessionId, aggregator, platformType);
		}
	}

	private void createAggregatorBuffer(int iteration, int sessionId, ResultAggregator aggregator, DataSource dataSource) {
		// Each name in deviceNames that DebugLogger tracks adds a calibrated channel of that name,
		// with units no_units, to the aggregator's channel list.
		List cal = aggregator.getChannelDetails();
		for (Iterator iterator = deviceNames.iterator(); iterator.hasNext();) {
			String string = (String) iterator.next();
			if (DebugLogger.isTracked(string))
				cal.add(new com.elvazo.driverUtilities.ChannelDetails(string, string, string, "no_units", Arrays.asList(new com.elvazo.driverUtilities.CalibrationType[]{com.elvazo.driverUtilities.CalibrationType.CAL}), true, true));
		}
		// Streamed buffers use defaultRate with multiplier 5, while SD buffers get the fixed sizes
		// set inside createSdBuffer.
		TableDataBuffer values= null;
		if (dataSource.isStreamed())
			values= createBuffer(aggregator.getName(), 2000, iteration, sessionId, defaultRate , 5, cal);
		else if (dataSource.isSdLogged())
			values= createSdBuffer(aggregator.getName(), 2000, iteration, sessionId, 10000, 100, cal, true);
		// Keyed by the aggregator name, which bufferPacket matches against each packet's device
		// name.
		dataMap.put(aggregator.getName(), values);
	}



	/**
	 * Returns the iteration of the given table for this session.
	 * 
	 * @param mTableName the name of the device or algorithm
	 * @return The iteration to be used
	 */
	public final int getTableIteration(String mTableName) {
		// The name is turned into its table name as getTableName does.
		String tableName= mTableName.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_").replaceAll("\\.", "_");
		// Returns the last iteration already used, one less than the next; a next iteration of 3
		// returns 2.
		int iterationCount= handler.getNextBtIteration(tableName, this.sessionId) - 1;
		return iterationCount;
	}

	/**
	 * Bluetooth uses the handler's next iteration, and SD uses the stored maximum plus one.
	 */
	private int getIterationCount(String tablename, int sessionId, boolean consensys) {
		int itc= -1;
		if (consensys){
			itc= handler.getNextBtIteration(tablename, sessionId);
		} else{
			itc= handler.getMaxSdIteration(tablename, sessionId) + 1;
		}
		return itc;
	}

	/**
	 * Inserts the given actions for this session
	 * 
	 * @param map the actions
	 */
	public final void insertRemainingActions(LinkedHashMap map) {
		handler.insertRemainingActions(map, this.sessionId);
	}

	/**
	 * Starts a device's recording in the current session with its channel list, a one-time counter
	 * update, a Bluetooth system row and a buffer in dataMap, then sends callback message 186.
	 */
	@SneakyThrows
	public final void startRecording(ShimmerDevice newDevice) {
		String tableName= getTableName(newDevice);
		com.elvazo.driver.ConnectionType dt= com.elvazo.driver.ConnectionType.BLUETOOTH;
		// The connection type comes from the device packet here, not from the device class as in
		// getDeviceType.
		if (newDevice.devicePacket.usesIeee802154())
			dt= com.elvazo.driver.ConnectionType.IEEE802154;
		List keyList= getChannelList(newDevice, dt, false);
		super.applyChannelList(keyList);
		// Only the first recording in this record's lifetime updates the stored session counter.
		if (!tableCreated) {
			handler.updateSessionCounter(this.sessionId);
			tableCreated= true;
		}
		int iterationCount= handler.getNextBtIteration(tableName, this.sessionId);
		// The last id of the calibrated PC-BT table goes into the session row and, through
		// putRecord, into the buffer's sessionId field.
		int sID= handler.getLastIdFromDataTable(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT));
		handler.insertBluetoothSystem(tableName, sID, this.sessionId, iterationCount);

		putRecord(newDevice, dt, iterationCount, sID, keyList);

		CallbackMessage msg= new CallbackMessage(186);
		sendCallBackMsg(msg.messageType, msg);
		logger.logInfo("SENDING RECORDING TO TRIAL STARTED MESSAGE");
	}

	private void insertRecords(ShimmerDevice instanceDevice, String tableName, com.elvazo.driver.ConnectionType deviceType, int iteration, List keyList, boolean btStream) {
		if (btStream){
			// Bluetooth rows and buffers need an iteration above 0 and hardware that supports SD
			// cards or is on the supported list; other devices get columns but no buffer, so
			// bufferPacket refuses their packets.
			if (iteration > 0){
				if (instanceDevice.devicePacket.isSdCardSupported() || (DevicePacket.isSupportedHardware(instanceDevice.devicePacket.hardwareVersion))){
					int sID= handler.getLastIdFromDataTable(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.PC_BT));
					handler.insertBluetoothSystem(tableName, sID, this.sessionId, iteration);
					putRecord(instanceDevice, deviceType, iteration, sID, keyList);
				}
			}
		}
		else{
			// SD setups always get an SD session row and a buffer.
			int sID= handler.getLastIdFromDataTable(DatabaseHandler.getTableName(tableName, com.elvazo.driverUtilities.CalibrationType.CAL, com.elvazo.session.ConnectionType.SD));
			handler.insertSessionSdInfo(tableName, this.sessionId, iteration, sID);
			putRecord(instanceDevice, deviceType, iteration, sID, keyList);
		}
	}

	private void putRecord(ShimmerDevice newDevice, com.elvazo.driver.ConnectionType deviceType, int newIterationID,
			int sessionId, List keyList) {
		// timestampIndex serves here only as a size multiplier for createBuffer: 10 by default,
		// and 5 for IEEE 802.15.4 or virtual devices.
		int timestampIndex= -1;
		String tableName= newDevice.getDeviceName();
		timestampIndex= 10;
		if (newDevice.devicePacket.usesIeee802154() || DevicePacket.isVirtualDevice(newDevice.devicePacket.hardwareVersion))
			timestampIndex= 5; 
		// A sampling rate of 0 falls back to 51.2, which then gives sizes of 51*10 = 510 and 2550.
		double sr= newDevice.getSamplingRate(deviceType);
		if (sr == 0)
			sr= 51.2;
		// The buffer writes to the device's tables (getTableName, as addDevice made them and its session row names them) and
		// is keyed by the raw device name, because bufferPacket looks buffers up by the packet's source name.
		TableDataBuffer values = createBuffer(getTableName(newDevice), newDevice.devicePacket.hardwareVersion, sessionId, newIterationID, sr, timestampIndex, keyList);
		dataMap.put(tableName, (values));
	}
	/**
	 * The sizes passed to TableDataBuffer are the whole-number part of the rate times the
	 * multiplier, and five times that; the cast applies to the rate before the multiplication, so
	 * rate 128.5 with multiplier 10 gives 1280 and 6400.
	 */
	private static TableDataBuffer createBuffer(String tableName, int newModuleID, int sessionId, int newIterationID,
			double dataSampleRate, int timestampIndex, List keyList) {
		TableDataBuffer insertD= new TableDataBuffer(tableName, (int)dataSampleRate*timestampIndex, (int)dataSampleRate*timestampIndex*5, keyList);
		insertD.sessionId= sessionId;
		insertD.iterationId= newIterationID;
		insertD.moduleId= newModuleID;
		return insertD;
	}

	/**
	 * Builds an SD buffer with fixed sizes 100 and 10000 and module id 2000; only the table name,
	 * the ids and the channel list come from the arguments.
	 */
	private static TableDataBuffer createSdBuffer(String tableName, int newModuleID, int sessionId, int newIterationID,
			int initialBufCapacity, int unused1, List keyList, boolean unused) {
		TableDataBuffer insertD= new TableDataBuffer(tableName, 100, 10000, keyList, true);
		insertD.sessionId= sessionId;
		insertD.iterationId= newIterationID;
		insertD.moduleId= 2000;
		return insertD;

	}

	/**
	 * Buffers the data of a packet for insertion into the table of its source.
	 * 
	 * @param packet The data being inserted
	 * @return True if data was saved correctly
	 */
	public final boolean bufferPacket(DataPacket packet) {
		String moduleName= packet.getDeviceName();
		// The buffer is looked up by the packet's raw device name, so a source without a buffer is
		// refused with false.
		TableDataBuffer md= (TableDataBuffer) dataMap.get(moduleName);
		if (md == null){
			logger.warn("WARNING! No Shimmer in mDataMap for MAC "+ moduleName);
			return false;
		} else if (md.firstPacket){
			Collection ojcStreamNames= packet.getChannelNames();
			
			// The default timestamp channel name depends on the platform.
			String packetName= DatabaseHandler.getTimestampChannelName(platform);

			// Keyboard, fusion response and webcam packets use the system timestamp
			if (packet.getDeviceName().toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
				packetName = "System_Timestamp";
			} else if (packet.getDeviceName().equals("Aggregator_Fusion_Response")) {
				packetName = "System_Timestamp";
			} else if (packet.getDeviceName().toLowerCase().contains(DeviceKind.WEBCAM.toString().toLowerCase())) {
				packetName = "System_Timestamp";
			}

			for (Iterator iterator = ojcStreamNames.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				// Packet channels the buffer does not hold are ignored.
				if (!md.channelNames.contains(string)){
					continue;
				}
				
				if (string.equals(packetName)){
					Collection dataTypeObjectDetailsList = packet.getSamples(string);
					Iterator dataTypeObjectDetailsListit = dataTypeObjectDetailsList.iterator();
					while (dataTypeObjectDetailsListit.hasNext()){
						ChannelSample dataTypeObjectDetails = (ChannelSample) dataTypeObjectDetailsListit.next();
						// Only a calibrated sample sets the timestamp; if several are calibrated,
						// the last one wins.
						boolean isCalibrated=(dataTypeObjectDetails.format.equals(com.elvazo.driverUtilities.CalibrationType.CAL.toString())? true: false);
						if(isCalibrated){
							md.firstTimestamp= dataTypeObjectDetails.value;
							md.timestampIndex= md.channelNames.indexOf(packetName);
						}
					}
				}
			}

			md.prepare();

			md.firstPacket= false;

		}
		// Each packet becomes one calibrated and one uncalibrated row, in the buffer's channel
		// order.
		final int numChannels = md.channelNames.size(); 
		double[] cal = new double[numChannels];
		double[] unCal = new double[numChannels];
		int index=0;
		for(Iterator iterator = md.channelNames.iterator(); iterator.hasNext();){
			String item = (String) iterator.next();
			Collection dataTypeObjectDetailsList = packet.getSamples(item);
			ChannelSample dataTypeObjectDetailsCAL = DataPacket.findSample(dataTypeObjectDetailsList, com.elvazo.driverUtilities.CalibrationType.CAL.toString());
			ChannelSample dataTypeObjectDetailsUnCAL = DataPacket.findSample(dataTypeObjectDetailsList, com.elvazo.driverUtilities.CalibrationType.UNCAL.toString());
			// A missing calibrated value is NaN, except for aggregator sources, which store -1; a
			// missing uncalibrated value is NaN for every source.
			double c = Double.NaN;
			if (dataTypeObjectDetailsCAL!=null){
				c=dataTypeObjectDetailsCAL.value;
			}
			else if ((packet.getDeviceName().contains("Aggregator_"))){
				c=(double) -1;
			}
			double u = Double.NaN;
			if (dataTypeObjectDetailsUnCAL!=null){
				u=dataTypeObjectDetailsUnCAL.value;
			}
			cal[index]=c;
			unCal[index]=u;
			index++;
		}

		boolean result= false;
		result= md.bufferData(cal,unCal);
		// A refused row is logged together with the channel names and both value rows.
		if (!result){
			logger.logInfo("");
			logger.logInfo("bufferData fail report");
			logger.logInfo("\tNum sensors to store:"+numChannels);
			logger.logInfo("\tOJC Names:\t" + Arrays.toString(md.channelNames.toArray()));
			String ojcVals= "\tCal Data:\t";
			String ojc2Vals= "\tUnCal Data:\t";
			for(int i=0;i<md.channelNames.size();i++){
				ojcVals+= cal[i] +"\t";
				ojc2Vals+=unCal[i] +"\t";
			}

			logger.logInfo(ojcVals);
			logger.logInfo(ojc2Vals);
		}
		if (result){
			// A progress message goes out whenever the inserted count is a multiple of the
			// buffer's report interval, e.g. at 100, 200 and so on for an interval of 100.
			float insertPercent= md.getInsertedCount();
			if (insertPercent%md.reportInterval == 0){
				sendPercentMessage(md);
			}
		}
		else logger.logInfo("SAMPLE NOT INSERTEEEED!!!");
		// Any full buffer, not only this one, wakes the insertion thread.
		if (hasFullBuffer())
			insertThread.wakeUp();
		return result;
	}

	@SneakyThrows
	private void insertChannelUnits(List keyList, boolean btStream) {

		// Writes the channel names with their units to the units table.
		String[] channelNames = getChannelNames((Collection) keyList);
		String[] channelTypes = getChannelUnits((Collection) keyList);
		if (btStream){
			handler.insertUnits(channelNames, channelTypes);
		} else{
			handler.insertUnits(channelNames, channelTypes);
		}

	}

	/**
	 * True as soon as any buffer reports full.
	 */
	private boolean hasFullBuffer(){

		for (Iterator iterator = dataMap.values().iterator(); iterator.hasNext();) {
			TableDataBuffer type = (TableDataBuffer) iterator.next();
			if (type.isFull()) return true;
		}
		return false;
	}

	final boolean hasPendingData() {
		return hasFullBuffer() || messageQueue.size() > 0;
	}

	/**
	 * Routes a buffered block by platformType: PC-BT goes to the Bluetooth queue and SD to the SD
	 * queue; other sources are not written.
	 */
	void insertBufferedData(String tableName, String[] dataChannels, double[][] buffer) {

		if (platformType==DataSource.PC_BT)
			handler.queueCalibratedBtData(tableName, dataChannels, buffer);
		else if (platformType==DataSource.SD)
			handler.queueCalibratedSdData(tableName, dataChannels, buffer);

	}

	/**
	 * Queues calibrated Bluetooth rows for every table, and uncalibrated ones for every table
	 * except Aggregator_Fusion_Response.
	 */
	void insertCalAndUncalData(String[] ojcNames, String tableName, double[][] data_ojc, double[][] unCalData_ojc) {


		handler.queueCalibratedBtData(tableName, ojcNames, data_ojc);
		if (!tableName.equals("Aggregator_Fusion_Response"))
			handler.queueUncalibratedBtData(tableName, ojcNames, unCalData_ojc);
	}

	public final void insertColourSample(int index, long t1, double rgba) {
		handler.insertColourSample(index, t1, rgba);
	}

	public final void insertGridSample(int index, long t1, double row, double col) {
		handler.insertGridSample(index, t1, row, col);
	}

	public final void insertPositionSample(int index, long t1, double x, double y) {
		handler.insertPositionSample(index, t1, x, y);
	}

	/**
	 * Applies the changes in the given action map to the database.
	 * 
	 * @param map
	 */
	@SneakyThrows
	public final void applyActionChanges(LinkedHashMap map) {

		// Applies each action by its sort: added actions are inserted, removed ones deleted by
		// code and updated ones rewritten; any other sort is only logged.
		for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
			Device device = (Device) iterator.next();
			int type= device.getSort();
			if (type== EventSort.ADDED){
				handler.insertEvent(device.getCode(), device.getName(), device.getDescription(), device.getSelected(), device.getTriggerMode().getCode());
			} else if (type== EventSort.REMOVED){
				handler.deleteEventByCode(device.getCode());
			} else if (type== EventSort.UPDATED){
				handler.updateEvent(device.getCode(), device.getName(), device.getDescription(), device.getSelected(), device.getTriggerMode().getCode());
			} else
				logger.logInfo("Unhandled action type");
		}
	}

	/**
	 * Returns the actions performed thus far.
	 * <p>
	 * If insertion has stopped, they come from the handler's cached actions. Otherwise they are read from the database.
	 * 
	 * @return The performed actions.
	 */
	@SneakyThrows
	public final LinkedHashMap getPerformedActions() {
		if (!handler.isQueueOpen()){
			return handler.getAllEvents2();
		}
		else{
			handler.open();
			LinkedHashMap map= handler.getEvents();
			handler.close();
			return map;
		}
	}

	/**
	 * Update table with notes
	 * 
	 * @param algName name of algorithm
	 * @param shimmerID shimmerID
	 */
	public final void updateNotes(String algName, String shimmerID) {
		// The note joins the two arguments with a space, e.g. "Hr" and "A1" give "Hr A1", filed
		// under the current session.
		handler.insertDescriptionBt(sessionId, algName + " " + shimmerID);	
	}

	protected final int getSessionId() {
		return sessionId;
	}

	@Override
	protected void processMsgFromCallback(
			CallbackMessage2 shimmerMSG) {
	}

	/**
	 * Commences the process of finishing the insertion of received data.
	 */
	public final void stopInsertion() {
		// With no buffers in dataMap, running is cleared at once.
		stopRequested= true;
		if (dataMap.isEmpty())
			running= false;
		// A started thread is woken to finish; without one, the stopped message is sent here when
		// sendStopMessage allows it.
		if (insertThread != null)
			finishInsertion();
		else if (sendStopMessage){
			sendStopStreamingMessage();
		}
	}

	/**
	 * Finishes the process of receiving/inserting data
	 */
	public final void finishInsertion() {
		// Only a live thread is woken; an ended or missing thread is left alone.
		if (insertThread!= null && insertThread.thread.isAlive()){
			insertThread.wakeUp();
		}
	}

	final void sendStopStreamingMessage() {
		CallbackMessage msg= new CallbackMessage(170);
		// The message carries the trial id.
		msg.text= this.trialId;
		sendCallBackMsg(msg.messageType, msg);
		logger.logInfo("SENDING STREAMING TO TRIAL STOPPED MESSAGE");
	}

	final void sendStartStreamingMessage() {
		CallbackMessage msg= new CallbackMessage(173);
		msg.text= this.trialId;
		msg.flag= this.resumed;
		// insertOnly is sent as 1, otherwise 0, and resumed as the flag.
		msg.value= insertOnly? 1: 0;
		sendCallBackMsg(msg.messageType, msg);
		logger.logInfo("SENDING STREAMING TO TRIAL STARTED MESSAGE");
	}

	final void sendInsertionFailedMessage() {
		CallbackMessage msg= new CallbackMessage(172);
		msg.text= this.trialId;
		sendCallBackMsg(msg.messageType, msg);
		logger.logInfo("SENDING INSERTION FAILED MESSAGE");
	}

	private void sendPercentMessage(TableDataBuffer md) {
		// The percentage is inserted over total times 100, so 250 of 1000 gives 25.0.
		float rawPercent= (float)md.getInsertedCount()/md.getTotalCount();
		double percValue= rawPercent*100;
		CallbackMessage msg= new CallbackMessage(171);
		msg.value= percValue;
		msg.text= md.tableName;
		sendCallBackMsg(msg.messageType, msg);
		logger.logInfo("SENDING PERCENT MESSAGE. PERCENT = "+percValue);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original throwable is thrown without a checked
		// declaration; the RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
