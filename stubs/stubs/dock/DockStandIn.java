package stubs.dock;

import stubs.msp430.Msp430BslTarget;
import stubs.pty.PseudoTerminal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for dock hardware, not part of the program. On Linux pseudo-terminals it plays
 * <ul>
 * <li>a multi-slot base dock (BASE6): its dock UART answers the ASCII commands (SDV$, SDQ$,
 * SDP,NN$, SDC,NN$, SDD$, SDR$, SDN, SDB, SDS, SDA, SDG, SDL), its Shimmer UART is switched to
 * the device in the active slot, and connecting a slot with its SD card (SDC) points the base's
 * SD folder (a symbolic link) at that slot's card;</li>
 * <li>a single wired dock (BASICDOCK) with one docked device on its own UART and its SD card
 * folder;</li>
 * <li>with -Ddock.standin.shimmer3r=true, a Shimmer3R on USB, UART only (no BSL; its firmware is
 * written by DFU, see stubs/stm32-programmer-cli), with its own UART and SD card folder.</li>
 * </ul>
 * Each docked device answers the binary UART protocol of com.elvazo.comms.wiredProtocol.BinaryProtocol
 * from its own state (MAC, device info, firmware, battery, clock, memories), and owns an SD card
 * folder holding a few log files. The BSL ports are MSP430 targets (stubs.msp430.Msp430BslTarget)
 * writing their flash as TI-TXT to base/dock-flash.txt (the base's own; after a BSL session the
 * base restarts as on SDR$), base/shimmer-flash.txt (the docked devices') and dock/flash.txt (the
 * wired dock's device). Everything lives under one folder (default /tmp/dock-standin),
 * which also gets docks.properties, the setting that points the program at these ports
 * (-Dshimmer.docks=FOLDER/docks.properties). Lines typed on standard input: "dock N" / "undock N"
 * change the base's slots.
 */
public final class DockStandIn {

	/** The device (base slot 3) whose logs hold ECG, PPG and IMU channels (see Device.enableSensors). */
	public static final String SENSOR_MAC = "00066680A103";
	/** The heart rate (BPM) of its ECG R peaks and PPG pulses, and its turn rate (degrees/s) about z. */
	public static final double HEART_RATE = 72, GYRO_DPS = 10;
	/**
	 * The GQ device (hardware 9) whose logs hold GSR with the GSR trend algorithm on: the device of
	 * base slot 2, which is docked on "dock 2".
	 */
	public static final String GSR_MAC = "00066680A102";
	/** The rise of its GSR (raw units per second, from 1000 at the start of its logging). */
	public static final int GSR_RISE = 20;
	/** The seconds of data in each of the log files of these two devices. */
	static final int SENSOR_SECONDS = 30;

	/** One docked device's state. */
	public static final class Device {
		public final byte[] mac;
		public final int hardwareId;
		public final byte[] infoMem = new byte[512];
		public final byte[] sensorConfig = new byte[2048];
		public final byte[] expBoardMemory = new byte[256];
		public byte[] daughterCardId = { 31, 4, 0 };
		/**
		 * Firmware id, major (2 bytes), minor, internal: an EXG sensor (hardware 57) runs the radio
		 * firmware (9, 0.3.12) on the expansion board 48, the pair the GSR metrics algorithm asks for.
		 */
		public byte[] firmware = { 3, 0, 0, 16, 6 };
		public byte[] configBytes = new byte[32];
		public byte[] calibration = new byte[84];
		public long clockOffset = 0;
		public long configTime;
		public final File sdCard;

		public Device(String macHex, int hardwareId, File sdCard) throws IOException {
			mac = new byte[6];
			for (int i = 0; i < 6; i++) {
				mac[i] = (byte) Integer.parseInt(macHex.substring(i * 2, i * 2 + 2), 16);
			}
			this.hardwareId = hardwareId;
			this.sdCard = sdCard;
			if (hardwareId == 57) {
				firmware = new byte[] { 9, 0, 0, 3, 12 };
				daughterCardId = new byte[] { 48, 3, 0 };
			}
			for (int i = 0; i < infoMem.length; i++) {
				infoMem[i] = (byte) i;
			}
			// no derived algorithms (the header's derived-sensor bytes)
			Arrays.fill(infoMem, 40, 43, (byte) 0);
			Arrays.fill(infoMem, 217, 222, (byte) 0);
			sensorConfig[2016] = 0x06;
			configTime = 1700000000000L;
			if (macHex.equals(SENSOR_MAC)) {
				enableSensors(macHex);
			}
			if (macHex.equals(GSR_MAC)) {
				enableGsr();
			}
			writeLogs(macHex);
		}

		/**
		 * This device's configuration enables the low-noise accelerometer (0x80), the gyro (0x40),
		 * PPG on internal ADC A13 (0x100) and EXG1 at 24 bits (0x10) at 32768/128 = 256 Hz, with no
		 * derived algorithms, on SD log firmware 0.8.0 (hardware 3); its accelerometer calibration is offset 2048,
		 * sensitivity 100, its gyro's offset 0, sensitivity 65 LSB per degree/s, both with identity alignment.
		 */
		private void enableSensors(String macHex) {
			infoMem[0] = (byte) 128;
			infoMem[1] = 0;
			infoMem[3] = (byte) 0xD0;
			infoMem[4] = 0x01;
			infoMem[5] = 0;
			for (int i = 0; i < 6; i++) {
				infoMem[24 + i] = mac[i];
			}
			byte[] version = { 0, 3, 0, 0, 0, 3, 0, 0, 8, 0 };
			System.arraycopy(version, 0, infoMem, 30, version.length);
			// accelerometer (76) and gyro (139): offsets, sensitivities, alignment
			for (int at : new int[] { 76, 139 }) {
				for (int axis = 0; axis < 3; axis++) {
					infoMem[at + 2 * axis] = (byte) (at == 76 ? 0x08 : 0);
					infoMem[at + 1 + 2 * axis] = 0;
					infoMem[at + 6 + 2 * axis] = 0;
					infoMem[at + 7 + 2 * axis] = (byte) (at == 76 ? 100 : 65);
					for (int k = 0; k < 3; k++) {
						infoMem[at + 12 + 3 * axis + k] = (byte) (k == axis ? 100 : 0);
					}
				}
			}
		}

		/**
		 * The GSR device's configuration: GSR (0x04) at 256 Hz on SD log firmware 0.15.0 of
		 * hardware 9, with the GSR metrics algorithm's trend output (derived bit 27, header byte 217).
		 */
		private void enableGsr() {
			infoMem[0] = (byte) 128;
			infoMem[1] = 0;
			infoMem[3] = 0x04;
			infoMem[4] = infoMem[5] = 0;
			System.arraycopy(mac, 0, infoMem, 24, 6);
			System.arraycopy(new byte[] { 0, 9, 0, 0, 0, 3, 0, 0, 15, 0 }, 0, infoMem, 30, 10);
			infoMem[217] = 0x08;
		}

		/** One packet of the GSR device at sample n (256 Hz): timestamp u24 LE, GSR u16 LE rising GSR_RISE a second. */
		static byte[] gsrPacket(int n) {
			int gsr = (int) Math.round(1000 + GSR_RISE * n / 256.0);
			return new byte[] { (byte) (n * 128), (byte) (n * 128 >> 8), (byte) (n * 128 >> 16), (byte) gsr, (byte) (gsr >> 8) };
		}

		/**
		 * One packet of the sensor device at sample n (256 Hz): timestamp u24 LE, accelerometer
		 * u12 LE (gravity on z), PPG u12 LE (a pulse each beat), gyro i16 BE (turning about z at
		 * GYRO_DPS), EXG1 status and two i24 BE channels (an R peak each beat).
		 */
		static byte[] sensorPacket(int n) {
			double t = n / 256.0, beat = 60.0 / HEART_RATE, phase = (t % beat) / beat;
			java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24);
			b.put((byte) (n * 128)).put((byte) (n * 128 >> 8)).put((byte) (n * 128 >> 16));
			b.order(java.nio.ByteOrder.LITTLE_ENDIAN).putShort((short) 2048).putShort((short) 2048).putShort((short) 2148);
			b.putShort((short) (1500 + 1000 * Math.exp(-Math.pow((phase - 0.3) / 0.08, 2)) + 300 * Math.exp(-Math.pow((phase - 0.6) / 0.1, 2))));
			b.order(java.nio.ByteOrder.BIG_ENDIAN).putShort((short) 0).putShort((short) 0).putShort((short) Math.round(GYRO_DPS * 65));
			int ecg = (int) (200000 * Math.exp(-Math.pow((phase - 0.2) * beat / 0.012, 2)) + 30000 * Math.exp(-Math.pow((phase - 0.5) * beat / 0.05, 2)));
			b.put((byte) 0);
			for (int c = 0; c < 2; c++) {
				b.put((byte) (ecg >> 16)).put((byte) (ecg >> 8)).put((byte) ecg);
			}
			return b.array();
		}

		/**
		 * data/START_SESSION/NAME-TRIAL/NNN, START the logging's start in Unix seconds (2026-12-17
		 * 09:00 UTC), each file starting with the configuration memory.
		 */
		private void writeLogs(String macHex) throws IOException {
			File folder = new File(sdCard, "data/1797498000_Session1/Shimmer_" + macHex.substring(8) + "-000");
			folder.mkdirs();
			for (int n = 0; n < 2; n++) {
				File log = new File(folder, String.format("%03d", n));
				if (!log.exists()) {
					try (OutputStream out = new FileOutputStream(log)) {
						byte[] header = Arrays.copyOf(infoMem, 256);
						System.arraycopy(mac, 0, header, 24, 6); // the header's MAC field
						out.write(header);
						if (infoMem[3] == (byte) 0xD0 || infoMem[3] == 0x04) {
							for (int i = 0; i < 256 * SENSOR_SECONDS; i++) {
								int k = n * 256 * SENSOR_SECONDS + i;
								out.write(infoMem[3] == 0x04 ? gsrPacket(k) : sensorPacket(k));
							}
							continue;
						}
						// packets of 14 bytes as the header lays them out (a 3-byte timestamp, 128 Hz, so 256
						// ticks apart and running on from file to file, then 11 bytes of channel values)
						byte[] samples = new byte[1024 * (n + 1)];
						for (int i = 0; i < samples.length; i++) {
							int packet = i / 14 + (n == 0 ? 0 : 1024 / 14 + 1);
							samples[i] = i % 14 < 3 ? (byte) (packet * 256 >> (8 * (i % 14))) : (byte) (i * 7 + n);
						}
						out.write(samples);
					}
				}
			}
		}

		/** The reply frame to one request frame (see BinaryProtocol). */
		byte[] answer(int op, int component, int property, byte[] args) {
			int key = component << 8 | property;
			byte[] memory = key == 0x0110 ? infoMem : key == 0x0111 ? sensorConfig : key == 0x0401 ? expBoardMemory
					: key == 0x0402 ? daughterCardId : null;
			if (memory != null && args.length >= 3) {
				int address = (args[0] & 0xFF) | (args[1] & 0xFF) << 8;
				int length = args[2] & 0xFF;
				if (length > 128 || address + length > memory.length) {
					return reply(0xFE, null);
				}
				if (op == 0x01) {
					return data(component, property, Arrays.copyOfRange(memory, address, address + length));
				}
				if (op == 0x02 && args.length == 3 + length) {
					System.arraycopy(args, 3, memory, address, length);
					if (key == 0x0110) {
						configTime = System.currentTimeMillis();
					}
					return reply(0xFF, null);
				}
				return reply(0xFE, null);
			}
			if (op == 0x02 && key == 0x0112) {
				configBytes = args;
				configTime = System.currentTimeMillis();
				return reply(0xFF, null);
			}
			if (op == 0x02 && key == 0x0113) {
				calibration = args;
				return reply(0xFF, null);
			}
			if (op == 0x03 && key == 0x0120) {
				return reply(0xFF, null);
			}
			if (op != 0x01) {
				return reply(0xFE, null);
			}
			switch (key) {
			case 0x0102:
				return data(component, property, mac);
			case 0x0103:
				return data(component, property, new byte[] { (byte) hardwareId, firmware[0], firmware[1], firmware[2], firmware[3], firmware[4], daughterCardId[0] });
			case 0x0104:
				return data(component, property, firmware);
			case 0x0105:
				return data(component, property, littleEndian(System.currentTimeMillis() + clockOffset));
			case 0x0106:
				return data(component, property, littleEndian(configTime));
			case 0x0112:
				return data(component, property, configBytes);
			case 0x0113:
				return data(component, property, calibration);
			case 0x0201:
				return data(component, property, new byte[] { (byte) 0x20, 0x0A, 1 });
			case 0x0301:
				return data(component, property, "RN42 v6.15".getBytes(StandardCharsets.US_ASCII));
			default:
				return reply(0xFE, null);
			}
		}

		private static byte[] littleEndian(long value) {
			byte[] b = new byte[8];
			for (int i = 0; i < 8; i++) {
				b[i] = (byte) (value >> (8 * i));
			}
			return b;
		}

		private static byte[] data(int component, int property, byte[] data) {
			byte[] payload = new byte[data.length + 2];
			payload[0] = (byte) component;
			payload[1] = (byte) property;
			System.arraycopy(data, 0, payload, 2, data.length);
			return reply(0x82, payload);
		}
	}

	static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
			}
		}
		return crc;
	}

	static byte[] reply(int rc, byte[] payload) {
		if (payload == null) {
			payload = new byte[0];
		}
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x24;
		f[1] = (byte) rc;
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int crc = crc16(f, f.length - 2);
		f[f.length - 2] = (byte) crc;
		f[f.length - 1] = (byte) (crc >> 8);
		return f;
	}

	/** Where a Shimmer UART's requests go. */
	interface Target {
		Device current();
	}

	/** Serves the binary protocol on one pty for whichever device target names. */
	static void serveDevice(PseudoTerminal pty, Target target) {
		Thread t = new Thread(() -> {
			InputStream in = pty.getInputStream();
			OutputStream out = pty.getOutputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[512];
				int n;
				while ((n = in.read(chunk, 0, chunk.length)) >= 0) {
					buf.write(chunk, 0, n);
					byte[] b = buf.toByteArray();
					int start = 0;
					while (start < b.length && b[start] != 0x24) {
						start++;
					}
					if (b.length - start < 3 || b.length - start < (b[start + 2] & 0xFF) + 5) {
						buf.reset();
						buf.write(b, start, b.length - start);
						continue;
					}
					int len = b[start + 2] & 0xFF;
					byte[] f = Arrays.copyOfRange(b, start, start + len + 5);
					buf.reset();
					buf.write(b, start + f.length, b.length - start - f.length);
					int crc = crc16(f, f.length - 2);
					Device d = target.current();
					if (d == null) {
						continue; // no device on the line: the host times out
					}
					if ((f[f.length - 2] & 0xFF) != (crc & 0xFF) || (f[f.length - 1] & 0xFF) != (crc >> 8) || len < 2) {
						out.write(reply(0xFE, null));
					} else {
						out.write(d.answer(f[1] & 0xFF, f[3] & 0xFF, f[4] & 0xFF, Arrays.copyOfRange(f, 5, 3 + len)));
					}
				}
			} catch (IOException e) {
				// the pty was closed
			}
		}, "standin-uart-" + pty.getSlavePath());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Serves a BSL port with an MSP430 target whose flash is written to image as TI-TXT. After a BSL
	 * session (traffic, then 1.5 s of quiet: the target was reset) rebooted runs, if given.
	 */
	static void flash(PseudoTerminal pty, File image, Runnable rebooted) {
		long[] last = { 0 };
		InputStream in = new java.io.FilterInputStream(pty.getInputStream()) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				last[0] = System.currentTimeMillis();
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				last[0] = System.currentTimeMillis();
				return n;
			}
		};
		Thread t = new Thread(new Msp430BslTarget(in, pty.getOutputStream(), image), "standin-bsl");
		t.setDaemon(true);
		t.start();
		Thread watch = new Thread(() -> {
			while (rebooted != null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				if (last[0] != 0 && System.currentTimeMillis() - last[0] > 1500) {
					last[0] = 0;
					rebooted.run();
				}
			}
		}, "standin-bsl-reset");
		watch.setDaemon(true);
		watch.start();
	}

	/** The multi-slot base dock. */
	public static final class Base implements Target {
		public final int slots;
		public final TreeMap<Integer, Device> docked = new TreeMap<>();
		public final File folder;
		public final File sdLink;
		final PseudoTerminal uart = new PseudoTerminal();
		final PseudoTerminal shimmer = new PseudoTerminal();
		final PseudoTerminal bsl = new PseudoTerminal();
		/** The docked devices' BSL port (the base's comPort). */
		final PseudoTerminal shimmerBsl = new PseudoTerminal();
		private OutputStream out;
		boolean autoNotify = false;
		int activeSlot = 0;
		String bslDock = "0", resetShimmers = "0", gpio = "I";
		/** The docked devices' BSL mask: "0" while a device is reset. */
		public String bslShimmer = "0";
		public int leds = 0;

		Base(File folder, int slots) throws IOException {
			this.folder = folder;
			this.slots = slots;
			sdLink = new File(folder, "sd");
			folder.mkdirs();
			serveDevice(shimmer, this);
			flash(bsl, new File(folder, "dock-flash.txt"), this::reboot);
			flash(shimmerBsl, new File(folder, "shimmer-flash.txt"), null);
			out = uart.getOutputStream();
			Thread t = new Thread(this::serveUart, "standin-base-uart");
			t.setDaemon(true);
			t.start();
		}

		public synchronized Device current() {
			return activeSlot == 0 ? null : docked.get(activeSlot);
		}

		/** After its firmware was written the base restarts as on SDR$. */
		synchronized void reboot() {
			try {
				handle("SDR$");
			} catch (IOException e) {
				// closed
			}
		}

		public synchronized void dock(int slot, String macHex) throws IOException {
			docked.put(slot, new Device(macHex, Integer.getInteger("dock.standin.hardware", 3), new File(folder, String.format("slot%02d", slot))));
			notifySlots();
		}

		public synchronized void undock(int slot) throws IOException {
			docked.remove(slot);
			notifySlots();
		}

		private void notifySlots() throws IOException {
			if (autoNotify) {
				line("S," + slotDigits());
			}
		}

		private String slotDigits() {
			StringBuilder s = new StringBuilder();
			for (int i = 1; i <= slots; i++) {
				s.append(docked.containsKey(i) ? '1' : '0');
			}
			return s.toString();
		}

		/**
		 * One reply line, written on its own; the dock then takes a moment for the next command, so
		 * replies to commands sent together still reach the host one read apiece.
		 */
		private void line(String text) throws IOException {
			out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		private void serveUart() {
			StringBuilder cmd = new StringBuilder();
			InputStream in = uart.getInputStream();
			try {
				int c;
				while ((c = in.read()) >= 0) {
					cmd.append((char) c);
					if (c == '$') {
						String command = cmd.toString();
						cmd.setLength(0);
						synchronized (this) {
							handle(command);
						}
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		/** Points the SD link at the slot's card, or removes it. */
		private void mountSd(int slot) throws IOException {
			Files.deleteIfExists(sdLink.toPath());
			if (slot > 0 && docked.containsKey(slot)) {
				Files.createSymbolicLink(sdLink.toPath(), docked.get(slot).sdCard.toPath().toAbsolutePath());
			}
		}

		void handle(String command) throws IOException {
			if (command.startsWith("SDD")) {
				// the slot after SDD$ (",NN$") arrives as a separate command and is ignored
				activeSlot = 0;
				mountSd(0);
				line("D");
				return;
			}
			if (command.startsWith(",")) {
				return;
			}
			String[] parts = command.substring(0, command.length() - 1).split(",");
			String name = parts[0];
			String arg = parts.length > 1 ? parts[1] : null;
			switch (name) {
			case "SDV":
				line("V,1,1,0,0,9");
				break;
			case "SDQ":
				line("Q," + slotDigits());
				break;
			case "SDN":
				if (arg != null) {
					autoNotify = arg.equalsIgnoreCase("On");
				}
				line(autoNotify ? "N,ON" : "N,OFF");
				break;
			case "SDP":
			case "SDC":
				if (arg != null) {
					int slot = Integer.parseInt(arg);
					if (slot < 1 || slot > slots) {
						line("E");
						return;
					}
					activeSlot = slot;
					mountSd(name.equals("SDC") ? slot : 0);
				}
				if (activeSlot == 0) {
					line("D");
				} else {
					line((Files.isSymbolicLink(sdLink.toPath()) ? "C," : "P,") + String.format("%02d", activeSlot));
				}
				break;
			case "SDR":
				activeSlot = 0;
				mountSd(0);
				line("Shimmer SmartDock Initialised v1.1.0.9");
				break;
			case "SDB":
				bslDock = arg != null ? arg : bslDock;
				line("B," + bslDock);
				break;
			case "SDS":
				bslShimmer = arg != null ? arg : bslShimmer;
				line("S," + bslShimmer);
				break;
			case "SDA":
				resetShimmers = arg != null ? arg : resetShimmers;
				line("A," + resetShimmers);
				break;
			case "SDG":
				if (arg != null) {
					gpio = arg.toUpperCase();
				}
				line("G," + gpio);
				break;
			case "SDL":
				if (arg != null) {
					leds = Integer.parseInt(arg, 16) & 0x7FFF;
				}
				line(String.format("L,%04x", leds));
				break;
			default:
				line("E");
			}
		}
	}

	/**
	 * The single wired dock: one device, always on its UART. A Shimmer3R on USB (hardware 10) is
	 * the device alone, on its UART, with no BSL port: its firmware is written by DFU.
	 */
	public static final class WiredDock implements Target {
		public final Device device;
		final PseudoTerminal uart = new PseudoTerminal();
		final PseudoTerminal bsl;

		WiredDock(File folder, String macHex, int hardwareId) throws IOException {
			device = new Device(macHex, hardwareId, new File(folder, "sd"));
			serveDevice(uart, this);
			bsl = hardwareId == 10 ? null : new PseudoTerminal();
			if (bsl != null) {
				flash(bsl, new File(folder, "flash.txt"), null);
			}
		}

		public Device current() {
			return device;
		}
	}

	public final File folder;
	public final Base base;
	public final WiredDock wired;
	/** The Shimmer3R on USB, or null. */
	public final WiredDock shimmer3r;
	/** The USB serial of the Shimmer3R, which stubs/stm32-programmer-cli lists by default (DFU_SERIAL). */
	public static final String SHIMMER3R_SERIAL = "DFU0001";
	public final File settings;

	public DockStandIn(File folder) throws IOException {
		this(folder, false);
	}

	/**
	 * Starts a base (slots 1 and 3 occupied) and a wired dock under folder, and with shimmer3r a
	 * Shimmer3R on USB (UART only: its UART, SD folder and USB serial), and writes the settings file.
	 */
	public DockStandIn(File folder, boolean shimmer3r) throws IOException {
		this.folder = folder;
		base = new Base(new File(folder, "base"), 6);
		base.dock(1, "00066680A101");
		base.dock(3, "00066680A103");
		wired = new WiredDock(new File(folder, "dock"), "00066680B201", 3);
		this.shimmer3r = shimmer3r ? new WiredDock(new File(folder, "shimmer3r"), "00066680C301", 10) : null;
		Properties p = new Properties();
		p.setProperty("dock.1.kind", "BASE6");
		p.setProperty("dock.1.serialId", "SB6000001");
		p.setProperty("dock.1.uartPortName", base.uart.getSlavePath());
		p.setProperty("dock.1.macAddress", base.shimmer.getSlavePath());
		p.setProperty("dock.1.portName", base.bsl.getSlavePath());
		p.setProperty("dock.1.comPort", base.shimmerBsl.getSlavePath());
		p.setProperty("dock.1.sdCardPath", base.sdLink.getAbsolutePath());
		p.setProperty("dock.2.kind", "BASICDOCK");
		p.setProperty("dock.2.serialId", "SD0000002");
		p.setProperty("dock.2.macAddress", wired.uart.getSlavePath());
		p.setProperty("dock.2.comPort", wired.bsl.getSlavePath());
		p.setProperty("dock.2.sdCardPath", wired.device.sdCard.getAbsolutePath());
		if (shimmer3r) {
			// UART only: a port name and no USB port of its own (DockManager gives it a shell and its UART)
			p.setProperty("dock.3.kind", "SHIMMER3R");
			p.setProperty("dock.3.serialId", SHIMMER3R_SERIAL);
			p.setProperty("dock.3.portName", this.shimmer3r.uart.getSlavePath());
			p.setProperty("dock.3.macAddress", this.shimmer3r.uart.getSlavePath());
			p.setProperty("dock.3.sdCardPath", this.shimmer3r.device.sdCard.getAbsolutePath());
		}
		settings = new File(folder, "docks.properties");
		try (OutputStream out = new FileOutputStream(settings)) {
			p.store(out, "docks of the dock stand-in; point the program here with -Dshimmer.docks=" + settings);
		}
	}

	public void close() {
		base.uart.close();
		base.shimmer.close();
		base.bsl.close();
		base.shimmerBsl.close();
		wired.uart.close();
		wired.bsl.close();
		if (shimmer3r != null) {
			shimmer3r.uart.close();
		}
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : System.getProperty("dock.standin.dir", "/tmp/dock-standin"));
		DockStandIn standIn = new DockStandIn(folder, Boolean.getBoolean("dock.standin.shimmer3r"));
		System.out.println("base dock BASE6: dock UART " + standIn.base.uart.getSlavePath() + ", Shimmer UART "
				+ standIn.base.shimmer.getSlavePath() + ", BSL " + standIn.base.bsl.getSlavePath() + ", SD " + standIn.base.sdLink);
		System.out.println("wired dock: Shimmer UART " + standIn.wired.uart.getSlavePath() + ", BSL " + standIn.wired.bsl.getSlavePath()
				+ ", SD " + standIn.wired.device.sdCard);
		if (standIn.shimmer3r != null) {
			System.out.println("Shimmer3R on USB (UART only, USB serial " + SHIMMER3R_SERIAL + "): UART " + standIn.shimmer3r.uart.getSlavePath()
					+ ", SD " + standIn.shimmer3r.device.sdCard);
		}
		System.out.println("setting: -Dshimmer.docks=" + standIn.settings.getAbsolutePath());
		java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2 && w[0].equals("dock")) {
				int slot = Integer.parseInt(w[1]);
				standIn.base.dock(slot, String.format("00066680A1%02d", slot));
			} else if (w.length == 2 && w[0].equals("undock")) {
				standIn.base.undock(Integer.parseInt(w[1]));
			}
		}
		// standard input closed (e.g. started in the background): keep serving
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				break;
			}
		}
		standIn.close();
	}
}
