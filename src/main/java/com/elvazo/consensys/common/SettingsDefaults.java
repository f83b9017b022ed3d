package com.elvazo.consensys.common;

import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.session.ChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Defaults the program falls back on: its folders, and version strings read as numbers.
 */
public class SettingsDefaults {

	/** Restores the default settings: the stored settings file goes, so the defaults are read next. */
	public static void restoreDefaults() {
		new java.io.File(AppConfig.configFilePath).delete();
	}

	/**
	 * Creates the settings folder and the workspace folders AppConfig names, where missing.
	 */
	public static void createDefaultFolders() {
		for (String dir : new String[] { AppConfig.shimmerAppDir, AppConfig.databaseDir, AppConfig.analyticsDatabaseDir,
				AppConfig.documentationDir, AppConfig.backupDir, AppConfig.exportDir, AppConfig.appLogsDir }) {
			ButtonMouseListeners.createDirectory(dir);
		}
	}

	/**
	 * "v2.1.10" or "2.1.10" as {2, 1, 10}; a part without digits reads as 0.
	 */
	public static int[] parseVersion(String version) {
		String[] parts = version.split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String digits = parts[i].replaceAll("\\D", "");
			numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
		}
		return numbers;
	}

	/**
	 * The time zone offset, in milliseconds, that a new database records in Database_Info.
	 */
	public static int getDefaultInfoValue() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	/**
	 * The time zone name that a new database records beside its offset.
	 */
	public static String getDefaultInfoDetail() {
		return TimeZone.getDefault().getID();
	}

	/** A time zone offset in milliseconds as "UTC+hh:mm". */
	public static String formatOffset(int offsetMillis) {
		int minutes = Math.abs(offsetMillis) / 60000;
		return String.format("UTC%s%02d:%02d", offsetMillis < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}

	/** The channel names of the ChannelInfo list. */
	public static List<String> toChannelNames(List channels) {
		List<String> names = new ArrayList<String>();
		for (Object channel : channels) {
			names.add(((ChannelInfo) channel).channelName);
		}
		return names;
	}

	/** True when the device's version is one this program supports. */
	public static boolean isConsensysSettings(DevicePacket config) {
		return config != null && config.isSupported();
	}

	/** True when version's major number (after a leading "v") is at least minimumMajor. */
	public static boolean isCompatibleVersion(String version, int minimumMajor) {
		return version != null && parseVersion(version)[0] >= minimumMajor;
	}

	/** Cuts the label's text to maxChars characters, ending in "..", keeping the full text as tooltip. */
	public static JLabel fitLabel(JLabel label, int maxChars) {
		String text = label.getText();
		if (text != null && text.length() > maxChars) {
			label.setToolTipText(text);
			label.setText(text.substring(0, maxChars - 2) + "..");
		}
		return label;
	}

	/** A sampling rate with at most two decimals, e.g. 51.2 or 256. */
	public static String formatSamplingRate(double rate) {
		return new java.text.DecimalFormat("0.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT)).format(rate);
	}

	/** True when the device runs firmware this program can configure and stream from. */
	public static boolean isFirmwareCompatible(DevicePacket config) {
		return config != null && config.firmwareIdentifier >= 0;
	}

	/** True when the device's hardware is one this program supports. */
	public static boolean isSensorSupported(DevicePacket config) {
		return config != null && config.isSupported();
	}
}
