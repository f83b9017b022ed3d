/*
 * Gets the serial by running ioreg and scanning its output. A failure or a missing key throws a
 * RuntimeException and never returns empty.
 */
package com.elvazo.licensingdemo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The machine's hardware id on macOS: IOPlatformSerialNumber as printed by ioreg.
 */
public class MacSystemId {

	public static String getSerialNumber() {
		try {
			Process process = new ProcessBuilder("ioreg", "-rd1", "-c", "IOPlatformExpertDevice").start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains("IOPlatformSerialNumber")) {
						// The value is the last quoted piece. split drops trailing empty strings,
						// so the closing quote leaves no empty last part.
						String[] parts = line.split("\"");
						return parts[parts.length - 1];
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the serial number with ioreg: " + e.getMessage(), e);
		}
		throw new RuntimeException("ioreg printed no IOPlatformSerialNumber");
	}
}
