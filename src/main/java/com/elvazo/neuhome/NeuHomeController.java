package com.elvazo.neuhome;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Runs the NeuHome set-up wizard: shows its steps in list order (Next and Back), and follows the
 * session's events, which reach the wizard through the static methods (there is one wizard): the
 * pairing progress moves on from the scan step, a lost connection goes back to the connect step,
 * the end of streaming to the trial's ending and the closed session to the last step. The scan
 * step's Scan button scans for the sensor, the connect step connects the paired sensors and
 * streams, and the survey software (NeuHomeServer) starts and stops the trial.
 */
public class NeuHomeController {

	private static NeuHomeController current;

	private NeuHomePanel panel;
	private ArrayList steps;
	private ConsensysSessionManager session;
	private int index = 0;

	public NeuHomeController(NeuHomePanel panel, ArrayList steps, ConsensysSessionManager session) {
		this.panel = panel;
		this.steps = steps;
		this.session = session;
		current = this;
		panel.nextButton.addActionListener(e -> next());
		panel.backButton.addActionListener(e -> show(index - 1));
		show(0);
	}

	private void show(int stepIndex) {
		if (stepIndex >= 0 && stepIndex < steps.size()) {
			index = stepIndex;
			panel.showStep((SetupStep) steps.get(index));
			if (session != null) {
				start(((SetupStep) steps.get(index)).action);
			}
		}
	}

	/** Next, or on the scan step its Scan: the devices found reach the session's onDevicesDiscovered. */
	private void next() {
		if (((SetupStep) steps.get(index)).action == StepAction.SCAN && session != null) {
			setScanning(true);
			session.onScanStarted();
		} else {
			show(index + 1);
		}
	}

	/** The action of a step just shown: CONNECT connects the paired sensors, START records them. */
	private void start(StepAction action) {
		if (action == StepAction.CONNECT) {
			new Thread(this::connect, "neuhome-connect").start();
		} else if (action == StepAction.START) {
			session.setTrial(String.valueOf(System.currentTimeMillis() / 1000));
			ConsensysSessionManager.beginRecording();
			show(index + 1);
		}
	}

	/** Connects each paired sensor and starts its streaming; then the sensor is tested (the next step). */
	private void connect() {
		if (session.getPairedDevices().isEmpty()) {
			SwingUtilities.invokeLater(() -> panel.setStatus("No sensor is paired."));
			return;
		}
		try {
			for (Object address : session.getPairedDevices().keySet()) {
				session.connectBluetoothDevice((String) address).startStreaming();
			}
			SwingUtilities.invokeLater(() -> show(find(StepAction.CONNECT) + 1));
		} catch (Exception e) {
			SwingUtilities.invokeLater(() -> panel.setStatus("The sensor did not connect: " + e.getMessage()));
		}
	}

	/** The index of the first step with this action, or -1. */
	private int find(StepAction action) {
		for (int i = 0; i < steps.size(); i++) {
			if (((SetupStep) steps.get(i)).action == action) {
				return i;
			}
		}
		return -1;
	}

	/** Shows a step outside the sequence (such as manual pairing); Next goes on from the current step. */
	public static void showStep(SetupStep step) {
		if (current != null) {
			current.panel.showStep(step);
		}
	}

	/** Back to the scan step, with no pairing progress. */
	public static void resetPairing() {
		if (current != null) {
			current.show(current.find(StepAction.SCAN));
			current.panel.setProgress(0, false);
		}
	}

	public static void setScanning(boolean scanning) {
		if (current != null) {
			current.panel.setBusy(scanning);
		}
	}

	/** Shows the pairing progress; at 100% without failure the wizard moves on to the next step. */
	public static void updatePairingProgress(int percent, boolean failed, String deviceName) {
		if (current != null) {
			current.panel.setProgress(percent, failed);
			if (percent == 100 && !failed) {
				current.show(current.find(StepAction.SCAN) + 1);
				current.panel.setStatus("Paired with " + deviceName);
			}
		}
	}

	/** The paired sensors are being prepared (clock and settings) before they connect. */
	public static void startMaintenance(Collection devices) {
		if (current != null) {
			current.panel.setStatus("Preparing " + devices.size() + " sensor(s)...");
		}
	}

	public static void handleDisconnected() {
		if (current != null) {
			current.show(current.find(StepAction.CONNECT));
			current.panel.setStatus("The sensor disconnected. Please connect again.");
		}
	}

	/** Streaming ended: the trial is ending (the step after the stop step). */
	public static void handleStreamStopped() {
		if (current != null && current.find(StepAction.STOP) >= 0) {
			current.show(current.find(StepAction.STOP) + 1);
		}
	}

	/** The survey software connected: the wizard leaves its first step, which waits for it. */
	public static void surveyConnected() {
		if (current != null && current.index == 0) {
			current.show(1);
		}
	}

	/** The title of the step shown ("Step n"). */
	public static String getStepTitle() {
		return current == null ? "" : current.panel.titleLabel.getText();
	}

	/**
	 * Starts the trial (the start step) when the sensor streams and the wizard is at the test or
	 * start step; returns the trial's name, or null when it cannot start.
	 */
	public static String startTrial() {
		int start = current == null ? -1 : current.find(StepAction.START);
		if (start < 0 || current.index < start - 1 || current.index > start || !current.session.hasDevices()) {
			return null;
		}
		current.show(start);
		return ConsensysSessionManager.trialName;
	}

	/**
	 * Stops the recording trial: its data is kept, the sensors stop streaming and the wizard goes
	 * on to the trial's ending. Returns the trial's name, or null when no trial records.
	 */
	public static String stopTrial() {
		String trial = ConsensysSessionManager.trialName;
		if (current == null || !DatabaseManager.isRecording()) {
			return null;
		}
		DatabaseManager.getInstance().closeTrial(trial);
		try {
			current.session.closeTrialDatabase();
			for (Object device : current.session.getLiveDevices().values()) {
				((ShimmerDevice) device).stopStreaming();
			}
		} catch (Exception e) {
			current.panel.setStatus("The trial did not stop: " + e.getMessage());
		}
		current.session.onStreamStopped();
		return trial;
	}

	/** On the test step, shows the sensor's latest values. */
	public static void showLiveValues(DataPacket packet) {
		if (current != null && current.steps.get(current.index) instanceof TestSensorStep) {
			StringBuilder values = new StringBuilder(packet.deviceName + ":");
			for (Map.Entry<String, ChannelSample> sample : packet.channelData.entries()) {
				values.append(String.format(" %s %.2f", sample.getKey(), sample.getValue().value));
			}
			SwingUtilities.invokeLater(() -> current.panel.setStatus(values.toString()));
		}
	}

	public static void handleSessionClosed() {
		if (current != null) {
			current.show(current.steps.size() - 1);
		}
	}
}
