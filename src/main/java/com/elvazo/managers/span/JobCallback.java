package com.elvazo.managers.span;

import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.driverUtilities.SpanJob;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.spanComms.SpanException;

import com.google.common.util.concurrent.FutureCallback;

/** Hands the end of a span's job, and its error if any, to the span. */
class JobCallback implements FutureCallback<Object> {
	private final SpanManager span;

	JobCallback(SpanManager span) {
		this.span = span;
	}

	@Override
	public void onSuccess(Object result) {
		span.onJobComplete(true, null);
	}

	@Override
	public void onFailure(Throwable t) {
		span.onJobComplete(false, toSpanException(t));
	}

	/** Keeps the codes and details of a dock or driver error; anything else keeps its message. */
	private SpanException toSpanException(Throwable t) {
		if (t instanceof SpanException) {
			return (SpanException) t;
		}
		String job = span.currentJob == null ? "" : SpanJob.getJobName(span.currentJob.jobType);
		SpanException e = new SpanException(span.spanId, job, 0);
		if (t instanceof DockException) {
			DockException d = (DockException) t;
			e.errorCode = d.errorCode;
			e.subErrorCode = d.subErrorCode;
			e.errorMessage = d.errorMessage;
			e.errorData = d.errorData;
			e.errorDetails = d.errorDetails;
		} else if (t instanceof ShimmerException) {
			ShimmerException s = (ShimmerException) t;
			e.errorCode = s.errorCode;
			e.subErrorCode = s.subErrorCode;
			e.errorMessage = s.errorMessage;
			e.errorData = s.errorData;
			e.errorDetails = s.errorDetails;
		} else {
			e.errorMessage = t.toString();
		}
		e.addCause(t);
		return e;
	}
}
