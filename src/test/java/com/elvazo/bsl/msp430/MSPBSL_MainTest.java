/*
 * Runs MSPBSL_Main against a simulated MSP430 bootstrap-loader target across a pseudo-terminal.
 * Before each test a daemon thread runs Msp430BslTarget on the pty's streams and writes what it is
 * programmed with to image.txt, while the loader opens the pty's slave path; the pty is closed
 * after each test. Other tests call HexFileReader and BslCrc directly.
 */
package com.elvazo.bsl.msp430;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.elvazo.bootstraploader.BootstrapLoaderException;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.msp430.Msp430BslTarget;
import stubs.pty.PseudoTerminal;

public class MSPBSL_MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PseudoTerminal pty;
	private File image;
	private MSPBSL_Main loader;

	@Before
	public void startTarget() throws Exception {
		pty = new PseudoTerminal();
		image = new File(tmp.getRoot(), "image.txt");
		Thread target = new Thread(new Msp430BslTarget(pty.getInputStream(), pty.getOutputStream(), image));
		// As a daemon, the target thread cannot keep the JVM running if it is still blocked on the
		// pty.
		target.setDaemon(true);
		target.start();
		loader = new MSPBSL_Main(115200, true, true, true, true, true, true, true, false, true, pty.getSlavePath());
	}

	@After
	public void stopTarget() {
		pty.close();
	}

	/** TI-TXT as the target writes its image: ascending blocks, 16 bytes a line. */
	private File hexFile(String name, int... blocks) throws Exception {
		// Seeding with the block count makes the data bytes the same on every run.
		Random random = new Random(blocks.length);
		StringBuilder text = new StringBuilder();
		// blocks holds address and length pairs; each block gets an "@address" line, then its
		// bytes, with a line break before every 16th byte, so 1000 bytes fill 63 lines.
		for (int i = 0; i < blocks.length; i += 2) {
			text.append(String.format("@%04X", blocks[i]));
			for (int j = 0; j < blocks[i + 1]; j++) {
				text.append(j % 16 == 0 ? "\n" : " ").append(String.format("%02X", random.nextInt(256)));
			}
			text.append('\n');
		}
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.append("q\n").toString().getBytes("US-ASCII"));
		return file;
	}

	@Test
	public void firmwareIsProgrammedIntoTheTarget() throws Exception {
		// 0x10400 needs five hex digits, and %04X widens to fit, so addresses above 16 bits are
		// written too.
		File hex = hexFile("fw.txt", 0x5C00, 1000, 0xFF80, 128, 0x10400, 300);
		loader.writePacket(hex.getPath(), "DOCK1", null);
		// Byte-for-byte equality holds only because hexFile lays out text exactly as the target
		// writes its image.
		assertArrayEquals(Files.readAllBytes(hex.toPath()), Files.readAllBytes(image.toPath()));
		assertFalse(loader.isPortOpen());
	}

	@Test
	public void resetViaBslClosesThePortAgain() {
		loader.resetViaBsl("DOCK1");
		assertFalse(loader.isPortOpen());
	}

	@Test
	public void corruptHexFailsWithFileError() throws Exception {
		File hex = tmp.newFile("bad.txt");
		// "5G00" is not hex, so the second block's address cannot be parsed.
		Files.write(hex.toPath(), "@5C00\n01 02\n@5G00\n03 04\nq\n".getBytes("US-ASCII"));
		try {
			loader.writePacket(hex.getPath(), "DOCK1", null);
			fail();
		} catch (BootstrapLoaderException e) {
			assertEquals(1041, e.errorCode);
		}
		// The missing image means no data reached the target before the failure.
		assertFalse(image.exists());
	}

	@Test
	public void hexFileMayEndWithoutQ() throws Exception {
		File hex = tmp.newFile("noq.txt");
		Files.write(hex.toPath(), "@4400\n01 02 03\n".getBytes("US-ASCII"));
		HexFileReader reader = new HexFileReader();
		reader.open(hex.getPath());
		DataSegment segment = reader.readSegment(240);
		// The three data bytes come back followed by a 0, and address reads -1 once the file ends
		// without a q line.
		assertArrayEquals(new byte[] { 1, 2, 3, 0 }, segment.data);
		assertEquals(-1, reader.address);
	}

	@Test
	public void crcOfZeroIsAMatch() {
		// 19 62 E8 is the version command followed by its own CRC, so the CRC over all three is 0
		BslCrc crc = new BslCrc(MspSeries.SERIES_5_6xx);
		// The CRC register is seeded with 0xFFFF before verify runs over all three bytes from
		// offset 0.
		crc.initCrc((short) 0xFFFF);
		assertNotEquals(0, crc.verify(new byte[] { 0x19, 0x62, (byte) 0xE8 }, 3, 0));
	}
}
