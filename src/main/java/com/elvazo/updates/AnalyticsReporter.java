/*
 * Sends fixed-name analytics events through AnalyticsEventSender, each carrying an event name, a
 * category, an action text and a label built from the caller's values. The methods are static and
 * share only the logger. Only the download report logs before and after its send.
 */
package com.elvazo.updates;

import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.updates.model.UpdateFile;

public final class AnalyticsReporter {

	private static DebugLogger logger = new DebugLogger("ShimmerGoogleAnalytics_GA4", true);

	public static void reportDownload(UpdateFile file) {
		logger.log("Instantiating Google Analytics");
		String eventName = "in_app_download";
		logger.log("Reporting download to Analytics");
		com.elvazo.googleAnalytics.AnalyticsEventSender.sendEvent(eventName,
				file.category, "In App download", file.url);
		logger.log("Finsihed reporting download to Analytics");
	}

	public static void reportUpdateCheck(String name, String version) {
		String eventName = "update_check";
		com.elvazo.googleAnalytics.AnalyticsEventSender.sendEvent(eventName,
				"Update Check", "Automatic Update Check", name+"_"+version);
		
	}

	public static void reportAdvertisementLink(String title) {
		String eventName= "advertisement_link_hit";
		com.elvazo.googleAnalytics.AnalyticsEventSender.sendEvent(eventName,
				"Visit Website from Advertisement", "Website Hit from Consensys Advertisement", title);
		
	}
	
	public static void reportNewDay(String product, String uid, String appVersion) {
		String eventName = "new_day";
		com.elvazo.googleAnalytics.AnalyticsEventSender.sendEvent(eventName,
				"Daily User", "Application started on new day", product + "_" + uid + "_" + appVersion);
	}
}
