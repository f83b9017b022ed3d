package com.elvazo.programming;

import java.io.File;

/**
 * Which firmware programming the computer can do.
 */
public final class ProgrammingSupport {

	private ProgrammingSupport() {
	}

	/**
	 * Shimmer3R devices are programmed over USB DFU with the STM32 programmer tool, which the
	 * setting stm32.programmer names; on a Mac they can be programmed only when that tool is there.
	 */
	public static boolean isShimmer3RSupportedOnMac() {
		String tool = System.getProperty("stm32.programmer");
		return tool != null && new File(tool).canExecute();
	}
}
