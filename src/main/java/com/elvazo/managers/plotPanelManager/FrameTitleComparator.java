package com.elvazo.managers.plotPanelManager;

import java.util.Comparator;

import javax.swing.JInternalFrame;

/** Orders windows by title. */
final class FrameTitleComparator implements Comparator<JInternalFrame> {

	FrameTitleComparator(PlotWindowManager manager) {
	}

	@Override
	public int compare(JInternalFrame a, JInternalFrame b) {
		return a.getTitle().compareTo(b.getTitle());
	}
}
