package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** The "Minimise visualisation" label puts the popped-out plot windows back into the main window. */
class MinimiseLabelMouseListener extends MouseAdapter {

	private final ConsensysMainPanel main;

	MinimiseLabelMouseListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		main.getPlotManager().dockAllFrames();
	}
}
