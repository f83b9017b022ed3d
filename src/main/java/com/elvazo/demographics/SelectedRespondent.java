package com.elvazo.demographics;

/** A respondent of the segment's respondent tree: trial name, session number and device id. */
final class SelectedRespondent {
	private SegmentPanel panel;
	private String trialName;
	private Integer sessionNumber;
	private String deviceId;

	SelectedRespondent(SegmentPanel panel, String trialName, Integer sessionNumber, String deviceId) {
		this.panel = panel;
		this.trialName = trialName;
		this.sessionNumber = sessionNumber;
		this.deviceId = deviceId;
	}

	final String getTrialName() {
		return this.trialName;
	}

	final int getSessionNumber() {
		return this.sessionNumber.intValue();
	}

	final String getDeviceId() {
		return this.deviceId;
	}
}
