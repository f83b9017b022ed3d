package com.elvazo.licensingdemo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The machine's hardware id on Windows: the BIOS serial number, read with wmic, or with
 * PowerShell where wmic is missing (AppConfig.getHardwareId tries the alternative when the
 * first one's error names wmic).
 */
public class WindowsSystemId {

	public static String getSerialNumber() {
		return lastLine("wmic", "wmic", "bios", "get", "serialnumber");
	}

	public static String getSerialNumberAlternative() {
		return lastLine("powershell", "powershell", "-NoProfile", "-Command", "(Get-CimInstance Win32_BIOS).SerialNumber");
	}

	private static String lastLine(String tool, String... command) {
		String serial = "";
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().isEmpty()) {
						serial = line.trim();
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the serial number with " + tool + ": " + e.getMessage(), e);
		}
		if (serial.isEmpty() || serial.equalsIgnoreCase("SerialNumber")) {
			throw new RuntimeException(tool + " printed no serial number");
		}
		return serial;
	}
}
