package com.elvazo.dataprocessing;

/**
 * ECG to heart rate: reads Ecg_Channel, writes Ecg_Processed_Channel (BPM) and
 * Ecg_IBI_Processed_Channel (ms). The settings are recorded with the result.
 */
public class EcgConfig extends AlgorithmConfig {

	public double threshold;
	public int averageShift;
	public int defaultHeartRate;
}
