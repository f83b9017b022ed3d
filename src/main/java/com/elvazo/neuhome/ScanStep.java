package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Scans for the sensor and pairs it; the wizard moves on when pairing completes. */
public class ScanStep extends SetupStep {

	public ScanStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
