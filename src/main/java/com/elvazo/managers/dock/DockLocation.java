/*
 * Two-value enum that tells docks apart from bases.
 */
package com.elvazo.managers.dock;

public enum DockLocation {

	DOCKS,
	BASES
}
