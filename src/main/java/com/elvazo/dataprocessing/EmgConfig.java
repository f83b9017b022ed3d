package com.elvazo.dataprocessing;

/**
 * EMG: no algorithm runs; its output channel is only cleaned up on failure.
 */
public class EmgConfig extends AlgorithmConfig {
}
