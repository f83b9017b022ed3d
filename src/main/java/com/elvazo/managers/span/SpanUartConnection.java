package com.elvazo.managers.span;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.ResponsePayload;
import com.elvazo.driver.exg.ShimmerCommand;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.spanComms.SpanException;
import com.elvazo.spanComms.SpanLogger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jssc.SerialPortException;

/**
 * The UART link of one span base. Every frame, both ways, is 0x7E, type, length, payload and the
 * XOR of type, length and payload. Requests (types below 0x80) are answered with the request type
 * plus 0x80; the span's own reports (channel, spectrum, sensor acks, status, data, ticks, events,
 * battery, log) are turned into SpanMessages, ResponsePayloads and CallbackMessages for the span.
 * Commands for the sensors wait in a queue until the writer thread sends them.
 */
public class SpanUartConnection extends ShimmerDriver {
	public static final int START = 0x7E;
	public static final int VERSION = 0x01, INFO = 0x02, STATUS = 0x03, RADIO_CONFIG = 0x04, SPECTRUM_START = 0x05,
			SPECTRUM_STOP = 0x06, LED = 0x07, PULSE = 0x08, COMMAND = 0x09, SENSOR_MASK = 0x0A, SENSOR_ENABLE = 0x0B,
			FLUSH = 0x0C, RESET_UART = 0x0D, HANDSHAKE = 0x0E;
	public static final int REPLY = 0x80;
	public static final int CHANNEL = 0x91, SPECTRUM = 0x93, SENSOR_ACK = 0xA0, SENSOR_STATUS = 0xA1, SENSOR_DATA = 0xA2,
			TICK = 0xA5, SENSOR_EVENT = 0xA6, BATTERY = 0xB1, LOG = 0xB4;
	public static final int SPECTRUM_POINTS = 86;
	private static final long REPLY_TIMEOUT_MS = 1000;

	/** A queued command: what it is (a SpanCommand or ShimmerCommand), its argument and frame. */
	private static final class Pending {
		final Object command;
		final int argument;
		final byte[] frame;

		Pending(Object command, int argument, byte[] frame) {
			this.command = command;
			this.argument = argument;
			this.frame = frame;
		}
	}

	public SerialConnector connector;
	public SpanException lastError;
	private final SpanManager span;
	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingDeque<Pending> outgoing = new LinkedBlockingDeque<Pending>();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private int expected = -1;
	private volatile long lastTransactionTime = System.currentTimeMillis();
	private volatile boolean opening = false;
	private boolean scanning = false;
	private Thread writer;
	private SpanLogger log;

	public SpanUartConnection(SpanManager span) {
		this.span = span;
		this.log = new SpanLogger(getClass().getSimpleName(), span.spanId, span.trace);
		setThreadName(span.spanId + "-" + getClass().getSimpleName());
	}

	/** Opens the UART port and starts the writer. */
	public void start() throws SpanException {
		opening = true;
		try {
			connector = new SerialConnector(span.uartPort, this::receive);
			connector.open(Integer.parseInt(span.baudRate));
		} catch (SerialPortException e) {
			throw error("Open UART " + span.uartPort, e.getMessage());
		} finally {
			opening = false;
		}
		writer = new Thread(this::writeLoop, span.spanId + "-UartWriter");
		writer.setDaemon(true);
		writer.start();
	}

	public boolean isOpen() {
		return connector != null && connector.isOpen();
	}

	public boolean isOpening() {
		return opening;
	}

	public void close() throws SpanException {
		if (writer != null) {
			writer.interrupt();
			writer = null;
		}
		try {
			if (connector != null) {
				connector.close();
			}
		} catch (SerialPortException e) {
			throw error("Close UART " + span.uartPort, e.getMessage());
		}
	}

	private SpanException error(String job, String detail) {
		SpanException e = new SpanException(span.spanId, job, SpanErrorCodes.UART_NO_RESPONSE);
		e.errorDetails = detail;
		e.errorData = span.uartPort;
		lastError = e;
		return e;
	}

	public String readFirmwareVersion() throws SpanException {
		return new String(request(VERSION, new byte[0]), StandardCharsets.US_ASCII);
	}

	/** Hardware version, firmware id, major, minor and internal version, then the span's name. */
	public DevicePacket readDeviceInfo() throws SpanException {
		byte[] r = request(INFO, new byte[0]);
		DevicePacket info = new DevicePacket(r[0] & 255, r[1] & 255, r[2] & 255, r[3] & 255, r[4] & 255);
		info.deviceName = new String(r, 5, r.length - 5, StandardCharsets.US_ASCII);
		return info;
	}

	public void clearBuffer() {
		replies.clear();
	}

	/** Sets channel, group id and the frequency window, then reads the span's status back. */
	public void setRadioConfig(int channel, int groupId, int start, int end) throws SpanException {
		request(RADIO_CONFIG, new byte[] {(byte) channel, (byte) (groupId >> 8), (byte) groupId, (byte) (start >> 8),
				(byte) start, (byte) (end >> 8), (byte) end});
		span.parseStatusPacket(request(STATUS, new byte[0]));
	}

	public void startSpectrumScan() {
		request(SPECTRUM_START, new byte[0]);
		scanning = true;
	}

	/** Stops the span's scan once the span leaves spectrum mode. */
	public void notifyStateChanged() {
		if (scanning && span.spanState != SpanState.SPECTRUMANALYZER) {
			scanning = false;
			queue(null, 0, SPECTRUM_STOP, new byte[0]);
		}
	}

	public void setLedState(boolean on) {
		queue(null, 0, LED, new byte[] {(byte) (on ? 1 : 0)});
	}

	/** Starts or stops SD logging on the sensors of the given bit. */
	public void sendPulse(int bit) {
		queue(ShimmerCommand.SHIMMER_START_STOP_LOGGING, bit, PULSE, new byte[] {(byte) bit});
	}

	public void queueCommand(SpanCommand command) {
		queue(command, 0, COMMAND, new byte[] {(byte) command.code});
	}

	/** Sends at once, ahead of the queue. */
	public void sendCommand(SpanCommand command) {
		write(frame(COMMAND, new byte[] {(byte) command.code}));
	}

	public boolean isCommandQueued(SpanCommand command) {
		for (Pending p : outgoing) {
			if (p.command == command) {
				return true;
			}
		}
		return false;
	}

	public boolean isCommandQueued(ShimmerCommand command, int mask) {
		for (Pending p : outgoing) {
			if (p.command == command && (p.argument & mask) != 0) {
				return true;
			}
		}
		return false;
	}

	/** Drops the queued commands and has the span flush its own buffers. */
	public void flushAll() {
		outgoing.clear();
		write(frame(FLUSH, new byte[0]));
	}

	public void resetUart() {
		outgoing.clear();
		replies.clear();
		write(frame(RESET_UART, new byte[0]));
	}

	public void sendHandshake() {
		request(HANDSHAKE, new byte[0]);
	}

	public void setSensorMask(int mask) {
		queue(null, mask, SENSOR_MASK, new byte[] {(byte) (mask >> 8), (byte) mask});
	}

	public void setSensorEnabled(int mask, boolean enable) {
		queue(null, mask, SENSOR_ENABLE, new byte[] {(byte) (mask >> 8), (byte) mask, (byte) (enable ? 1 : 0)});
	}

	/** Milliseconds of the last frame received from the span. */
	public long getLastTransactionTime() {
		return lastTransactionTime;
	}

	public void setTrace(boolean trace, boolean debug) {
		log = new SpanLogger(getClass().getSimpleName(), span.spanId, trace || debug);
	}

	public static byte[] frame(int type, byte[] payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) START;
		f[1] = (byte) type;
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int x = 0;
		for (int i = 1; i < f.length - 1; i++) {
			x ^= f[i];
		}
		f[f.length - 1] = (byte) x;
		return f;
	}

	private void queue(Object command, int argument, int type, byte[] payload) {
		outgoing.add(new Pending(command, argument, frame(type, payload)));
	}

	private void writeLoop() {
		try {
			while (true) {
				Pending p = outgoing.peekFirst();
				if (p == null) {
					Thread.sleep(5);
					continue;
				}
				try {
					write(p.frame);
				} catch (SpanException e) {
					log.print(e.getDetails());
				}
				outgoing.remove(p);
			}
		} catch (InterruptedException e) {
			// closed
		} catch (SpanException e) {
			log.print(e.getDetails());
		}
	}

	private void write(byte[] f) throws SpanException {
		if (connector == null) {
			throw error("Write", "UART not open");
		}
		try {
			log.log("sent " + toHex(f));
			connector.write(f);
		} catch (SerialPortException e) {
			throw error("Write", e.getMessage());
		}
	}

	/** Sends a request and waits up to a second for its reply's payload. */
	private byte[] request(int type, byte[] payload) throws SpanException {
		synchronized (replies) {
			return awaitReply(type, payload);
		}
	}

	private byte[] awaitReply(int type, byte[] payload) throws SpanException {
		replies.clear();
		write(frame(type, payload));
		long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
		try {
			long left;
			while ((left = end - System.currentTimeMillis()) > 0) {
				byte[] r = replies.poll(left, TimeUnit.MILLISECONDS);
				if (r != null && (r[0] & 255) == (type | REPLY)) {
					return java.util.Arrays.copyOfRange(r, 1, r.length);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw error("Request 0x" + Integer.toHexString(type), "no reply");
	}

	/** Collects bytes into frames; a frame with a bad checksum is dropped. */
	private synchronized void receive(byte[] bytes) {
		for (byte b : bytes) {
			int v = b & 255;
			if (frame.size() == 0 && v != START) {
				continue;
			}
			frame.write(v);
			if (frame.size() == 3) {
				expected = v + 4;
			}
			if (frame.size() == expected) {
				byte[] f = frame.toByteArray();
				frame.reset();
				expected = -1;
				int x = 0;
				for (int i = 1; i < f.length - 1; i++) {
					x ^= f[i];
				}
				if ((byte) x == f[f.length - 1]) {
					lastTransactionTime = System.currentTimeMillis();
					log.log("received " + toHex(f));
					handle(f[1] & 255, java.util.Arrays.copyOfRange(f, 3, f.length - 1));
				}
			}
		}
	}

	private void handle(int type, byte[] p) {
		if (type > REPLY && type < CHANNEL) {
			byte[] r = new byte[p.length + 1];
			r[0] = (byte) type;
			System.arraycopy(p, 0, r, 1, p.length);
			replies.add(r);
			return;
		}
		SpanMessage msg;
		switch (type) {
		case CHANNEL:
			send(new SpanMessage(1, Integer.valueOf(p[0] & 255)));
			break;
		case SPECTRUM:
			double[] powers = new double[SPECTRUM_POINTS];
			for (int i = 0; i < SPECTRUM_POINTS && i < p.length; i++) {
				powers[i] = p[i];
			}
			send(new SpanMessage(3, powers));
			break;
		case SENSOR_ACK:
			AckResponse ack = new AckResponse();
			ack.sequenceNumber = u16(p, 1);
			ack.status = p[3] & 255;
			ack.sendTime = u32(p, 4);
			ack.receiveTime = u32(p, 8);
			ack.ackData = java.util.Arrays.copyOfRange(p, 12, p.length);
			msg = new SpanMessage(20, ack);
			msg.deviceId = p[0] & 255;
			send(msg);
			break;
		case SENSOR_STATUS:
			msg = new SpanMessage(21, java.util.Arrays.copyOfRange(p, 1, p.length));
			msg.deviceId = p[0] & 255;
			send(msg);
			break;
		case SENSOR_DATA:
			ExgSensorDevice device = span.findDeviceById(p[0] & 255);
			if (device != null) {
				ResponsePayload data = new ResponsePayload(device);
				data.timestamp = u32(p, 1);
				data.packetBytes = java.util.Arrays.copyOfRange(p, 5, p.length);
				device.queueMethod(0, data);
			}
			break;
		case TICK:
			send(new SpanMessage(25, Long.valueOf(u32(p, 0))));
			break;
		case SENSOR_EVENT:
			msg = new SpanMessage(26, null);
			msg.deviceId = p[0] & 255;
			send(msg);
			break;
		case BATTERY:
			CallbackMessage battery = new CallbackMessage(31, span.spanId);
			battery.batteryStatus = p[0] & 255;
			battery.statusFlags = p[1] & 255;
			battery.batteryVoltage = u16(p, 2) / 1000.0;
			sendCallBackMsg(31, battery);
			break;
		case LOG:
			CallbackMessage text = new CallbackMessage(34, span.spanId);
			text.text = new String(p, StandardCharsets.US_ASCII);
			sendCallBackMsg(34, text);
			break;
		default:
			log.print("Unknown frame type 0x" + Integer.toHexString(type));
		}
	}

	private void send(SpanMessage msg) {
		msg.spanId = span.spanId;
		sendCallBackMsg(new CallbackMessage2(msg.msgId, msg));
	}

	private static int u16(byte[] p, int i) {
		return (p[i] & 255) << 8 | p[i + 1] & 255;
	}

	private static long u32(byte[] p, int i) {
		return (long) u16(p, i) << 16 | u16(p, i + 2);
	}

	private static String toHex(byte[] f) {
		StringBuilder s = new StringBuilder();
		for (byte b : f) {
			s.append(String.format("%02X ", b));
		}
		return s.toString();
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
