package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Waits while the trial's data is saved. */
public class TrialEndingStep extends SetupStep {

	public TrialEndingStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
