package com.elvazo.treeTable.device;

/**
 * A CheckState holds the value of a checkbox
 */
public final class CheckState {
	/** Constructs a CheckState */
	public CheckState(boolean state) {
		// Field initializers run before this body, so the false default never survives
		// construction.
		this.enabled = state;
	}

	/** Checkbox state */
	public boolean enabled = false;
}
