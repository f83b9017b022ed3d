package com.elvazo.errorreport;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public final class MailSender {
	static {
		String[] filePath = new String[10];
	}

	/**
	 * Sends a mail with the given files attached.
	 * 
	 * @param host 
	 *            - SMTP host.
	 * @param port 
	 *            - SMTP port.
	 * @param mailFrom 
	 *            - mail sender.
	 * @param password 
	 *            - for password protected SMTPs.
	 * @param mailTo
	 *            - the destination.
	 * @param subject 
	 *            - self explanatory.
	 * @param message 
	 *            - self explanatory.
	 * @param filePaths
	 * 			is the files to attach to final email
	 */
	public static void send(final String host, final String port, final String mailFrom, String password, final String mailTo, final String subject, final String message, final String[] filePaths) throws MessagingException {

		final Properties propvls = new Properties();

		// Requires authentication and STARTTLS. The Session gets its credentials from
		// SmtpAuthenticator; the user and password are also stored as properties.
		propvls.put("mail.smtp.host", host);
		propvls.put("mail.smtp.port", port);
		propvls.put("mail.smtp.auth", "true");
		propvls.put("mail.smtp.starttls.enable", "true");
		propvls.put("mail.user", mailFrom);
		propvls.put("mail.password", password);

		final Session msession = Session.getInstance(propvls,new SmtpAuthenticator(mailFrom, password));
		final Message msg = new MimeMessage(msession);

		msg.setFrom(new InternetAddress(mailFrom));

		final InternetAddress[] address = { new InternetAddress(mailTo) };
		msg.setRecipients(Message.RecipientType.TO, address);
		msg.setSubject(subject);
		msg.setSentDate(new Date());

		final MimeBodyPart mbs = new MimeBodyPart();
		// The body part is sent as text/html.
		mbs.setContent(message, "text/html");

		final Multipart mps = new MimeMultipart();

		mps.addBodyPart(mbs);
		// Adds one part per path, and a null or empty array adds none. If a file cannot be
		// attached, its stack trace is printed and its part is still added.
		if ((filePaths != null) && (filePaths.length > 0)) {

			for (String filepath : filePaths) {
				final MimeBodyPart mbc = new MimeBodyPart();
				try {
					mbc.attachFile(filepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mps.addBodyPart(mbc);
			}

		}

		msg.setContent(mps);
		// Opens the connection, sends and closes it. Failures reach the caller as
		// MessagingException.
		Transport.send(msg);
	}
}
