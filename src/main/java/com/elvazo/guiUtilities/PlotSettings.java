package com.elvazo.guiUtilities;

/** The settings a trace plot is configured with (an overlay takes none of them). */
public class PlotSettings {
}
