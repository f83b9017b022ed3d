package net.ralrero.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import jssc.SerialPort;
import jssc.SerialPortException;

import net.ralrero.util.PrintStreamMessenger;

/**
 * Stand-in for the mote SDK's packet source (outside code, not served by a registry): a thread
 * that owns a span's serial port, writes packets in the span's UART frames (0x7E, type 0x10,
 * length, packet, XOR) and hands the packets of the span's 0xC0 frames to its listeners.
 */
public class PhoenixSource extends Thread {
	private static final int WRITE = 0x10, RECEIVED = 0xC0;

	private final String portName;
	private final PrintStreamMessenger messenger;
	private final List<Consumer<byte[]>> listeners = new CopyOnWriteArrayList<Consumer<byte[]>>();
	private final Object startup = new Object();
	private SerialPort port;
	private IOException failure;
	private boolean started;

	public PhoenixSource(String portName, PrintStreamMessenger messenger) {
		super("PhoenixSource " + portName);
		this.portName = portName;
		this.messenger = messenger;
		setDaemon(true);
	}

	public void registerPacketListener(Consumer<byte[]> listener) {
		listeners.add(listener);
	}

	/** Waits until the port is open; throws when it could not be opened. */
	public void awaitStartup() throws IOException {
		synchronized (startup) {
			while (!started) {
				try {
					startup.wait();
				} catch (InterruptedException e) {
					throw new IOException("interrupted", e);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	public synchronized void writePacket(byte[] packet) throws IOException {
		byte[] f = new byte[packet.length + 4];
		f[0] = 0x7E;
		f[1] = WRITE;
		f[2] = (byte) packet.length;
		System.arraycopy(packet, 0, f, 3, packet.length);
		int x = 0;
		for (int i = 1; i < f.length - 1; i++) {
			x ^= f[i];
		}
		f[f.length - 1] = (byte) x;
		try {
			port.writeBytes(f);
		} catch (SerialPortException | NullPointerException e) {
			throw new IOException("cannot write to " + portName, e);
		}
	}

	@Override
	public void run() {
		try {
			port = new SerialPort(portName);
			port.openPort();
			port.setParams(SerialPort.BAUDRATE_115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (SerialPortException | NullPointerException e) {
			failure = new IOException("cannot open " + portName, e);
			messenger.message(failure.getMessage());
		}
		synchronized (startup) {
			started = true;
			startup.notifyAll();
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		while (failure == null) {
			try {
				for (byte b : port.readBytes(1)) {
					if (frame.size() > 0 || (b & 255) == 0x7E) {
						frame.write(b);
					}
				}
				byte[] f = frame.toByteArray();
				if (f.length >= 4 && f.length == (f[2] & 255) + 4) {
					frame.reset();
					int x = 0;
					for (int i = 1; i < f.length - 1; i++) {
						x ^= f[i];
					}
					if ((byte) x == f[f.length - 1] && (f[1] & 255) == RECEIVED) {
						byte[] packet = new byte[f.length - 4];
						System.arraycopy(f, 3, packet, 0, packet.length);
						for (Consumer<byte[]> l : listeners) {
							l.accept(packet);
						}
					}
				}
			} catch (SerialPortException e) {
				messenger.message(portName + ": " + e.getMessage());
				return;
			}
		}
	}
}
