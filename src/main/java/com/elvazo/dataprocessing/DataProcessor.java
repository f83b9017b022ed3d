package com.elvazo.dataprocessing;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.fusion.GSRHRVFusionAlgorithm;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ProcessResult;
import com.elvazo.progress.ProcessType;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.EventMarker;
import com.elvazo.session.Session2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the Manage Data tab's processing of recorded trials in the background: the SD sessions'
 * aggregator (the fused GSR trend of the session's devices, stored as the session's
 * Aggregator_Fusion_Response channel) and the tagging of pending event markers in the data. Its
 * progress monitor holds one FileProgress per device and session; each change is sent to the drivers
 * waiting for this one (the session, through setWaitForData) as a ProcessResult holding that entry.
 */
public class DataProcessor extends ShimmerDriver {

	/** The message code of the progress reports (a ProcessResult with the changed entry). */
	public static final int MSG_PROCESS_RESULT = 400;

	/** The processed channel the SD processing writes to each session. */
	public static final String AGGREGATOR = "Aggregator_Fusion_Response";

	private final ProgressMonitor monitor = new ProgressMonitor() {
		/** A filter run's whole result goes out at each step (its panel shows every entry). */
		@Override
		protected void changed() {
			if (result.processType == ProcessType.FILTER_AND_ALGORITHMS) {
				sendCallBackMsg(MSG_PROCESS_RESULT, result);
			}
		}
	};

	/** Nothing is waited for. */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}

	/** Sends the entry's progress as a result of its own, so a dialog can update that one row. */
	private void report(Object term) {
		ProcessResult changed = new ProcessResult(monitor.result.processType);
		changed.key = monitor.result.key;
		changed.startTime = monitor.result.startTime;
		changed.fileProgress.put(term, monitor.result.fileProgress.get(term));
		sendCallBackMsg(MSG_PROCESS_RESULT, changed);
	}

	public ProgressMonitor getProgressMonitor() {
		return monitor;
	}

	/** The device keys of the progress entries, each once (the rows of the progress dialog). */
	public List getDeviceNames() {
		List names = new ArrayList();
		for (Object p : monitor.result.fileProgress.values()) {
			String name = ((FileProgress) p).name;
			if (!names.contains(name)) names.add(name);
		}
		return names;
	}

	/**
	 * Processes the SD sessions (id -> Session2) of the trial on a new thread. The progress entries
	 * exist when this returns.
	 */
	public void processSdSessions(final TreeMap sessions, final String trialName, final DatabaseManager databaseManager) {
		monitor.result = new ProcessResult(ProcessType.PROCESSING_AGGREGATOR);
		monitor.result.key = trialName;
		for (Object s : sessions.values()) {
			Session2 session = (Session2) s;
			for (Object k : session.devices.keySet()) {
				monitor.result.fileProgress.put(k + "." + session.number, new FileProgress(ConnectionType.SD, session.number, (String) k));
			}
		}
		monitor.result.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				processSd(sessions, trialName, databaseManager);
			}
		}, "SD processing " + trialName).start();
	}

	final void processSd(TreeMap sessions, String trialName, DatabaseManager databaseManager) {
		DatabaseHandler h = new DatabaseHandler(trialName, databaseManager.getTrialFolderPath(trialName));
		try {
			h.openConnection();
			h.database.execute("CREATE TABLE IF NOT EXISTS \"Calibrated_SD_" + AGGREGATOR + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT, RealTimeSync REAL, Fusion_Response REAL)");
			for (Object s : sessions.values()) {
				Session2 session = (Session2) s;
				// Second -> {sum, count} of the devices' fused responses
				TreeMap bins = new TreeMap();
				for (Map.Entry device : (Iterable<Map.Entry>) (Iterable) session.devices.entrySet()) {
					String term = device.getKey() + "." + session.number;
					FileProgress progress = (FileProgress) monitor.result.fileProgress.get(term);
					progress.totalSteps = 1;
					progress.startStep();
					try {
						fuse(h, (DeviceInfo) device.getValue(), bins);
						progress.setPercent(100, false);
					} catch (SQLiteException e) {
						e.printStackTrace();
						progress.markFailed();
					}
					report(term);
				}
				writeAggregator(h, session.number, bins);
			}
			h.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			for (Object term : monitor.result.fileProgress.keySet()) {
				FileProgress p = (FileProgress) monitor.result.fileProgress.get(term);
				if (p.getPercent() < 100) {
					p.markFailed();
					report(term);
				}
			}
		}
		monitor.finish();
	}

	/** Adds the device's fused GSR trend to the bins of one second; a device without GSR_Trend fails. */
	private static void fuse(DatabaseHandler h, DeviceInfo device, TreeMap bins) throws SQLiteException {
		boolean hasTrend = false;
		for (Object c : device.getChannels()) {
			hasTrend |= ((ChannelInfo) c).channelName.equals("GSR_Trend");
		}
		if (!hasTrend) throw new SQLiteException(0, device.deviceName + " has no GSR_Trend channel");
		GSRHRVFusionAlgorithm fusion = new GSRHRVFusionAlgorithm();
		List ranges = h.getIterationRanges(device.deviceId, device.sessionId.intValue(), ConnectionType.SD);
		List starts = (List) ranges.get(0);
		List ends = (List) ranges.get(1);
		// an SD import not synced since keeps its real time in Real_Time_Clock
		String table = "Calibrated_SD_" + device.deviceId;
		String timeColumn = h.containsColumn("RealTimeSync", table) && h.isClockSynced(device.deviceId, device.sessionId.intValue()) ? "RealTimeSync" : "Real_Time_Clock";
		for (int i = 0; i < starts.size(); i++) {
			try {
				h.database.prepare("SELECT " + timeColumn + ", GSR_Trend FROM \"" + table.replace("\"", "\"\"")
						+ "\" WHERE Id BETWEEN ? AND ? AND GSR_Trend IS NOT NULL AND " + timeColumn + " IS NOT NULL");
				h.database.bind(1, starts.get(i));
				h.database.bind(2, ends.get(i));
				while (h.database.step()) {
					double time = h.database.columnDouble(0);
					Long second = Long.valueOf((long) Math.floor(time / 1000));
					double[] bin = (double[]) bins.get(second);
					if (bin == null) bins.put(second, bin = new double[2]);
					bin[0] += fusion.fuse(h.database.columnDouble(1), 1, time);
					bin[1]++;
				}
			} finally {
				h.database.dispose();
			}
		}
	}

	/** Stores the mean response of each second as the session's aggregator channel. */
	private static void writeAggregator(DatabaseHandler h, int sessionId, TreeMap bins) throws SQLiteException {
		if (bins.isEmpty()) return;
		double[][] rows = new double[bins.size()][];
		int i = 0;
		for (Iterator it = bins.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			double[] bin = (double[]) e.getValue();
			rows[i] = new double[] { ((Long) e.getKey()).longValue() * 1000.0, bin[0] / bin[1] };
		}
		int first = h.database.queryInt("SELECT IFNULL(MAX(Id), 0) FROM \"Calibrated_SD_" + AGGREGATOR + "\"") + 1;
		h.insertCalibratedSdData(AGGREGATOR, new String[] { "RealTimeSync", "Fusion_Response" }, rows);
		h.insertFileSystemEntry(AGGREGATOR, 0, 0, first, first + rows.length - 1, 1, 0,
				(int) (rows[rows.length - 1][0] - rows[0][0]), sessionId, 1, "");
	}

	/**
	 * Filters the channel groups (ChannelGroup) of the trial and runs their algorithms
	 * (DataFilterTask) on a new thread; each step is sent as a FILTER_AND_ALGORITHMS result.
	 */
	public void filterData(String trialName, List groups) {
		DataFilterTask task = new DataFilterTask(monitor, trialName, groups);
		monitor.result.key = trialName;
		new Thread(task, "Filter " + trialName).start();
	}

	/**
	 * Tags the data rows of each pending event marker (trial -> source -> session -> EventMarker
	 * list) with its code, on a new thread: the rows of each device of the session between the
	 * marker's start and end.
	 */
	public void applyEventMarkers(final LinkedHashMap pending) {
		monitor.result = new ProcessResult(ProcessType.EVENTS);
		for (Object trial : pending.keySet()) {
			LinkedHashMap bySource = (LinkedHashMap) pending.get(trial);
			for (Object source : bySource.keySet()) {
				for (Object id : ((Map) bySource.get(source)).keySet()) {
					monitor.result.fileProgress.put(trial + "." + id + "." + ((ConnectionType) source).getLabel(),
							new FileProgress((ConnectionType) source, ((Integer) id).intValue(), (String) trial));
				}
			}
		}
		monitor.result.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				tagEvents(pending, DatabaseManager.getInstance());
			}
		}, "Event markers").start();
	}

	final void tagEvents(LinkedHashMap pending, DatabaseManager databaseManager) {
		for (Object t : pending.keySet()) {
			String trial = (String) t;
			LinkedHashMap bySource = (LinkedHashMap) pending.get(trial);
			DatabaseHandler h = new DatabaseHandler(trial, databaseManager.getTrialFolderPath(trial));
			try {
				h.openConnection();
				for (Object s : bySource.keySet()) {
					ConnectionType source = (ConnectionType) s;
					TreeMap sessions = ((com.elvazo.session.Trial) databaseManager.getTrialMap(trial).get(trial)).getMapForSource(source);
					Map bySession = (Map) bySource.get(source);
					for (Object id : bySession.keySet()) {
						String term = trial + "." + id + "." + source.getLabel();
						FileProgress progress = (FileProgress) monitor.result.fileProgress.get(term);
						Session2 session = (Session2) sessions.get(id);
						for (Object m : (List) bySession.get(id)) {
							EventMarker marker = (EventMarker) m;
							for (Object d : session.devices.values()) {
								String mac = ((DeviceInfo) d).deviceId;
								List range = h.getCalibratedIdRange(mac, source, marker.getStartTime(), marker.getEndTime(), h.getPlatform());
								int start = ((Integer) range.get(0)).intValue();
								int end = ((Integer) range.get(1)).intValue();
								if (start > 0) {
									// a data table takes its Event column (NULL on untagged rows) with the first marker applied to it
									if (!h.getDataRowsForDevice(mac, source, com.elvazo.driverUtilities.CalibrationType.CAL).contains("Event")) {
										if (source == ConnectionType.PC_BT) h.insertCalibratedBt(mac, "Event", "INTEGER");
										else h.insertCalibratedSd(mac, "Event", "INTEGER");
									}
									h.tagEventInRange(mac, marker.getId(), start, end, source);
								}
							}
						}
						progress.setPercent(100, false);
						report(term);
					}
				}
				h.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				for (Object term : monitor.result.fileProgress.keySet()) {
					FileProgress p = (FileProgress) monitor.result.fileProgress.get(term);
					if (p.name.equals(trial) && p.getPercent() < 100) {
						p.markFailed();
						report(term);
					}
				}
			}
		}
		monitor.finish();
	}
}
