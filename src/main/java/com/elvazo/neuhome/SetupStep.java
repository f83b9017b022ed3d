package com.elvazo.neuhome;

/**
 * One step of the NeuHome set-up wizard: its title ("Step n"), its text, an optional hint and
 * second text, its number, the action it starts and the content it shows (an image for IMAGE
 * steps). A step that waits for an event (scan, connection, trial) has no Next button: the wizard
 * moves on when the event arrives. The last step ends the wizard.
 */
public class SetupStep {

	public final String title;
	public final String text;
	public final String hint;
	public final String subText;
	public final int number;
	public final boolean showBack;
	public final boolean busy;
	public final boolean lastStep;
	public final StepAction action;
	public final StepContentType contentType;
	public final String imagePath;
	public final boolean waitsForEvent;

	public SetupStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType) {
		this(title, text, "", "", number, showBack, busy, lastStep, false, false, action, contentType, null, false);
	}

	public SetupStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, boolean waitsForEvent) {
		this(title, text, "", "", number, showBack, busy, lastStep, false, false, action, contentType, null, waitsForEvent);
	}

	public SetupStep(String title, String text, int number, boolean showBack, boolean busy, boolean lastStep,
			StepAction action, StepContentType contentType, String imagePath, boolean waitsForEvent) {
		this(title, text, "", "", number, showBack, busy, lastStep, false, false, action, contentType, imagePath, waitsForEvent);
	}

	/** The fourth and fifth flag are taken for the caller's layout; the wizard does not use them. */
	public SetupStep(String title, String text, String hint, String subText, int number, boolean showBack,
			boolean busy, boolean lastStep, boolean flag4, boolean flag5, StepAction action,
			StepContentType contentType, String imagePath, boolean waitsForEvent) {
		this.title = title;
		this.text = text;
		this.hint = hint;
		this.subText = subText;
		this.number = number;
		this.showBack = showBack;
		this.busy = busy;
		this.lastStep = lastStep;
		this.action = action;
		this.contentType = contentType;
		this.imagePath = imagePath;
		this.waitsForEvent = waitsForEvent;
	}
}
