package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driver.ShimmerDevice;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Test;

public class LauncherConsensysTest {

	@Test
	public void startWithoutLicenceOpensBasicEdition() throws Exception {
		Assume.assumeFalse(new File(AppConfig.licenseFilePath).exists());
		if (GraphicsEnvironment.isHeadless()) {
			// the same steps as LauncherConsensys.main, without the windows
			new AppConfig();
			AppConfig.setEdition(AppConfig.detectEdition());
		} else {
			LauncherConsensys.main(new String[0]);
			assertTrue(LauncherConsensys.launcherFrame.isVisible());
			assertEquals("Consensys v2.2.11", LauncherConsensys.launcherFrame.getTitle());
			LauncherConsensys.launcherFrame.dispose();
		}
		assertEquals(AppEdition.Consensys, AppConfig.getEdition());
		assertFalse(ShimmerDevice.advancedFeaturesEnabled);
		String dongleImage = AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");
		assertNotNull(AppConfig.class.getResource(dongleImage));
	}
}
