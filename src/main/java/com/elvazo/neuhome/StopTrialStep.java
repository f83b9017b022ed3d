package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Stops the trial. */
public class StopTrialStep extends SetupStep {

	public StopTrialStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
