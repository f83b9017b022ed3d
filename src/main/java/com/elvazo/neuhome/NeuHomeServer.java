package com.elvazo.neuhome;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * The NeuHome server: the survey software connects to it (on this computer, port setting
 * neuhome.port, default 50052) and leads the trial, one command a line, each answered with a line:
 * STATE (the wizard's step: "STATE Step n"), START (the trial records the connected sensor:
 * "STARTED trial"), STOP (the trial stops: "STOPPED trial") and CLOSE (the session ends:
 * "CLOSED"); a command the current step does not take is answered "ERROR" and why. Connecting
 * moves the wizard on from its first step, and is answered with the state.
 */
public class NeuHomeServer implements ConsensysSessionManager.DataSession, Runnable {

	private final ServerSocket server;
	private final ConsensysSessionManager session;

	public NeuHomeServer(ConsensysSessionManager session) throws IOException {
		this.session = session;
		server = new ServerSocket(Integer.getInteger("neuhome.port", 50052), 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "neuhome-server");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				out.println(onEdt(() -> {
					NeuHomeController.surveyConnected();
					return state();
				}));
				for (String line; (line = in.readLine()) != null;) {
					String command = line.trim();
					out.println(onEdt(() -> answer(command)));
				}
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private String answer(String command) {
		String trial;
		switch (command) {
		case "STATE":
			return state();
		case "START":
			trial = NeuHomeController.startTrial();
			return trial == null ? "ERROR no connected sensor to record, or the trial is not at its start" : "STARTED " + trial;
		case "STOP":
			trial = NeuHomeController.stopTrial();
			return trial == null ? "ERROR no trial is recording" : "STOPPED " + trial;
		case "CLOSE":
			session.onSessionClosed();
			return "CLOSED";
		default:
			return "ERROR unknown command " + command;
		}
	}

	private static String state() {
		return "STATE " + NeuHomeController.getStepTitle();
	}

	/** Runs the command on the Swing thread, which the wizard's steps are shown on. */
	private static String onEdt(java.util.function.Supplier<String> command) throws Exception {
		AtomicReference<String> reply = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> reply.set(command.get()));
		return reply.get();
	}

	/** The session ends: a trial still recording stops. */
	@Override
	public void stopSession() {
		NeuHomeController.stopTrial();
	}

	/** The server keeps nothing of a session beyond its trial, which stopSession has closed. */
	@Override
	public void clearSession() {
	}

	public void close() throws IOException {
		server.close();
	}
}
