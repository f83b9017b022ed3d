package com.elvazo.neuhome;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Runs the NeuHome set-up wizard: shows its steps in list order (Next and Back), and follows the
 * session's events, which reach the wizard through the static methods (there is one wizard): the
 * pairing progress moves on from the scan step, a lost connection goes back to the connect step,
 * the end of streaming to the trial's ending and the closed session to the last step.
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
		panel.nextButton.addActionListener(e -> show(index + 1));
		panel.backButton.addActionListener(e -> show(index - 1));
		show(0);
	}

	private void show(int stepIndex) {
		if (stepIndex >= 0 && stepIndex < steps.size()) {
			index = stepIndex;
			panel.showStep((SetupStep) steps.get(index));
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

	public static void handleSessionClosed() {
		if (current != null) {
			current.show(current.steps.size() - 1);
		}
	}
}
