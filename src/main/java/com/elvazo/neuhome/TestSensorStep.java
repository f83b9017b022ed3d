package com.elvazo.neuhome;

/** A set-up step of the NeuHome wizard. Checks the sensor's signal before the trial. */
public class TestSensorStep extends SetupStep {

	public TestSensorStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		super(title, text, number, showBack, busy, lastStep, action, contentType, waitsForEvent);
	}
}
