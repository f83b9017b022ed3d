/*
 * Groups three public double arrays (values, errors and weights) with no behaviour of their own.
 */
package com.elvazo.algorithms.regression;

public final class RegressionSamples {
    public double[] values;
    public double[] errors;
    public double[] weights;
}
