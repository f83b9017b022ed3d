package com.elvazo.gui.gqTab;

/** GQ debug output: on when the JVM runs with -Dgq.debug=true. */
public final class GqDebug {
	public static boolean enabled = Boolean.getBoolean("gq.debug");

	private GqDebug() {
	}
}
