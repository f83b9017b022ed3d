/*
 * Feeds TestDevice one synthetic sample at a time and checks what the enabled algorithms write
 * into the DataPacket each read returns. Each test builds a device for one signal channel and a
 * DevicePacket version, looks an algorithm up by name among those registered at set-up, then
 * configures and enables it. Samples are timed at i * 1000 / fs ms. Results are read from the last
 * packet, or from the latest packet that carried a value, within stated tolerances.
 */
package com.elvazo.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.sensors.SensorChannels;

import org.junit.Test;

/**
 * The device's set-up registers the plugins' algorithms; each packet it reads runs the enabled ones.
 */
public class LiveAlgorithmsTest
{
	@Test
	public void ecgGivesHeartRateIntervalAndHrv()
	{
		double fs = 128;
		TestDevice device = new TestDevice(ChannelLabels.ECG_LA_RA, new DevicePacket(), fs);
		Algorithm ecg = device.getAlgorithm("ECGtoHR_LA_RA");
		ecg.setSetting("HRV_Time", true);
		ecg.setEnabled(true);
		DataPacket packet = null;
		double lastIbi = -1;
		// 330 s at 128 Hz is 42240 packets, each passed through the enabled ECG algorithm.
		for (int i = 0; i < fs * 330; i++)
		{
			packet = device.read(Synthetic.ecg(i / fs, 72), i * 1000.0 / fs);
			// Only positive interval values are kept, so lastIbi holds the most recent positive
			// one, not whatever the final packet carries.
			if (packet.getValue("ECG_IBI_LA_RA", "CAL") > 0)
			{
				lastIbi = packet.getValue("ECG_IBI_LA_RA", "CAL");
			}
		}
		assertEquals(72, packet.getValue("ECGtoHR_LA_RA", "CAL"), 1.5);
		// At 72 BPM one beat lasts 60000 / 72 ≈ 833 ms, which both the last interval and the HRV
		// average (AVNN) must match within 20 ms.
		assertEquals(833, lastIbi, 20);
		assertEquals(833, packet.getValue("ECGtoHR_LA_RA_HRV_AVNN", "CAL"), 20);
	}

	@Test
	public void ppgGivesHeartRate()
	{
		double fs = 128;
		TestDevice device = new TestDevice(SensorChannels.ppgPrimaryA, new DevicePacket(), fs);
		Algorithm ppg = device.getAlgorithm("PPGtoHR");
		ppg.setEnabled(true);
		DataPacket packet = null;
		// 60 s at 128 Hz is 7680 samples of a 72 BPM pulse.
		for (int i = 0; i < fs * 60; i++)
		{
			packet = device.read(Synthetic.ppg(i / fs, 72), i * 1000.0 / fs);
		}
		assertEquals(72, packet.getValue("PPGtoHR", "CAL"), 1.5);
	}

	@Test
	public void ppgTakesBeatsToAverageFromItsDefault()
	{
		Algorithm ppg = new TestDevice(SensorChannels.ppgPrimaryA, new DevicePacket(), 128).getAlgorithm("PPGtoHR");
		// The default is written back through setSetting, and the stored value must then read as
		// 1.
		ppg.setSetting("Number of Beats to Average", ppg.getDefaultSetting("Number of Beats to Average"));
		assertEquals(1, ppg.getSetting("Number of Beats to Average"));
	}

	@Test
	public void gsrGivesTrendAndMetrics()
	{
		// Skin resistance swinging 180..220 kOhm every 20 s, at 5 Hz.
		double fs = 5;
		TestDevice device = new TestDevice(ExtraSensorIds.GSR, new DevicePacket(3, -1, -1, -1, -1), fs);
		Algorithm gsr = device.getAlgorithm(GsrMetricsAlgorithm.gsrMetricsInfo.name);
		gsr.setConfigBits(0x200 | 0x8000000);
		DataPacket packet = null;
		for (int i = 0; i < fs * 120; i++)
		{
			// The sine's period is 20 s, or 100 samples at 5 Hz, so 600 samples give six full
			// cycles; peak-to-peak is 40 and the mean is 200, matching the amplitude and mean
			// checks.
			packet = device.read(200 + 20 * Math.sin(2 * Math.PI * i / fs / 20), i * 1000.0 / fs);
		}
		assertEquals(40, packet.getValue("Amplitude_-_Lim_method_A", "CAL"), 4);
		assertEquals(200, packet.getValue("Mean_M", "CAL"), 10);
		// The last packet carries exactly one GSR_Trend sample.
		assertEquals(1, packet.getSamples("GSR_Trend").size());
	}

	@Test
	public void registrarsFollowTheDaughterCard()
	{
		// Card 14 carries PPG and GSR but no ECG.
		TestDevice device = new TestDevice(SensorChannels.ppgPrimaryA, new DevicePacket(3, -1, -1, -1, -1), 128)
		{
			{
				// This instance initializer runs after TestDevice's constructor has already set
				// the device up, so initializeAlgorithms is called again to register algorithms
				// for card 14.
				daughterCardId.id = 14;
				initializeAlgorithms();
			}
		};
		assertNull(device.getAlgorithm("ECGtoHR_LA_RA"));
		assertNotNull(device.getAlgorithm("PPGtoHR"));
		// Only the primary PPG variant is registered on this card; the PPG1 one is not.
		assertNull(device.getAlgorithm("PPG1toHR"));
		assertNotNull(device.getAlgorithm(GsrMetricsAlgorithm.gsrMetricsInfo.name));
		assertNotNull(device.getAlgorithm("Realtime_Sync"));
	}
}
