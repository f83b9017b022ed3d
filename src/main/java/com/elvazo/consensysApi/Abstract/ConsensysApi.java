package com.elvazo.consensysApi.Abstract;

import com.elvazo.driver.ShimmerDriver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's interface to a session: the managers it runs, the trial it records, and the
 * drivers whose messages it waits for (through {@link ShimmerDriver#setWaitForData}).
 */
public abstract class ConsensysApi extends ShimmerDriver {

	/** The managers the session runs, in the order they were applied. */
	public final List<ManagerType> activeManagers = new CopyOnWriteArrayList<ManagerType>();

	/** The name of the trial being recorded or played back; empty while there is none. */
	public static String trialName = "";

	public static String getActiveTrialName() {
		return trialName;
	}
}
