package stubs.msp430;

import stubs.pty.PseudoTerminal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a device: the MSP430 (5xx/6xx) target behind a dock or sensor's BSL serial port.
 * It answers the TI UART bootstrap loader framing ({@code 80 NL NH payload CKL CKH}, CRC-16/CCITT
 * over the payload, or the legacy inverted word XOR) with an ACK byte and a reply frame, on a
 * pseudo-terminal. Commands: 10 write block, 11 password, 12 erase segment, 13 toggle info lock,
 * 15 mass erase, 19 version. Flash is kept in memory (unwritten = erased = FF, writes can only
 * clear bits) and written to a TI-TXT file after every change, so a run can compare it with the
 * firmware file.
 * <p>
 * {@code java stubs.msp430.Msp430BslTarget [image.txt]} (or {@code -Dmsp430.image=...}) prints the
 * port path to open.
 */
public final class Msp430BslTarget implements Runnable {

	private static final int STATUS = 0x3B;
	private static final byte[] VERSION = { 0x3A, 0x00, 0x07, 0x04, 0x05 };

	private final InputStream in;
	private final OutputStream out;
	private final File imageFile;
	/** Written bytes by address; an absent address is erased (FF). */
	private final TreeMap<Integer, Byte> flash = new TreeMap<Integer, Byte>();
	private boolean unlocked = false;

	public Msp430BslTarget(InputStream in, OutputStream out, File imageFile) {
		this.in = in;
		this.out = out;
		this.imageFile = imageFile;
	}

	/** Serves frames until the stream ends. */
	@Override
	public void run() {
		try {
			int header;
			while ((header = in.read()) >= 0) {
				if (header != 0x80) {
					out.write(0x51); // header incorrect
					continue;
				}
				byte[] len = readFully(2);
				byte[] payload = readFully((len[0] & 0xFF) | (len[1] & 0xFF) << 8);
				byte[] ck = readFully(2);
				int got = (ck[0] & 0xFF) | (ck[1] & 0xFF) << 8;
				boolean legacy = false;
				if (payload.length == 0) {
					out.write(0x53); // packet size zero
					continue;
				} else if (crc16(payload) != got) {
					legacy = legacyChecksum(payload) == got;
					if (!legacy) {
						out.write(0x52); // checksum incorrect
						continue;
					}
				}
				byte[] reply = execute(payload);
				byte[] frame = new byte[reply.length + 6];
				int sum = legacy ? legacyChecksum(reply) : crc16(reply);
				frame[1] = (byte) 0x80;
				frame[2] = (byte) reply.length;
				System.arraycopy(reply, 0, frame, 4, reply.length);
				frame[frame.length - 2] = (byte) sum;
				frame[frame.length - 1] = (byte) (sum >> 8);
				out.write(frame); // ACK 00, then the reply frame
				out.flush();
			}
		} catch (IOException e) {
			System.err.println("MSP430 target stopped: " + e.getMessage());
		}
	}

	private byte[] readFully(int n) throws IOException {
		byte[] b = new byte[n];
		int done = 0;
		while (done < n) {
			int r = in.read(b, done, n - done);
			if (r < 0) {
				throw new IOException("port closed");
			}
			done += r;
		}
		return b;
	}

	/** Runs one core command, returns the reply payload. */
	private byte[] execute(byte[] cmd) throws IOException {
		int cmdId = cmd[0] & 0xFF;
		int addr = cmd.length >= 4 ? (cmd[1] & 0xFF) | (cmd[2] & 0xFF) << 8 | (cmd[3] & 0xFF) << 16 : 0;
		if (cmdId == 0x11) {
			boolean match = cmd.length == 33;
			for (int i = 0; match && i < 32; i++) {
				match = cmd[1 + i] == read(0xFFE0 + i);
			}
			unlocked = match;
			if (!match) {
				flash.clear(); // a wrong password erases the device
				save();
			}
			return status(match ? 0 : 5);
		} else if (cmdId == 0x15) {
			flash.clear();
			save();
			return status(0);
		} else if (cmdId == 0x19) {
			return VERSION.clone();
		} else if (cmdId != 0x10 && cmdId != 0x12 && cmdId != 0x13) {
			return status(7); // unknown command
		} else if (!unlocked) {
			return status(4); // locked
		} else if (cmdId == 0x10) {
			boolean ok = true;
			for (int i = 4; i < cmd.length; i++) {
				int value = read(addr + i - 4) & cmd[i];
				ok &= (byte) value == cmd[i];
				flash.put(addr + i - 4, (byte) value);
			}
			save();
			return status(ok ? 0 : 1); // flash write check failed when bits had to be set
		} else if (cmdId == 0x12) {
			int segment = addr & ~0x1FF;
			flash.subMap(segment, segment + 0x200).clear();
			save();
		}
		return status(0);
	}

	private byte read(int addr) {
		Byte b = flash.get(addr);
		return b == null ? (byte) 0xFF : b;
	}

	private static byte[] status(int code) {
		return new byte[] { STATUS, (byte) code };
	}

	/** CRC-16/CCITT (poly 1021, init FFFF, no reflection). */
	static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	/** Legacy check: XOR of little-endian 16-bit words, inverted. */
	static int legacyChecksum(byte[] data) {
		int x = 0;
		for (int i = 0; i < data.length; i++) {
			x ^= (data[i] & 0xFF) << ((i & 1) * 8);
		}
		return ~x & 0xFFFF;
	}

	/** Writes the written bytes as TI-TXT: an @address line per contiguous run, 16 bytes a line, q. */
	private void save() throws IOException {
		if (imageFile == null) {
			return;
		}
		try (PrintWriter w = new PrintWriter(imageFile, "US-ASCII")) {
			int next = -1;
			int inLine = 0;
			for (Map.Entry<Integer, Byte> e : flash.entrySet()) {
				if (e.getKey() != next) {
					w.print((next < 0 ? "" : "\n") + String.format("@%04X", e.getKey()));
					inLine = 16;
				}
				w.print((inLine == 16 ? "\n" : " ") + String.format("%02X", e.getValue()));
				inLine = inLine == 16 ? 1 : inLine + 1;
				next = e.getKey() + 1;
			}
			w.print((next < 0 ? "" : "\n") + "q\n");
		}
	}

	public static void main(String[] args) throws IOException {
		String image = args.length > 0 ? args[0] : System.getProperty("msp430.image", "msp430-image.txt");
		PseudoTerminal pty = new PseudoTerminal();
		System.out.println("MSP430 BSL target on " + pty.getSlavePath() + ", flash image -> " + new File(image).getAbsolutePath());
		new Msp430BslTarget(pty.getInputStream(), pty.getOutputStream(), new File(image)).run();
	}
}
