package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Starts the trial. */
public class StartTrialStep extends SetupStep {

	public StartTrialStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
