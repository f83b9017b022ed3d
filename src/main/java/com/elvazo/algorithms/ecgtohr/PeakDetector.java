package com.elvazo.algorithms.ecgtohr;

import com.elvazo.algorithms.util.Histogram;
import com.elvazo.algorithms.util.Statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Streaming peak detector on a smoothed difference signal. Its state cycles SEARCHING, REFRACTORY,
 * DECAYING, then SEARCHING again when power crosses the decaying threshold.
 */
public final class PeakDetector
{
	/** Marker for a value that has not been computed yet. */
	protected static double noValue = -1;
	
	/** Number of samples per second. */
	private double samplingRate;
	
	/** Length of interval between samples in seconds. */
	private double samplePeriod;
	
	/** Length of the smoothing window. */
	private int smoothingLength;
	
	/** Length of the history window. */
	private int historyLength;
	
	/** Exponential decay factor. */
	private double decayRate;
	
	/** Minimum allowed interval between peaks in milliseconds. */
	private static double minIntervalMs = 200.0;
	
	/** Maximum allowed interval between peaks in milliseconds. */
	private static double maxIntervalMs = 1000.0;
	
	/** Length of the window in which to search for a peak, in milliseconds. */
	private static double searchWindowMs = 60.0;
	
	/** Minimum allowed interval between peaks in samples. */
	private int minIntervalSamples;
	
	/** Maximum allowed interval between peaks in samples. */
	private int maxIntervalSamples;
	
	/** Length of the window in which to search for a peak. */
	private int searchSamples;
	
	/** Accept new intervals regardless of their spread; never set. */
	private boolean resetPending = false;
	
	/** Minimum power level for peak detection. */
	protected double threshold;
	
	/** Original x-axis coordinate of most recent peak, in ms. */
	protected double peakTime;
	/** Time of the previous peak, in ms. */
	protected double lastPeakTime;
	
	/** Maximum power level while looking for a peak. */
	protected double peakPower;
	/** Sample value at the current peak. */
	protected double peakValue;
	/** Current time in ms. */
	private double currentTime;
	
	/**
	 * Capped at maxPeakCount. Intervals are recorded only after this many peaks.
	 */
	protected int peakCount;
	
	/** Number of samples that have elapsed since the most recent peak. */
	protected int samplesSincePeak;
	/**
	 * Samples since the best power in the current search. Used to restart samplesSincePeak from
	 * that peak.
	 */
	protected int samplesBelowPeak;

	/**
	 * Samples after the last peak before the best peak found is accepted. Adapted from the
	 * interval history.
	 */
	protected int searchLength;
	
	/** Current state of the algorithm. May be one of: SEARCHING, REFRACTORY, DECAYING. */
	protected int state;
	
	// Lists of data for doing processing
	
	/** Recent samples used for the difference filter */
	private List window = new ArrayList();
	/** List of differences between samples */
	private List differences = new ArrayList();
	
	/** List of time intervals between peaks in recent history */
	private List intervals = new ArrayList();
	
	/**
	 * These three lists stay index-aligned and are always added to and dropped together.
	 */
	private List validIntervals = new ArrayList();
	private List validPeakTimes = new ArrayList();
	private List validPeakValues = new ArrayList();
	
	private boolean hasNewPeak = false;
	private boolean hasDroppedPeak = false;
	
	private static int minIntervalCount = 4;
	private static int maxPeakCount = 3;
	private static double maxIntervalVariance = 60;
	
	/**
	 * In ms. Valid peaks older than this are dropped, one per accepted peak.
	 */
	private double dropWindow = 300000;
	
//	Interval Statistics	
	private double meanInterval;
	private double meanDiff;
	private double stdDev;
	private double variance;
	private double outlierPercent50;
	private double outlierPercent20;
	
	//HRV power band values
	private double totalPower;
	private double lowBandPower;
	private double highBandPower;
	private double bandRatio;
	
	private List meanHistory = new ArrayList();
	private List varianceHistory = new ArrayList();
	private Statistics stats = new Statistics();
	private Histogram histogram = new Histogram();
	
	private static int STATE_SEARCHING = 0;
	private static int STATE_REFRACTORY = 1;
	private static int STATE_DECAYING = 2;
	
	private double rate = noValue;
	private double interval = noValue;
	private int intervalSamples = (int)noValue;
	
	// Computed interval statistics
	public final double getStdDev(){
		return stdDev;
	}
	public final double getMeanInterval(){
		return meanInterval;
	}
	public final double getMeanDiff(){
		return meanDiff;
	}
	public final double getVariance(){
		return variance;
	}
	public final double getOutlierPercent50(){
		return outlierPercent50;
	}
	public final double getTotalPower(){
		return totalPower;
	}
	public final double getLowBandPower(){
		return lowBandPower;
	}
	public final double getHighBandPower(){
		return highBandPower;
	}
	public final double getBandRatio(){
		return bandRatio;
	}
	public final double getPeakTime(){
		return peakTime;
	}
	/** Beats per minute, noValue until the first rate. */
	public final double getCurrentRate(){
		return rate;
	}
	
	public PeakDetector(double samplingRate)
	{
		// Settings.
		this.configure(samplingRate);
	}
	
	/**
	 * Set after configure, so reset does not affect dropWindow.
	 */
	public PeakDetector(double samplingRate, int dropWindow)
	{
		this.configure(samplingRate);
		this.dropWindow = dropWindow;
	}
	
	private void configure(double samplingRate)
	{
		// reset runs first. The fields below then depend only on samplingRate.
		this.reset();
		
		this.samplingRate = samplingRate;
		this.samplePeriod = 1.0 / this.samplingRate;
		
		// At 256 Hz: min 51, max 256, search 15 samples. smoothingLength is 6, historyLength 5,
		// decayRate 6.1.
		this.minIntervalSamples = (int)(minIntervalMs * this.samplingRate / 1000.0);
		this.maxIntervalSamples = (int)(maxIntervalMs * this.samplingRate / 1000.0);
		this.searchSamples = (int)(searchWindowMs * this.samplingRate / 1000.0);
		
		this.searchLength = this.maxIntervalSamples;
		this.intervalSamples = this.maxIntervalSamples;
		
		this.smoothingLength = (int)Math.round( (3.0 * this.samplingRate) / 128.0 );
		this.historyLength = this.smoothingLength - 1;
		this.decayRate = (0.7 * this.samplingRate / 128.0) + 4.7;
		
		this.window = new ArrayList(this.historyLength);
		this.differences = new ArrayList(this.smoothingLength);
	}
	
	public final void reset()
	{
		this.rate = noValue;
		
		// Samples.
		this.samplesSincePeak = 0;
		this.samplesBelowPeak = 0;
		this.peakTime = 0;
		this.lastPeakTime = 0;
		this.peakPower = 0;
		this.peakCount = 0;
		
		this.window.clear();
		this.differences.clear();
		
		// State.
		this.state = STATE_SEARCHING;
		
		this.intervals.clear();
		this.validIntervals.clear();
		this.validPeakTimes.clear();
		this.validPeakValues.clear();
		
		this.varianceHistory.clear();
		this.meanHistory.clear();
		
		this.hasDroppedPeak = false;
		this.hasNewPeak = false;
	}

	/**
	 * times must be at least as long as arr. Entries are -1 where no rate or new valid peak
	 * exists.
	 */
	public final DetectionSeries processAll(double[] arr, double[] times)
	{
		DetectionSeries series = new DetectionSeries(this);
		series.rates = new double[arr.length];
		series.intervals = new double[arr.length];
		series.peakTimes = new double[arr.length];
		for(int i = 0; i < arr.length; i++)
		{
			double val = arr[i];
			double time = times[i];
			DetectionResult dr = this.addSample(val, time);
			series.rates[i] = dr.getRate();
			series.intervals[i] = dr.getInterval();
			series.peakTimes[i] = dr.getPeakTime();
		}
		
		return series;
	}
	
	public final DetectionResult addSample(double sample, double timeMillis)
	{
		// Time.
		this.currentTime = timeMillis;
		
		this.window.add(new Double(sample));
		
		this.hasNewPeak = false;
		
		// Increment samples since the last peak was detected.
		this.samplesSincePeak++;
		
		// Mean shift.
		if( this.window.size() > this.historyLength )
		{
			this.window.remove(0);
			// Difference between this sample and the oldest kept sample. With historyLength 5,
			// that is sample n minus sample n-4.
			this.differences.add(new Double( sample - ((Double)this.window.get(0)).doubleValue() ));
			
			if( this.differences.size() > this.smoothingLength )
			{
				double lowpass = 0, power = 0;
				
				// Nothing below runs until both lists are full, which is sample historyLength +
				// smoothingLength + 1. At 256 Hz that is the 12th sample.
				this.differences.remove(0);
				
				// Low-pass.
				lowpass = (1.0 / (this.smoothingLength - 1.0)) * Statistics.sum(this.differences);
				
				power = Math.pow(lowpass, 2);
				
				// Minimum time between peaks.
				if( this.state == STATE_REFRACTORY )
				{
					if( this.samplesSincePeak >= this.minIntervalSamples )
					{
						this.state = STATE_DECAYING;
					}
				}
				// Allow threshold to decay based on an exponential function.
				else if( this.state == STATE_DECAYING )
				{
					// Per-sample decay. Over one second this is a factor of exp(-decayRate), about
					// 0.0022 at 256 Hz.
					this.threshold *= Math.exp( -this.decayRate * this.samplePeriod );
					
					if( power > this.threshold )
					{
						peakTransition(power, sample, currentTime);
					}
				}
				// Search for highest peak value.
				else if( this.state == STATE_SEARCHING )
				{
					// If specified linear search window has not elapsed.
					if(this.samplesSincePeak < this.intervalSamples*0.5){
						
						if( power > this.peakPower )
						{
							this.peakPower = power;
							this.peakValue = sample;
							this.peakTime = this.currentTime;
							this.samplesBelowPeak = 0;
						}
						else
						{
							this.samplesBelowPeak++;
						}
					}
					// Search window elapsed: accept the best peak found and reset the state.
					else if( this.samplesSincePeak >= this.searchLength + this.searchSamples  )
					{
						this.state = STATE_REFRACTORY;
						this.threshold = this.peakPower;
						// Start counting samples since the peak.
						this.samplesSincePeak = this.samplesBelowPeak;
						
						if(this.peakCount < PeakDetector.maxPeakCount){
							this.peakCount++;
						}
				
						double intervalVar = this.stats.standardDeviation(this.intervals);
						
						if(this.intervals.size() < PeakDetector.minIntervalCount) {
							// Shrink the search window while there are few intervals
							double searchfactor = this.samplesSincePeak / 2;
							this.searchLength = (int)(this.searchLength * Math.exp(-searchfactor));
							// Keep the search window at least a third of the minimum interval
							if(this.searchLength < (this.minIntervalSamples/3)) this.searchLength = (this.minIntervalSamples/3);
							
						} else if (intervalVar > 200) { // High spread in recent intervals: derive the search window from their mean
							// Mean interval in seconds. The search length becomes a third of it in
							// samples, so 900 ms at 256 Hz gives 76.
							double newrate = Statistics.sum(this.intervals) / (1000 * this.intervals.size());
							this.searchLength = (int)(this.samplingRate * newrate / 3);
						}
						
						if(this.peakCount >= PeakDetector.maxPeakCount) {
							this.interval = this.peakTime - this.lastPeakTime;
							// The first minIntervalCount intervals are accepted unconditionally
							// and set only intervalSamples. After that the list slides, and rate
							// updates only when their spread is under maxIntervalVariance.
							if(this.intervals.size() < PeakDetector.minIntervalCount) {
								
								this.intervals.add(this.interval);
								this.intervalSamples = (int)(interval * this.samplingRate/1000);
							} else {
								
								this.intervals.remove(0);
								this.intervals.add(this.interval);
								
								intervalVar = this.stats.standardDeviation(this.intervals);
								if (intervalVar < PeakDetector.maxIntervalVariance || this.resetPending){
									this.intervalSamples = (int)(interval * this.samplingRate/1000);
									// Beats per minute: an 800 ms interval gives 75.
									this.rate = (1000/this.interval) * 60;
									// Add these values to a new queue for easy reads later:
									this.validIntervals.add(this.interval); // in milliseconds
									this.validPeakTimes.add(this.peakTime); 
									this.validPeakValues.add(this.peakValue);
									this.hasNewPeak = true;
								}
								// need to drop old peaks from the list
								if (this.validPeakTimes.size() > 0) {
									double lastTimeStamp = (Double)this.validPeakTimes.get(0);
									if (lastTimeStamp < this.currentTime - this.dropWindow){
										// Drop the first items
										this.hasDroppedPeak = true;
										this.validIntervals.remove(0);
										this.validPeakTimes.remove(0);
										this.validPeakValues.remove(0);
										this.hasNewPeak = true;
									}
								}
							}
						}
						this.lastPeakTime = this.peakTime;
					}
				}
			}
		}
		// rate is -1 until first computed. Interval, peak time and peak value are the latest valid
		// ones only on a sample that set hasNewPeak, and otherwise -1.
		DetectionResult dr;
		if (this.hasNewPeak) {
			if (this.validIntervals.size() > 0 && this.validPeakTimes.size() > 0 && this.validPeakValues.size() > 0) {
				dr = new DetectionResult(this,this.rate,
						(Double)this.validIntervals.get(this.validIntervals.size()-1),
						(Double)this.validPeakTimes.get(this.validPeakTimes.size()-1),
						(Double)this.validPeakValues.get(this.validPeakValues.size()-1),
						this.currentTime,sample);
			}
			else {
				dr = new DetectionResult(this,this.rate,-1,-1,-1,this.currentTime,sample);
			}
		}
		else dr = new DetectionResult(this,this.rate,-1,-1,-1,this.currentTime,sample);
		
		return dr;
	}

	/**
	 * Computes the interval statistics from the valid intervals.
	 */
	public final void computeIntervalStats(){
		// Runs only after a peak has been dropped, which means dropWindow of history exists, and
		// on a sample with a new or dropped peak.
		if (!this.hasDroppedPeak || !this.hasNewPeak) return;
		
		// Sequence created through successive differences
		List sequence = Statistics.successiveDifferences(this.validIntervals);
		
		// Squared sequence from successive differences
		List squaredData = Statistics.power(sequence,2);
		
		// Compute the various elements:
		this.stdDev = Math.sqrt(this.stats.mean(squaredData)); // RMSSD
		this.meanDiff = this.stats.standardDeviation(sequence);
		this.outlierPercent50 = countOutliers(sequence,50.0); // PNN50: percentage of successive differences beyond 50 ms
		// Interval data
		this.meanInterval = this.stats.mean(this.validIntervals);
		this.meanHistory.add(this.meanInterval);
		this.variance = this.stats.standardDeviation(this.validIntervals);
		this.varianceHistory.add(this.variance);
	}
	
	public final void computeBandPower(){
		if (!this.hasDroppedPeak || !this.hasNewPeak) return;
		// Band power from the interval histogram
		double lowSteps = 0.10999999999999999 / 0.01;
		double hiSteps = 0.25 / 0.01;
		// Frequencies in 0.01 steps: 0.04 to 0.14 for the low band and 0.15 to 0.40 for the high
		// band. A zero high-band sum makes bandRatio infinite or NaN.
		double[] lowRange = new double[11];
		double[] hiRange = new double[26];
		for(int i=0;i<lowRange.length;i++) {
			lowRange[i] = 0.04 + i*0.01;
		}
		for(int i=0;i<hiRange.length;i++) {
			hiRange[i] = 0.15 + i*0.01;
		}
		List lowPower = histogram.bandPower(this.validIntervals, this.validPeakTimes, lowRange);
		List hiPower = histogram.bandPower(this.validIntervals, this.validPeakTimes, hiRange);
		double lowVal = Statistics.sum(lowPower);
		double hiVal = Statistics.sum(hiPower);
		this.lowBandPower = lowVal;
		this.highBandPower = hiVal;
		this.bandRatio = lowVal / hiVal;
		this.totalPower = lowVal + hiVal;
	}
	
	/**
	 * Recomputes only with more than one valid peak whose oldest is at least dropWindow old.
	 * Otherwise returns the last value, 0 initially.
	 */
	public final double getOutlierPercent20(double currentTime){
		if (this.validPeakTimes.size() > 1) {
			double lastTimeStamp = (Double)this.validPeakTimes.get(0);
			if (lastTimeStamp <= this.currentTime - this.dropWindow){
				List sequence = Statistics.successiveDifferences(this.validIntervals);
				this.outlierPercent20 = countOutliers(sequence,20.0); // Percentage of successive differences beyond 20 ms
			}
		}
		return this.outlierPercent20;
	}

	/**
	 * Percentage of entries whose magnitude is strictly above ms. An empty list gives NaN.
	 */
	private static double countOutliers(List arr, double ms) {
		double count = 0;
		int length = arr.size();
		for(int i=0;i<length;i++) {
			if (((Double)arr.get(i)).doubleValue() > ms || ((Double)arr.get(i)).doubleValue()  < -ms) count++;
		}
		return count / length * 100;
	}
	
	/**
	 * Restarts the search from this sample, with its power as the best so far.
	 */
	private void peakTransition(double power, double sample, double currentTime){
		// Power rose above the decaying threshold; restart the search from this sample.
		this.state = STATE_SEARCHING;
		this.samplesSincePeak = 0;
		this.samplesBelowPeak = 0;
		this.peakPower = power;
		
		// Get the peak value and update time.
		this.peakValue = sample;
		this.peakTime = this.currentTime;
	}
}
