package com.elvazo.analytics;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.algorithms.gsr.StdDevResult;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.ProgressStage;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.session.ConnectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the GSR algorithms over the respondents of a study's segments, one respondent per tick,
 * reading each respondent's GSR signal from its trial database. The Z-score run standardises each
 * signal against its own mean and standard deviation (device level), then adds a row per
 * respondent to the results (group level); the peak count run counts the peaks the GSR metrics
 * algorithm finds in each signal. Each step is reported to the session's algorithm callbacks
 * (start, update, result); a cancel stops the run and reports the stop.
 */
public class AlgorithmRunner {

	private final ConsensysSessionManager session;
	private ProgressStage activeStage = ProgressStage.NONE;
	private MultiStageProgress progress;
	private List<RespondentDetails> items;
	private final HashMap<RespondentDetails, HashMap> rows = new HashMap<RespondentDetails, HashMap>();
	private int itemIndex;
	private Timer timer;

	AlgorithmRunner(ConsensysSessionManager session) {
		this.session = session;
	}

	public synchronized ProgressStage getActiveStage() {
		return activeStage;
	}

	public void runZScore(List<RespondentDetails> respondents) {
		start(ProgressStage.ZSCORE, new MultiStageProgress(ProgressStage.ZSCORE, false), respondents);
	}

	public void runPeakDetection(List<RespondentDetails> respondents) {
		start(ProgressStage.PEAK, new MultiStageProgress(ProgressStage.PEAK), respondents);
	}

	public void cancelZScore() {
		cancel(ProgressStage.ZSCORE);
	}

	public void cancelPeakDetection() {
		cancel(ProgressStage.PEAK);
	}

	private synchronized void start(ProgressStage stage, MultiStageProgress stageProgress, List<RespondentDetails> respondents) {
		if (activeStage != ProgressStage.NONE) {
			return;
		}
		activeStage = stage;
		progress = stageProgress;
		items = new ArrayList<RespondentDetails>(respondents);
		rows.clear();
		session.onAlgorithmStart(progress);
		timer = new Timer("AlgorithmRunner", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				step();
			}
		}, 100, 100);
	}

	private synchronized void step() {
		if (activeStage == ProgressStage.NONE) {
			return;
		}
		if (!progress.isCurrentStageReady()) {
			ProgressCollection stageItems = new ProgressCollection();
			for (RespondentDetails item : items) {
				stageItems.items.put(item.getRespondentId(), new ProgressBase());
			}
			progress.setStageItems(stageItems);
			itemIndex = 0;
		}
		if (itemIndex < items.size()) {
			RespondentDetails respondent = items.get(itemIndex++);
			process(progress.getCurrentStage(), respondent);
			if (activeStage == ProgressStage.NONE) {
				return;
			}
			progress.updateStageProgress(respondent.getRespondentId(), 100);
			session.onAlgorithmUpdate(progress);
		}
		if (itemIndex >= items.size()) {
			progress.advance(null);
			if (progress.isFinished()) {
				timer.cancel();
				activeStage = ProgressStage.NONE;
				session.onAlgorithmResult(progress);
			} else {
				session.onAlgorithmUpdate(progress);
			}
		}
	}

	/**
	 * Device level: the respondent's GSR mean, standard deviation (the trial database's
	 * computeStdDevForId) and largest Z-score; group level: that row added to the results; peak
	 * count: the peaks the trial database's countPeaksInRange finds over the recording with the GSR
	 * metrics algorithm. A respondent whose trial holds no GSR data gives no row.
	 */
	private void process(String stage, RespondentDetails respondent) {
		if (stage.equals("Group-level GSR Z-Score")) {
			if (rows.containsKey(respondent)) {
				session.onDataAdded(rows.get(respondent));
			}
			return;
		}
		try {
			process(stage, respondent, DatabaseManager.getInstance().newDatabaseHandler(respondent.database));
		} catch (Exception e) {
			e.printStackTrace();
			cancel(activeStage);
		}
	}

	private void process(String stage, RespondentDetails respondent, DatabaseHandler trial) throws Exception {
		if (!trial.databaseFileExists()) {
			return;
		}
		trial.openConnection();
		try {
			boolean sd = respondent.connectionType == ConnectionType.SD;
			String table = DatabaseHandler.getTableName(respondent.macAddress, CalibrationType.CAL, respondent.connectionType);
			if (!trial.tableExists(table)) {
				return;
			}
			// An SD import keeps the resistance under its channel name (ExtraSensorIds.GSR)
			String gsr = trial.containsColumn("GSR_Conductance", table) ? "GSR_Conductance" : trial.containsColumn(ExtraSensorIds.GSR, table) ? ExtraSensorIds.GSR : "F5437a_Int_A1_GSR";
			String time = !sd ? "System_Timestamp" : trial.containsColumn("RealTimeSync", table) && trial.isClockSynced(respondent.macAddress, respondent.sessionId.intValue()) ? "RealTimeSync" : "Real_Time_Clock";
			List columns = Arrays.asList(time, gsr);
			int first = (int) respondent.startTime;
			int last = (int) respondent.endTime;
			HashMap data = sd ? trial.getSdDataRows(respondent.macAddress, columns, first, last) : trial.getBtDataRows(respondent.macAddress, columns, first, last);
			double[] times = (double[]) data.get(time);
			double[] values = (double[]) data.get(gsr);
			if (values == null || values.length == 0) {
				return;
			}
			HashMap row = new LinkedHashMap();
			row.put("Respondent", respondent.getRespondentId());
			row.put("Trial", respondent.trialName);
			if (stage.equals("GSR Peak Count")) {
				GsrMetricsAlgorithm peaks = new GsrMetricsAlgorithm(respondent.samplingRate);
				row.put("Peak Count", Integer.valueOf(trial.countPeaksInRange(time, gsr, table, String.valueOf(times[0]), String.valueOf(times[times.length - 1]), peaks)));
				session.onDataAdded(row);
				return;
			}
			double sum = 0, max = Double.NEGATIVE_INFINITY;
			for (double value : values) {
				sum += value;
				max = Math.max(max, value);
			}
			double mean = sum / values.length;
			double sdev = trial.computeStdDevForId(respondent.sessionId, respondent.macAddress, respondent.connectionType, new StdDevResult(gsr)).stdDevs.get(gsr).doubleValue();
			row.put("Mean", Double.valueOf(mean));
			row.put("SD", Double.valueOf(sdev));
			row.put("Max Z-Score", Double.valueOf(sdev == 0 ? 0 : (max - mean) / sdev));
			rows.put(respondent, row);
		} finally {
			trial.close();
		}
	}

	private synchronized void cancel(ProgressStage stage) {
		if (activeStage == stage) {
			timer.cancel();
			activeStage = ProgressStage.NONE;
			session.onAlgorithmStop(progress);
		}
	}
}
