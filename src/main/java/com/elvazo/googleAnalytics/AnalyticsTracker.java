package com.elvazo.googleAnalytics;

/**
 * The usage tracking state. Tracking stays off until the program enables it (never in the factory
 * build). The events go to the endpoint the system property analytics.url names, by default the
 * analytics collection service.
 */
public final class AnalyticsTracker {

	public static boolean enabled = false;
	public static String clientId = "";
	public static int launchCount = 0;
	public static String endpoint = System.getProperty("analytics.url", "https://www.google-analytics.com/mp/collect");

	/**
	 * Id of the session started last, in seconds since the epoch; 0 before start
	 */
	static long sessionId = 0;

	/**
	 * Starts a tracking session; the events sent after it carry its id.
	 */
	public static void start() {
		sessionId = System.currentTimeMillis() / 1000;
	}

	private AnalyticsTracker() {
	}
}
