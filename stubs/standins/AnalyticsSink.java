package standins;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the analytics collection endpoint the usage events are posted to
 * (AnalyticsTracker.endpoint). Each request it receives is stored in a folder as event-N.txt:
 * the method and address on the first line, then the body. Start: AnalyticsSink PORT [FOLDER].
 */
public final class AnalyticsSink extends HttpStandIn {

	private int count = 0;

	public AnalyticsSink(int port, File folder) throws Exception {
		super(port);
		folder.mkdirs();
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String head = ex.getRequestMethod() + " " + ex.getRequestURI() + "\n";
			synchronized (this) {
				File f = new File(folder, "event-" + (++count) + ".txt");
				Files.write(f.toPath(), (head + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
	}

	public static void main(String[] args) throws Exception {
		AnalyticsSink s = new AnalyticsSink(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "analytics-sink"));
		s.start();
		System.out.println("Analytics sink on http://127.0.0.1:" + s.getPort() + "/");
	}
}
