package com.elvazo.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

/**
 * Shows a content panel and, over it, the components added later. Each added component lies on a
 * layer tinted with the overlay colour, so the content shows dimmed beneath it.
 */
public class OverlayPanel extends JPanel {

	private final Color overlayColor;

	public OverlayPanel(JComponent content, Color overlayColor) {
		this.overlayColor = overlayColor;
		setLayout(new OverlayLayout(this));
		super.addImpl(content, null, -1);
	}

	/** Puts the component on a tinted layer above everything added before. */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp.getParent() != null && comp.getParent().getParent() == this) return;
		JPanel layer = new JPanel(new GridBagLayout()) {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(overlayColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		layer.setOpaque(false);
		layer.add(comp);
		super.addImpl(layer, constraints, 0);
		revalidate();
		repaint();
	}

	/** Removes the component together with its layer. */
	@Override
	public void remove(Component comp) {
		if (comp.getParent() != null && comp.getParent().getParent() == this) {
			super.remove(comp.getParent());
			revalidate();
			repaint();
		}
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
