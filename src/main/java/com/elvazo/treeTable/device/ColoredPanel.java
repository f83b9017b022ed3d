/*
 * Declares a JPanel subclass with color fields: a shared gray default, border and foreground
 * colors taken from AppConfig, and no background color.
 */
package com.elvazo.treeTable.device;

import com.elvazo.consensys.common.AppConfig;

import java.awt.Color;

import javax.swing.JPanel;

public class ColoredPanel extends JPanel {
	public static Color defaultColor = Color.gray;

	private Color borderColor = AppConfig.darkOrangeColor;
	protected Color foregroundColor = AppConfig.redColor;
	protected Color backgroundColor = null; // No default
}
