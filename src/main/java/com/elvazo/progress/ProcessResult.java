package com.elvazo.progress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The progress of one processing run: its type, start time and the progress of each file by key.
 */
public class ProcessResult {

	public ProcessType processType;
	public Map fileProgress = new LinkedHashMap();
	public long startTime;
	/** When the run ended, 0 while it runs. */
	public long endTime;
	/** The trial (database name) the run works on. */
	public String key;

	public ProcessResult(ProcessType processType) {
		this.processType = processType;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}
}
