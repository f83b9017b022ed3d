package com.elvazo.plot;

/** Where a frame is shown: NORMAL is docked in its desktop pane. */
public enum PlotFrameState {
	NORMAL
}
