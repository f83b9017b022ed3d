package com.elvazo.managers.plotPanelManager;

/** The click handler given to a plot's chart and title: a click selects the plot. */
final class PlotClickHandler extends PlotMouseListener {

	PlotClickHandler(PlotWindowManager manager) {
		super(manager);
	}
}
