/*
 * Builds calibration records that pair power readings with frequencies. A static 1 Hz grid from
 * 2400 to 2485 gives each index of a power array its frequency, and the 16 channel frequencies are
 * looked up in that grid by value to pick their powers. Each pairing becomes a two-channel packet,
 * frequency then power, and buildTable turns the same pairing into numeric rows.
 */
package com.elvazo.managers.span;

import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Calibration data for the 16 channel frequencies from 2405 to 2480 Hz in 5 Hz steps. The class
 * runs initTables() when it loads, so frequencyGrid and calibrationTable are set before first use.
 */
public final class FrequencyCalibration {
	private String sensorName = "";

	/**
	 * Grid bounds and step; with step 1, grid index k stands for frequency 2400 + k.
	 */
	private static int startFrequency = 2400;
	private static int stopFrequency = 2485;
	private static int frequencyStep = 1;

	public double[] powers;
	public DataPacket[] calibrationSeries = new DataPacket[0];
	public static double[][] calibrationTable;
	public static List channelFrequencies = Arrays.asList(new Double[]{2405.0, 2410.0, 2415.0, 2420.0, 2425.0, 2430.0, 2435.0, 2440.0, 2445.0, 2450.0, 2455.0, 2460.0, 2465.0, 2470.0, 2475.0, 2480.0});
	public static List frequencyGrid;
	static {
		initTables();
	}

	public static void initTables() {
		// One row per channel frequency, three columns each.
		calibrationTable = new double[channelFrequencies.size()][3];
		for (int i = 0; i < channelFrequencies.size(); i++)
		{
			// Each row holds [i + 1, i + 11, frequency]; row 0 is [1, 11, 2405].
			calibrationTable[i][0] = i+1;
			calibrationTable[i][1] = i+11;
			calibrationTable[i][2] = (Double) channelFrequencies.get(i);
		}

		// (2485 - 2400) / 1 + 1 = 86 entries, so channel 2405 sits at index 5 and channel 2480 at
		// index 80.
		int length = ( stopFrequency - startFrequency) / frequencyStep +1;
		frequencyGrid = new ArrayList<>();
		for (int i = 0; i < length; i ++ )
		{
			frequencyGrid.add(Double.valueOf(startFrequency + (frequencyStep * i)));
		}
	}

	/**
	 * Creates one packet per grid frequency, paired with the power at the same index.
	 */
	public FrequencyCalibration(String sensorName, double[] pwr){
		this.sensorName = sensorName;
		this.powers = pwr;

		// One packet per power value, so pwr may hold at most 86 values; a longer array makes
		// frequencyGrid.get throw IndexOutOfBoundsException.
		calibrationSeries = new DataPacket[powers.length];
		for (int i = 0; i < powers.length; i++)
		{
			double freq = (Double) frequencyGrid.get(i);
			double power = powers[i];
			calibrationSeries[i] = createChannel(sensorName, freq, power);
		}
	}

	/**
	 * Creates one packet per channel frequency that is found in the frequency grid.
	 */
	public FrequencyCalibration(String sensorName, double[] pwr, byte variant){
		this.sensorName = sensorName;
		this.powers = pwr;

		this.calibrationSeries = new DataPacket[channelFrequencies.size()];
		for (int i = 0; i < channelFrequencies.size(); i++)
		{
			double freq = (Double) channelFrequencies.get(i);
			int index;
			// indexOf compares Double values with equals, and every channel frequency is a whole
			// number inside the grid, so each lookup succeeds and all 16 slots are filled; pwr
			// needs at least 81 values to reach index 80.
			if ((index = frequencyGrid.indexOf(freq)) >= 0) {
				double power = powers[index];
				this.calibrationSeries[i] = createChannel(sensorName,freq,power);
			}
		}
	}

	private static DataPacket createChannel(String sensorName, double freq, double power) {
		DataPacket chan = new DataPacket();
		// Slot 0 holds the frequency in Hz and slot 1 the power in dB; each is both added as data
		// and written straight into the packet's arrays by index.
		chan.allocateChannels(2); // 2 channels

		chan.setSensorName(sensorName);
		chan.addData("Frequency", CalibrationType.CAL, "Hz", freq);
		chan.calibratedData[0] = freq;
		chan.units[0] = "Hz";
		chan.names[0] = "Frequency";

		chan.addData( "Power", CalibrationType.CAL, "dB", power);
		chan.calibratedData[1] = power;
		chan.units[1] = "dB";
		chan.names[1] = "Power";
		return chan;
	}


	/**
	 * Returns one [power, channel number, frequency] row per channel, ordered by the sorted channel keys.
	 */
	public double[][] buildTable() {
		double[][] result = new double[channelFrequencies.size()][3];

		for (int i = 0; i < channelFrequencies.size(); i++)
		{
			double freq = (Double) channelFrequencies.get(i);
			int index;
			if ((index = frequencyGrid.indexOf(freq)) >= 0) {
				result[i][0] = this.powers[index];
				// Channel numbers run 11 to 26, matching column 1 of calibrationTable; for example
				// 2405 Hz gives [powers[5], 11, 2405].
				result[i][1] = i + 11;
				result[i][2] = freq;
			}
		}
		double[][] sorted = result;
		HashMap map1 = new HashMap();
		HashMap map2 = new HashMap();
		for (double[] dd : sorted)
		{
			// Both maps are keyed by channel number; the 16 keys are distinct, so no row is lost
			// before the rows are rebuilt in key order.
			map1.put(dd[1], dd[0]);
			map2.put(dd[1], dd[2]);
		}
		ArrayList sortedKeys = DebugLogger.getSortedKeys(map1, true);
		result = new double[channelFrequencies.size()][3];
		int count = 0;
		for (Double d: (ArrayList<Double>) sortedKeys){
			result[count] = new double[]{
					(Double)map1.get(d),
					d,
					(Double)map2.get(d)
			};
			count++;
		}
		return result;
	}
}
