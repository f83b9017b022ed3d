package com.elvazo.consensys.common;

import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;

import java.util.ArrayList;
import java.util.List;

/**
 * The native library files the program needs in its library folder (AppConfig.consensysLibDir):
 * the SQLite library of the trial databases, built for the computer's system.
 */
public final class RequiredLibraries {

	public static final List fileNames = new ArrayList();

	private RequiredLibraries() {
	}

	/** Lists the files the system needs; the first is the one the start checks for. */
	public static void load(OS os) {
		fileNames.clear();
		if (os == OS.WINDOWS) {
			fileNames.add("sqlite4java-win32-x64-1.0.392.dll");
		} else if (os == OS.MAC) {
			fileNames.add("libsqlite4java-osx-1.0.392.dylib");
		} else if (os == OS.LINUX) {
			fileNames.add("libsqlite4java-linux-amd64-1.0.392.so");
		}
	}
}
