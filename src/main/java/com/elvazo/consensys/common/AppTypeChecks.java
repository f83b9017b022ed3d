package com.elvazo.consensys.common;

/** Checks on the application code a database was written by. */
public final class AppTypeChecks {

	/** @return true when the channels carry the Consensys names, that is, for any non-GQ edition */
	public static boolean isConsensysChannel(int appCode) {
		return !ConsensysCommon.isGqApp(appCode);
	}

	private AppTypeChecks() {
	}
}
