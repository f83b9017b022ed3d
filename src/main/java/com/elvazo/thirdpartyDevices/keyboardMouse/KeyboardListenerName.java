/*
 * Name of the channel group that KeyboardMouseSensor fills with keystrokes.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

public final class KeyboardListenerName {
	public static String listenerLabel = "Keyboard Listener";
}
