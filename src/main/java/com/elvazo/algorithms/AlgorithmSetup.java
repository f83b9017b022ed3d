/*
 * Builds the same AlgorithmInfo record from three argument orders, passing each field to the
 * parent unchanged.
 */
package com.elvazo.algorithms;

import com.elvazo.driverUtilities.ChannelDetails;

import java.util.List;

/**
 * An AlgorithmInfo in the argument orders of the ECG setups.
 */
public class AlgorithmSetup extends AlgorithmInfo
{
	public AlgorithmSetup(String name, String label, List<String> inputChannels, long configBit,
			List<Integer> sensorIds, String units, List<ChannelDetails> outputChannels)
	{
		super(name, label, inputChannels, configBit, sensorIds, units, outputChannels);
	}

	/**
	 * Without output channels, the parent makes one channel named after the algorithm, with its
	 * label and units.
	 */
	public AlgorithmSetup(String name, String label, List<String> inputChannels, long configBit,
			List<Integer> sensorIds, String units)
	{
		super(name, label, inputChannels, configBit, sensorIds, units, null);
	}

	/**
	 * The parent constructor has no alternativeName parameter, so it is set afterwards.
	 */
	public AlgorithmSetup(String name, String label, String alternativeName, List<String> inputChannels,
			long configBit, List<Integer> sensorIds, String units)
	{
		super(name, label, inputChannels, configBit, sensorIds, units, null);
		this.alternativeName = alternativeName;
	}
}
