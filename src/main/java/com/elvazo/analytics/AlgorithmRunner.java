package com.elvazo.analytics;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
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
	 * Device level: the respondent's GSR mean, standard deviation and largest Z-score; group level:
	 * that row added to the results; peak count: the peaks in the respondent's GSR. A respondent
	 * whose trial holds no GSR data gives no row.
	 */
	private void process(String stage, RespondentDetails respondent) {
		try {
			if (stage.equals("Group-level GSR Z-Score")) {
				if (rows.containsKey(respondent)) {
					session.onDataAdded(rows.get(respondent));
				}
				return;
			}
			double[][] signal = readGsr(respondent);
			if (signal == null || signal[1].length == 0) {
				return;
			}
			HashMap row = new LinkedHashMap();
			row.put("Respondent", respondent.getRespondentId());
			row.put("Trial", respondent.trialName);
			if (stage.equals("GSR Peak Count")) {
				GsrMetricsAlgorithm peaks = new GsrMetricsAlgorithm(respondent.samplingRate);
				int count = 0;
				for (int i = 0; i < signal[1].length; i++) {
					count += peaks.processSample(signal[0][i] / 1000.0, signal[1][i], null).count;
				}
				row.put("Peak Count", Integer.valueOf(count));
				session.onDataAdded(row);
				return;
			}
			double sum = 0, squares = 0, max = Double.NEGATIVE_INFINITY;
			for (double value : signal[1]) {
				sum += value;
				max = Math.max(max, value);
			}
			double mean = sum / signal[1].length;
			for (double value : signal[1]) {
				squares += (value - mean) * (value - mean);
			}
			double sd = Math.sqrt(squares / signal[1].length);
			row.put("Mean", Double.valueOf(mean));
			row.put("SD", Double.valueOf(sd));
			row.put("Max Z-Score", Double.valueOf(sd == 0 ? 0 : (max - mean) / sd));
			rows.put(respondent, row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {times, GSR values} of the respondent's recording in its trial database, or null when the trial has none. */
	private static double[][] readGsr(RespondentDetails respondent) throws Exception {
		DatabaseHandler trial = DatabaseManager.getInstance().newDatabaseHandler(respondent.database);
		if (!trial.databaseFileExists()) {
			return null;
		}
		trial.openConnection();
		try {
			boolean sd = respondent.connectionType == ConnectionType.SD;
			String table = DatabaseHandler.getTableName(respondent.macAddress, CalibrationType.CAL, respondent.connectionType);
			if (!trial.tableExists(table)) {
				return null;
			}
			// An SD import keeps the resistance under its channel name (ExtraSensorIds.GSR)
			String gsr = trial.containsColumn("GSR_Conductance", table) ? "GSR_Conductance" : trial.containsColumn(ExtraSensorIds.GSR, table) ? ExtraSensorIds.GSR : "F5437a_Int_A1_GSR";
			String time = !sd ? "System_Timestamp" : trial.containsColumn("RealTimeSync", table) && trial.isClockSynced(respondent.macAddress, respondent.sessionId.intValue()) ? "RealTimeSync" : "Real_Time_Clock";
			List columns = Arrays.asList(time, gsr);
			int first = (int) respondent.startTime;
			int last = (int) respondent.endTime;
			HashMap data = sd ? trial.getSdDataRows(respondent.macAddress, columns, first, last) : trial.getBtDataRows(respondent.macAddress, columns, first, last);
			return new double[][] { (double[]) data.get(time), (double[]) data.get(gsr) };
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
