package com.elvazo.exceptions;

/** Operation codes a dock callback's errorCode can carry besides the failed operation's own. */
public class ErrorCodes {
	/** The operation finished with a warning rather than failing outright. */
	public static final int WARNING = 9999;
}
