package com.elvazo.updates.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable texts of the action and low-level codes an {@code UpdateException} carries. The codes
 * (4000s) share one lookup with the other error codes (ShimmerException).
 */
public final class ErrorMessages {

	public static final int INITIALISE = 4001;
	public static final int CHECK = 4002;
	public static final int DOWNLOAD = 4003;
	public static final int CONNECTION = 4011;
	public static final int CATALOGUE = 4012;
	public static final int FILE = 4013;

	public static final Map<Integer, String> messages = new HashMap<Integer, String>();
	static {
		messages.put(INITIALISE, "Initialising the update manager");
		messages.put(CHECK, "Checking for updates");
		messages.put(DOWNLOAD, "Downloading an update");
		messages.put(CONNECTION, "The update server could not be reached or refused the request");
		messages.put(CATALOGUE, "The update list could not be read");
		messages.put(FILE, "A local file could not be read or written");
	}

	private ErrorMessages() {
	}
}
