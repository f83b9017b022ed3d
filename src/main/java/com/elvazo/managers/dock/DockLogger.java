package com.elvazo.managers.dock;

import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driverUtilities.DebugLogger;


/**
 * A dock driver's log (a DebugLogger under the driver's name),, and the helper that puts a dock
 * error into a callback message.
 */
public class DockLogger {

	private final DebugLogger logger;

	public DockLogger(String tag, boolean enabled) {
		logger = new DebugLogger(tag, enabled);
	}

	public void setEnabled(boolean enabled) {
		logger.setEnabled(enabled);
	}

	public void log(String text) {
		logger.log(text);
	}

	public void info(String text) {
		logger.logInfo(text);
	}

	public void error(String text) {
		logger.logError(text);
	}

	public void error(DockException ex) {
		logger.logError(ex.getLogMessage());
	}

	/** The error's codes and text into the message, which keeps its own message type. */
	public static void fillMessage(DockException ex, CallbackMessage msg) {
		msg.errorCode = ex.operationCode;
		msg.subErrorCode = ex.errorCode;
		msg.errorMessage = ex.getFormattedMessage();
		msg.message = ex.getLogMessage();
		msg.extraInfo = ex.extraInfo;
		if (ex.dockIndex >= 0 && msg.slot < 0) {
			msg.slot = ex.dockIndex;
		}
	}
}
