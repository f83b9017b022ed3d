package com.elvazo.algorithms.fusion;

/** Combines two signals sampled at one time into one value. */
public interface FusionAlgorithm {
	double fuse(double first, double second, double timestamp);
}
