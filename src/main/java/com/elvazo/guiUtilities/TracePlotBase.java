package com.elvazo.guiUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plot of traces: each trace is named by a String[] (device, channel, calibration) and has an
 * RGB colour at the same index. Lock traces while walking them.
 */
public abstract class TracePlotBase {

	protected final List<String[]> traces = new ArrayList<>();
	protected final List<int[]> colors = new ArrayList<>();

	public abstract void configure(PlotSettings settings);

	public void addTrace(String[] names, int[] color) {
		synchronized (traces) {
			traces.add(names);
			colors.add(color);
		}
	}

	public boolean containsTrace(String[] names) {
		synchronized (traces) {
			for (String[] trace : traces) {
				if (Arrays.equals(trace, names)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The trace's names joined by spaces. */
	public String getTraceName(String[] trace) {
		return String.join(" ", trace);
	}
}
