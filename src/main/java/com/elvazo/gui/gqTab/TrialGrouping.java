package com.elvazo.gui.gqTab;

/**
 * How the EVENTS tab groups the trials.
 */
public enum TrialGrouping {
	TRIALS_PER_EVENT
}
