package com.elvazo.gui;

/**
 * The stage of the import dialog a panel shows; named as the stage of the progress cards.
 */
public enum PanelType {
	SCAN, SESSIONS, IMPORT
}
