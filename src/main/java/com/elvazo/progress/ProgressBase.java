package com.elvazo.progress;

import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress of one item: done out of total, as a percent rounded to scale decimal places, with the
 * rate of the last update in units per second.
 */
public class ProgressBase implements Serializable {
	public double total;
	public double done;
	public double percent;
	public ItemStatus status = ItemStatus.PENDING;
	public int progressCount;
	public int progressTotal;
	public CopyOnWriteArrayList<ConfigEntry> configEntries = new CopyOnWriteArrayList<ConfigEntry>();
	public String details = "";
	protected transient DebugLogger logger = new DebugLogger(getClass().getSimpleName(), false);
	private int scale = 2;
	private long lastTime;
	private double rate;

	/**
	 * time is a clock reading in ms (or the elapsed ms); value is the new done count.
	 */
	public void update(long time, double value) {
		if (lastTime != 0 && time > lastTime) {
			rate = (value - done) * 1000.0 / (time - lastTime);
		}
		lastTime = time;
		done = value;
		if (total != 0) {
			percent = BigDecimal.valueOf(done * 100.0 / total).setScale(scale, RoundingMode.HALF_UP).doubleValue();
		}
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	public final void setPercentComplete(double percent) {
		this.percent = percent;
	}

	public final double getPercent() {
		return percent;
	}

	public final double getRate() {
		return rate;
	}

	public final void addConfig(ConfigEntry entry) {
		configEntries.add(entry);
	}

	public final void setDetails(String details) {
		this.details = details;
	}

	/**
	 * A deep copy through serialization; null if it fails.
	 */
	public ProgressBase copy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(this);
			return (ProgressBase) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		logger = new DebugLogger(getClass().getSimpleName(), false);
	}
}
