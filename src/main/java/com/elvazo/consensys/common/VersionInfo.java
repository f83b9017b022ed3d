package com.elvazo.consensys.common;

/**
 * The build and revision numbers of the program, written with its version into each trial
 * database.
 */
public final class VersionInfo {
	private static final int BUILD = 0;
	private static final int REVISION = 0;

	private VersionInfo() {
	}

	public static int getBuild() {
		return BUILD;
	}

	public static int getRevision() {
		return REVISION;
	}
}
