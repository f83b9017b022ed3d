package com.elvazo.gui;

/**
 * Keys of LiveDataCard.icons, the webcam icons of the Live Data tab and its dialogs.
 */
public enum IconKey {
	DISABLED_WEBCAM_GREY,
	ADD_WEBCAM_GREY
}
