package com.elvazo.managers.plotPanelManager;

import com.elvazo.plot.PlotFrameBase;

import java.util.Comparator;

import javax.swing.JInternalFrame;

/** Orders windows as they were added to the manager. */
final class FrameOrderComparator implements Comparator<JInternalFrame> {

	private final PlotWindowManager manager;

	FrameOrderComparator(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public int compare(JInternalFrame a, JInternalFrame b) {
		return Integer.compare(indexOf(a), indexOf(b));
	}

	private int indexOf(JInternalFrame frame) {
		synchronized (manager.frames) {
			for (int i = 0; i < manager.frames.size(); i++) {
				PlotFrameBase f = manager.frames.get(i);
				if (f != null && f.internalFrame == frame) {
					return i;
				}
			}
		}
		return Integer.MAX_VALUE;
	}
}
