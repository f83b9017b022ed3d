package com.elvazo.algorithms.gsr.core;

import com.elvazo.sensors.ExtraSensorIds;

public final class GsrSignalNames {

	/** The GSR signal a chart shows. */
	public static final String gsr = ExtraSensorIds.GSR;

	private GsrSignalNames() {
	}
}
