package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the update server UpdateManager checks (its updateServerUrl). It offers every file
 * in a folder. GET /updates answers the catalogue, one line a file, tab-separated:
 * productId, name, version, category, required, size in bytes, path. A file named
 * NAME_vMAJOR.MINOR.PATCH.EXT gives name NAME and that version (else its base name and 0.0.0);
 * the category is the extension. GET /files/NAME serves the file. Start: UpdateServer PORT FOLDER.
 */
public final class UpdateServer extends HttpStandIn {

	private final File folder;

	public UpdateServer(int port, File folder) throws Exception {
		super(port);
		this.folder = folder;
		server.createContext("/updates", this::catalogue);
		server.createContext("/files/", this::file);
	}

	private void catalogue(HttpExchange ex) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		File[] files = folder.listFiles(File::isFile);
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String fn = f.getName();
				int dot = fn.lastIndexOf('.');
				String base = dot > 0 ? fn.substring(0, dot) : fn;
				String ext = dot > 0 ? fn.substring(dot + 1) : "";
				int v = base.lastIndexOf("_v");
				String name = v > 0 ? base.substring(0, v) : base;
				String version = v > 0 ? base.substring(v + 2) : "0.0.0";
				sb.append(name).append('\t').append(name).append('\t').append(version).append('\t')
					.append(ext).append('\t').append(false).append('\t').append(f.length()).append('\t')
					.append("files/").append(fn).append('\n');
			}
		}
		send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws java.io.IOException {
		File f = new File(folder, new File(ex.getRequestURI().getPath()).getName());
		if (f.isFile()) {
			send(ex, 200, Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("Update server on http://127.0.0.1:" + s.getPort() + " serving " + new File(args[1]).getAbsolutePath());
	}
}
