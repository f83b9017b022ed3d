package com.elvazo.database;

import com.elvazo.consensys.common.TableDataBuffer;
import com.elvazo.driver.CallbackMessage;

import java.util.Iterator;

/**
 * Writes a recording's buffered rows to its trial database off the thread that receives the
 * packets. It sleeps until woken (a buffer filled, or a stop was asked for), then writes every full
 * buffer and passes on the queued messages. On a stop it writes what is left in all buffers, clears
 * running and sends the stop message; on a failure it sends the failure message.
 */
public class InsertionThread implements Runnable {
	private final SingleTrialShimmerBTDatabase record;
	private final String name;
	private final Object lock = new Object();
	private boolean woken;
	public Thread thread;

	public InsertionThread(SingleTrialShimmerBTDatabase record, String name) {
		this.record = record;
		this.name = name;
	}

	public void startThread() {
		thread = new Thread(this, name);
		thread.start();
	}

	public void wakeUp() {
		synchronized (lock) {
			woken = true;
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		record.sendStartStreamingMessage();
		try {
			while (!record.stopRequested) {
				synchronized (lock) {
					while (!woken && !record.stopRequested) {
						lock.wait(1000);
					}
					woken = false;
				}
				while (record.hasPendingData()) {
					writeBuffers(false);
					Object message;
					while ((message = record.messageQueue.poll()) != null) {
						if (message instanceof CallbackMessage) {
							record.sendCallBackMsg(((CallbackMessage) message).messageType, message);
						}
					}
				}
			}
			writeBuffers(true);
			if (record.platformType.isStreamed()) {
				closeRecordings();
			}
			record.running = false;
			if (record.sendStopMessage) {
				record.sendStopStreamingMessage();
			}
		} catch (Exception e) {
			record.running = false;
			record.sendInsertionFailedMessage();
		}
	}

	/**
	 * Gives each recording's Bluetooth_System row (opened with the table's last id) the ids of the
	 * rows it wrote and its duration in ms, which the session's readers (start time, playback) take.
	 */
	private void closeRecordings() {
		for (Iterator iterator = record.dataMap.values().iterator(); iterator.hasNext();) {
			TableDataBuffer buffer = (TableDataBuffer) iterator.next();
			if (buffer.getInsertedCount() > 0) {
				String device = buffer.tableName.toLowerCase(java.util.Locale.ENGLISH);
				record.handler.queueUpdateIndexesAndDurationBluetoothSystem(device, record.sessionId, buffer.iterationId, buffer.sessionId + 1,
						record.handler.getLastIdBtCalibrated(device), (long) (buffer.lastTimestamp - buffer.firstTimestamp));
			}
		}
	}

	/** Writes the full buffers, or with all every buffer that holds rows. */
	private void writeBuffers(boolean all) {
		for (Iterator iterator = record.dataMap.values().iterator(); iterator.hasNext();) {
			TableDataBuffer buffer = (TableDataBuffer) iterator.next();
			if (buffer.isFull() || (all && !buffer.isEmpty())) {
				double[][][] rows = buffer.drain();
				String[] names = (String[]) record.handler.toColumnNames(buffer.channelNames, null).toArray(new String[0]);
				if (record.platformType.isStreamed()) {
					record.insertCalAndUncalData(names, buffer.tableName, rows[0], rows[1]);
				} else {
					record.insertBufferedData(buffer.tableName, names, rows[0]);
				}
			}
		}
	}
}
