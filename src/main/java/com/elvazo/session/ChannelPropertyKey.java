package com.elvazo.session;

/** The settings a channel's configuration can carry. */
public enum ChannelPropertyKey {
	RATE, RANGE, IS_USING_DEFAULT_CAL, IS_USING_VALID_CAL, CALIB_PARAM, RESOLUTION, MPL_LPF, WINDOW_LENGTH, GAIN
}
