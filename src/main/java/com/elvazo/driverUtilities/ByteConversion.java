package com.elvazo.driverUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Conversions between numbers and bytes.
 */
public final class ByteConversion {

	/** The four bytes of the value in the byte order given. */
	public static byte[] intToByteArray(int value, ByteOrder order) {
		return ByteBuffer.allocate(4).order(order).putInt(value).array();
	}
}
