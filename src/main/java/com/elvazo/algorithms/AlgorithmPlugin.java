package com.elvazo.algorithms;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

/**
 * A family of algorithms: adds to the device the algorithms that suit it.
 */
public interface AlgorithmPlugin
{
	void addAlgorithms(ShimmerDevice device, ConnectionType connectionType);
}
