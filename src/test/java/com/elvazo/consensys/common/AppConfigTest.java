/*
 * Checks that switching the AppConfig edition sets the advanced-feature flag and the licence
 * queries, and that updateConfigFileName then sets the edition's config file name and licence
 * path.
 */
package com.elvazo.consensys.common;

import static org.junit.Assert.*;

import com.elvazo.driver.ShimmerDevice;

import org.junit.Test;

public class AppConfigTest {

	@Test
	public void editionSetsFeaturesAndConfigFile() {
		AppConfig.setEdition(AppEdition.ConsensysPro);
		AppConfig.updateConfigFileName();
		assertTrue(ShimmerDevice.advancedFeaturesEnabled);
		assertTrue(AppConfig.isProEdition() && AppConfig.isLicensedEdition());
		assertEquals("Consensys_v2.2.11.xml", AppConfig.configFileName);

		AppConfig.setEdition(AppEdition.NeuroLynQ);
		AppConfig.updateConfigFileName();
		assertFalse(AppConfig.isLicensedEdition());
		assertEquals("NeuroLynQ_v3.2.0.xml", AppConfig.configFileName);
		assertTrue(AppConfig.licenseFilePath.endsWith("NeuroLynQ_license.txt"));
		// AppConfig holds static state, so the edition is reset to Consensys for later tests; a
		// failed assertion above skips this reset.
		AppConfig.setEdition(AppEdition.Consensys);
	}
}
