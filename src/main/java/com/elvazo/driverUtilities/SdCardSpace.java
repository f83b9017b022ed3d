package com.elvazo.driverUtilities;

import java.io.File;
import java.io.Serializable;

/** The space on a device's SD card as its mounted drive reports it, and size formatting. */
public class SdCardSpace implements Serializable {

	private final long total;
	private final long free;
	private final long usable;

	/** No card. */
	public SdCardSpace() {
		this(0, 0, 0);
	}

	public SdCardSpace(File drive) {
		this(drive.getTotalSpace(), drive.getFreeSpace(), drive.getUsableSpace());
	}

	private SdCardSpace(long total, long free, long usable) {
		this.total = total;
		this.free = free;
		this.usable = usable;
	}

	public boolean isPresent() {
		return total > 0;
	}

	public long getTotalSpace() {
		return total;
	}

	public long getFreeSpace() {
		return free;
	}

	public long getUsableSpace() {
		return usable;
	}

	public long getUsedSpace() {
		return total - free;
	}

	/** e.g. 1536 gives "1.5 KB". */
	public static String formatSize(long bytes) {
		return DebugLogger.formatSize(bytes);
	}
}
