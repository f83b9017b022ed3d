package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * A group of algorithms listed together in a device's configuration, with the labels of the
 * settings they share.
 */
public class AlgorithmGroup implements Serializable {

	public String name;
	public List algorithms;
	public List<String> options;
	public byte flags;

	public AlgorithmGroup(String name, List algorithms, List<String> options, byte flags) {
		this.name = name;
		this.algorithms = algorithms;
		this.options = options;
		this.flags = flags;
	}
}
