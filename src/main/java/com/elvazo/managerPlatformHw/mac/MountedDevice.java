package com.elvazo.managerPlatformHw.mac;

/**
 * A volume macOS has mounted: mount point, drive name, and the maker and model when known.
 */
public class MountedDevice {

	public enum MountState {
		MOUNTED,
		UNMOUNTED
	}

	public final String path;
	public final String drive;
	public final String manufacturer;
	public final String model;
	public final MountState state;

	public MountedDevice(String path, String drive, String manufacturer, String model, MountState state) {
		this.path = path;
		this.drive = drive;
		this.manufacturer = manufacturer;
		this.model = model;
		this.state = state;
	}

	@Override
	public String toString() {
		return drive + " at " + path + " (" + state + ")";
	}
}
