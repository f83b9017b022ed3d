package com.elvazo.driverUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints a component's log lines, each with the time and the component's name, while it is
 * enabled; debug lines only while debug is enabled too. Also holds the small byte and text
 * helpers the drivers share.
 */
public class DebugLogger {

	private final String name;
	private boolean enabled;
	private boolean debugEnabled;

	public DebugLogger(String name, boolean enabled) {
		this(name, enabled, false);
	}

	public DebugLogger(String name, boolean enabled, boolean debugEnabled) {
		this.name = name;
		this.enabled = enabled;
		this.debugEnabled = debugEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public void log(Object message) {
		if (enabled) {
			print("", message);
		}
	}

	public void logInfo(Object message) {
		if (enabled) {
			print("INFO ", message);
		}
	}

	public void warn(Object message) {
		if (enabled) {
			print("WARN ", message);
		}
	}

	public void logError(Object message) {
		print("ERROR ", message);
	}

	public void debug(Object message) {
		if (enabled && debugEnabled) {
			print("DEBUG ", message);
		}
	}

	private void print(String level, Object message) {
		String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		System.out.println(time + " " + level + name + ": " + message);
	}

	/** Sleeps for ms milliseconds; an interrupt ends the sleep early and is kept on the thread. */
	public void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Two upper-case hex digits. */
	public static String byteToHexString(byte value) {
		return String.format("%02X", value & 0xFF);
	}

	/** The bytes as hex pairs separated by spaces. */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte value : bytes) {
			text.append(text.length() > 0 ? " " : "").append(byteToHexString(value));
		}
		return text.toString();
	}

	/** The date orders a time format index selects. */
	private static final String[] TIME_FORMATS = { "dd/MM/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "yyyy/MM/dd HH:mm:ss" };

	/** Epoch milliseconds (as text) as a local date and time in the given format, with milliseconds if asked. */
	public static String formatTimestamp(String millis, boolean withMillis, int timeFormat) {
		String pattern = TIME_FORMATS[Math.max(0, Math.min(timeFormat, TIME_FORMATS.length - 1))];
		return new SimpleDateFormat(withMillis ? pattern + ".SSS" : pattern).format(new Date(Long.parseLong(millis)));
	}

	/** A size in bytes as B, KB, MB or GB with one decimal. */
	public static String formatSize(double bytes) {
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		while (bytes >= 1024 && unit < units.length - 1) {
			bytes /= 1024;
			unit++;
		}
		return String.format("%.1f %s", bytes, units[unit]);
	}
}
