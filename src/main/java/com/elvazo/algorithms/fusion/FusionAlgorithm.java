package com.elvazo.algorithms.fusion;

/**
 * Combines a signal with a weighting factor into one response value.
 */
public abstract class FusionAlgorithm {

	public abstract double fuse(double value, double factor, double timestamp);
}
