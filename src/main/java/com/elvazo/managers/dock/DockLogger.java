package com.elvazo.managers.dock;

import com.elvazo.binaryfile.ShimmerSDLog;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.LogRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * A dock driver's log (a DebugLogger under the driver's name),, and the helpers that put a dock
 * error into a callback message and describe SD log files as LogRecords.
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

	/** The records of one dock's devices. */
	public static List filterByDockId(List records, String dockId) {
		List mine = new ArrayList();
		for (Object o : records) {
			if (dockId.equals(((LogRecord) o).dockId)) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** Describes a log file found at .../data/DATE_SESSION/FOLDER/FILE, whose header log has read. */
	public static void populateRecord(LogRecord record, ShimmerSDLog log, File file, String date, String folder, String session) {
		record.sourcePath = file.getAbsolutePath();
		record.fileName = file.getName();
		record.fileSize = file.length();
		record.size = file.length();
		record.folderId = folder;
		record.trialName = date;
		record.sessionName = session;
		record.sessionNumber = log.trialNumber;
		record.numberOfSamples = (int) log.getNumberOfSamples();
		if (log.getInfo() != null) {
			record.macId = log.getInfo().macId;
			record.deviceName = log.getInfo().deviceName;
		}
	}
}
