package com.elvazo.errorreport;

import com.elvazo.consensys.common.AppConfig;

public final class ErrorReportLauncher {

	public ErrorReportLauncher() {
		// The system properties mail.smtp.host and mail.smtp.port point the report at another server.
		String host = System.getProperty("mail.smtp.host", "smtp.gmail.com"); // for gmail.
		String port = System.getProperty("mail.smtp.port", "587");
		String mailFrom = "sender@mail.example";
		String password = "<SMTP_PASSWORD>";
		String mailTo = "recipient@mail.example";
		String subject = AppConfig.fullAppName + " Error Log";
		String message = "I have some attachments for you.";
		// All the work happens in the scanner's constructor, including the dialog and sending, so
		// the instance is not kept.
		ErrorLogScanner errorLogScanner = new ErrorLogScanner(host, port,
				mailFrom, password, mailTo, subject, message);
	}
}
