package com.elvazo.driver.decoding;

import java.io.Serializable;

/**
 * Turns the bytes of a packet into raw channel values from the channels' formats: "u" or "i"
 * (unsigned or signed), the width in bits, stored in whole bytes, little-endian unless the format
 * ends in "r" or "&gt;" (big-endian). "u32signed" is a sign byte then a 4-byte magnitude; "u72" is
 * nine bytes, of which the low eight are kept.
 */
public class DefaultDecoder implements Serializable {
	public final int firmwareIdentifier;
	public final int firmwareMajor;
	public final int firmwareMinor;
	public final int firmwareInternal;
	public final int hardwareVersion;

	public DefaultDecoder(int firmwareIdentifier, int firmwareMajor, int firmwareMinor, int firmwareInternal, int hardwareVersion) {
		this.firmwareIdentifier = firmwareIdentifier;
		this.firmwareMajor = firmwareMajor;
		this.firmwareMinor = firmwareMinor;
		this.firmwareInternal = firmwareInternal;
		this.hardwareVersion = hardwareVersion;
	}

	/** The number of bytes a value of this format takes. */
	public static int byteCount(String format) {
		if (format.equals("u32signed")) {
			return 5;
		}
		return (Integer.parseInt(format.replaceAll("[^0-9]", "")) + 7) / 8;
	}

	/**
	 * Decodes count values laid out one after another in the formats given. Returns null when the
	 * bytes are too few for them.
	 */
	public long[] decode(byte[] bytes, String[] formats, int count) {
		long[] values = new long[count];
		int pos = 0;
		for (int i = 0; i < count; i++) {
			String format = formats[i];
			int n = byteCount(format);
			if (pos + n > bytes.length) {
				return null;
			}
			if (format.equals("u32signed")) {
				long magnitude = read(bytes, pos + 1, 4, false);
				values[i] = (bytes[pos] != 0) ? -magnitude : magnitude;
			} else {
				boolean bigEndian = format.endsWith("r") || format.endsWith(">");
				long v = read(bytes, pos, Math.min(n, 8), bigEndian);
				int bits = Integer.parseInt(format.replaceAll("[^0-9]", ""));
				if (format.startsWith("i") && bits < 64 && (v & (1L << (bits - 1))) != 0) {
					v -= (1L << bits);
				}
				values[i] = v;
			}
			pos += n;
		}
		return values;
	}

	private static long read(byte[] bytes, int pos, int n, boolean bigEndian) {
		long v = 0;
		for (int k = 0; k < n; k++) {
			int b = bytes[pos + (bigEndian ? k : n - 1 - k)] & 0xFF;
			v = (v << 8) | b;
		}
		return v;
	}
}
