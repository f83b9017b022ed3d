package stubs.span;

import stubs.pty.PseudoTerminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for a SPAN radio base (an 802.15.4 base station on USB with a BSL port and a UART port)
 * and the EXG sensors in its range; not part of the program. It opens two pseudo-terminals: the
 * BSL one only swallows what is written to it, the UART one answers the frames SpanUartConnection
 * speaks (0x7E, type, length, payload, XOR) from its own state: version, info, 7-byte status,
 * radio configuration, spectrum scans of 86 powers (2400..2485 MHz, with the WiFi networks of the
 * setting span.wifi raising the floor around their centres), acks, and for each sensor of the
 * setting span.sensors (device numbers) status, data (GSR), ticks and battery reports, and echoes of the
 * mote packets (type 0x10) they are sent, as type 0xC0.
 * main prints "SPAN UART <pty>" and "SPAN BSL <pty>" and runs until killed.
 */
public final class SpanBaseStandIn implements AutoCloseable {

	/** One sensor on the span's channel. */
	private static final class Sensor {
		final int id;
		boolean streaming;
		boolean logging;
		int sequence;
		int sample;

		Sensor(int id) {
			this.id = id;
		}
	}

	private final PseudoTerminal uart = new PseudoTerminal();
	private final PseudoTerminal bsl = new PseudoTerminal();
	private final OutputStream out = uart.getOutputStream();
	private final Map<Integer, Sensor> sensors = new TreeMap<Integer, Sensor>();
	private final int[] wifiCentres;
	private final Random random = new Random(1);
	private final String name;
	private volatile boolean running = true;

	private int channel = 11;
	private int groupId = 0x22;
	private int startFrequency = 0;
	private int endFrequency = 0;
	private boolean ledOn;
	private boolean scanning;
	private int sensorMask = 0xFFFF;
	private long started = System.currentTimeMillis();

	public SpanBaseStandIn(String name, int[] sensorIds, int[] wifiCentres) throws IOException {
		this.name = name;
		this.wifiCentres = wifiCentres;
		for (int id : sensorIds) {
			sensors.put(id, new Sensor(id));
		}
		start(this::readUart, "SpanStandIn-uart");
		start(this::drainBsl, "SpanStandIn-bsl");
		start(this::report, "SpanStandIn-radio");
	}

	private void start(Runnable r, String threadName) {
		Thread t = new Thread(r, threadName);
		t.setDaemon(true);
		t.start();
	}

	public String getUartPath() {
		return uart.getSlavePath();
	}

	public String getBslPath() {
		return bsl.getSlavePath();
	}

	public synchronized int getChannel() {
		return channel;
	}

	public synchronized boolean isLedOn() {
		return ledOn;
	}

	public synchronized boolean isStreaming(int id) {
		return sensors.get(id).streaming;
	}

	public synchronized boolean isLogging(int id) {
		return sensors.get(id).logging;
	}

	private void drainBsl() {
		byte[] buf = new byte[256];
		try {
			InputStream in = bsl.getInputStream();
			while (running && in.read(buf, 0, buf.length) >= 0) {
				// a reset only toggles the lines, which a pty does not carry
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void readUart() {
		InputStream in = uart.getInputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int expected = -1;
		try {
			int b;
			while (running && (b = in.read()) >= 0) {
				if (frame.size() == 0 && b != 0x7E) {
					continue;
				}
				frame.write(b);
				if (frame.size() == 3) {
					expected = b + 4;
				}
				if (frame.size() == expected) {
					byte[] f = frame.toByteArray();
					frame.reset();
					int x = 0;
					for (int i = 1; i < f.length - 1; i++) {
						x ^= f[i];
					}
					if ((byte) x == f[f.length - 1]) {
						byte[] p = new byte[f.length - 4];
						System.arraycopy(f, 3, p, 0, p.length);
						answer(f[1] & 255, p);
					}
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private synchronized void answer(int type, byte[] p) throws IOException {
		byte[] ok = {0};
		switch (type) {
		case 0x01:
			send(0x81, "SPAN SR1.3.1 2.1.0".getBytes(StandardCharsets.US_ASCII));
			return;
		case 0x02:
			byte[] n = name.getBytes(StandardCharsets.US_ASCII);
			byte[] info = new byte[5 + n.length];
			info[0] = 7;
			info[1] = 0x0B;
			info[2] = 2;
			info[3] = 1;
			System.arraycopy(n, 0, info, 5, n.length);
			send(0x82, info);
			return;
		case 0x03:
			send(0x83, new byte[] {(byte) channel, 0, 34, (byte) (startFrequency >> 8), (byte) startFrequency,
					(byte) (endFrequency >> 8), (byte) endFrequency});
			return;
		case 0x04:
			channel = p[0] & 255;
			groupId = (p[1] & 255) << 8 | p[2] & 255;
			startFrequency = (p[3] & 255) << 8 | p[4] & 255;
			endFrequency = (p[5] & 255) << 8 | p[6] & 255;
			send(0x84, ok);
			send(0x91, new byte[] {(byte) channel});
			return;
		case 0x05:
			scanning = true;
			break;
		case 0x06:
			scanning = false;
			break;
		case 0x07:
			ledOn = p[0] != 0;
			break;
		case 0x08:
			relay(0);
			break;
		case 0x09:
			relay(p[0]);
			break;
		case 0x0A:
			sensorMask = (p[0] & 255) << 8 | p[1] & 255;
			break;
		case 0x10:
			mote(p);
			break;
		case 0x0B:
			int mask = (p[0] & 255) << 8 | p[1] & 255;
			sensorMask = p[2] != 0 ? sensorMask | mask : sensorMask & ~mask;
			break;
		default:
			break;
		}
		send(type | 0x80, ok);
	}

	/**
	 * A command relayed to the sensors of the mask, each acknowledging it: 0 (a pulse) starts SD
	 * logging, 1 stops it, 2 starts streaming, 3 stops it.
	 */
	private void relay(int command) throws IOException {
		long now = System.currentTimeMillis() - started;
		for (Sensor s : sensors.values()) {
			if (!inMask(s)) {
				continue;
			}
			if (command <= 1) {
				s.logging = command == 0;
			} else {
				s.streaming = command == 2;
			}
			s.sequence++;
			byte[] ack = new byte[12];
			ack[0] = (byte) s.id;
			ack[1] = (byte) (s.sequence >> 8);
			ack[2] = (byte) s.sequence;
			put32(ack, 4, now);
			put32(ack, 8, now + 2);
			send(0xA0, ack);
		}
	}

	/**
	 * A mote packet (a zero byte, destination, source, length, group, AM type, payload) for the
	 * sensors: each sensor of the mask answers with the same AM type and payload to address 0.
	 */
	private void mote(byte[] p) throws IOException {
		for (Sensor s : sensors.values()) {
			if (inMask(s) && p.length >= 8) {
				byte[] reply = p.clone();
				reply[1] = 0;
				reply[2] = 0;
				reply[3] = (byte) (s.id >> 8);
				reply[4] = (byte) s.id;
				send(0xC0, reply);
			}
		}
	}

	private boolean inMask(Sensor s) {
		return (sensorMask & (1 << ((s.id - 1) & 15))) != 0;
	}

	/** The radio side: spectrum scans, and the sensors' reports, on a 10 ms beat. */
	private void report() {
		int beat = 0;
		try {
			while (running) {
				Thread.sleep(10);
				beat++;
				synchronized (this) {
					if (scanning) {
						send(0x93, spectrum());
					}
					long now = System.currentTimeMillis() - started;
					if (beat % 10 == 0) {
						byte[] tick = new byte[4];
						put32(tick, 0, now);
						send(0xA5, tick);
						for (Sensor s : sensors.values()) {
							if (s.streaming && inMask(s)) {
								send(0xA2, data(s, now));
							}
						}
					}
					if (beat % 100 == 0) {
						for (Sensor s : sensors.values()) {
							send(0xA1, new byte[] {(byte) s.id, (byte) (2 | (s.logging ? 8 : 0) | (s.streaming ? 16 : 0)),
									(byte) 0x10, (byte) 0x0E, 0});
						}
						send(0xB1, new byte[] {2, 0, 0x0F, (byte) 0xA0});
					}
				}
			}
		} catch (InterruptedException | IOException e) {
			// closed
		}
	}

	/** 86 powers in dBm: a floor near -95, raised to about -50 within 11 MHz of a WiFi centre. */
	private byte[] spectrum() {
		byte[] p = new byte[86];
		for (int i = 0; i < p.length; i++) {
			int f = 2400 + i;
			int power = -95 + random.nextInt(5);
			for (int c : wifiCentres) {
				if (Math.abs(f - c) <= 11) {
					power = -50 + random.nextInt(5);
				}
			}
			p[i] = (byte) power;
		}
		return p;
	}

	/**
	 * Device number, timestamp, then a 3-byte sample counter and the skin conductance in 0.01 uS
	 * (16 bits): 5 uS plus 1 uS per device number, with a slow swing of 0.5 uS.
	 */
	private byte[] data(Sensor s, long now) {
		s.sample++;
		byte[] d = new byte[10];
		d[0] = (byte) s.id;
		put32(d, 1, now);
		d[5] = (byte) (s.sample >> 16);
		d[6] = (byte) (s.sample >> 8);
		d[7] = (byte) s.sample;
		int gsr = 500 + 100 * s.id + (int) Math.round(50 * Math.sin(s.sample / 10.0));
		d[8] = (byte) (gsr >> 8);
		d[9] = (byte) gsr;
		return d;
	}

	private static void put32(byte[] b, int i, long v) {
		b[i] = (byte) (v >> 24);
		b[i + 1] = (byte) (v >> 16);
		b[i + 2] = (byte) (v >> 8);
		b[i + 3] = (byte) v;
	}

	private void send(int type, byte[] payload) throws IOException {
		byte[] f = new byte[payload.length + 4];
		f[0] = 0x7E;
		f[1] = (byte) type;
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int x = 0;
		for (int i = 1; i < f.length - 1; i++) {
			x ^= f[i];
		}
		f[f.length - 1] = (byte) x;
		out.write(f);
		out.flush();
	}

	@Override
	public void close() {
		running = false;
		uart.close();
		bsl.close();
	}

	private static int[] ints(String list) {
		String[] parts = list.trim().isEmpty() ? new String[0] : list.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = Integer.parseInt(parts[i].trim());
		}
		return v;
	}

	public static void main(String[] args) throws Exception {
		SpanBaseStandIn span = new SpanBaseStandIn(System.getProperty("span.name", "SPAN-0001"),
				ints(System.getProperty("span.sensors", "1")), ints(System.getProperty("span.wifi", "2412,2437")));
		System.out.println("SPAN UART " + span.getUartPath());
		System.out.println("SPAN BSL " + span.getBslPath());
		Thread.currentThread().join();
	}
}
