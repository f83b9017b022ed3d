package com.elvazo.algorithms;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What an algorithm reads and writes: its name, input channel names, firmware config bit, sensor
 * ids, output units and output channels. AlgorithmSetup and AlgorithmSpec are the same record
 * built from their own argument orders.
 */
public class AlgorithmInfo implements java.io.Serializable
{
	public String name;
	public String label;
	/** Second name some setups carry (e.g. the lead it stands for); not used for lookups. */
	public String alternativeName;
	public List<String> inputChannels;
	public long configBit;
	public List<Integer> sensorIds;
	/** Daughter-card ids the algorithm applies to; empty when any. */
	public List<Integer> deviceIds = new ArrayList<Integer>();
	public String units;
	public CalibrationType calibrationType = CalibrationType.CAL;
	public List<ChannelDetails> outputChannels;

	/**
	 * Without output channels, the one output is a channel named after the algorithm.
	 */
	public AlgorithmInfo(String name, String label, List<String> inputChannels, long configBit,
			List<Integer> sensorIds, String units, List<ChannelDetails> outputChannels)
	{
		this.name = name;
		this.label = label;
		this.inputChannels = inputChannels;
		this.configBit = configBit;
		this.sensorIds = sensorIds;
		this.units = units;
		this.outputChannels = outputChannels != null ? outputChannels
				: new ArrayList<ChannelDetails>(Arrays.asList(new ChannelDetails(name, label, units, Arrays.asList(calibrationType))));
	}
}
