package com.elvazo.updates.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable texts of the action and low-level codes an {@code UpdateException} carries.
 */
public final class ErrorMessages {

	public static final String INITIALISE = "UPD_INIT";
	public static final String CHECK = "UPD_CHECK";
	public static final String DOWNLOAD = "UPD_DOWNLOAD";
	public static final String CONNECTION = "UPD_CONNECTION";
	public static final String CATALOGUE = "UPD_CATALOGUE";
	public static final String FILE = "UPD_FILE";

	public static final Map<String, String> messages = new HashMap<String, String>();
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
