package com.elvazo.gui;

/**
 * What keeps the main window busy (busy cursor shown): recording, playback, or backup management.
 * The analytics panels pass PLAYBACK while they save to the study database.
 */
public enum ViewState {
	RECORD,
	PLAYBACK,
	BACKUP_MANAGEMENT
}
