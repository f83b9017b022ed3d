package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorDevice;

/**
 * The Calibrate card. RECORD collects the streamed packets of the chosen device while it lies
 * still; STOP turns them into one offset per channel of the chosen sensor (the mean of its raw
 * samples). A new offset marks the sensor's calibration changed until it is applied or dropped.
 */
public final class CalibratePanel extends JPanel {

	public static boolean accelCalibrationChanged;
	public static boolean gyroCalibrationChanged;
	public static boolean magCalibrationChanged;
	public static boolean wrAccelCalibrationChanged;
	public static boolean hasUnsavedChanges;
	/** The new offsets by "device sensor channel". */
	public static final Map changedCalibrations = new LinkedHashMap();
	public static final Set changedDevices = new HashSet();

	private static final String[] SENSORS = { "Accel", "Gyro", "Mag", "WR Accel" };
	private static final String[] CHANNEL_KEYS = { "Accel_LN", "Gyro", "Mag", "Accel_WR" };

	public CalibrationTask calibrationTask = new CalibrationTask();
	private final ConsensysMainPanel mainPanel;
	private final JComboBox<String> sensorBox = new JComboBox<String>(SENSORS);
	private final JLabel deviceLabel = new JLabel("No device chosen");
	private final JTextArea resultArea = new JTextArea(12, 40);
	private final JButton recordButton = new JButton("RECORD");
	private String deviceName;
	/** The card the device was chosen on, which BACK returns to. */
	private String backCard = "Setup Card";
	private final Map<String, double[]> sums = new LinkedHashMap<String, double[]>();

	public CalibratePanel(ConsensysMainPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		setBackground(Color.white);
		resultArea.setEditable(false);
		recordButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (calibrationTask.recording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
		JButton backButton = new JButton("BACK");
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CalibratePanel.this.mainPanel.switchCard(backCard);
			}
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.setBackground(Color.white);
		top.add(new JLabel("CALIBRATE"));
		top.add(deviceLabel);
		top.add(sensorBox);
		top.add(recordButton);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.setBackground(Color.white);
		bottom.add(backButton);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(resultArea), BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	/** Asks whether the unsaved calibrations may be dropped; true means go on. */
	public static boolean promptUnsavedChanges() {
		int response = JOptionPane.showConfirmDialog(null, "There are unsaved calibration changes.\n\nDo you wish to discard them?",
				"Unsaved changes!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION) {
			hasUnsavedChanges = false;
			return true;
		}
		return false;
	}

	public void setDevice(SensorDevice device) {
		deviceName = device.getDeviceLabel();
		backCard = mainPanel.currentCard;
		deviceLabel.setText(deviceName);
		refresh();
	}

	/** Shows the offsets not yet applied. */
	public void refresh() {
		StringBuilder text = new StringBuilder();
		for (Object o : changedCalibrations.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
		resultArea.setText(text.toString());
	}

	/** Adds the packet's samples of the chosen sensor while recording: raw where the packet has them, else the values it carries. */
	public void onDataPacket(DataPacket packet) {
		if (!calibrationTask.recording || !packet.deviceName.equals(deviceName)) {
			return;
		}
		String key = CHANNEL_KEYS[sensorBox.getSelectedIndex()];
		for (String name : packet.getChannelNames()) {
			if (name.contains(key)) {
				double[] sum = sums.get(name);
				if (sum == null) {
					sum = new double[2];
					sums.put(name, sum);
				}
				double raw = packet.getValue(name, "UNCAL");
				sum[0] += Double.isNaN(raw) ? packet.getValue(name, "CAL") : raw;
				sum[1]++;
			}
		}
	}

	private void startRecording() {
		if (deviceName == null) {
			return;
		}
		sums.clear();
		calibrationTask = new CalibrationTask();
		calibrationTask.recording = true;
		recordButton.setText("STOP");
	}

	private void stopRecording() {
		calibrationTask.recording = false;
		recordButton.setText("RECORD");
		int sensor = sensorBox.getSelectedIndex();
		Map<String, Double> offsets = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, double[]> entry : sums.entrySet()) {
			offsets.put(entry.getKey(), entry.getValue()[0] / entry.getValue()[1]);
			changedCalibrations.put(deviceName + " " + SENSORS[sensor] + " " + entry.getKey(), entry.getValue()[0] / entry.getValue()[1]);
		}
		calibrationTask.setResult(offsets);
		calibrationTask.getTask().completed = true;
		if (!offsets.isEmpty()) {
			changedDevices.add(deviceName);
			hasUnsavedChanges = true;
			accelCalibrationChanged |= sensor == 0;
			gyroCalibrationChanged |= sensor == 1;
			magCalibrationChanged |= sensor == 2;
			wrAccelCalibrationChanged |= sensor == 3;
		}
		refresh();
	}

	/** One recording: whether it still runs and the offsets it gave. */
	public static final class CalibrationTask {
		volatile boolean recording;
		private final Task task = new Task();
		private Object result;

		public Task getTask() {
			return task;
		}

		public void setResult(Object result) {
			this.result = result;
		}
	}

	/** The state of a recording's work. */
	public static final class Task {
		volatile boolean completed;

		public boolean isCompleted() {
			return completed;
		}
	}
}
