package com.elvazo.errorreport;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class SmtpAuthenticator extends Authenticator {
	private String user;
	private String password;

	/**
	 * Constructor, sets the user and password fields
	 * 
	 * @param user
	 * 			is the mail user name
	 * @param password
	 * 			is password for user
	 */
	SmtpAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Called by JavaMail when the server asks for authentication. Returns the constructor's user
	 * and password each time.
	 */
	public final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
