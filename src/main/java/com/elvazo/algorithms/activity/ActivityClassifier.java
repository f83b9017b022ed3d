/*
 * Buffers raw accelerometer samples per axis until a window of round(samplingRate * windowSize)
 * samples is full, then analyses that window in one pass and empties the buffers. Each window
 * yields a step count from peaks in band-pass-filtered Y, an active or inactive verdict from the
 * mean gravity-filtered magnitude, and an intensity value that is bucketed into idle, low,
 * moderate or vigorous. Results are added to running totals, and active windows are grouped into
 * bouts that are counted as short, medium or long. Many totals are static, so every instance
 * shares them and any call to initialize resets them for all.
 */
package com.elvazo.algorithms.activity;

import com.elvazo.algorithms.SignalFilter;
import com.elvazo.driverUtilities.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

public final class ActivityClassifier
{
    private double samplingRate = 1.0;
    /**
     * Set to 60 by the static block; multiplied by samplingRate to give the samples per window,
     * and also scales the intensity value.
     */
    private static double windowSize;
    /**
     * Fraction applied to the bout limits in updateBoutCounts; with 0.85 and a 60 window the
     * limits are 17 windows for long and 8.5 for medium.
     */
    private static double qparam;
    
    /**
     * Threshold on the mean gravity-filtered magnitude of a window; values at or above it mark the
     * window active.
     */
    private double inactiveParamSunDiego = 0.65;

    private double accel_mag = 1.0;
    private double activity_intensity;
    private double mvpa = 1.0;
    private double intensity_level;
    /**
     * Number of consecutive inactive windows that closes a bout; it is not one of the intensity
     * thresholds.
     */
    private double idlelvl = 3.0;
    /**
     * Exclusive lower bounds of the low, moderate and vigorous intensity levels.
     */
    private double lowlvl = 1.0;
    private double modlvl = 150.0;
    private double vigorouslvl = 350.0;
    private double stepsy;
    /**
     * Active windows in the current bout; updateBoutCounts zeroes it when it classifies the bout.
     */
    private static double actvpms;
    private double inactiveStreak = 0.0;
    private double sitting = 1.0;
    private double standing = 1.0;
    private double walking = 1.0;
    private double inactivity = 1.0;
    private double active = 1.0;
    public static int actvpms_short;
    public static int actvpms_medium;
    public static int actvpms_long;
    public static double totalSteps;
    
    private static double totalIntensityActive;
    private static double totalIntensityInactive;
    private static double totalActivityIntensity;
    public double totalIntensityIdle;
    public double totalIntensityLow;
    public double totalIntensityModerate;
    public double totalIntensityVigorous;
    
    /**
     * Holds the same three list objects as accelXList, accelYList and accelZList, so clearing
     * those lists also empties the map entries.
     */
    private static HashMap signalMap;
    private static java.util.List accelXList;
    private static java.util.List accelYList;
    private static java.util.List accelZList;
    private java.util.List<Double> filteredSignalX;
    private java.util.List<Double> filteredSignalY;
    private java.util.List<Double> filteredSignalZ;
    private Vector3d accelSignal;
    private SignalFilter filterLow;
    private SignalFilter filterMild;
    private SignalFilter filterGravity;
    private double[] filtercoeffsLow = new double[] {
        1, 3.5
    };
    private double[] filtercoeffsMild = new double[] {
        0.5, 3.0
    };
    private double[] filtercoeffsGravity = new double[] {
        0.5
    };
    private static boolean loggingEnabled = true;
    private static DebugLogger logger = new DebugLogger("ActivityProcessing", Boolean.valueOf(loggingEnabled));
    
    public ActivityClassifier(double d)
    {
        initialize(d);
    }

    /**
     * Zeroes all counters, creates empty sample buffers and builds the three filters for the given
     * rate; the constructor calls it, so the buffers and filters exist before the first addSample.
     */
    public final void initialize(double rate)
    {
        samplingRate = rate;
        totalIntensityActive = 0;
        totalIntensityInactive = 0;
        totalActivityIntensity = 0;
        actvpms_long = 0;
        actvpms_medium = 0;
        actvpms_short = 0;
        totalSteps = 0;
        actvpms = 0;
    	totalIntensityVigorous = 0;
    	totalIntensityModerate = 0;
    	totalIntensityLow = 0;
    	totalIntensityIdle = 0;
        accelXList = new ArrayList();
        accelYList = new ArrayList();
        accelZList = new ArrayList();
        filteredSignalX = new ArrayList();
        filteredSignalY = new ArrayList();
        filteredSignalZ = new ArrayList();
        signalMap = new HashMap();

        // Each filter is built from the sampling rate and its coefficient array; an exception
        // during construction is only printed.
        try
        {
        	int filterLowType = SignalFilter.BAND_PASS;
        	filterLow = new SignalFilter(filterLowType, samplingRate, filtercoeffsLow);
        	
        	int filterMildType = SignalFilter.BAND_PASS;
        	filterMild = new SignalFilter(filterMildType, samplingRate, filtercoeffsMild);
        	
        	int filterGravityType = SignalFilter.HIGH_PASS;
        	filterGravity = new SignalFilter(filterGravityType, samplingRate, filtercoeffsGravity);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records one sample and updates the per-sample magnitude; only the call that completes a
     * window runs the filtering and classification, and every other call sets the per-window
     * outputs to their empty values.
     */
    public final void addSample(Vector3d accelVector)
    {
        accelSignal = accelVector;
        
        double accelInput0 = accelSignal.x;
        accelXList.add(Double.valueOf(accelInput0));
        double accelInput1 = accelSignal.y;
        accelYList.add(Double.valueOf(accelInput1));
        double accelInput2 = accelSignal.z;
        accelZList.add(Double.valueOf(accelInput2));
        
        // The same list objects are put again on each call, so the map always points at the live
        // buffers.
        signalMap.put(AccelAxis.SIGNAL_ACCEL_X, accelXList);
        signalMap.put(AccelAxis.SIGNAL_ACCEL_Y, accelYList);
        signalMap.put(AccelAxis.SIGNAL_ACCEL_Z, accelZList);
        
        // Standard calculation of accel magnitude
        accel_mag = Math.sqrt((accelSignal.x * accelSignal.x) + (accelSignal.y * accelSignal.y) + (accelSignal.z * accelSignal.z));
        
        // Once the window (samplingRate * windowSize samples) is filled up, calculate all values
        
        if(((java.util.List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Y)).size() >= Math.round(samplingRate * windowSize))
        {
            	//Filtering and step detection code
	            try
	            {
	            	// At samplingRate 50 this branch runs once every round(50 * 60) = 3000
	            	// samples.
	            	filteredSignalY = filterLow.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Y));
	            }
	            catch(Exception exception)
	            {
		            exception.printStackTrace();
	            }
	
	            java.util.List squaredDataLarge = new ArrayList();
	            for(int i = 0; i < filteredSignalY.size(); i++)
	            {
	            	// Squared values below this threshold are treated as noise
	            	double maxDiff = 0.5D;
	            	
	                // Squaring removes the sign; a filtered value of 0.6 gives 0.36, below 0.5, so
	                // it becomes 0, while 1.0 is kept as 1.0.
	                if(Math.pow(filteredSignalY.get(i).doubleValue(), 2D) < maxDiff)
	                {
	                    squaredDataLarge.add(Double.valueOf(0.0D));
	                } else
	                {
	                    squaredDataLarge.add(Double.valueOf(Math.pow(filteredSignalY.get(i).doubleValue(), 2D)));
	                }
	            }
	
	            //call peak detection on signal
	            double threshold = 0.05;
	            java.util.List squaredData = squaredDataLarge;
	            java.util.List maxima = new ArrayList();
	            java.util.List maximaIndices = new ArrayList();
	            java.util.List minima = new ArrayList();
	            java.util.List minimaIndices = new ArrayList();
	            // Alternates between finding a maximum and finding a minimum, with hysteresis: a
	            // maximum is recorded once a value falls more than 0.05 below the running maximum,
	            // a minimum once a value rises more than threshold above the running minimum, and
	            // the opposite running extreme then restarts from the current sample.
	            boolean lookForMax = true;
	            maximaIndices.clear();
	            maxima.clear();
	            minima.clear();
	            minimaIndices.clear();
	            // Negative and positive infinity ensure the first sample sets both running
	            // extremes.
	            double cMax = (-1D / 0D);
	            double cMin = (1D / 0D);
	            int maxIndex = 0;
	            int minIndex = 0;
	            for(int i = 0; i < squaredData.size(); i++)
	            {
	                if(((Double)squaredData.get(i)).doubleValue() > cMax)
	                {
	                    cMax = ((Double)squaredData.get(i)).doubleValue();
	                    maxIndex = i;
	                }
	                if(((Double)squaredData.get(i)).doubleValue() < cMin)
	                {
	                    cMin = ((Double)squaredData.get(i)).doubleValue();
	                    minIndex = i;
	                }
	                if(lookForMax)
	                {
	                	double maxOffset = 0.05;
	                    // Example: with values 0, 2, 1.9, the 1.9 is below 2 - 0.05, so 2 is
	                    // stored as a maximum at index 1 and the search switches to minima.
	                    if(((Double)squaredData.get(i)).doubleValue() < cMax - maxOffset)
	                    {
	                        maxima.add(Double.valueOf(cMax));
	                        maximaIndices.add(Double.valueOf(maxIndex));
	                        cMin = ((Double)squaredData.get(i)).doubleValue();
	                        minIndex = i;
	                        lookForMax = false;
	                    }
	                } else
	                if(((Double)squaredData.get(i)).doubleValue() > cMin + threshold)
	                {
	                    minima.add(Double.valueOf(cMin));
	                    minimaIndices.add(Double.valueOf(minIndex));
	                    cMax = ((Double)squaredData.get(i)).doubleValue();
	                    maxIndex = i;
	                    lookForMax = true;
	                }
	            }
	
	            // Keep only peak values below 50
	            double peakThreshold = 50D;
	        	java.util.List largePeakList = maxima;
	        	java.util.List smallPeakList = new ArrayList();
	            
	            // Only maxima below 50 are counted; larger squared peaks are dropped.
	            for(int i = 0; i < largePeakList.size(); i++)
	            {
	                if(((Double)largePeakList.get(i)).doubleValue() < peakThreshold)
	                {
	                    smallPeakList.add((Double)largePeakList.get(i));
	                }
	            }
	
	            // Number of steps in this window from the detected peaks
	            int numPeaks = smallPeakList.size() / 2;
	            // numPeaks is already a whole number from halving the peak count, so 7 peaks give
	            // 3 steps and a single peak gives 0.
	            stepsy = Math.round(numPeaks);
	            
	            // Aggregate step count for entire stream
	            totalSteps += stepsy;
	            logger.log((Object) ("Aggregate number of steps is " + totalSteps));
	            
	            try {
	            	// High-pass filtering is applied to all three axes; this overwrites the
	            	// band-pass Y result used for step detection.
	            	filteredSignalX = filterGravity.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_X));
	            } catch(Exception exception) {
	            	exception.printStackTrace();
	            }
	            try {
	            	filteredSignalY = filterGravity.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Y));
	            } catch(Exception exception) {
	            	exception.printStackTrace();
	            }
	            try {
	            	filteredSignalZ = filterGravity.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Z));
	            } catch(Exception exception) {
	            	exception.printStackTrace();
	            }
	            
	        	// Mean magnitude of the filtered accelerometer vector
	        	double accelMag = 0.0D;
	        	// Sums the trapezoids between consecutive vector magnitudes (n - 1 terms), then
	        	// divides by n; for magnitudes 1, 1, 1 the sum is 2 and the mean is 2/3.
	        	for(int i = 1; i < ((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_X)).size(); i++) {
	        		accelMag += 0.5 * (Math.sqrt(Math.pow(filteredSignalX.get(i).doubleValue(), 2) + Math.pow(filteredSignalY.get(i).doubleValue(), 2) + Math.pow(filteredSignalZ.get(i).doubleValue(), 2)) 
		        			+ Math.sqrt((Math.pow(filteredSignalX.get(i-1).doubleValue(), 2) + Math.pow(filteredSignalY.get(i-1).doubleValue(), 2) + Math.pow(filteredSignalZ.get(i-1).doubleValue(), 2))));
	        	}
		        accelMag = accelMag / ((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Y)).size(); 
		        // The example mean of about 0.667 is at least 0.65, so that window counts as
		        // active.
		        if(accelMag >= inactiveParamSunDiego) {
		        	active = 1;
		        	inactivity = 0;
		        } else {
		        	active = 0;
		        	inactivity = 1;
		        }
		        
		        // These window counts feed getActivePercentage, getActiveEpochs, getInactiveEpochs
		        // and getAverageActivity.
		        totalIntensityActive += active;
		        totalIntensityInactive += inactivity;
		        System.out.println("Active percentage is " + 100*(totalIntensityActive) / (totalIntensityActive + totalIntensityInactive));
		        
	            // Activity intensity estimation
	            if(active == 1) {
		    		// Band-pass filtered accelerometer vector magnitude
	            	try {
		            	// Only active windows are band-pass filtered; inactive windows skip this
		            	// and get intensity 0.
		            	filteredSignalX = filterMild.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_X));
		            } catch(Exception exception) {
		            	exception.printStackTrace();
		            }
		            try {
		            	filteredSignalY = filterMild.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Y));
		            } catch(Exception exception) {
		            	exception.printStackTrace();
		            }
		            try {
		            	filteredSignalZ = filterMild.filterData((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_Z));
		            } catch(Exception exception) {
		            	exception.printStackTrace();
		            }
		            
	            	double magnitude = 0.0D;
		        	for(int i = 1; i < ((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_X)).size(); i++) {
		        		magnitude += 0.5 * (Math.sqrt(Math.pow(filteredSignalX.get(i).doubleValue(), 2) + Math.pow(filteredSignalY.get(i).doubleValue(), 2) + Math.pow(filteredSignalZ.get(i).doubleValue(), 2)) 
			        			+ Math.sqrt((Math.pow(filteredSignalX.get(i-1).doubleValue(), 2) + Math.pow(filteredSignalY.get(i-1).doubleValue(), 2) + Math.pow(filteredSignalZ.get(i-1).doubleValue(), 2))));
		        	}
	            	
	            	// This is the mean trapezoid magnitude times windowSize; with a sum of 300
	            	// over 100 samples it gives 3 * 60 = 180.
	            	activity_intensity = (magnitude * windowSize) / (((List)signalMap.get(AccelAxis.SIGNAL_ACCEL_X)).size());
	            } else if(active == 0) {
	            	activity_intensity = 0;
	            }
	            // This running sum is divided by the window count in getAverageActivity.
	            totalActivityIntensity += activity_intensity;

		        // Classify the intensity level by thresholds
		        if(activity_intensity > vigorouslvl) {
		            // The example intensity of 180 is above 150 but not above 350, so it gives
		            // level 2 (moderate); an inactive window's 0 falls through to idle.
		            intensity_level = 3;
		            totalIntensityVigorous += 1;
		        } else if (activity_intensity > modlvl) {
		            intensity_level = 2;
		            totalIntensityModerate += 1;
		        } else if (activity_intensity > lowlvl) {
		            intensity_level = 1;
		            totalIntensityLow += 1;
		        } else {
		            intensity_level = 0;
		            totalIntensityIdle += 1;
		        }
		        
	            logger.log((Object) ("totalIntensityVigorous: " + totalIntensityVigorous));
	            logger.log((Object) ("totalIntensityModerate: " + totalIntensityModerate));
	            logger.log((Object) ("totalIntensityLow: " + totalIntensityLow));
	            logger.log((Object) ("totalIntensityIdle: " + totalIntensityIdle));
		
		        // Accumulate active windows; once idlelvl consecutive windows are inactive,
		        // the bout is counted as short, medium or long
		        actvpms += active;
		        // Any active window breaks the inactive streak, so a bout only ends after idlelvl
		        // consecutive inactive windows.
		        if(active == 0.0D)
		        {
		            inactiveStreak++;
		        } else
		        {
		            inactiveStreak = 0.0D;
		        }
		        if(inactiveStreak >= idlelvl)
		        {
		            // This runs on every window while the streak is at least 3, but after the
		            // first call actvpms is 0, so later calls change nothing until active windows
		            // add to it again.
		            updateBoutCounts();
		        }
		
		        // Reset the sample lists for the next window
		        accelXList.clear();
		        // Emptying the buffers makes the next window start from nothing, so windows never
		        // overlap.
		        accelYList.clear();
		        accelZList.clear();
        } else
        {
            // These values mark that no window finished on this sample, so the per-window getters
            // report them until the next window completes.
            activity_intensity = -1D;
            intensity_level = -1D;
            sitting = 0.0D;
            standing = 0.0D;
            walking = 0.0D;
            inactivity = -1D;
            active = -1D;
            stepsy = 0.0D;
        }
    }

    public static void updateBoutCounts()
    {
        // With qparam 0.85 and windowSize 60, a bout of 17 or more active windows is long and 9 to
        // 16 is medium; 1 to 8 is short, and 0 counts as nothing.
        if(actvpms >= qparam * 20D * 60D / windowSize)
        {
            actvpms = 0.0D;
            actvpms_long++;
        } else
        if(actvpms >= qparam * 10D * 60D / windowSize)
        {
            actvpms = 0.0D;
            actvpms_medium++;
        } else
        if(actvpms != 0.0D)
        {
            actvpms = 0.0D;
            actvpms_short++;
        }
    }

    public static double getActivePercentage()
    {
    	// Returns 0 until an active window exists, which also avoids dividing 0 by 0 before the
    	// first window.
    	if (totalIntensityActive<=0) 
    	{
    		return 0;
    	}
    	else 
    	{
    	return 100*(totalIntensityActive/(totalIntensityActive+totalIntensityInactive));
    	}
    }
    
    public static double getInactivePercentage()
    {
    	// Because of this, the method reports 100 before any window has been classified.
    	return 100D-getActivePercentage();
    }

    /** The number of 60 s windows classified active since initialize. */
    public static int getActiveEpochs()
    {
    	return (int) totalIntensityActive;
    }

    /** The number of windows classified inactive since initialize. */
    public static int getInactiveEpochs()
    {
    	return (int) totalIntensityInactive;
    }

    /** The mean activity intensity over the windows since initialize; 0 before the first. */
    public static double getAverageActivity()
    {
    	double windows = totalIntensityActive + totalIntensityInactive;
    	return windows > 0 ? totalActivityIntensity / windows : 0;
    }
    
    public final double getAccelMagnitude()
    {
        // Magnitude of the latest raw sample, updated on every call; (0, 0, 1) gives 1.
        return accel_mag;
    }

    public final double getActivityIntensity()
    {
        return activity_intensity;
    }

    public final double getIntensityLevel()
    {
        return intensity_level;
    }
    public final double getSittingTime()
    {
        return sitting;
    }
    public final double getStandingTime()
    {
        return standing;
    }
    public final double getWalkingTime()
    {
        return walking;
    }
    public final double getStepCount()
    {
        // Steps from the last completed window only; it is 0 on calls that do not complete a
        // window.
        return stepsy;
    }
    public final double getInactivity()
    {
        return inactivity;
    }
    public final double getActive()
    {
        return active;
    }
    
    public final List getFilteredAccelY() {
    	// Returns the list most recently written by a filter: band-pass output after an active
    	// window, high-pass output after an inactive one.
    	return filteredSignalY;
    }
    
    static 
    {
        // These statics are set when the class loads, so updateBoutCounts can use them before any
        // instance exists.
        windowSize = 60D;
        qparam = .85D;
    }
}
