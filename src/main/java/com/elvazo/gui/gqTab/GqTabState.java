package com.elvazo.gui.gqTab;

/** State of the GQ tab shared by the main window: set while the GQ tab holds unsaved trial edits. */
public final class GqTabState {
	public static boolean flag = false;

	private GqTabState() {
	}
}
