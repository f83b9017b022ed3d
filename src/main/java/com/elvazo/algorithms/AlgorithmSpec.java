package com.elvazo.algorithms;

import java.util.List;

/**
 * An AlgorithmInfo limited to the daughter cards in deviceIds (PPG specs).
 */
public class AlgorithmSpec extends AlgorithmInfo
{
	public AlgorithmSpec(String name, String label, List<String> inputChannels, long configBit,
			List<Integer> deviceIds, List<Integer> sensorIds, String units)
	{
		super(name, label, inputChannels, configBit, sensorIds, units, null);
		this.deviceIds = deviceIds;
	}
}
