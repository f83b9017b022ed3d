package com.elvazo.session;

/** Platform types. */
public enum Platform2 {
	/**
	 * Declaration order fixes ordinal() and the order of values().
	 */
	CONSENSYS,
	GQ
}
