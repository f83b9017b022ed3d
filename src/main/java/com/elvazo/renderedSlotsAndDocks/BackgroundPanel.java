/*
 * Paints backgroundImage stretched to fill the whole panel and reports a square minimum and
 * preferred size whose side is the smaller of the parent's width and height, so layouts keep the
 * panel square inside whatever space the parent has.
 */
package com.elvazo.renderedSlotsAndDocks;

import com.elvazo.driverUtilities.DebugLogger;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public final class BackgroundPanel extends JPanel {
	
	private static boolean loaded = false;
	Image backgroundImage;

	static {
		new DebugLogger("PanelWithBackGround", Boolean.FALSE);
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g); //paint parent's background
		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this); //draw Image
	}
	
	@Override
	public final Dimension getMinimumSize() {
		Container parent = this.getParent();
		
		// Example: a parent 800 wide and 600 high gives 600 by 600. The panel must already be
		// added to a parent, because getParent() is used without a null check.
		int min = Math.min(parent.getHeight(), parent.getWidth());
		
		Dimension d = new Dimension(min, min);
		return d;
	}
	
	@Override
	public final Dimension getPreferredSize() {
		Container parent = this.getParent();
		
		int min = Math.min(parent.getHeight(), parent.getWidth());

		Dimension d = new Dimension(min, min);
		return d;
	}
}
