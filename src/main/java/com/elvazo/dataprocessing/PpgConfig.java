package com.elvazo.dataprocessing;

/**
 * PPG to heart rate: reads Ppg_Channel, writes PPg_Processed_Channel (BPM) and
 * Ppg_IBI_Processed_Channel (ms). defaultHeartRate is the number of beats averaged.
 */
public class PpgConfig extends AlgorithmConfig {

	public double threshold;
	public int averageShift;
	public int defaultHeartRate;
}
