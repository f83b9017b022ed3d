package com.elvazo.driver;

import java.util.Arrays;

/** Buffers as erased flash holds them. */
public class BufferUtils {
	/** A buffer of length bytes, all 0xFF. */
	public static byte[] newOnesBuffer(int length) {
		byte[] buffer = new byte[length];
		Arrays.fill(buffer, (byte) 0xFF);
		return buffer;
	}
}
