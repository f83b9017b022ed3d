package com.elvazo.driverUtilitiesClosed;

import java.io.File;

/** A firmware image to program: its file and the hardware and firmware version it carries (fwIdentifier -1: unknown). */
public class FirmwareInfo {
	public File file;
	public int hwVersion = -1;
	public int fwIdentifier = -1;
	public int fwVersionMajor;
	public int fwVersionMinor;
	public int fwVersionInternal;

	public FirmwareInfo(File file) {
		this.file = file;
	}
}
