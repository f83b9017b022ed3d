package com.elvazo.driver;

/**
 * A sensor device. (Only the member the program's start uses so far; the core types bring the rest.)
 */
public abstract class ShimmerDevice {
	/**
	 * Set by AppConfig.setEdition: true in the PRO, NeuroLynQ editions, false in the basic edition.
	 */
	public static boolean advancedFeaturesEnabled = false;
}
