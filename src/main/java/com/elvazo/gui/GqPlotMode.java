package com.elvazo.gui;

/**
 * Which GQ signals the plots show, chosen in the settings.
 */
public enum GqPlotMode {
	GQ_PLOT_GSR_AND_HR,
	GQ_PLOT_HR_ONLY,
	GQ_PLOT_GSR_ONLY
}
