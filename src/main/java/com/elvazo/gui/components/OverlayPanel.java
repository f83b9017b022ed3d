package com.elvazo.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds a content component. While disabled, the content is greyed out by a layer of the
 * overlay colour and blocked from the mouse; the components added to the overlay sit centred
 * above it.
 */
public class OverlayPanel extends JPanel {

	private final JComponent content;
	private final JComponent shade;

	public OverlayPanel(JComponent content, final Color overlayColor) {
		super(null);
		this.content = content;
		this.shade = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(overlayColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		// A mouse listener makes the shade take the clicks meant for the content below it.
		shade.addMouseListener(new java.awt.event.MouseAdapter() {
		});
		shade.setVisible(false);
		super.addImpl(content, null, -1);
		super.addImpl(shade, null, 0);
	}

	/** Added components go on top of the shade. */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, 0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		shade.setVisible(!enabled);
		repaint();
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents()) {
			if (c == content || c == shade) {
				c.setBounds(0, 0, getWidth(), getHeight());
			} else {
				Dimension d = c.getPreferredSize();
				c.setBounds((getWidth() - d.width) / 2, (getHeight() - d.height) / 2, d.width, d.height);
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return content.getPreferredSize();
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
