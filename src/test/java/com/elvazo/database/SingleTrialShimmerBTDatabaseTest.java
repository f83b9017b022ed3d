/*
 * Streams four packets from a TestDevice into SingleTrialShimmerBTDatabase and reads them back
 * through DatabaseHandler. bufferPacket must accept each packet. stopInsertion and then
 * joinInsertionThread are called before the database is opened, so every buffered packet has been
 * written by the time the rows are read.
 */
package com.elvazo.database;

import static org.junit.Assert.*;

import com.elvazo.algorithms.TestDevice;
import com.elvazo.driverUtilities.DevicePacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SingleTrialShimmerBTDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void streamedPacketsAreStoredAsTheTrialsRows() throws Exception {
		DatabaseHandler h = new DatabaseHandler("1435065448", tmp.getRoot().getPath());
		SingleTrialShimmerBTDatabase trial = new SingleTrialShimmerBTDatabase(h, "1435065448", "Trial A", new ArrayList(), null, null);
		TestDevice device = new TestDevice("GSR_Conductance", new DevicePacket(3, 0, 0, 0, 0), 51.2);
		device.deviceName = "shimmer_a1b2";
		device.macAddress = "00066680A1B2";
		device.initSensorMap();
		trial.addDevice(device);
		for (int i = 0; i < 4; i++) {
			assertTrue(trial.bufferPacket(device.read(i + 1, 1000 + 10 * i)));
		}
		trial.stopInsertion();
		trial.joinInsertionThread();

		h.open();
		// The data table is named after the device name, not the MAC address.
		HashMap rows = h.getBtDataRows("shimmer_a1b2", Arrays.asList("GSR_Conductance"), 1, 4);
		assertArrayEquals(new double[] { 1, 2, 3, 4 }, (double[]) rows.get("GSR_Conductance"), 0);
		// One iteration has been recorded, so the next iteration for session 1 is 2.
		assertEquals(2, h.getNextBtIteration("shimmer_a1b2", 1));
		h.close();
	}
}
