package com.elvazo.comms.errors;

import com.elvazo.driverUtilities.ErrorCodeBase;

import java.util.Map;
import java.util.TreeMap;

/**
 * Codes and texts of connection errors; the drivers register the map with ShimmerException.
 */
public final class CommsErrorCodes extends ErrorCodeBase {

	public static final Map errorMessages = new TreeMap();
}
