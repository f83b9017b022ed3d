package com.elvazo.managers.dock;

/** LED animations a base dock shows to be identified. */
public enum IdentifyPattern {
	/** one slot LED at a time, along the slots and back */
	SWING
}
