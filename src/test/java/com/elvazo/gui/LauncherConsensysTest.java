/*
 * Checks that, when no licence file exists, startup settles on the basic edition with advanced
 * device features off, and that the edition's dongle image resource can be found. With a display
 * it runs the launcher's main and inspects the frame that is shown. Headless, it repeats only the
 * config and edition steps.
 */
package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.googleAnalytics.AnalyticsPreferences;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.prefs.Preferences;

import org.junit.Assume;
import org.junit.Test;

public class LauncherConsensysTest {

	@Test
	public void startWithoutLicenceOpensBasicEdition() throws Exception {
		// Where a licence file exists at the configured path, the test is skipped, not failed.
		Assume.assumeFalse(new File(AppConfig.licenseFilePath).exists());
		if (GraphicsEnvironment.isHeadless()) {
			// the same steps as LauncherConsensys.main, without the windows
			new AppConfig();
			AppConfig.setEdition(AppConfig.detectEdition());
		} else {
			// the analytics notice is modal until acknowledged: acknowledged here, with tracking refused
			Preferences analytics = Preferences.userNodeForPackage(AnalyticsPreferences.class);
			analytics.putBoolean("noticeAcknowledged", true);
			analytics.put("clientId", "nopermissionforanalytics");
			// the error report and this run's log use a folder of their own
			AppConfig.appLogsDir = java.nio.file.Files.createTempDirectory("logs").toString();
			LauncherConsensys.main(new String[0]);
			assertTrue(LauncherConsensys.launcherFrame.isVisible());
			assertSame(ConsensysMainPanel.getInstance().getCardPanel(), LauncherConsensys.launcherFrame.getContentPane().getComponent(0));
			assertEquals("Consensys v2.2.11", LauncherConsensys.launcherFrame.getTitle());
			// The frame is disposed once its checks pass, so no window stays open after the test.
			LauncherConsensys.launcherFrame.dispose();
		}
		assertEquals(AppEdition.Consensys, AppConfig.getEdition());
		assertFalse(ShimmerDevice.advancedFeaturesEnabled);
		String dongleImage = AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");
		// getResource returns null when no classpath resource has that name, so this fails if the
		// label bundle names a missing image.
		assertNotNull(AppConfig.class.getResource(dongleImage));
	}
}
