package com.elvazo.algorithms.ppg;

/**
 * Result holder for a single PPG heart-rate estimate.
 *
 * <ul>
 *   <li><b>heartRate</b> (BPM) – current estimate, -1 when none is available.</li>
 *   <li><b>ibi</b> – inter-beat interval behind the estimate, -1 when not reported.</li>
 *   <li><b>quality</b> – third value of the estimate, -1 when not reported.</li>
 * </ul>
 */
public final class PpgEstimate {
    private double heartRate;
    private double ibi;
    private double quality;

    /**
     * Stores the three values as given; HeartRateEstimator passes -1 for any value it does not
     * report.
     */
    public PpgEstimate(double heartRate, double ibi, double quality) {
        this.heartRate = heartRate;
        this.ibi = ibi;
        this.quality = quality;
    }

    public final double getHeartRate() {
        return heartRate;
    }

    public final double getIbi() {
        return ibi;
    }

    public final double getQuality() {
        return quality;
    }
}
