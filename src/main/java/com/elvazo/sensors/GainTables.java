package com.elvazo.sensors;

import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.ConfigOption;

/**
 * ExG gain settings.
 */
public class GainTables {

	/** Whether uncalibrated ExG values are checked for saturation (Integer 1 = on). */
	public static final ConfigOption UNCAL_CHECK_SETTING = new ConfigOption("Check uncalibrated ExG", "EXG_UNCAL_CHECK",
			ConfigOptionType.CHECKBOX, null);
}
