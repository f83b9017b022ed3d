/*
 * Builds the signal-processing choices for a trial and turns them into processing jobs.
 * configureFilters walks the nested selection map and adds one GroupSettings box per device and
 * session, keeping the boxes in a list that matches the panel's children. NEXT calls process,
 * which opens one database handler and converts each box into a ChannelGroup. Groups that produce
 * no output channel are dropped; the rest go to a DataProcessor that the main panel is told to
 * wait on. Every combo box starts with NONE at index 0, which means nothing is chosen.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.elvazo.algorithms.SignalFilter;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.dataprocessing.ChannelGroup;
import com.elvazo.dataprocessing.DataProcessor;
import com.elvazo.dataprocessing.EcgConfig;
import com.elvazo.dataprocessing.ImuConfig;
import com.elvazo.dataprocessing.OutputChannel;
import com.elvazo.dataprocessing.PpgConfig;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

/**
 * The "SELECT SIGNALS TO PROCESS" card: one box per device and session of the selection, offering a
 * filter of one of its channels and the channels and settings of the ECG to HR, PPG to HR and IMU
 * orientation algorithms. NEXT runs them (DataFilterTask, through a DataProcessor) and goes on to
 * the progress card, CANCEL closes the processing window.
 */
public final class ProcessDataConfigurePanel extends JPanel {

	private static final String NONE = "None";
	/**
	 * A type's index minus one is the value stored as filterType, and that value also indexes
	 * SUFFIXES. For example, "High pass" at index 2 gives 1 and the suffix "_HPF".
	 */
	private static final String[] FILTERS = { NONE, "Low pass", "High pass", "Band pass" };
	private static final String[] SUFFIXES = { "_LPF", "_HPF", "_BPF" };

	private final JLabel trialLabel = new JLabel();
	private final JPanel signals = new JPanel();
	/**
	 * Holds the same boxes, in the same order, as the signals panel; the two are cleared and
	 * filled together.
	 */
	private final List<GroupSettings> groups = new ArrayList<GroupSettings>();
	private String trialName;

	public ProcessDataConfigurePanel(final ConsensysMainPanel mainPanel, TreeMap stages) {
		super(new BorderLayout());
		JButton nextButton = new JButton("NEXT");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				process(mainPanel);
			}
		});
		JButton cancelButton = new JButton("CANCEL");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.processDataCardHolder.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(nextButton);
		add(trialLabel, BorderLayout.NORTH);
		signals.setLayout(new BoxLayout(signals, BoxLayout.Y_AXIS));
		add(new JScrollPane(signals), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** One box per device and session of the selection (trial -> source -> session -> device -> channels). */
	public void configureFilters(String trialName, HashMap selections, Object filterSettings, Object cardType) {
		this.trialName = trialName;
		trialLabel.setText("Trial: " + trialName);
		signals.removeAll();
		groups.clear();
		Trial trial = (Trial) DatabaseManager.getInstance().getTrialMap(trialName).get(trialName);
		Map bySource = (Map) selections.get(trialName);
		// A trial missing from the selections gives an empty loop, so no boxes are shown.
		for (Object s : bySource == null ? new ArrayList() : bySource.keySet()) {
			ConnectionType source = (ConnectionType) s;
			for (Map.Entry session : (Iterable<Map.Entry>) ((Map) bySource.get(source)).entrySet()) {
				for (Map.Entry device : (Iterable<Map.Entry>) ((Map) session.getValue()).entrySet()) {
					Object info = ((Session2) trial.getMapForSource(source).get(session.getKey())).devices.get(device.getKey());
					// Any device entry that is not a DeviceInfo, including null, gets no box.
					if (info instanceof DeviceInfo) {
						GroupSettings group = new GroupSettings((DeviceInfo) info, source, (Integer) session.getKey(), (Collection) device.getValue());
						groups.add(group);
						signals.add(group);
					}
				}
			}
		}
		// Needed after removeAll and add on a container that may already be displayed, so the new
		// boxes are laid out and drawn.
		signals.revalidate();
		signals.repaint();
	}

	/** Builds the channel groups and runs them, or says that nothing was chosen. */
	private void process(ConsensysMainPanel mainPanel) {
		List chosen = new ArrayList();
		try {
			// One handler serves every group and is closed in the finally block, even when a group
			// throws. Any exception, such as a NumberFormatException from a text field or too few
			// cut-off values, shows its message and stops before anything runs.
			DatabaseHandler h = new DatabaseHandler(trialName, DatabaseManager.getInstance().getTrialFolderPath(trialName));
			h.openConnection();
			try {
				for (GroupSettings group : groups) {
					ChannelGroup g = group.toChannelGroup(h);
					// Only outputs go into selectedChannels, so a group with nothing chosen is
					// left with an empty list and is skipped.
					if (!g.selectedChannels.isEmpty()) chosen.add(g);
				}
			} finally {
				h.close();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (chosen.isEmpty()) {
			JOptionPane.showMessageDialog(null, "Please select the channel to filter or an algorithm's input channel.",
					"No channel selected", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The main panel is set to wait on the processor before filterData starts, so it is
		// already listening when the processor begins.
		mainPanel.processDataCardHolder.showCard("ProcessData Progress Card");
		DataProcessor processor = new DataProcessor();
		mainPanel.setWaitForData(processor);
		processor.filterData(trialName, chosen);
	}

	/** The choices for one device's session. */
	private static final class GroupSettings extends JPanel {
		final DeviceInfo device;
		final ConnectionType source;
		final int sessionId;
		final JComboBox<String> filterChannel, filterType, ecgChannel, ppgChannel, accel, gyro, mag;
		/**
		 * These defaults are what a group submits if the user edits nothing.
		 */
		final JTextField cutOffs = new JTextField("0.5", 6), taps = new JTextField("200", 3);
		final JTextField ecgThreshold = new JTextField("0.5", 3), ecgShift = new JTextField("1", 2), ecgDefault = new JTextField("60", 3);
		final JTextField ppgThreshold = new JTextField("0.5", 3), ppgShift = new JTextField("1", 2), ppgBeats = new JTextField("5", 2);
		final JTextField beta = new JTextField("0.1", 3);

		GroupSettings(DeviceInfo device, ConnectionType source, int sessionId, Collection channels) {
			this.device = device;
			this.source = source;
			this.sessionId = sessionId;
			// The names list feeds the single-channel boxes. The triples list feeds the IMU boxes
			// and holds only the base names.
			List<String> names = new ArrayList<String>(), triples = new ArrayList<String>();
			names.add(NONE);
			triples.add(NONE);
			for (Object c : channels) {
				String name = ((ChannelInfo) c).channelName;
				names.add(name);
				// A triple is recorded only when "_X", "_Y" and "_Z" all exist. For example,
				// Accel_X, Accel_Y and Accel_Z add "Accel".
				if (name.endsWith("_X") && contains(channels, base(name) + "_Y") && contains(channels, base(name) + "_Z")) triples.add(base(name));
			}
			String[] n = names.toArray(new String[0]), t = triples.toArray(new String[0]);
			filterChannel = new JComboBox<String>(n);
			filterType = new JComboBox<String>(FILTERS);
			// The hints are tried in order. The box stays on None when no channel name contains
			// any of them.
			ecgChannel = pick(n, "ECG", "EXG1_CH1", "ADS1292R_1_CH1");
			ppgChannel = pick(n, "PPG", "A13");
			accel = pick(t, "Accel");
			gyro = pick(t, "Gyro");
			mag = pick(t, "Mag");
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder(device.deviceName + " (" + source.getLabel() + " session " + sessionId + ")"));
			row("Filter", filterChannel, filterType, new JLabel("cut-off Hz (band: low,high)"), cutOffs, new JLabel("taps"), taps);
			row("ECG to HR", ecgChannel, new JLabel("threshold"), ecgThreshold, new JLabel("average shift"), ecgShift, new JLabel("default HR"), ecgDefault);
			row("PPG to HR", ppgChannel, new JLabel("threshold"), ppgThreshold, new JLabel("average shift"), ppgShift, new JLabel("beats averaged"), ppgBeats);
			row("IMU orientation", new JLabel("accel"), accel, new JLabel("gyro"), gyro, new JLabel("mag"), mag, new JLabel("beta"), beta);
		}

		private void row(String title, java.awt.Component... components) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			row.add(new JLabel(title + ":"));
			for (java.awt.Component c : components) row.add(c);
			add(row);
		}

		private static String base(String name) {
			// Drops the last two characters. It is called only on names ending in "_X", so the
			// name is always long enough.
			return name.substring(0, name.length() - 2);
		}

		private static boolean contains(Collection channels, String name) {
			for (Object c : channels) if (((ChannelInfo) c).channelName.equals(name)) return true;
			return false;
		}

		/** A choice of the names, on the first that contains the first hint found. */
		private static JComboBox<String> pick(String[] names, String... hints) {
			JComboBox<String> box = new JComboBox<String>(names);
			for (String hint : hints) {
				for (String name : names) {
					// The index-0 test lets only the first match win; later names and hints are
					// ignored once a name is selected. For example, with hints "ECG" and
					// "EXG1_CH1" and names None, EXG1_CH1, ECG_LL, the "ECG" hint runs first and
					// selects ECG_LL.
					if (!name.equals(NONE) && name.toUpperCase().contains(hint.toUpperCase()) && box.getSelectedIndex() == 0) box.setSelectedItem(name);
				}
			}
			return box;
		}

		private static String chosen(JComboBox<String> box) {
			return NONE.equals(box.getSelectedItem()) ? null : (String) box.getSelectedItem();
		}

		private static ChannelInfo channel(String name) {
			return new ChannelInfo(name, name);
		}

		/** The group DataFilterTask takes: a channel (and output) for each chosen filter and algorithm. */
		ChannelGroup toChannelGroup(DatabaseHandler h) {
			ChannelGroup g = new ChannelGroup();
			g.deviceId = device.deviceId;
			// The device id also serves as the table name. TimeStamp is always the first data
			// channel read.
			g.tableName = device.deviceId;
			g.sessionId = sessionId;
			g.connectionType = source;
			g.dataChannels.add(channel("TimeStamp"));
			String filtered = chosen(filterChannel), ecg = chosen(ecgChannel), ppg = chosen(ppgChannel);
			// A filter is built only when both a channel and a filter type other than None are
			// chosen.
			if (filtered != null && filterType.getSelectedIndex() > 0) {
				OutputChannel out = new OutputChannel();
				out.channelName = filtered;
				out.filterType = filterType.getSelectedIndex() - 1;
				out.newChannelName = filtered + SUFFIXES[out.filterType];
				// The sample rate is read from the trial database, which is why the open handler
				// is passed in.
				out.samplingRate = h.getSampleRate(device.deviceId, sessionId, source);
				String[] cuts = cutOffs.getText().split(",");
				// Band pass takes two comma-separated cut-offs, such as "0.5,40"; the other types
				// take only the first value. A band filter given one value runs past the end of
				// cuts and throws, and process reports the error.
				out.cutOffFrequencies = new double[out.filterType == SignalFilter.BAND_PASS ? 2 : 1];
				for (int i = 0; i < out.cutOffFrequencies.length; i++) out.cutOffFrequencies[i] = Double.parseDouble(cuts[i].trim());
				out.numberOfTaps = Integer.parseInt(taps.getText().trim());
				// Index 0 marks the ECG algorithm and index 1 the PPG algorithm when the filtered
				// channel is also that algorithm's input.
				if (filtered.equals(ecg)) out.algorithmIndexes.add(0);
				if (filtered.equals(ppg)) out.algorithmIndexes.add(1);
				g.outputChannels.add(out);
				read(g, filtered, out.newChannelName);
			}
			if (ecg != null) {
				EcgConfig config = new EcgConfig();
				config.inputChannels.put("Ecg_Channel", channel(ecg));
				config.outputChannels.put("Ecg_Processed_Channel", channel("ECGtoHR"));
				config.outputChannels.put("Ecg_IBI_Processed_Channel", channel("ECG_IBI"));
				config.threshold = Double.parseDouble(ecgThreshold.getText().trim());
				config.averageShift = Integer.parseInt(ecgShift.getText().trim());
				config.defaultHeartRate = Integer.parseInt(ecgDefault.getText().trim());
				g.algorithmConfigs.add(config);
				read(g, ecg, "ECGtoHR", "ECG_IBI");
			}
			if (ppg != null) {
				PpgConfig config = new PpgConfig();
				config.inputChannels.put("Ppg_Channel", channel(ppg));
				config.outputChannels.put("PPg_Processed_Channel", channel("PPGtoHR"));
				config.outputChannels.put("Ppg_IBI_Processed_Channel", channel("PPG_IBI"));
				config.threshold = Double.parseDouble(ppgThreshold.getText().trim());
				config.averageShift = Integer.parseInt(ppgShift.getText().trim());
				config.defaultHeartRate = Integer.parseInt(ppgBeats.getText().trim());
				g.algorithmConfigs.add(config);
				read(g, ppg, "PPGtoHR", "PPG_IBI");
			}
			// Orientation needs both accelerometer and gyroscope. Adding a magnetometer raises the
			// dimension count from 2 to 3, and sensorType takes the same value.
			if (chosen(accel) != null && chosen(gyro) != null) {
				ImuConfig config = new ImuConfig();
				config.numberOfDimensions = chosen(mag) == null ? 2 : 3;
				config.sensorType = config.numberOfDimensions;
				String[][] inputs = { { "Acc", chosen(accel) }, { "MPU9150_GYRO", chosen(gyro) }, { "LSM303DLHC_MAG", chosen(mag) } };
				// Only the first numberOfDimensions rows are read, so the magnetometer row, whose
				// channel may be null, is used only when a magnetometer is chosen. For example,
				// with "Accel" chosen, the keys are Acc_X_Channel through Acc_Z_Channel and the
				// inputs are Accel_X through Accel_Z.
				for (int i = 0; i < config.numberOfDimensions; i++) {
					for (String axis : new String[] { "X", "Y", "Z" }) {
						String key = inputs[i][0] + "_" + axis + (i == 0 ? "_Channel" : "");
						config.inputChannels.put(key, channel(inputs[i][1] + "_" + axis));
						read(g, inputs[i][1] + "_" + axis);
					}
				}
				// The prefix is Quat_Madge_6DOF_ or Quat_Madge_9DOF_. Outputs Q1 to Q4 map to the
				// W, X, Y and Z components.
				String prefix = "Quat_Madge_" + (config.numberOfDimensions == 2 ? 6 : 9) + "DOF_";
				String[] components = { "W", "X", "Y", "Z" };
				for (int q = 0; q < 4; q++) {
					config.outputChannels.put("Q" + (q + 1) + "_Processed_Channel", channel(prefix + components[q]));
					g.selectedChannels.add(channel(prefix + components[q]));
				}
				config.maxMagnitude = 1; // the initial quaternion (1, 0, 0, 0)
				config.beta = Double.parseDouble(beta.getText().trim());
				g.algorithmConfigs.add(config);
			}
			return g;
		}

		/** Reads the input channel and creates the outputs. */
		private static void read(ChannelGroup g, String input, String... outputs) {
			// The containment check stops a channel shared by the filter and an algorithm from
			// being read twice. Output channels are appended without any check.
			if (!contains(g.dataChannels, input)) g.dataChannels.add(channel(input));
			for (String output : outputs) g.selectedChannels.add(channel(output));
		}
	}
}
