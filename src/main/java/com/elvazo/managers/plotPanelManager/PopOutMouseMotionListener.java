package com.elvazo.managers.plotPanelManager;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Repaints a pop-out window while the mouse drags on it. */
final class PopOutMouseMotionListener extends MouseMotionAdapter {

	PopOutMouseMotionListener(PlotWindowManager manager) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		e.getComponent().repaint();
	}
}
