package com.elvazo.gui;

/**
 * The stages of the main window's step-by-step dialogs: the SD import (scan the cards, add or
 * remove sessions, import) and the processing (choose the processing, the signals, process).
 */
public enum ProgressStage {
	NONE,
	SCAN,
	SESSIONS,
	IMPORT,
	CHANNELS,
	PROCESS
}
