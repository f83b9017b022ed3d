package com.elvazo.algorithms.timesync;

import com.elvazo.algorithms.util.WeightedLinearRegression;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driverUtilities.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fits offset = slope × timestamp + intercept over ticks. convertTimestamp subtracts the fitted
 * offset and converts the result to milliseconds.
 */
public final class OffsetRegression {

	/** Intercept of regression line */
	private double intercept = 0.0; 

	/** Slope of regression line */
	private double slope = 0.0; 
	
	
	private double rsq = 0.0;

	protected ArrayList offsets = new ArrayList();

	private ArrayList timestamps = new ArrayList();
	
	private String warningMessage = "";

	public boolean ready=false;
	
	private DebugLogger log;
	
	public OffsetRegression(){
		log = new DebugLogger(this.getClass().getSimpleName(), true);
	}
	
	public final void fit(){
		// Offsets and timestamps must be Double lists of equal length, but only the size of
		// offsets is read.
		int n = offsets.size();

		//no match
		if (n == 0) {
			intercept=0;
			slope=0;
			warningMessage = "No valid offset-timestamp pairs.";
		}
		//single match
		else if (n == 1) {
			intercept=(double)offsets.get(0);
			slope=0;
			warningMessage = "Low synchronisation accuracy; # offsets received = 1";
		}
		//matching sequences
		else if (n == 2) {
			// With two pairs the line runs exactly through both points. For example, (t 100, o 10)
			// and (t 300, o 30) give slope 0.1 and intercept 0.
			slope=((double)offsets.get(1)-(double)offsets.get(0))/((double)timestamps.get(1)-(double)timestamps.get(0));
			intercept=(double)offsets.get(0)-slope*(double)timestamps.get(0);
		}
		//many samples provided
		else {
			//Use weighted least squares to do the linear regression
			//Set up the weights and perform the WLS
			WeightedLinearRegression wls = new WeightedLinearRegression();
			
			ArrayList offsetCoefficients = new ArrayList(n);
			ArrayList weights = new ArrayList(n);
			
			//Scale the Offsets between 0 and 1;
			double min = (Double)Collections.min(offsets);
			for (int i=0; i<n; i++){
				offsetCoefficients.add((Double)offsets.get(i)-min);
			}
			double max = (Double)Collections.max(offsetCoefficients);
			//normalise the data and give every sample the same weight
			if(max != 0){
				for (int i=0; i<n; i++){
					offsetCoefficients.set(i,(Double)offsetCoefficients.get(i)/max);
					weights.add(0.5);
				}
			}
			
			//Normalise timestamps and offsets before the regression
			double minTimestamp = (Double)Collections.min(timestamps);       
			double minOffset = (Double)Collections.min(offsets);     
			// Both axes are mapped to [0,1] before the WLS fit. For example, timestamps 1000..3000
			// map 2000 to 0.5.
			double timestampRange = (Double)Collections.max(timestamps) - minTimestamp; 
			double offsetRange = (Double)Collections.max(offsets) - minOffset;     
			double[][] offsetsXonTimestampsX = new double[2][n]; //normalise the data set 
			double[] offsetsYonTimestampsX = new double[n];
			double[] weightsMulti = new double[n];
			for (int i=0; i<n; i++){
				offsetsYonTimestampsX[i] = ((Double)offsets.get(i)-minOffset)/offsetRange; 
				offsetsXonTimestampsX[0][i] = ((Double)timestamps.get(i)-minTimestamp)/timestampRange;
				// The constant column of 1s makes coeffs[1] the intercept term.
				offsetsXonTimestampsX[1][i] = 1;
				// When all offsets are equal, weights stays empty, so every weight is left at 0.
				if (weights.size()>i){
					weightsMulti[i] = (Double)weights.get(i);
				}
			}
			if (offsetRange == 0 || !wls.fit(offsetsYonTimestampsX, offsetsXonTimestampsX, weightsMulti)) {
				// Equal offsets leave no line to fit: the offset is constant.
				slope = 0;
				intercept = minOffset;
				rsq = 1;
			} else {
			double[] coeffs = wls.coefficients;

			// The scaled fit gives offset = offsetRange·(c0·(t−minT)/timestampRange + c1) +
			// minOffset, which expands to the slope and intercept below.
			slope = coeffs[0]*offsetRange/timestampRange; // undo the normalisation
			intercept = offsetRange*coeffs[1]-slope*minTimestamp+minOffset;

			rsq = wls.getRSquared();
			}
			// An rSq below 0.9 only changes warningMessage. ready is still set.
			if(rsq < 0.9){
				warningMessage = "Low synchronisaion accuracy; # offsets received = " + Double.toString(n) +
						"; rSq = " + Double.toString(rsq);
			} else {
				warningMessage = "Good fit; # offsets received = " + Double.toString(n) +
						"; rSq = " + Double.toString(rsq);
			}
		}
		
		double slopeSeconds = slope/ShimmerBluetoothDevice.getTicksPerSecond();
		double interceptSeconds = intercept/ShimmerBluetoothDevice.getTicksPerSecond();
		log.log((Object) ("Slope = " + slope));
		log.log((Object) ("Intercept = " + intercept));
		log.log((Object) ("Slope in seconds = " + slopeSeconds));
		log.log((Object) ("Intercept in seconds = " + interceptSeconds));

		// This is set on every path, including n == 0, which leaves a zero line in use.
		ready = true;
		
	}
	
	public final void reset() {
		offsets.clear();
		timestamps.clear();
	}

	
	/**
	 * Sets the offsets (first element) and timestamps (second element).
	 * @param data
	 */
	public final void setOffsetsAndTimestamps(ArrayList data){
		// Cleared so that computeResult() does not convert with old coefficients before fit() runs. The
		// given lists are stored by reference.
		ready = false;
		offsets = (ArrayList)data.get(0);
		timestamps = (ArrayList)data.get(1);
		log.log((Object) ("Setting TimeSync Algorithm Offsets:\tArray Sizes -> \tOffsets = " + offsets.size()+"\tTimestamps = "+timestamps.size()));
		System.out.println("\ti, Offset, Timestamp");
		for(int i=0;i<offsets.size();i++){
			System.out.println("\t"+i+", "+offsets.get(i)+", "+timestamps.get(i));
		}
	}

	
	private double applyLinear(double timestampTimeSeconds) {
		return slope * timestampTimeSeconds + intercept;
	}
	
	private static double toMillis(double timeNativeTicks){
		return ((timeNativeTicks/ShimmerBluetoothDevice.getTicksPerSecond())*1000.0);
	}
	
	/**
	 * @param timestampTimeTicks timestamps in ticks
	 * @return translated times in milliseconds
	 */
	public final double[] convertAll(double[] timestampTimeTicks) {
		double[] out = new double[timestampTimeTicks.length];
		for (int i = 0; i < timestampTimeTicks.length; i++)
			out[i] = convertTimestamp(timestampTimeTicks[i]);
		return out;
	}

	/**
	 * @param timestampTimeTicks timestamp in ticks
	 * @return translated time in milliseconds
	 */
	public final double convertTimestamp(double timestampTimeTicks) {
		// The result is (t − (slope·t + intercept)) / ticksPerSecond × 1000.
		return toMillis(timestampTimeTicks - applyLinear(timestampTimeTicks));
	}
}
