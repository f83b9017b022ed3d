package com.elvazo.guiUtilities.plot;

/** How a plot's axis range is set: FIXED keeps the bounds given. */
public enum RangeMode {
	FIXED
}
