package com.elvazo.driverUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * One job for a span: its type and, for a radio configuration, the channel and group id, or for
 * the LED its state.
 */
public class SpanJob {
	/** Texts of the job error codes; registered with the other error maps. */
	public static final Map errorMessages = new HashMap();

	public SpanJobType jobType;
	public int channel;
	public int groupId;
	public boolean enabled;

	public SpanJob(SpanJobType jobType) {
		this.jobType = jobType;
	}

	public SpanJob(SpanJobType jobType, int channel, int groupId) {
		this(jobType);
		this.channel = channel;
		this.groupId = groupId;
	}

	public SpanJob(SpanJobType jobType, boolean enabled) {
		this(jobType);
		this.enabled = enabled;
	}

	/** BSL_SPAN_RESET gives "Bsl Span Reset". */
	public static String getJobName(SpanJobType type) {
		StringBuilder name = new StringBuilder();
		for (String word : type.name().split("_")) {
			name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return name.toString();
	}
}
