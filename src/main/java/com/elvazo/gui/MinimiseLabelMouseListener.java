package com.elvazo.gui;

import com.elvazo.plot.PlotFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.List;

/** "Minimise visualisation": a click iconifies every plot window. */
final class MinimiseLabelMouseListener extends MouseAdapter {
	private ConsensysMainPanel main;

	MinimiseLabelMouseListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		for (PlotFrame plotFrame : (List<PlotFrame>) main.getPlotManager().getPlotFrames()) {
			try {
				plotFrame.internalFrame.setIcon(true);
			} catch (PropertyVetoException ex) {
				ex.printStackTrace();
			}
		}
	}
}
