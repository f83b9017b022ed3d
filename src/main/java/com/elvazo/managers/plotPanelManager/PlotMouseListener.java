package com.elvazo.managers.plotPanelManager;

import com.elvazo.plot.PlotFrame;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

/** Selects the plot clicked on; its frame then reports the selection (150). */
class PlotMouseListener extends MouseAdapter {

	private final PlotWindowManager manager;

	PlotMouseListener(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		for (Component c = e.getComponent(); c != null; c = c.getParent()) {
			PlotFrame plot = c.getName() == null ? null : manager.getPlotByName(c.getName());
			if (plot != null) {
				try {
					plot.internalFrame.setSelected(true);
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				}
				return;
			}
		}
	}
}
