package stubs.neuhome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the survey software (another program) that leads a NeuHome trial: it connects to
 * the program's NeuHome server on this computer and sends it commands (STATE, START, STOP,
 * CLOSE), one a line, reading the server's answer to each. Start: SurveySoftwareStandIn [PORT]
 * (default 50052, the server's neuhome.port); it prints the server's greeting, then sends each
 * line of its standard input and prints the answer.
 */
public final class SurveySoftwareStandIn implements AutoCloseable {

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;
	/** The server's first line, its state when the survey software connected. */
	public final String greeting;

	public SurveySoftwareStandIn(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(socket.getOutputStream(), true);
		greeting = in.readLine();
	}

	/** Sends a command and returns the server's answer. */
	public String send(String command) throws IOException {
		out.println(command);
		return in.readLine();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws IOException {
		try (SurveySoftwareStandIn survey = new SurveySoftwareStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 50052);
				BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			System.out.println(survey.greeting);
			for (String line; (line = commands.readLine()) != null;) {
				System.out.println(survey.send(line));
			}
		}
	}
}
