package com.elvazo.googleAnalytics;

import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The stored analytics choices: whether the notice was shown, the client id (the id
 * "nopermissionforanalytics" opts out) and the number of launches.
 */
public final class AnalyticsPreferences {

	private static final Preferences prefs = Preferences.userNodeForPackage(AnalyticsPreferences.class);
	private static String clientId = "";
	private static int launchCount = 0;

	public static boolean isNoticeAcknowledged() {
		return prefs.getBoolean("noticeAcknowledged", false);
	}

	/**
	 * Reads the stored client id, making a new one on the first launch, and counts this launch.
	 */
	public static void initialise() {
		clientId = prefs.get("clientId", UUID.randomUUID().toString());
		launchCount = prefs.getInt("launchCount", 0) + 1;
	}

	public static String getClientId() {
		return clientId;
	}

	/** The settings' usage data choice: the opt-out id, or a new id when allowed again. */
	public static void setClientId(String id) {
		clientId = id;
	}

	public static Integer getLaunchCount() {
		return launchCount;
	}

	/**
	 * Stores the client id and launch count, and that the notice has been shown.
	 */
	public static void save() {
		prefs.putBoolean("noticeAcknowledged", true);
		prefs.put("clientId", clientId);
		prefs.putInt("launchCount", launchCount);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	private AnalyticsPreferences() {
	}
}
