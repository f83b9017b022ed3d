package com.elvazo.driverUtilities;

/**
 * Whether a channel's raw value is a signed or an unsigned number.
 */
public enum DataFormat {
	INT16(true),
	UINT16(false),
	UINT24(false),
	UINT64(false);

	public final boolean signed;

	private DataFormat(boolean signed) {
		this.signed = signed;
	}
}
