/*
 * Runs a local HTTP sink that saves each request it receives as a file, and points
 * AnalyticsTracker.endpoint at it. The test checks that reportNewDay posts nothing while tracking
 * is disabled. Once tracking is enabled, it posts a new_day event labelled with its three
 * arguments joined by underscores.
 */
package com.elvazo.updates;

import static org.junit.Assert.*;

import com.elvazo.googleAnalytics.AnalyticsTracker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.AnalyticsSink;

public class AnalyticsReporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anEventReachesTheEndpointOnlyWhileTrackingIsEnabled() throws Exception {
		// Port 0 lets the server take a free port, which getPort reads back for the endpoint
		// address.
		AnalyticsSink sink = new AnalyticsSink(0, tmp.getRoot());
		sink.start();
		AnalyticsTracker.endpoint = "http://127.0.0.1:" + sink.getPort() + "/collect";
		try {
			// The factory build leaves tracking disabled.
			AnalyticsTracker.enabled = false;
			AnalyticsReporter.reportNewDay("App", "42", "1.0");
			assertEquals(0, tmp.getRoot().list().length);

			AnalyticsTracker.enabled = true;
			AnalyticsReporter.reportNewDay("App", "42", "1.0");
			String event = new String(Files.readAllBytes(new File(tmp.getRoot(), "event-1.txt").toPath()));
			assertTrue(event, event.startsWith("POST /collect"));
			assertTrue(event, event.contains("\"name\":\"new_day\"") && event.contains("\"event_label\":\"App_42_1.0\""));
		} finally {
			AnalyticsTracker.enabled = false;
			sink.stop();
		}
	}
}
