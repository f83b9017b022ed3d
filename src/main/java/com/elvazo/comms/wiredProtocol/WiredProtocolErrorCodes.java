/*
 * Holds a static table from wired-protocol codes to their texts, filled once when the class loads.
 * DockException.text looks a code up here when ShimmerException.errorMessages has no entry for it.
 * The codes up to 7017 read as failures (errorCode) and those from 7020 as operation names
 * (operationCode).
 */
package com.elvazo.comms.wiredProtocol;

import com.elvazo.driverUtilities.ErrorCodeBase;

import java.util.Map;
import java.util.TreeMap;

/**
 * Texts of the wired protocol's operation and error codes (70xx).
 */
public final class WiredProtocolErrorCodes extends ErrorCodeBase {

	/**
	 * A TreeMap keeps the codes in ascending order; the raw type holds boxed Integer keys.
	 */
	public static final Map mMapOfMsgCodes = new TreeMap();
	/**
	 * The same map object under a second name, so an entry put through either name shows through
	 * both.
	 */
	public static final Map errorMessages = mMapOfMsgCodes;

	static {
		// Codes without an entry here, such as 7016 or 7028, come out of DockException.text as an
		// empty string.
		mMapOfMsgCodes.put(7001, "Write larger than the address range");
		mMapOfMsgCodes.put(7002, "Read larger than the address range");
		mMapOfMsgCodes.put(7010, "UART port could not be opened");
		mMapOfMsgCodes.put(7011, "UART port could not be closed");
		mMapOfMsgCodes.put(7012, "UART write failed");
		mMapOfMsgCodes.put(7013, "UART timeout");
		mMapOfMsgCodes.put(7014, "Bad response");
		mMapOfMsgCodes.put(7015, "Command refused by the device");
		mMapOfMsgCodes.put(7017, "Other device in the slot");
		mMapOfMsgCodes.put(7020, "Read firmware version");
		mMapOfMsgCodes.put(7021, "Read MAC address");
		mMapOfMsgCodes.put(7022, "Read device info");
		mMapOfMsgCodes.put(7023, "Read battery");
		mMapOfMsgCodes.put(7024, "Read real-time clock");
		mMapOfMsgCodes.put(7025, "Read config time");
		mMapOfMsgCodes.put(7026, "Read property");
		mMapOfMsgCodes.put(7027, "Write property");
		mMapOfMsgCodes.put(7029, "Read sensor settings");
		mMapOfMsgCodes.put(7031, "Read memory");
		mMapOfMsgCodes.put(7032, "Write memory");
		mMapOfMsgCodes.put(7033, "Write expansion board memory");
		mMapOfMsgCodes.put(7034, "Write daughter card id");
		mMapOfMsgCodes.put(7035, "Read daughter card id");
		mMapOfMsgCodes.put(7036, "Send command");
		mMapOfMsgCodes.put(7037, "Read Bluetooth version");
		mMapOfMsgCodes.put(7038, "DFU reset");
	}
}
