package com.elvazo.binaryfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes SD log files for tests: a 256-byte header of SD log firmware 0.8.0 on hardware 3 at
 * 32768/320 = 102.4 Hz with accel-LN, battery and GSR enabled and an accel calibration of offset
 * 2048, sensitivity 100, identity alignment; then one 13-byte packet per sample row
 * {ax, ay, az, battery, gsr}: timestamp u24 LE (320 ticks apart from startTicks), four u12 LE and
 * a u16 LE.
 */
public final class SdLogFiles {

	public static File write(File file, String mac, long configTime, int startTicks, int[][] samples) throws IOException {
		return write(file, mac, configTime, startTicks, samples, null);
	}

	/**
	 * With offset, the log is synchronised (header byte 16 bit 5): each 512-byte block starts with
	 * a 5-byte offset (sign byte, magnitude u32 LE) before its first of 39 packets.
	 */
	public static File write(File file, String mac, long configTime, int startTicks, int[][] samples, Long offset) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(256 + 18 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		if (offset != null) {
			b.put(16, (byte) 0x20);
		}
		b.putShort(0, (short) 320);
		b.put(3, (byte) 0x84).put(4, (byte) 0x20);
		for (int i = 0; i < 6; i++) {
			b.put(24 + i, (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16));
		}
		b.order(ByteOrder.BIG_ENDIAN).putShort(30, (short) 3).putShort(34, (short) 3).put(38, (byte) 8);
		b.putInt(52, (int) configTime);
		for (int axis = 0; axis < 3; axis++) {
			b.putShort(76 + 2 * axis, (short) 2048).putShort(82 + 2 * axis, (short) 100).put(88 + 4 * axis, (byte) 100);
		}
		b.order(ByteOrder.LITTLE_ENDIAN).position(256);
		for (int n = 0; n < samples.length; n++) {
			if (offset != null && n % 39 == 0) {
				b.put((byte) (offset < 0 ? 1 : 0)).putInt((int) Math.abs(offset));
			}
			int ticks = startTicks + 320 * n;
			b.put((byte) ticks).put((byte) (ticks >> 8)).put((byte) (ticks >> 16));
			for (int c = 0; c < 5; c++) {
				b.putShort((short) samples[n][c]);
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array(), 0, b.position());
		}
		return file;
	}

	/** Sample rows that differ by device and session: row n is {2048+n+d, 2148-n, 2248+s, 3000-n, 20000+n*d}. */
	public static int[][] samples(int count, int device, int session) {
		int[][] rows = new int[count][];
		for (int n = 0; n < count; n++) {
			rows[n] = new int[] {2048 + n + device, 2148 - n, 2248 + session, 3000 - n, 20000 + n * device};
		}
		return rows;
	}
}
