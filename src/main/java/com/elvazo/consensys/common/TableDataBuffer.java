package com.elvazo.consensys.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one source's table waiting to be inserted while a trial is recorded: calibrated and
 * uncalibrated values of the source's channels, one row a packet. The buffer is full at its
 * capacity; it holds up to maxCapacity rows, after which rows are refused until it is drained.
 */
public class TableDataBuffer {
	public final String tableName;
	public final List<String> channelNames;
	public final boolean sd;
	public int sessionId;
	public int iterationId;
	public int moduleId;
	public boolean firstPacket = true;
	public double firstTimestamp;
	/** The time of the last row buffered (its timestampIndex column). */
	public double lastTimestamp;
	public int timestampIndex = -1;
	/** A progress report goes out every reportInterval rows. */
	public int reportInterval;
	private final int capacity;
	private final int maxCapacity;
	private final List<double[]> cal = new ArrayList<double[]>();
	private final List<double[]> uncal = new ArrayList<double[]>();
	private int insertedCount;
	private int totalCount;

	/** keys: the source's channels (ChannelDetails) or their names. */
	public TableDataBuffer(String tableName, int capacity, int maxCapacity, List keys) {
		this(tableName, capacity, maxCapacity, keys, false);
	}

	public TableDataBuffer(String tableName, int capacity, int maxCapacity, List keys, boolean sd) {
		this.tableName = tableName;
		this.capacity = Math.max(1, capacity);
		this.maxCapacity = Math.max(this.capacity, maxCapacity);
		this.sd = sd;
		this.reportInterval = this.capacity;
		this.channelNames = new ArrayList<String>();
		for (Object key : keys) {
			channelNames.add(key instanceof com.elvazo.driverUtilities.ChannelDetails
					? ((com.elvazo.driverUtilities.ChannelDetails) key).objectClusterName : String.valueOf(key));
		}
	}

	/** Clears the rows before the first packet is buffered. */
	public synchronized void prepare() {
		cal.clear();
		uncal.clear();
	}

	/** False when the row has the wrong width or the buffer is at its maximum. */
	public synchronized boolean bufferData(double[] calRow, double[] uncalRow) {
		if (calRow.length != channelNames.size() || cal.size() >= maxCapacity) {
			return false;
		}
		cal.add(calRow);
		uncal.add(uncalRow);
		if (timestampIndex >= 0) {
			lastTimestamp = calRow[timestampIndex];
		}
		insertedCount++;
		totalCount = Math.max(totalCount, insertedCount);
		return true;
	}

	public synchronized boolean isFull() {
		return cal.size() >= capacity;
	}

	public synchronized boolean isEmpty() {
		return cal.isEmpty();
	}

	/** Takes the buffered rows out: [calibrated rows, uncalibrated rows]. */
	public synchronized double[][][] drain() {
		double[][][] rows = {cal.toArray(new double[0][]), uncal.toArray(new double[0][])};
		cal.clear();
		uncal.clear();
		return rows;
	}

	/** Rows buffered since the start. */
	public int getInsertedCount() {
		return insertedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
