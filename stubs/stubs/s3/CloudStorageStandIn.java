package stubs.s3;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the cloud storage (S3) service the Manage Data tab downloads trials from, not part
 * of the program. It serves FOLDER/bucket/key to the path-style requests of the AWS SDK (HEAD and
 * GET, a byte range where one is asked): the file's bytes, Content-Length, Last-Modified and an
 * ETag that is the bytes' MD5; a missing key gets S3's 404 NoSuchKey error. Request signatures are
 * not checked. Start: CloudStorageStandIn PORT FOLDER.
 */
public final class CloudStorageStandIn extends standins.HttpStandIn {

	private final File folder;

	public CloudStorageStandIn(int port, File folder) throws Exception {
		super(port);
		this.folder = folder;
		server.createContext("/", this::object);
	}

	private void object(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(folder, path);
		Headers headers = ex.getResponseHeaders();
		if (!f.isFile()) {
			headers.set("Content-Type", "application/xml");
			send(ex, 404, 0, -1, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
					+ path.substring(path.indexOf('/', 1) + 1) + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		try {
			headers.set("ETag", "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))) + "\"");
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new java.io.IOException(e);
		}
		headers.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(f.lastModified()).atOffset(ZoneOffset.UTC)));
		headers.set("Content-Type", "application/octet-stream");
		headers.set("Accept-Ranges", "bytes");
		int from = 0, to = bytes.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			from = Integer.parseInt(r[0]);
			to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
			headers.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
			code = 206;
		}
		send(ex, code, from, to, bytes);
	}

	/** Answers the bytes from..to of body (a HEAD request its length alone). */
	private static void send(HttpExchange ex, int code, int from, int to, byte[] body) throws java.io.IOException {
		int length = to < 0 ? body.length : to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", Integer.toString(length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body, from, length);
			}
		}
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		CloudStorageStandIn s = new CloudStorageStandIn(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("Cloud storage on http://127.0.0.1:" + s.getPort() + " serving " + new File(args[1]).getAbsolutePath());
	}
}
