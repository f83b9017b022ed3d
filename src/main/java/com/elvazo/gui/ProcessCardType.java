package com.elvazo.gui;

/**
 * What the processing cards are opened for: signal filters only (GQ editions' FILTER button).
 */
public enum ProcessCardType {
	FILTERS
}
