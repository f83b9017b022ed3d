/*
 * Holds the values PeakDetector.addSample reports for one sample, all fixed in the constructor.
 * Interval, peak time and peak value are -1 unless the sample produced a new accepted peak.
 */
package com.elvazo.algorithms.ecgtohr;

/**
 * The main Result type for representing incremental output of the algorithm.
 *
 */
public final class DetectionResult
{
	private PeakDetector detector;
	/**
	 * Beats per minute from the last accepted interval, or -1 before the first one.
	 */
	private double rate;
	private double interval;
	private double peakTime;
	private double peakValue;
	private double currentTime;
	private double sample;
	
	public DetectionResult(PeakDetector detector, double rate, double interval, double peakTime, double peakValue, double currentTime, double sample) {
		this.detector = detector;
		this.rate = rate;
		this.interval = interval;
		this.peakTime = peakTime;
		this.peakValue = peakValue;
		this.currentTime = currentTime;
		this.sample = sample;
	}
	
	public final double getRate() {
		return this.rate;
	}
	
	public final double getInterval() {
		return this.interval;
	}
	
	public final double getPeakTime() {
		return this.peakTime;
	}
	
	public final double getPeakValue() {
		return this.peakValue;
	}
}
