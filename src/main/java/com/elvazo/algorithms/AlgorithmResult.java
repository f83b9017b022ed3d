package com.elvazo.algorithms;

import com.elvazo.driver.DataPacket;

/**
 * The packet an algorithm wrote its outputs into.
 */
public class AlgorithmResult
{
	public AlgorithmResultType resultType;
	public DataPacket packet;
	public String label;

	public AlgorithmResult(AlgorithmResultType resultType, DataPacket packet, String label)
	{
		this.resultType = resultType;
		this.packet = packet;
		this.label = label;
	}
}
