package stubs.bt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a host program: the BLE server (a Windows program whose protocol is not in the
 * code). It listens on this machine's loopback and answers each line of
 * com.elvazo.advancePc.GrpcBleDevice, "connect MAC" with CONNECTED and "disconnect MAC" with
 * DISCONNECTED, keeping the list of connected addresses; it reaches no device.
 * <p>
 * {@code java stubs.bt.BleServerStandIn [port]} (default: setting shimmer.ble.port, else 50051).
 */
public final class BleServerStandIn implements Runnable {

	private final ServerSocket server;
	/** The addresses connected, in order. */
	public final List<String> connected = Collections.synchronizedList(new ArrayList<String>());

	public BleServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
				PrintWriter reply = new PrintWriter(socket.getOutputStream(), true);
				if (line != null && line.startsWith("connect ")) {
					connected.add(line.substring(8));
					reply.println("CONNECTED");
				} else if (line != null && line.startsWith("disconnect ")) {
					connected.remove(line.substring(11));
					reply.println("DISCONNECTED");
				} else {
					reply.println("UNKNOWN_COMMAND");
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.out.println("BLE server stand-in: " + e.getMessage());
				}
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shimmer.ble.port", 50051);
		BleServerStandIn server = new BleServerStandIn(port);
		System.out.println("BLE server stand-in on localhost:" + server.getPort());
		server.run();
	}
}
