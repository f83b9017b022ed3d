package com.elvazo.managers.dock;

/** A base dock's firmware version as it reports it: major, minor, release, patch, build. */
public class DockVersion {
	public int major = -1;
	public int minor = -1;
	public int release = -1;
	public int patch = -1;
	public int build = -1;

	public DockVersion() {
	}

	public DockVersion(int major, int minor, int release, int patch, int build) {
		this.major = major;
		this.minor = minor;
		this.release = release;
		this.patch = patch;
		this.build = build;
	}
}
