package com.elvazo.constants;

/** Which part of a dock an error concerns (DockException.dockTypeBits). */
public final class DockTypeBits {
	public static final int SDCARD = 1;
}
