package com.elvazo.modes;

/**
 * The mode the program's server connection runs in.
 */
public enum AppMode {
	NEUHOME
}
