/*
 * Turns a decoded float or 16-bit short buffer into floats from -1 to 1, then into signed PCM
 * bytes for a line's format. Each read uses a rewound duplicate, so the caller's buffer position
 * stays put and the buffer is read from 0 to its limit.
 */
package com.elvazo.video;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

/** Converts decoded audio samples to floats and to the bytes of a PCM line. */
public final class AudioConverter {

	public static float[] toFloatArray(FloatBuffer buffer) {
		FloatBuffer samples = buffer.duplicate();
		samples.rewind();
		float[] floats = new float[samples.remaining()];
		samples.get(floats);
		return floats;
	}

	public static float[] toFloatArray(ShortBuffer buffer) {
		ShortBuffer samples = buffer.duplicate();
		samples.rewind();
		float[] floats = new float[samples.remaining()];
		for (int i = 0; i < floats.length; i++) {
			// Dividing by 32768 maps -32768 to exactly -1 and 32767 to just under 1.
			floats[i] = samples.get() / 32768f;
		}
		return floats;
	}

	/** Signed PCM of the format's sample size (8 or 16 bits) and byte order. */
	public static byte[] toByteArray(float[] floats, AudioFormat format) {
		int size = format.getSampleSizeInBits() / 8;
		byte[] bytes = new byte[floats.length * size];
		for (int i = 0; i < floats.length; i++) {
			// The value is clamped to -1..1, then scaled. For example, 0.5 at 16 bits gives
			// round(16383.5) = 16384, written as bytes 0x40, 0x00 in big-endian order.
			int value = Math.round(Math.max(-1f, Math.min(1f, floats[i])) * (size == 1 ? 127 : 32767));
			if (size == 1) {
				bytes[i] = (byte) value;
			} else if (format.isBigEndian()) {
				bytes[2 * i] = (byte) (value >> 8);
				bytes[2 * i + 1] = (byte) value;
			} else {
				bytes[2 * i] = (byte) value;
				bytes[2 * i + 1] = (byte) (value >> 8);
			}
		}
		return bytes;
	}

	public static byte[] toByteArray(Buffer buffer, AudioFormat format) {
		if (buffer instanceof FloatBuffer) {
			return toByteArray(toFloatArray((FloatBuffer) buffer), format);
		} else if (buffer instanceof ShortBuffer) {
			return toByteArray(toFloatArray((ShortBuffer) buffer), format);
		}
		// Any other buffer type gives no bytes.
		return new byte[0];
	}
}
