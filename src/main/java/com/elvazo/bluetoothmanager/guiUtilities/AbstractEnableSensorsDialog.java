/*
 * Abstract class whose only member, an empty main, does nothing when launched.
 */
package com.elvazo.bluetoothmanager.guiUtilities;

public abstract class AbstractEnableSensorsDialog {
	
	public static void main(final String arg[]) {
	}

}
