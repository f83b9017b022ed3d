package com.elvazo.progress;

import static org.junit.Assert.assertEquals;

import com.elvazo.driverUtilities.LogRecord;

import java.util.Arrays;

import org.junit.Test;

public class TransferProgressTest {

	private static LogRecord record(String file, long size) {
		LogRecord r = new LogRecord();
		r.deviceId = "Dev1";
		r.sessionNumber = 1;
		r.macAddress = "00:06:66:00:00:01";
		r.fileName = file;
		r.size = size;
		return r;
	}

	/** A stage counts a quarter of the transfer; a session is copied once all its bytes are. */
	@Test
	public void copyStageIsAQuarterOfTheTransfer() {
		TransferProgress transfer = new TransferProgress(TransferState.SD_COPY);
		transfer.startCopy(Arrays.asList(record("000", 300), record("001", 100)));
		SessionProgress session = (SessionProgress) transfer.items.get("Dev1.1");

		session.updateCopy("000", 1000);
		assertEquals(ItemStatus.COPYING, session.status);
		assertEquals(75.0, session.percent, 1e-9);
		session.updateCopy("001", 2000);
		assertEquals(ItemStatus.COPIED, session.status);

		transfer.addStepWeighted("Dev1.1", true);
		assertEquals(25.0, transfer.percent, 1e-9);
		transfer.addStepWeighted("Dev1.1", false);
		assertEquals(100.0, transfer.percent, 1e-9);
	}

	/** The import call that brings the session's files to their sizes marks the session imported. */
	@Test
	public void finishingTheImportOfAllBytesMarksTheSessionImported() {
		TransferProgress transfer = new TransferProgress(TransferState.SD_COPY);
		transfer.startCopy(Arrays.asList(record("000", 100)));
		SessionProgress session = (SessionProgress) transfer.items.get("Dev1.1");
		((FileEntry) session.files.get("000")).update(1000, 100);
		session.finishImport("Dev1.1", true);
		assertEquals(ItemStatus.IMPORTED, session.status);
	}

	/** A dual-mode transfer has two stages; a normal transfer built after it still has four. */
	@Test
	public void aDualModeTransferLeavesLaterTransfersAtFourStages() {
		new TransferProgress(TransferState.SD_COPY, true);
		TransferProgress transfer = new TransferProgress(TransferState.SD_COPY);
		transfer.startCopy(Arrays.asList(record("000", 100)));
		((SessionProgress) transfer.items.get("Dev1.1")).updateCopy("000", 1000);
		transfer.addStepWeighted("Dev1.1", true);
		assertEquals(25.0, transfer.percent, 1e-9);
	}
}
