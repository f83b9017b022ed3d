package com.elvazo.licensingdemo;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The machine's hardware id on Linux: the board's serial number from DMI, or the machine id where
 * DMI cannot be read (it is readable by root only on most systems).
 */
public class LinuxSystemId {

	public static String getSerialNumber() {
		for (String file : new String[] { "/sys/class/dmi/id/product_serial", "/etc/machine-id" }) {
			try {
				String id = new String(Files.readAllBytes(Paths.get(file))).trim();
				if (!id.isEmpty()) {
					return id;
				}
			} catch (Exception e) {
				// try the next source
			}
		}
		return "";
	}
}
