package com.elvazo.gui;

/** Which signals the GQ plots show: GSR and heart rate, heart rate only, or GSR only. */
public enum GqPlotMode {
	GQ_PLOT_GSR_AND_HR,
	GQ_PLOT_HR_ONLY,
	GQ_PLOT_GSR_ONLY
}
