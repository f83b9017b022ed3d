package com.elvazo.algorithms;

/** Synthetic test signals at a known heart rate. */
public final class Synthetic
{
	/** ECG-like: a sharp R wave, a T wave and slow baseline wander. */
	public static double ecg(double seconds, double bpm)
	{
		double phase = (seconds % (60.0 / bpm)) * bpm / 60.0;
		return 1.5 * Math.exp(-Math.pow((phase - 0.3) / 0.01, 2)) + 0.2 * Math.exp(-Math.pow((phase - 0.6) / 0.05, 2))
				+ 0.05 * Math.sin(2 * Math.PI * 0.2 * seconds);
	}

	/** PPG-like: a pulse wave with its second harmonic. */
	public static double ppg(double seconds, double bpm)
	{
		double phase = seconds * bpm / 60.0;
		return Math.sin(2 * Math.PI * phase) + 0.3 * Math.sin(4 * Math.PI * phase);
	}
}
