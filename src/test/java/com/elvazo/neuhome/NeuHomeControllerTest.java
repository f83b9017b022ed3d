/*
 * Builds NeuHomeController over six steps and checks, through the panel's title label, which step
 * each pairing, stream, disconnect and session event selects. After construction the controller is
 * driven through static methods, which update the panel given to the constructor.
 */
package com.elvazo.neuhome;

import static org.junit.Assert.*;

import java.util.ArrayList;
import org.junit.Test;

/** NeuHome set-up: the session's pairing, connection and session events move the wizard to the right step. */
public class NeuHomeControllerTest {

	private static SetupStep step(String title, StepAction action) {
		// Only the title and action vary, and the last argument is true for every step whose
		// action is not NULL.
		return new SetupStep(title, "", 0, false, false, false, action, StepContentType.CUSTOM, action != StepAction.NULL);
	}

	@Test
	public void eventsMoveTheWizard() {
		ArrayList steps = new ArrayList();
		steps.add(step("Step 2", StepAction.NULL));
		steps.add(step("Step 5", StepAction.SCAN));
		steps.add(step("Step 6", StepAction.CONNECT));
		steps.add(step("Step 9", StepAction.STOP));
		steps.add(step("Step 10", StepAction.NULL));
		steps.add(step("Step 11", StepAction.NULL));
		NeuHomePanel panel = new NeuHomePanel();
		new NeuHomeController(panel, steps, null);
		assertEquals("Step 2", panel.titleLabel.getText());

		// Progress 50 leaves Step 2, and resetting pairing moves to the SCAN step. Progress 100
		// with the flag true stays there, while progress 100 with the flag false and an address
		// moves to the CONNECT step.
		NeuHomeController.updatePairingProgress(50, false, null);
		assertEquals("Step 2", panel.titleLabel.getText());
		NeuHomeController.resetPairing();
		assertEquals("Step 5", panel.titleLabel.getText());
		NeuHomeController.updatePairingProgress(100, true, null);
		assertEquals("Step 5", panel.titleLabel.getText());
		NeuHomeController.updatePairingProgress(100, false, "00066680A1B2");
		assertEquals("Step 6", panel.titleLabel.getText());

		// A stopped stream goes to Step 10, a disconnect goes back to the CONNECT step, and a
		// closed session goes to Step 11.
		NeuHomeController.handleStreamStopped();
		assertEquals("Step 10", panel.titleLabel.getText());
		NeuHomeController.handleDisconnected();
		assertEquals("Step 6", panel.titleLabel.getText());
		NeuHomeController.handleSessionClosed();
		assertEquals("Step 11", panel.titleLabel.getText());
	}
}
