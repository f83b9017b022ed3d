package com.elvazo.guiComponents;

import java.awt.Color;

/** The value of a progress column's cell: a percentage and the bar's colour (null: the default). */
public class ProgressCell {

	public double progress;
	public Color color;
}
