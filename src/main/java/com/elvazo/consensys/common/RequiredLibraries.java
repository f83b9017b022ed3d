package com.elvazo.consensys.common;

import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;

import java.util.ArrayList;
import java.util.List;

/**
 * The library files the program needs in its library folder (AppConfig.consensysLibDir): the SQLite
 * library of the trial databases (sqlite-jdbc, which carries its native code for each system; the
 * build copies it there).
 */
public final class RequiredLibraries {

	public static final List fileNames = new ArrayList();

	private RequiredLibraries() {
	}

	/** Lists the files the system needs (the same on each); the first is the one the start checks for. */
	public static void load(OS os) {
		fileNames.clear();
		fileNames.add("sqlite-jdbc-3.50.3.0.jar");
	}
}
