package com.elvazo.gui.gqTab;

/** How the events tab groups trials: the trials of each event. */
public enum TrialGrouping {
	TRIALS_PER_EVENT
}
