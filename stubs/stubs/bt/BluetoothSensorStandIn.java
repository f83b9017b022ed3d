package stubs.bt;

import stubs.pty.PseudoTerminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a device: a classic Bluetooth sensor on the serial port the PC's Bluetooth stack
 * gives it, here a pseudo-terminal. It answers the commands of
 * com.elvazo.comms.radioProtocol.LiteProtocol (01 read info, 02 configure + rate, 03 start
 * streaming, 04 stop streaming, 05 start logging; each acknowledged with FF) and, while
 * streaming, sends data packets of its own sample signal: channel "Sine" (amplitude 1000, 1 Hz)
 * and channel "Ramp" (the packet number modulo 1000), at the sampling rate set (default 100 Hz),
 * timed by a 32768 Hz clock.
 * <p>
 * {@code java stubs.bt.BluetoothSensorStandIn} prints the port path to open.
 */
public final class BluetoothSensorStandIn implements Runnable {

	private static final String[] CHANNELS = { "Sine", "Ramp" };

	private final InputStream in;
	private final OutputStream out;
	/** The commands received, in order (hex), for a run to read. */
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private volatile int rate = 100;
	private volatile Thread streamer;

	public BluetoothSensorStandIn(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		try {
			int command;
			while ((command = in.read()) >= 0) {
				commands.add(String.format("%02X", command));
				if (command == 0x02) {
					rate = in.read() | in.read() << 8;
				}
				send(new byte[] { (byte) 0xFF });
				if (command == 0x01) {
					sendInfo();
				} else if (command == 0x03 && streamer == null) {
					streamer = new Thread(this::stream, "sensor stream");
					streamer.start();
				} else if (command == 0x04) {
					streamer = null;
				}
			}
		} catch (IOException e) {
			System.out.println("Bluetooth sensor stand-in: " + e.getMessage());
		}
		streamer = null;
	}

	private void sendInfo() throws IOException {
		byte[] bytes = new byte[64];
		int n = 0;
		bytes[n++] = (byte) 0x81;
		bytes[n++] = (byte) rate;
		bytes[n++] = (byte) (rate >> 8);
		bytes[n++] = (byte) CHANNELS.length;
		for (String name : CHANNELS) {
			bytes[n++] = (byte) name.length();
			for (byte b : name.getBytes(StandardCharsets.US_ASCII)) {
				bytes[n++] = b;
			}
		}
		byte[] info = new byte[n];
		System.arraycopy(bytes, 0, info, 0, n);
		send(info);
	}

	private void stream() {
		long start = System.nanoTime();
		for (int packet = 0; streamer == Thread.currentThread(); packet++) {
			double t = packet / (double) rate;
			long ticks = Math.round(t * 32768) & 0xFFFFFF;
			int sine = (int) Math.round(1000 * Math.sin(2 * Math.PI * t));
			int ramp = packet % 1000;
			try {
				send(new byte[] { 0x00, (byte) ticks, (byte) (ticks >> 8), (byte) (ticks >> 16),
						(byte) sine, (byte) (sine >> 8), (byte) ramp, (byte) (ramp >> 8) });
				long wait = start + (long) (t * 1e9) - System.nanoTime();
				if (wait > 0) {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	private synchronized void send(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		PseudoTerminal pty = new PseudoTerminal();
		System.out.println("Bluetooth sensor on " + pty.getSlavePath());
		new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream()).run();
	}
}
