/*
 * Label of the keystroke channel, used as its map key and names.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

public final class KeystrokeName {

	public static String keystrokeLabel = "Keystroke";
	
}
