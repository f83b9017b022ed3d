package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * A logging device's SD card as its status reports tell it: an error flag and the space used,
 * which grows while the card saves data.
 */
public class StorageStatus implements Serializable {
	private boolean sdError;
	private long driveUsedSpace;

	public boolean isSdError() {
		return sdError;
	}

	public void setSdError(boolean sdError) {
		this.sdError = sdError;
	}

	public long getDriveUsedSpace() {
		return driveUsedSpace;
	}

	public void setDriveUsedSpace(long driveUsedSpace) {
		this.driveUsedSpace = driveUsedSpace;
	}
}
