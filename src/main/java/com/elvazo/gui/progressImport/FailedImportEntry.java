package com.elvazo.gui.progressImport;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions of one trial that could not join the existing session picked, each with the
 * code DatabaseHandler.checkConfigMatch gave.
 */
final class FailedImportEntry {
	private SessionProgressPanel panel;
	int existingSessionId;
	final List records = new ArrayList();
	final List errorCodes = new ArrayList();

	FailedImportEntry(SessionProgressPanel panel) {
		this.panel = panel;
	}
}
