package standins;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the mail server the error report is sent through (the SMTP host named in
 * ErrorReportLauncher). It accepts any sender, recipient and credentials and stores each message
 * it receives, as sent, in a file msg-N.eml in a folder. Start: SmtpSink PORT [FOLDER].
 */
public final class SmtpSink implements Runnable {

	private final ServerSocket server;
	private final File folder;
	private int count = 0;

	public SmtpSink(int port, File folder) throws Exception {
		this.server = new ServerSocket(port);
		this.folder = folder;
		folder.mkdirs();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "smtp-sink");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws Exception {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream out = s.getOutputStream();
		reply(out, "220 localhost SMTP sink");
		String line;
		while ((line = in.readLine()) != null) {
			String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
			if (cmd.equals("EHLO")) {
				reply(out, "250-localhost\r\n250 AUTH LOGIN");
			} else if (cmd.equals("AUTH")) {
				// AUTH LOGIN: the user and the password are asked for and accepted as they are.
				reply(out, "334 VXNlcm5hbWU6");
				in.readLine();
				reply(out, "334 UGFzc3dvcmQ6");
				in.readLine();
				reply(out, "235 accepted");
			} else if (cmd.equals("DATA")) {
				reply(out, "354 end with .");
				StringBuilder msg = new StringBuilder();
				while ((line = in.readLine()) != null && !line.equals(".")) {
					msg.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
				}
				File f = new File(folder, "msg-" + (++count) + ".eml");
				Files.write(f.toPath(), msg.toString().getBytes(StandardCharsets.ISO_8859_1));
				reply(out, "250 stored " + f.getName());
			} else if (cmd.equals("QUIT")) {
				reply(out, "221 bye");
				return;
			} else {
				// HELO, MAIL, RCPT, RSET, NOOP
				reply(out, "250 ok");
			}
		}
	}

	private static void reply(OutputStream out, String text) throws Exception {
		out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		SmtpSink sink = new SmtpSink(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "smtp-sink"));
		System.out.println("SMTP sink on port " + sink.getPort() + ", storing in " + sink.folder.getAbsolutePath());
		sink.run();
	}
}
