/*
 * Builds a 30-second ECG recording at 256 Hz, runs DataFilterTask over it and checks the channels
 * the task writes back. The task gets a high-pass filter output and an ECG heart-rate
 * configuration. The database is written and closed first; the task receives only the trial ID,
 * and the directory comes from AppConfig.databaseDir. A ChannelGroup ties the parts together: its
 * data channels are the input, its output channels describe the filter outputs, and its algorithm
 * configs describe the heart-rate step that writes ECG_HR and ECG_IBI.
 */
package com.elvazo.dataprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.algorithms.Synthetic;
import com.elvazo.algorithms.SignalFilter;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFilterTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MAC = "00066680A1B2";

	@Test
	public void filtersTheEcgAndWritesItsHeartRate() throws Exception {
		double fs = 256;
		// n = 256 * 30 = 7680 samples.
		int n = (int) (fs * 30);
		DatabaseHandler h = new DatabaseHandler("1435065448", tmp.getRoot().getPath());
		h.open();
		h.createTrialTable();
		h.insertTrial("Trial A", 1, 0);
		h.createShimmersTable();
		h.insertShimmer(MAC, "Shimmer_A1B2", 3);
		h.createUnitsTable();
		h.insertUnit("ECG", "mV");
		h.createBluetoothSystemTable();
		h.insertBluetoothSystem(MAC, 1, 1, 1);
		h.createConfigTable("Shimmers", new LinkedHashSet(Arrays.asList("Sample_Rate")), false);
		// The sample rate stored in the Shimmers config table is 256, which matches the generated
		// data.
		h.insertConfigRow(MAC, "", 1, 1, Arrays.asList("Sample_Rate"), Arrays.asList(fs));
		h.createCalibratedDataTable(MAC, Arrays.asList("TimeStamp", "ECG"), Arrays.asList("REAL", "REAL"));
		double[][] rows = new double[n][];
		for (int i = 0; i < n; i++) {
			// The timestamp in ms is i * 1000 / 256, about 3.9 ms per sample. The 72 bpm synthetic
			// wave is raised by 1, which gives the high-pass filter a constant level to remove.
			rows[i] = new double[] { i * 1000.0 / fs, 1 + Synthetic.ecg(i / fs, 72) };
		}
		h.queueCalibratedBtData(MAC, new String[] { "TimeStamp", "ECG" }, rows);
		// The duration is 7680 * 1000 / 256 = 30000 ms.
		h.queueUpdateIndexesAndDurationBluetoothSystem(MAC, 1, 1, 1, n, (long) (n * 1000 / fs));
		h.insertDatabaseInfo("Consensys", 2, 2, 11, 0);
		h.close();

		ChannelGroup group = new ChannelGroup();
		group.deviceId = MAC;
		group.sessionId = 1;
		group.connectionType = ConnectionType.PC_BT;
		group.tableName = MAC;
		for (String name : new String[] { "ECG_HP", "ECG_HR", "ECG_IBI" }) {
			group.selectedChannels.add(new ChannelInfo(name, name));
		}
		group.dataChannels.add(new ChannelInfo("TimeStamp", "TimeStamp"));
		group.dataChannels.add(new ChannelInfo("ECG", "ECG"));
		// Both filter outputs read the ECG channel; one is saved under the name ECG_HP and the
		// other has an empty new name.
		group.outputChannels.add(output("ECG_HP", 0));
		group.outputChannels.add(output("", 0));
		EcgConfig ecg = new EcgConfig();
		ecg.inputChannels.put("Ecg_Channel", new ChannelInfo("ECG", "ECG"));
		ecg.outputChannels.put("Ecg_Processed_Channel", new ChannelInfo("ECG_HR", "ECG_HR"));
		ecg.outputChannels.put("Ecg_IBI_Processed_Channel", new ChannelInfo("ECG_IBI", "ECG_IBI"));
		// The default of 60 differs from the 72 bpm in the data, so a reading near 72 shows a
		// measured rate rather than the default.
		ecg.defaultHeartRate = 60;
		group.algorithmConfigs.add(ecg);

		AppConfig.databaseDir = tmp.getRoot().getPath();
		ProgressMonitor monitor = new ProgressMonitor();
		// run is called directly, so the task finishes on this thread before the checks begin.
		new DataFilterTask(monitor, "1435065448", Arrays.asList(group)).run();
		assertTrue(monitor.finished);

		h = new DatabaseHandler("1435065448", tmp.getRoot().getPath());
		h.open();
		// Rows n - 255 to n are the last 256 samples, the final second of data, and index 255 is
		// the last row.
		HashMap out = h.getBtDataRows(MAC, Arrays.asList("ECG", "ECG_HP", "ECG_HR", "ECG_IBI"), n - 255, n);
		// After 30 s of a 72 bpm signal, the rate in the last row must be within 1.5 bpm of 72.
		assertEquals(72, ((double[]) out.get("ECG_HR"))[255], 1.5);
		// The largest interval in the last second must be within 20 ms of 60000 / 72, about 833
		// ms.
		assertEquals(60000 / 72.0, Arrays.stream((double[]) out.get("ECG_IBI")).max().getAsDouble(), 20);
		// ECG_HP must equal ECG minus its offset of 1, within 0.5, so the filter removes the
		// constant level but keeps the waveform.
		assertEquals(0, ((double[]) out.get("ECG_HP"))[255] - ((double[]) out.get("ECG"))[255] + 1, 0.5);
		assertEquals("BPM", h.getUnitsForSensor("ECG_HR"));
		h.close();
	}

	/**
	 * Every output is a 200-tap high-pass filter at 0.5 Hz on the 256 Hz ECG channel; only the new
	 * name and the algorithm index vary between calls.
	 */
	private static OutputChannel output(String newName, int algorithm) {
		OutputChannel c = new OutputChannel();
		c.channelName = "ECG";
		c.newChannelName = newName;
		c.filterType = SignalFilter.HIGH_PASS;
		c.samplingRate = 256;
		c.cutOffFrequencies = new double[] { 0.5 };
		c.numberOfTaps = 200;
		c.algorithmIndexes.add(algorithm);
		return c;
	}
}
