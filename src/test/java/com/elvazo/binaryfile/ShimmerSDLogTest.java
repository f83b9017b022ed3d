/*
 * Writes SD log files with SdLogFiles into a temporary folder and reads them back through
 * ShimmerSDLog. Each read follows the same order: loadSdHeader, then nextPacket until isEndOfFile,
 * then closeFile. The tests check header fields, raw and calibrated channel values, timestamps
 * across a counter wrap, the duration estimate, and offsets in synchronised logs.
 */
package com.elvazo.binaryfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.sensors.ExtraSensorIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShimmerSDLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Header, then every packet decoded and calibrated, the timestamp across a counter wrap. */
	@Test
	public void readsHeaderAndPackets() throws Exception {
		int[][] rows = SdLogFiles.samples(50, 1, 2);
		// Starting 640 ticks below 0xFFFFFF puts packet 2 at exactly 0xFFFFFF, so packet 3's
		// 24-bit timestamp wraps to 319.
		File file = SdLogFiles.write(new File(tmp.getRoot(), "Dev-001/000"), "0006667788AA", 1234567, 0xFFFFFF - 640, rows);
		ShimmerSDLog log = new ShimmerSDLog(file.getPath(), "Dev-001");
		assertTrue(log.loadSdHeader());
		assertEquals(102.4, log.getSamplingRate(), 1e-9);
		// The MAC is written in upper case but read back in lower case.
		assertEquals("0006667788aa", log.macAddress);
		assertEquals(1234567, log.configTime);
		List<DataPacket> packets = new ArrayList<DataPacket>();
		while (!log.isEndOfFile()) {
			packets.add(log.nextPacket());
		}
		log.closeFile();

		assertEquals(rows.length, packets.size());
		DataPacket p = packets.get(10);
		assertEquals(rows[10][0], p.getValue(ChannelLabels.ACCEL_LN_X, "UNCAL"), 0);
		// rows[10][1] is 2148 - 10 = 2138, which calibrates to (2138 - 2048) / 100 = 0.9 with
		// identity alignment.
		assertEquals((rows[10][1] - 2048) / 100.0, p.getValue(ChannelLabels.ACCEL_LN_Y, "CAL"), 1e-9);
		assertEquals(rows[10][4], p.getValue(ExtraSensorIds.GSR, "UNCAL"), 0);
		// rows[10][3] is 2990, so the expected battery value is 2990 * 3000 / 4095 ≈ 2190.48.
		assertEquals(rows[10][3] * 3000.0 / 4095.0, p.getValue(ChannelLabels.BATTERY, "CAL"), 1e-9);
		// Packets 2 and 3 straddle the wrap, yet still differ by 320 ticks, or 320 / 32.768 =
		// 9.765625 ms.
		assertEquals(320 / 32.768, packets.get(3).timestamp - packets.get(2).timestamp, 1e-6);
	}

	/** The duration estimated from the file size keeps the fraction of a second: 906 bytes / 13 = 69 packets at 102.4 Hz. */
	@Test
	public void elapsedTimeKeepsMilliseconds() throws Exception {
		File file = SdLogFiles.write(new File(tmp.getRoot(), "Dev-003/000"), "0006667788CC", 1, 0, SdLogFiles.samples(50, 3, 1));
		ShimmerSDLog log = new ShimmerSDLog(file.getPath(), "Dev-003");
		assertTrue(log.loadSdHeader());
		log.closeFile();
		// 69 / 102.4 s is 673.8 ms, and 673 is expected, not 674.
		assertEquals(673, log.getElapsedTimeMs());
	}

	/** A synchronised log: the offset heads each 512-byte block, the packets between carry none. */
	@Test
	public void readsOffsetBlocks() throws Exception {
		int[][] rows = SdLogFiles.samples(100, 2, 1);
		// A negative offset is written as sign byte 1 followed by magnitude 4660.
		File file = SdLogFiles.write(new File(tmp.getRoot(), "Dev-002/000"), "0006667788BB", 1, 0, rows, -4660L);
		ShimmerSDLog log = new ShimmerSDLog(file.getPath(), "Dev-002");
		assertTrue(log.loadSdHeader());
		List<DataPacket> packets = new ArrayList<DataPacket>();
		while (!log.isEndOfFile()) {
			packets.add(log.nextPacket());
		}
		log.closeFile();

		assertEquals(rows.length, packets.size());
		// With 39 packets per block, packet 39 opens the second block and carries its offset,
		// while packet 40 has none and reads NaN.
		assertEquals(-4660, packets.get(39).getValue("Offset", "UNCAL"), 0);
		assertTrue(Double.isNaN(packets.get(40).getValue("Offset", "UNCAL")));
		// Packets 38, 39 and 40 straddle the block boundary, and 99 is the last, so values must
		// decode right on both sides of each offset.
		for (int n : new int[] {38, 39, 40, 99}) {
			assertEquals(rows[n][0], packets.get(n).getValue(ChannelLabels.ACCEL_LN_X, "UNCAL"), 0);
			assertEquals(rows[n][4], packets.get(n).getValue(ExtraSensorIds.GSR, "UNCAL"), 0);
		}
	}
}
