package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * What the HTTP stand-ins share, not part of the program: a server on this computer's loopback
 * address (port 0 takes a free one), the port it took, start and stop.
 */
public abstract class HttpStandIn {

	protected final HttpServer server;

	protected HttpStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
