package com.elvazo.treeTable.liveData;

/**
 * The buttons of a live-data device row; a row's activeButton is one of their ordinals.
 */
public enum ButtonType {
	BTN_CONNECT_DISCONNECT, BTN_CONFIGURE, BTN_CALIBRATE, BTN_STREAM
}
