package com.elvazo.comms.wiredProtocol;

import com.elvazo.exceptions.ShimmerException;

import java.util.concurrent.ExecutionException;

/**
 * A failed dock or docked-device operation: which dock (and port or slot), the operation's code
 * and the error's code, whose texts come from the registered message maps.
 */
public class DockException extends ExecutionException {

	public String dockId;
	public String portName;
	public int dockIndex = -1;
	public int operationCode;
	public int errorCode;
	public String errorMessage;
	public String extraInfo;
	public String filePath;
	public StackTraceElement[] stackTrace;
	public String deviceMac;
	public int subErrorCode;
	public String errorData;
	public String errorDetails;
	public String comPort;
	public int dockTypeBits;
	/** the task code of the dock request that failed */
	public int taskCode;
	/** "0" when the failure ends the device's setup */
	public String failedCommand;
	/** dockId.NN of the device */
	public String uniqueId;

	public DockException(String dockId, String portName, int operationCode, int errorCode) {
		this.dockId = dockId;
		this.portName = portName;
		this.operationCode = operationCode;
		this.errorCode = errorCode;
	}

	public DockException(String dockId, int dockIndex, int operationCode, int errorCode) {
		this(dockId, (String) null, operationCode, errorCode);
		this.dockIndex = dockIndex;
	}

	/** dockTypeBits: which part of the dock failed (DockTypeBits) */
	public DockException(String dockId, int dockIndex, int operationCode, int errorCode, int dockTypeBits) {
		this(dockId, dockIndex, operationCode, errorCode);
		this.dockTypeBits = dockTypeBits;
	}

	public DockException(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorDetails(String errorMessage, StackTraceElement[] stackTrace) {
		this.errorMessage = errorMessage;
		this.stackTrace = stackTrace;
	}

	public void setSource(String dockId, int dockIndex) {
		this.dockId = dockId;
		this.dockIndex = dockIndex;
	}

	public void attachCause(Throwable cause) {
		initCause(cause);
	}

	public void setDeviceInfo(String dockId, String deviceMac) {
		this.dockId = dockId;
		this.deviceMac = deviceMac;
	}

	private static String text(int code) {
		Object text = ShimmerException.errorMessages.get(code);
		if (text == null) {
			text = WiredProtocolErrorCodes.mMapOfMsgCodes.get(code);
		}
		return text == null ? "" : text.toString();
	}

	/** "dock[.slot] operation: error (details)". */
	public String getFormattedMessage() {
		return dockId + (dockIndex >= 0 ? "." + String.format("%02d", dockIndex) : "") + " " + text(operationCode) + ": "
				+ text(errorCode) + (errorMessage != null ? " (" + errorMessage + ")" : "");
	}

	public String getLogMessage() {
		return "Error " + operationCode + "/" + errorCode + " " + getFormattedMessage() + (filePath != null ? " " + filePath : "");
	}

	@Override
	public String getMessage() {
		return getLogMessage();
	}
}
