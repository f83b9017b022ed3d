package com.elvazo.managers.plotPanelManager;

/** The accelerometers an orientation algorithm can read. */
enum AccelSource {
	ACCEL_LN("Accel_LN"),
	ACCEL_WR("Accel_WR");

	final String channelPrefix;

	AccelSource(String channelPrefix) {
		this.channelPrefix = channelPrefix;
	}
}
