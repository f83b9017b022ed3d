package com.elvazo.guiComponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A line of the given colour and thickness around a component, with rounded corners (arc the
 * corners' diameter) and padding between the line and the content.
 */
public class RoundedBorder extends AbstractBorder {

	private final Color color;
	private final int thickness;
	private final int padding;
	private final int arc;

	public RoundedBorder(Color color, int thickness, int padding, int arc) {
		this.color = color;
		this.thickness = thickness;
		this.padding = padding;
		this.arc = arc;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(thickness));
		g2.drawRoundRect(x + thickness / 2, y + thickness / 2, width - thickness, height - thickness, arc, arc);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		int inset = thickness + padding + arc / 4;
		return new Insets(inset, inset, inset, inset);
	}
}
