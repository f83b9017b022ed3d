/*
 * Segments walking bouts from a three-axis signal and reports each bout's start time, end time and
 * duration. The constructor fixes a band-pass filter and the sample rate. Each `analyze` call then
 * runs every stage in order and leaves its results in fields: per-axis filtering, vector
 * magnitude, magnitude per second over fixed windows, thresholding into walking flags, two-window
 * smoothing, edge detection, and conversion of window edges to sample indices. It then rejects
 * weak or short bouts and moves bout boundaries using a low-pass copy of the magnitude. A later
 * call overwrites all earlier results, and `indexOfClosest` depends on the `timestamps` field that
 * `analyze` sets first.
 */
package com.elvazo.algorithms.gaitwaist;

import com.elvazo.algorithms.SignalFilter;
import com.elvazo.algorithms.util.SearchUtils;

import java.util.ArrayList;
import java.util.List;

public final class GaitWaistAnalyzer {

	/**
	 * Band-pass output per axis. The magnitude loop runs over `filteredX`'s length and uses the
	 * same index into `filteredY` and `filteredZ`.
	 */
	double[] filteredX;
	double[] filteredY;
	double[] filteredZ;
	
	/**
	 * Low-pass copy of the magnitudes, indexed by the same sample indices as `timestamps`; only
	 * the boundary adjustment reads it.
	 */
	private double[] filteredMagnitude;

	/**
	 * Sample times, one per input sample. They are compared with multiples of `windowLength` and
	 * looked up by the bout indices.
	 */
	private List timestamps;
	
	private double sampleRate;
	private SignalFilter filter;
	
	/**
	 * One flag per adjacent pair of windows, set to 1 only when both windows are walking.
	 */
	private List smoothedFlags;
	private List risingEdges;
	private List fallingEdges;
	
	/**
	 * Window edges turned into times as (edge + 1) * windowLength.
	 */
	private List startTimes;
	private List endTimes;
	
	/**
	 * Sample indices nearest to `startTimes` and `endTimes`; entries for rejected bouts are
	 * removed.
	 */
	private List startIndices;
	private List endIndices;
	
	List adjustedStartIndices;
	List adjustedEndIndices;
	
	List stepStartTimes;
	List stepEndTimes;
	List stepDurations;
	
	/**
	 * Window length in the same unit as `timestamps`. It is also the multiplier that turns window
	 * edges back into times.
	 */
	int windowLength = 5;
	
	List magnitudes;
	
	/**
	 * Per window: the magnitude sum divided by the window's time span.
	 */
	List cadences;
	
	List walkingFlags;
	
	public GaitWaistAnalyzer(double sampleRate, double[] cutoffFreqs, int nTaps)
    {		
        // The caller's rate is used by both this filter and every index-to-seconds conversion
        // below.
        filter = new SignalFilter(SignalFilter.BAND_PASS, sampleRate, cutoffFreqs, nTaps);
        this.sampleRate = sampleRate;
    }
	
	/**
	 * Needs x, y, z and `timestamps` to hold `Double` values, because the casts unbox them and
	 * other boxed types throw `ClassCastException`. It also needs at least two whole windows of
	 * data, or `smoothedFlags` ends up empty.
	 */
	public final void analyze(List x, List y, List z, List timestamps) {
		
		// Stored before anything else because `indexOfClosest` reads this field.
		this.timestamps = timestamps;
		
		double[] sampleX = new double[x.size()];
    	double[] sampleY = new double[y.size()];
    	double[] sampleZ = new double[z.size()];

    	// Iterates over x's length, so y and z must be at least as long.
    	for(int i = 0; i < x.size(); i++) {
    		sampleX[i] = (double)x.get(i);
    		sampleY[i] = (double)y.get(i);
    		sampleZ[i] = (double)z.get(i);
    	}
    	
    	//filter signals    	
    	filteredX = filter.filterData(sampleX);
    	filteredY = filter.filterData(sampleY);
    	filteredZ = filter.filterData(sampleZ);
    	
    	double arrayMagnitude;
    	
    	//Calculate magnitude array.
    	magnitudes = new ArrayList();
    	for (int i = 0; i < filteredX.length; i++) {
    		arrayMagnitude = Math.sqrt(Math.pow(filteredX[i], 2) + Math.pow(filteredY[i],2) + Math.pow(filteredZ[i], 2));
    		arrayMagnitude = Math.abs(arrayMagnitude);
    		magnitudes.add(arrayMagnitude);
    	}
    	
    	List arrayVariable;
    	
    	arrayVariable = magnitudes;
    	
    	int windowLen = windowLength;
    	
    	// The last timestamp, floored, is used as the recording length, which matches only when
    	// `timestamps` start at zero. For example, 23.7 gives 23 and then 4 windows, dropping the
    	// final partial window.
    	double duration = Math.floor(Math.floor((double)timestamps.get(timestamps.size() - 1)));
    	
    	double windowCount = Math.floor(duration / windowLen);
    	
    	//Calculate cadence for windowLen length windows.
    	cadences = new ArrayList((int) windowCount);
    	
    	int startIndex = 0;
    	int endIndex = 0;
    	
    	for (int j = 0; j < windowCount; j++) {
    		if (j == 0) {
                startIndex = 0;
            }
            else {
                // Each window starts one sample past the previous window's end, so no sample is
                // counted twice.
                startIndex = endIndex + 1;
            }
    		
    		// The end index comes from searching `timestamps` from `startIndex` against the
    		// boundary (j + 1) * windowLen, for example 10 for the second window.
    		endIndex = SearchUtils.findThresholdCrossing(timestamps, startIndex, (j + 1) * windowLen, true, true);
    		
    		double totalPeakMagnitude = 0.0;
    		int currentStartIndex = startIndex;
    		int currentEndIndex = endIndex;
    		// The clamp applies only to the summation; the division below still reads `timestamps`
    		// at the unclamped `endIndex`.
    		if (currentEndIndex >= arrayVariable.size()) {
                currentEndIndex = arrayVariable.size() - 1;
            }
    		// Each sample is added twice and the total is halved below, so the result is the plain
    		// sum of magnitudes from `startIndex` to `endIndex` inclusive.
    		for (int k = currentStartIndex; k <= currentEndIndex; k++) {
                totalPeakMagnitude += (double)arrayVariable.get(k) + (double)arrayVariable.get(k);
            }
    		
    		totalPeakMagnitude *= 0.5;
    		
    		// For example, a sum of 150 over 4.9 s gives about 30.6, which counts as walking.
    		// Equal start and end times give Infinity (walking) or NaN (not walking).
    		double dividedTPM = totalPeakMagnitude / ((double) timestamps.get(endIndex) - (double) timestamps.get(startIndex));
    		
    		cadences.add(dividedTPM);
    	}
    	
    	//Set walking states.
    	walkingFlags = new ArrayList((int) windowCount);
    	for (int i = 0; i < windowCount; i++) {
    		if ((double)cadences.get(i) > 30.0) {
    			walkingFlags.add(1);
    		}
    		else {
    			walkingFlags.add(0);
    		}
    	}
    	
    	List walkingArrayVariable;
    	
    	walkingArrayVariable = walkingFlags;
    	
    	// Smoothing span in windows (integer ratio)
    	smoothedFlags = new ArrayList((int)(walkingFlags.size() - Math.round((double)(windowLen / windowLength))));
    	
    	// `windowLen / windowLength` is integer division of equal values, so the span is 1. Each
    	// output looks at windows i and i + 1, and the list is one shorter than `walkingFlags`;
    	// for example, [1,1,0,1,1] gives [1,0,0,1].
    	for (int i = 0; i < walkingFlags.size() - (double)(windowLen / windowLength); i++) {
    		int startRange = i;
    		int endRange = (int) (i + 1 + (double)(windowLen / windowLength));
    		
    		List rangeVariable = walkingArrayVariable.subList(startRange, endRange);
    		double rangeAvg = 0.0;
    		for (int j = 0; j < rangeVariable.size(); j++) {
    			rangeAvg += (double)(int)rangeVariable.get(j);
    		}
    		rangeAvg /= rangeVariable.size();
    		
    		// An average of exactly 1.0 means every window in the span is walking.
    		if (rangeAvg == 1.0) {
    			smoothedFlags.add(1);
    		}
    		else {
    			smoothedFlags.add(0);
    		}
    	}
    	
    	double currentValue;
    	double previousValue;
    	
    	risingEdges = new ArrayList();
    	fallingEdges = new ArrayList();
    	
    	// Throws `IndexOutOfBoundsException` when fewer than two windows exist, because
    	// `smoothedFlags` is then empty.
    	previousValue = (int)smoothedFlags.get(0);
    	
    	// A run already open at position 0 starts there, and one still open at the end closes at
    	// `smoothedFlags.size()`. This makes the rising and falling lists equal in length.
    	if ((int)smoothedFlags.get(0) == 1) {
    		risingEdges.add(0);
    	}
    	
    	for (int k = 1; k < smoothedFlags.size(); k++) {
    		currentValue = (int)smoothedFlags.get(k);
    		
    		if (previousValue == 1 && currentValue == 0) {
    			fallingEdges.add(k);
    		}
    		
    		else if (previousValue == 0 && currentValue == 1) {
    			risingEdges.add(k);
    		}
    		
    		previousValue = currentValue;
    	}
    	
    	if ((int)smoothedFlags.get(smoothedFlags.size() - 1) == 1) {
    		fallingEdges.add(smoothedFlags.size());
    	}
    	
    	startTimes = new ArrayList(risingEdges.size());
    	endTimes = new ArrayList(fallingEdges.size());
    	
    	// Both branches produce the same values. For example, smoothed [1,0,0,1] has rising edges
    	// [0,3] and falling edges [1,4], giving starts [5,20] and ends [10,25].
    	if (fallingEdges.size() == risingEdges.size()) {
    		for (int k = 0; k < risingEdges.size(); k++) {
    			startTimes.add((double) (((int) risingEdges.get(k) + 1) * windowLength));
    			endTimes.add((double) (((int) fallingEdges.get(k) + 1) * windowLength));	
    		}
    	}
    	
    	else {
    		for (int k = 0; k < risingEdges.size(); k++) {
    			double startTime = ((int) risingEdges.get(k) + 1) * windowLength;
    			startTimes.add(startTime);
    		}
    		
    		for (int k = 0; k < fallingEdges.size(); k++) {
    			double endTime = ((int) fallingEdges.get(k) + 1) * windowLength;
    			endTimes.add(endTime);
    		}
    	}
    	
    	startIndices = new ArrayList();
    	endIndices = new ArrayList();
    	
    	if (startTimes.isEmpty() == false) {
    		double startTime = (double)startTimes.get(0);
        	
        	if (startTime == 1) {
        		startIndices.add(1);
        	}
        	
        	else {
        		startIndices.add(indexOfClosest((double)startTimes.get(0)));
        	}
        	
        	// `endTimes` has an entry here because its length equals that of `startTimes`.
        	endIndices.add(indexOfClosest((double)endTimes.get(0)));	
    	}
    	
    	for (int k = 1; k < startTimes.size(); k++) {
    		startIndices.add(indexOfClosest((double)startTimes.get(k)));
    		endIndices.add(indexOfClosest((double)endTimes.get(k)));
    	}
    	
    	int totalTimes = startIndices.size();
    	
    	List averages;
    	List lengths;
    	List deletableIndices;
    	
    	double avg;
    	double value;
    	
    	List magnitudesVariable;
    	List range;
    	
    	averages = new ArrayList(totalTimes);
    	lengths = new ArrayList(totalTimes);
    	deletableIndices = new ArrayList();
    	
    	// A bout is rejected when its mean magnitude over [start, end) is below 0.5 or it lasts
    	// under 6 s at `sampleRate`. An empty range has length 0 and is rejected, even though its
    	// mean is NaN.
    	for (int k = 0; k < totalTimes; k++) {
    		magnitudesVariable = magnitudes;
    		range = magnitudesVariable.subList((int)startIndices.get(k), (int)endIndices.get(k));
    		value = 0.0;
    		
    		for (int rangeCount = 0; rangeCount < range.size(); rangeCount++) {
    			value += (double) range.get(rangeCount);
    		}
    		avg = value / range.size();
    		
    		averages.add(avg);
    		
    		double length;
    		
    		length = ((int) endIndices.get(k) - (int) startIndices.get(k)) / sampleRate;
    		
    		lengths.add(length);
    		
    		if (avg < 0.5 || length < 6.0) {
    			deletableIndices.add(k);
    		}
    	}
    	
    	// Removing from the highest recorded position down keeps the lower positions valid. The
    	// primitive `int` selects `List.remove(int)` by position rather than `remove(Object)`.
    	for (int k = deletableIndices.size() - 1; k >= 0; k--) {
    		int deletableIndex = (int) deletableIndices.get(k);
    		startIndices.remove(deletableIndex);
    		endIndices.remove(deletableIndex);
    	}
    	
    	double[] lpfcoeffs = { 0.5 };
    	
    	// This local filter shadows the band-pass field and is rebuilt on every call with the
    	// single value 0.5.
    	SignalFilter filter = new SignalFilter(SignalFilter.LOW_PASS, sampleRate, lpfcoeffs);
    	
    	double[] magnitudesArray = new double[magnitudes.size()];
    	
    	for (int k = 0; k < magnitudes.size(); k++) {
    		magnitudesArray[k] = (double) magnitudes.get(k);
    	}
    	
    	filteredMagnitude = filter.filterData(magnitudesArray);
    	
    	List filteredMagnitudeVariable;
    	
    	filteredMagnitudeVariable = new ArrayList(filteredMagnitude.length);
    	
    	for (int k = 0; k < filteredMagnitude.length; k++) {
    		filteredMagnitudeVariable.add(filteredMagnitude[k]);
    	}
    	
    	// Copies, so the loop below reads the original boundaries while writing the moved ones.
    	adjustedStartIndices = new ArrayList(startIndices);
    	adjustedEndIndices = new ArrayList(endIndices);
    	
    	double threshold = 0.150;
    	
    	// A boundary whose smoothed magnitude is above 0.150 is moved to the crossing that
    	// findThresholdCrossing returns from it. The move is kept only if the index difference is
    	// under 10 s at sampleRate.
    	for (int k = 0; k < startIndices.size(); k++) {
    		if(filteredMagnitude[(int)startIndices.get(k)] > threshold) {

    			int newStartIndex = SearchUtils.findThresholdCrossing(filteredMagnitudeVariable, (int) startIndices.get(k), threshold, false, false);
            
            	// Positive when the crossing lies before the boundary; a later crossing gives a
            	// negative value, which always passes. For example, at 100 Hz a move from 1500 to
            	// 700 is 8 s and is kept, while 1500 to 400 is 11 s and is not.
            	double threshDuration = ((int) startIndices.get(k) - newStartIndex) / sampleRate;

            	if (threshDuration < 10.0) {
            		adjustedStartIndices.set(k, newStartIndex);
            	}
        	}

        	if (filteredMagnitude[(int)endIndices.get(k)] > threshold) {

            	int newEndIndex = SearchUtils.findThresholdCrossing(filteredMagnitudeVariable, (int) endIndices.get(k), threshold, false, false);
            
            	double threshDuration = ((int) endIndices.get(k) - newEndIndex) / sampleRate;

            	if (threshDuration < 10.0) {
            		adjustedEndIndices.set(k, newEndIndex);
            	}
        	}
    	}
    	
        stepStartTimes = new ArrayList(adjustedStartIndices.size());
        stepEndTimes = new ArrayList(adjustedStartIndices.size());
        stepDurations = new ArrayList(adjustedStartIndices.size());
        double stepStart;
        double stepEnd;
        
        // Bout indices become times here, so durations are in the unit of `timestamps`.
        for(int i=0;i < adjustedStartIndices.size(); i++)
        {
            stepStart = ((double) this.timestamps.get((int) adjustedStartIndices.get(i)));
            stepEnd = ((double) this.timestamps.get((int) adjustedEndIndices.get(i)));
            stepStartTimes.add(stepStart);
            stepEndTimes.add(stepEnd);
            stepDurations.add(stepEnd - stepStart);
        }
        
	}
	
	/**
	 * Scans `timestamps` linearly for the smallest absolute difference. The strict comparison
	 * keeps the earliest of tied samples, and -1 is returned when `timestamps` is empty.
	 */
	private int indexOfClosest(double value) 
    {
        int index = -1;
        int i = 0;
        double smallestDifference = Double.POSITIVE_INFINITY;
        double distance;
        
        while(i < timestamps.size())
        {
            distance = Math.abs((double) timestamps.get(i)-value);
            if(distance < smallestDifference)
            {
                smallestDifference = distance;
                index = i;
            }
            i++;
        }

        return index;

    }
}
