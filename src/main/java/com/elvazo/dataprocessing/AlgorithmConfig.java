package com.elvazo.dataprocessing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The channels (ChannelInfo) an algorithm reads and writes, by role, e.g. "Ecg_Channel".
 */
public abstract class AlgorithmConfig {

	public Map inputChannels = new LinkedHashMap();
	public Map outputChannels = new LinkedHashMap();
}
