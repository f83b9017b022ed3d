/*
 * Defines the two row-label modes. values returns a copy, so callers cannot change the shared
 * array.
 */
package com.elvazo.treeTable.device;

public final class ViewMode {
	public static final int modeAlias = 1;
	public static final int modeName = 2;

	private static final int[] modes = new int[]{modeAlias, modeName};

	public static int[] values() {
		return modes.clone();
	}
}
