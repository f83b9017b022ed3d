package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Connects to the paired sensor; the wizard moves on once it is connected. */
public class ConnectStep extends SetupStep {

	public ConnectStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
