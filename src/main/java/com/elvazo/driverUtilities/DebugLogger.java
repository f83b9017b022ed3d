package com.elvazo.driverUtilities;

import com.elvazo.driver.Capability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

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

	/** A deep copy of the object, made by serializing it. */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T copy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Whether devices are made with their friendly names: setting shimmer.friendlyNames. */
	public static boolean isFriendlyNameEnabled() {
		return Boolean.getBoolean("shimmer.friendlyNames");
	}

	/** Whether a device's name is in setting shimmer.trackedDevices (a comma-separated list). */
	public static boolean isTracked(String deviceName) {
		return java.util.Arrays.asList(System.getProperty("shimmer.trackedDevices", "").split(",")).contains(deviceName);
	}

	/** True for a non-empty run of decimal digits. */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}

	/**
	 * A time given as milliseconds since 1970 in text, as date and time on the local clock:
	 * timeFormat 0 for a 24-hour clock, any other value for a 12-hour clock; with milliseconds
	 * when asked.
	 */
	public static String formatTimestamp(String millisText, boolean withMillis, int timeFormat) {
		String pattern = "dd/MM/yyyy " + (timeFormat == 0 ? "HH" : "hh") + ":mm:ss" + (withMillis ? ".SSS" : "")
				+ (timeFormat == 0 ? "" : " a");
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millisText)));
	}

	/** A size in bytes with the largest unit that keeps it at 1 or more, e.g. "1.5 MB". */
	public static String formatSize(double bytes) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int unit = 0;
		while (bytes >= 1024 && unit < units.length - 1) {
			bytes /= 1024;
			unit++;
		}
		return String.format("%.1f %s", bytes, units[unit]);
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

	/** The map's keys ordered by their values, smallest first when ascending. */
	public static ArrayList getSortedKeys(Map map, boolean ascending) {
		ArrayList keys = new ArrayList(map.keySet());
		keys.sort((a, b) -> {
			int c = ((Comparable) map.get(a)).compareTo(map.get(b));
			return ascending ? c : -c;
		});
		return keys;
	}

	public static boolean fileExists(String path) {
		return path != null && new java.io.File(path).exists();
	}

	/** A duration in milliseconds as hours, minutes and seconds, e.g. "01:02:03". */
	public static String formatElapsedTime(long millis) {
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Milliseconds since 1970 as the local time of day, e.g. "13:05:09.250". */
	public static String formatTimestamp(long millis) {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(millis));
	}

	/** The value's eight bytes, most significant first. */
	public static byte[] longToBytes(long value) {
		return java.nio.ByteBuffer.allocate(8).putLong(value).array();
	}

	public static byte[] concatBytes(byte[] first, byte[] second) {
		byte[] bytes = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, bytes, first.length, second.length);
		return bytes;
	}

	/** The local time zone's offset from UTC, in ms, at the given time. */
	public static int getTimeZoneOffsetMillis(long millis) {
		return java.util.TimeZone.getDefault().getOffset(millis);
	}

	/** The first eight bytes as a big-endian long. */
	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** True when the firmware is the kind that has the capability, at or after its version. */
	public static boolean hasCapability(DevicePacket version, Capability capability) {
		return version.isAtLeast(capability.since);
	}

	/** Prints the current thread's stack to the error stream. */
	public static void dumpStack() {
		Thread.dumpStack();
	}

	/** A radio address as 7 bytes: the pan id, then three big-endian 16-bit values. */
	public static byte[] packAddress(int panId, int shortAddress, int deviceNumber, int channelId) {
		return new byte[] {(byte) panId, (byte) (shortAddress >> 8), (byte) shortAddress, (byte) (deviceNumber >> 8),
				(byte) deviceNumber, (byte) (channelId >> 8), (byte) channelId};
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Whether the bit of the value is set as expected. */
	public static boolean checkBit(byte value, int bit, boolean expected) {
		return ((value >> bit & 1) == 1) == expected;
	}

	/** Printable ASCII. */
	public static boolean isValidChar(char c) {
		return c >= 0x20 && c <= 0x7E;
	}

	/** The text up to the first byte that is not a valid character. */
	public static String bytesToString(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			if (!isValidChar((char) (b & 0xFF))) {
				break;
			}
			text.append((char) b);
		}
		return text.toString();
	}

	/** value in hexadecimal with at least digits digits, e.g. toHex(10, 2) is "0a". */
	public static String toHex(int value, int digits) {
		return String.format("%0" + digits + "x", value);
	}

	/** Hexadecimal text in capitals. */
	public static String toHex(String hexText) {
		return hexText.toUpperCase();
	}
}
