/*
 * Runs the error reporter against a local SMTP sink that writes each received mail into a
 * temporary folder as msg-1.eml, msg-2.eml and so on. start points the mail.smtp host and port
 * system properties at the sink and moves the log folder to a temporary one. It also starts a
 * daemon thread that clicks Yes in any showing dialog. Each test writes a log, builds
 * ErrorReportLauncher and reads the mail files once the constructor returns.
 */
package com.elvazo.errorreport;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.gui.LauncherConsensys;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.SmtpSink;

/**
 * The scanner asks before mailing in a dialog, so these need a display (Xvfb); they are skipped
 * without one. A helper thread answers Yes to any dialog that appears.
 */
public class ErrorReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SmtpSink sink;
	private File mails;
	private Thread answerer;

	@Before
	public void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		mails = tmp.newFolder("mails");
		sink = new SmtpSink(0, mails);
		sink.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(sink.getPort()));
		AppConfig.appLogsDir = tmp.newFolder("logs").getPath();
		answerer = new Thread(this::answerYes);
		answerer.setDaemon(true);
		answerer.start();
	}

	@After
	public void stop() throws Exception {
		// sink is null when the display assumption skipped start before the sink was made; JUnit
		// still runs this method in that case.
		if (sink != null) {
			answerer.interrupt();
			sink.stop();
		}
	}

	/**
	 * Polls all windows every 50 ms and clicks Yes on the event thread. It may click the same
	 * dialog again until that dialog closes, and it ends when interrupted.
	 */
	private void answerYes() {
		while (!Thread.currentThread().isInterrupted()) {
			for (Window w : Window.getWindows()) {
				JButton yes = w instanceof JDialog && w.isShowing() ? find(w) : null;
				if (yes != null) {
					SwingUtilities.invokeLater(yes::doClick);
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Searches depth first for a button labelled Yes.
	 */
	private static JButton find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && "Yes".equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			JButton found = child instanceof Container ? find((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test(timeout = 20000)
	public void aLogWithAnErrorIsMailedAfterYes() throws Exception {
		Files.write(new File(AppConfig.appLogsDir, "run.log").toPath(), "started\njava.lang.Error: out of memory\n".getBytes());
		new ErrorReportLauncher();
		String mail = new String(Files.readAllBytes(new File(mails, "msg-1.eml").toPath()));
		assertTrue(mail, mail.contains("Subject: " + AppConfig.fullAppName + " Error Log"));
		assertTrue(mail, mail.contains("filename=run.log") && mail.contains("java.lang.Error: out of memory"));
	}

	@Test(timeout = 20000)
	public void aCleanLogIsNotMailed() throws Exception {
		Files.write(new File(AppConfig.appLogsDir, "clean.log").toPath(), "started\nstopped\n".getBytes());
		new ErrorReportLauncher();
		// A log without an error produces no mail file.
		assertEquals(0, mails.list().length);
	}

	@Test(timeout = 20000)
	public void theStartOffersThePreviousRunsLogThenLogsThisRun() throws Exception {
		// A log from an earlier run, named like a timestamped run log.
		Files.write(new File(AppConfig.appLogsDir, "2000-01-01_00.00.00.log").toPath(), "java.lang.Error: first run\n".getBytes());
		// System.out is restored as well as System.err, so whatever startLog set on either stream
		// ends with this test.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setErr(new PrintStream(console));
		try {
			LauncherConsensys.startLog();
			System.err.println("java.lang.Error: second run");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(new String(Files.readAllBytes(new File(mails, "msg-1.eml").toPath())).contains("java.lang.Error: first run"));
		// What this run writes to System.err still reaches the console stream that was in place
		// before startLog.
		assertEquals("java.lang.Error: second run\n", console.toString());
		// the next start finds this run's log newest
		new ErrorReportLauncher();
		String mail = new String(Files.readAllBytes(new File(mails, "msg-2.eml").toPath()));
		// The second mail carries only this run's log, not the first run's.
		assertTrue(mail, mail.contains("java.lang.Error: second run") && !mail.contains("first run"));
	}
}
