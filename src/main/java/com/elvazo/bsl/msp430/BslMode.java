package com.elvazo.bsl.msp430;

/**
 * Definition of Legacy and modern bootloader
 */
public final class BslMode {
	
	public static final int MODE_LEGACY = 1;
	
	public static final int MODE_MODERN = 2;
	
	/**
	 * All modes
	 */
	private static final int[] VALUES = new int[]{MODE_LEGACY, MODE_MODERN};
	
	/**
	 * Returns a copy, so callers cannot change the shared array.
	 */
	public static int[] values() {
		return VALUES.clone();
	}
}
