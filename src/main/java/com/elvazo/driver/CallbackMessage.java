package com.elvazo.driver;

import java.util.Map;
import java.util.TreeMap;

/**
 * The details of one event a driver reports: messageType says what happened, dockId and slot
 * where, and the other fields carry what the event is about.
 */
public class CallbackMessage {

	/** Texts of the message codes, keyed by code; filled by the drivers that define codes. */
	public static final Map errorMessages = new TreeMap();
	/** Display names of the firmware and version codes, keyed by code. */
	public static final Map labels = new TreeMap();

	public int messageType;
	public String dockId;
	public int slot = -1;
	public Object payload;

	public String key;
	public Object value;
	public String text;
	public String message;
	public String name;
	public String path;
	public String fileName;
	public String deviceName;
	public String deviceId;
	public String macId;
	public String spanId;
	public String shimmerName;
	public String uniqueId;
	public String sourceId;
	public String portName;
	public String sessionId;
	public String databasePath;
	public String notes;
	public String label;
	public Object session;
	public Object request;
	public Object response;
	public Object state;
	public Object states;
	public Object data;
	public int sensorId;
	public int resultCode;
	public int resultDetail;
	public int errorCode;
	public int subErrorCode;
	public String errorMessage;
	public String errorData;
	public String errorDetails;
	public String extraInfo;
	public int firmwareId;
	public int firmwareTypeCode;
	public int versionCode;
	public int versionMajor;
	public int versionMinor;
	public String versionInfo;
	public float hardwareRevision;
	public int sessionNumber;
	public int commandType;
	public int dockState;
	/** a base dock's indicator LEDs, bit k-1 = slot k */
	public int slotStateBits;
	public int readyState;
	public int itemIndex;
	public String itemKey;
	public boolean flag;
	public double percentValue;
	public long totalBytes;
	public long doneBytes;
	public long total;
	public double weight;
	public int batteryStatus;
	public double batteryVoltage;
	public int batteryLevel;
	public double batteryTemp;
	public int dataCount;
	/** order of the message among the queued ones */
	public int sortKey;
	public com.elvazo.driverUtilities.DeviceKind deviceKind;
	public int statusFlags;

	public CallbackMessage(int messageType) {
		this.messageType = messageType;
	}

	public CallbackMessage(int messageType, String dockId) {
		this(messageType);
		this.dockId = dockId;
	}

	/** A dock's report on itself (its own firmware write), keyed by the dock's id as its job's item is. */
	public CallbackMessage(String dockId, int messageType) {
		this(messageType, dockId);
		this.key = dockId;
	}

	/** A message about a dock's slot; key is the slot's device key, dockId.NN (none for slot -1, the dock itself). */
	public CallbackMessage(int messageType, String dockId, int slot) {
		this(messageType, dockId);
		this.slot = slot;
		if (slot >= 0) {
			this.key = dockId + "." + String.format("%02d", slot);
		}
	}

	/** A dock's report on one of its requests (56 started, 57 done, 58 failed), keyed by the dock's or device's id. */
	public CallbackMessage(int messageType, String dockId, com.elvazo.driverUtilities.DockRequest request) {
		this(messageType, dockId);
		this.key = dockId;
		this.request = request;
	}

	public CallbackMessage(int messageType, String dockId, Object payload) {
		this(messageType, dockId);
		this.payload = payload;
	}

	public CallbackMessage(int messageType, Object payload) {
		this(messageType);
		this.payload = payload;
	}

	/** The text registered for this message's code, or an empty text. */
	public String getDescription() {
		return (String) errorMessages.getOrDefault(messageType, "");
	}
}
