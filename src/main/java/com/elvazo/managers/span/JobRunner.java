package com.elvazo.managers.span;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.driverUtilities.SpanJob;

import java.util.concurrent.Callable;

/**
 * Runs a span's current job on the span's executor. It reports the start (message 5) and marks
 * the job runner busy; JobCallback reports the end.
 */
class JobRunner implements Callable<Object> {
	private final SpanManager span;

	JobRunner(SpanManager span) {
		this.span = span;
	}

	@Override
	public Object call() throws Exception {
		SpanJob job = span.currentJob;
		span.jobState = JobState.BUSY;
		SpanMessage started = new SpanMessage(5, span.spanId, job.jobType);
		span.sendCallBackMsg(new CallbackMessage2(5, started));
		switch (job.jobType) {
		case BSL_SPAN_FW_WRITE:
			span.executeFirmwareWrite();
			break;
		case BSL_SPAN_RESET:
			span.resetBsl();
			span.initialise();
			break;
		case SET_RADIO_CONFIG:
			span.setRadioParams(job.channel, job.groupId);
			break;
		case SPECTRUM_ANALYSER_START:
			span.resetSpectrum();
			break;
		case SPECTRUM_ANALYSER_STOP:
			span.endSpectrumMode();
			break;
		case WRITE_LED_STATE:
			span.setLedOn(job.enabled);
			break;
		case PERFORM_CONNECTION_TEST:
			span.refreshDeviceInfo();
			break;
		case SPAN_INITIALISE:
			span.initialise();
			break;
		default:
			break;
		}
		return job.jobType;
	}
}
