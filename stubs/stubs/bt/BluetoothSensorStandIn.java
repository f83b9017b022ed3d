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
 * timed by a 32768 Hz clock. Its info names the device (empty when it has no name).
 * <p>
 * Given a heart rate, it also streams (by default at 256 Hz: the ECG algorithm needs 128 Hz or
 * more) the signals of a body sensor: an ECG lead (ECG_LA-RA_24BIT, in uV: an R peak of 1500,
 * 8 ms wide, at the heart rate), a PPG (PPG_A12: a pulse wave at the heart rate) and an inertial
 * unit lying flat and turning about its Z axis at the turn rate (deg/s): Accel_LN_X/Y/Z (gravity
 * on Z, in cm/s2), Gyro_X/Y/Z (deg/s) and Mag_X/Y/Z (a field turning the other way in the
 * device's frame).
 * <p>
 * {@code java stubs.bt.BluetoothSensorStandIn [name [heartRate [turnRate]]]} (or
 * {@code -Dstandin.name}, {@code -Dstandin.heartRate}, {@code -Dstandin.turnRate}; by default
 * Shimmer_&lt;pty number&gt;, 72 BPM, 30 deg/s) prints the port path to open.
 */
public final class BluetoothSensorStandIn implements Runnable {

	private static final String[] CHANNELS = { "Sine", "Ramp" };
	private static final String[] BODY_CHANNELS = { "Sine", "Ramp", "ECG_LA-RA_24BIT", "PPG_A12", "Accel_LN_X", "Accel_LN_Y",
			"Accel_LN_Z", "Gyro_X", "Gyro_Y", "Gyro_Z", "Mag_X", "Mag_Y", "Mag_Z" };

	private final InputStream in;
	private final OutputStream out;
	/** The commands received, in order (hex), for a run to read. */
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private volatile int rate = 100;
	private volatile Thread streamer;
	private final String name;
	private final double heartRate;
	private final double turnRate;
	private final String[] channels;

	/** A sensor with no name streaming its sine and ramp. */
	public BluetoothSensorStandIn(InputStream in, OutputStream out) {
		this(in, out, "", 0, 0);
	}

	/** A named body sensor: with a heart rate (BPM) above 0 it streams ECG, PPG and the turning inertial unit too. */
	public BluetoothSensorStandIn(InputStream in, OutputStream out, String name, double heartRate, double turnRate) {
		this.in = in;
		this.out = out;
		this.name = name;
		this.heartRate = heartRate;
		this.turnRate = turnRate;
		this.channels = heartRate > 0 ? BODY_CHANNELS : CHANNELS;
		if (heartRate > 0) {
			rate = 256;
		}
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
		byte[] bytes = new byte[256];
		int n = 0;
		bytes[n++] = (byte) 0x81;
		bytes[n++] = (byte) rate;
		bytes[n++] = (byte) (rate >> 8);
		bytes[n++] = (byte) channels.length;
		List<String> texts = new ArrayList<String>(java.util.Arrays.asList(channels));
		texts.add(name);
		for (String text : texts) {
			bytes[n++] = (byte) text.length();
			for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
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
			double[] values = values(t, packet);
			byte[] bytes = new byte[4 + 2 * values.length];
			bytes[1] = (byte) ticks;
			bytes[2] = (byte) (ticks >> 8);
			bytes[3] = (byte) (ticks >> 16);
			for (int i = 0; i < values.length; i++) {
				int value = (int) Math.round(values[i]);
				bytes[4 + 2 * i] = (byte) value;
				bytes[5 + 2 * i] = (byte) (value >> 8);
			}
			try {
				send(bytes);
				long wait = start + (long) (t * 1e9) - System.nanoTime();
				if (wait > 0) {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	/** The channels' values at t seconds (packet number n). */
	private double[] values(double t, int n) {
		double[] values = new double[channels.length];
		values[0] = 1000 * Math.sin(2 * Math.PI * t);
		values[1] = n % 1000;
		if (heartRate > 0) {
			double beat = t * heartRate / 60;
			double phase = beat - Math.floor(beat);
			values[2] = 1500 * Math.exp(-Math.pow((phase - 0.3) * 60 / heartRate / 0.0083, 2)) + 200 * Math.exp(-Math.pow((phase - 0.6) / 0.05, 2));
			values[3] = 1000 * (Math.sin(2 * Math.PI * beat) + 0.3 * Math.sin(4 * Math.PI * beat));
			double angle = Math.toRadians(turnRate * t);
			values[6] = 981;
			values[9] = turnRate;
			values[10] = 400 * Math.cos(angle);
			values[11] = -400 * Math.sin(angle);
			values[12] = -300;
		}
		return values;
	}

	private synchronized void send(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		PseudoTerminal pty = new PseudoTerminal();
		String path = pty.getSlavePath();
		String name = args.length > 0 ? args[0] : System.getProperty("standin.name", "Shimmer_" + path.substring(path.lastIndexOf('/') + 1));
		double heartRate = Double.parseDouble(args.length > 1 ? args[1] : System.getProperty("standin.heartRate", "72"));
		double turnRate = Double.parseDouble(args.length > 2 ? args[2] : System.getProperty("standin.turnRate", "30"));
		System.out.println("Bluetooth sensor " + name + " (" + heartRate + " BPM, turning " + turnRate + " deg/s) on " + path);
		new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream(), name, heartRate, turnRate).run();
	}
}
