package com.elvazo.plot;

import info.monitorenter.gui.chart.ITrace2D;

import java.util.Map;

/**
 * Chooses which signals of a plot window's chart are drawn.
 */
public class ChartHandler {

	private final PlotChart chart;

	public ChartHandler(PlotChart chart) {
		this.chart = chart;
	}

	/**
	 * Shows the traces whose name holds signalName and hides the others; "all" shows every trace.
	 */
	public void showSignal(String signalName) {
		for (Map.Entry<String, ITrace2D> entry : chart.series.entrySet()) {
			entry.getValue().setVisible(signalName.equals("all") || entry.getKey().contains(signalName));
		}
		chart.repaint();
	}
}
