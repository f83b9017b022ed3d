package com.elvazo.dataprocessing;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel to filter (SignalFilter type, rate, one or two cut-off frequencies, taps), written
 * under newChannelName or, when that is empty, over the input for the algorithms, whose indexes
 * (0 ECG, 1 PPG) it feeds.
 */
public class OutputChannel {

	public String channelName;
	public String newChannelName = "";
	public int filterType;
	public double samplingRate;
	public double[] cutOffFrequencies;
	public int numberOfTaps;
	public List<Integer> algorithmIndexes = new ArrayList<Integer>();
}
