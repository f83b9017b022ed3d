/*
 * Turns a stream of timestamped PPG samples into a heart rate in beats per minute, one addSample
 * call per sample. Samples fill a sliding window of 2 × sampleRate entries. Once the window is
 * full, a peak is recorded when a rise above the threshold ends; after each peak that threshold
 * falls linearly from the peak level, at a rate set by the peak-to-trough amplitude and by the
 * samples per beat implied by lastBpm. Each new peak triggers pruning of peaks that are too close
 * together and a spread check on the three newest intervals; if that passes, the mean of the
 * chosen intervals is converted to BPM and range-checked. The window, peak lists and lastBpm
 * persist across calls, and resetKeepingRate clears the window and rate history but not the peak
 * lists.
 */
package com.elvazo.algorithms.ppg;

import com.elvazo.algorithms.regression.RegressionSamples;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Real-time heart-rate estimator for a single PPG signal.
 *
 * Operation (sample-by-sample via {@link #addSample}):
 *   1. Accumulates samples into a fixed window (windowSize = 2 x sampleRate).
 *   2. Detects the most recent peak by comparing the current sample against
 *      an adaptive threshold that decays linearly from the last peak towards
 *      the trough.
 *   3. On peak detection, drops peaks closer than the refractory period
 *      (once a valid estimate exists), averages the inter-beat intervals of
 *      the last {@code smoothingCount} beats, rejects estimates with too much
 *      beat-to-beat spread or outside the BPM limits, and emits a
 *      {@link PpgEstimate}.
 */
public final class HeartRateEstimator implements Serializable {

    /**
     * Times and values of detected peaks, kept in step: every add or remove touches both lists at
     * the same index.
     */
    private List peakValues = new ArrayList();
    private List peakTimes = new ArrayList();
    /**
     * Marker (-1) for no estimate; ibi is compared with it by == to decide whether refractory
     * pruning runs.
     */
    private static double invalidIbi = -1;

    private List sampleValues = new ArrayList();
    private List sampleTimes = new ArrayList();
    private int windowSize;
    private int medianSpan = 3;
    /**
     * Last accepted BPM. It starts at -60 so that Math.abs in updateSamplesPerBeat and in the
     * refractory formula treats it as 60 BPM, while the lastBpm > 0 tests still see no accepted
     * estimate.
     */
    private double lastBpm = -60;
    /**
     * Holds the current rate in BPM (60000 divided by the mean peak interval) or invalidIbi; it is
     * what PpgEstimate receives as heartRate.
     */
    private double ibi = invalidIbi;
    /**
     * Returned from addSample and rebuilt on every call once the window is full, so it carries the
     * current ibi between beats.
     */
    private PpgEstimate estimate = new PpgEstimate(invalidIbi, -1, -1);

    private double samplesPerBeat = 0;
    private double peakLevel;
    private double troughLevel;
    private int samplesSincePeak;
    private double slope;
    /**
     * Level a rising sample must exceed; it tracks the sample during a rise, then decays by slope
     * per sample.
     */
    private double peakThreshold;
    /**
     * Set while the newest sample was rising above the threshold; the next non-rising sample then
     * records the one before it as a peak.
     */
    private boolean inPeak;
    private boolean warmingUp = true;
    private int minBeatHistory = 1;
    private int defaultSpan = 2;
    private boolean keepLastEstimate = false;
    private int smoothingCount = 1;
    private double sampleRate;
    private int upperBpmLimit = 215;
    private int lowerBpmLimit = 30;
    private double maxRefractory = 300;


    /**
     * keepLastEstimate stays false here, so a rejected estimate reports invalidIbi rather than the
     * last accepted rate.
     */
    public HeartRateEstimator(double newSampleRate, int beatsToAverage) {
        configure(newSampleRate, beatsToAverage, defaultSpan);
    }

    public HeartRateEstimator(double newSampleRate, int beatsToAverage,
                              boolean lastEstimate) {
        configure(newSampleRate, beatsToAverage, defaultSpan);
        keepLastEstimate = lastEstimate;
    }

    /**
     * Sample rate and smoothingCount are kept, while clearState resets the window, levels, lastBpm
     * and BPM limits; peakValues, peakTimes and keepLastEstimate are untouched.
     */
    public final void resetKeepingRate() {
        configure(sampleRate, smoothingCount, windowSize);
    }

    private void configure(double newsampleRate, int beatsToAverage,
                           int beatSpacing) {

        clearState();

        sampleRate = newsampleRate;
        // Window length in samples, truncated: 128 Hz gives 256, 51.2 Hz gives 102. A rate below 1
        // gives fewer than 2 samples, and the index windowSize - 2 in addSample then fails.
        windowSize = (int) (sampleRate * 2);
        smoothingCount = beatsToAverage;
        // Zero or negative beat counts become 1, which keeps the subList bounds in addSample
        // valid.
        if (smoothingCount <= 0) {
            smoothingCount = 1;
        }

    }

    public final PpgEstimate addSample(double sample, double sampleTime) {
        this.sampleValues.add(sample);
        this.sampleTimes.add(sampleTime);

        // Until the window first fills, every call returns a no-estimate result (-1, -1, -1).
        if (this.sampleValues.size() < windowSize) {
            return new PpgEstimate(invalidIbi, -1, -1);
        }

        // Runs once per fill and seeds peak and trough from the whole window; inPeak true makes
        // the first non-rising sample count as a peak even without a rise.
        if (warmingUp) {
            this.troughLevel = (Double) Collections.min(sampleValues);
            this.peakLevel = (Double) Collections.max(sampleValues);
            this.slope = 0;
            this.peakThreshold = 0;
            this.inPeak = true;
            this.updateSamplesPerBeat();
            warmingUp = false;
        }

        // Default result for this call: the current rate, no interval, no quality.
        this.estimate = new PpgEstimate(ibi, -1, -1);

        if (this.sampleValues.size() >= this.windowSize) {

            // remove any extra samples.
            for (int i = 0; i < this.sampleValues.size() - this.windowSize; i++) {
                // One sample is added per call, so once the window overflows by one, this drops
                // the oldest sample and keeps both lists windowSize long.
                this.sampleValues.remove(0);
                this.sampleTimes.remove(0);
            }

            boolean instantBeat = false;

            // The last sample is still rising and above the threshold:
            // the peak is still building.
            if (((Double) this.sampleValues.get(this.windowSize - 1) > (Double) this.sampleValues.get(this.windowSize - 2))
                && ((Double) this.sampleValues.get(this.windowSize - 1) > this.peakThreshold)) {

                // While rising above the threshold, the threshold rides on the sample itself, so
                // the recorded peak is the top of the rise.
                this.peakThreshold = (Double) this.sampleValues.get(this.windowSize - 1);
                this.samplesSincePeak = 0;
                this.inPeak = true;

            } else {

                if (this.inPeak) {

                    // the next to last sample was a peak; record it and
                    // recompute the threshold slope.
                    this.peakTimes.add((Double) this.sampleTimes.get(this.windowSize - 2));
                    this.peakValues.add((Double) this.sampleValues.get(this.windowSize - 2));

                    // The new peak level and the trough of the current window set the amplitude
                    // used for the slope.
                    this.peakLevel = (Double) this.sampleValues.get(this.windowSize - 2);
                    this.troughLevel = (Double) Collections.min(sampleValues);
                    this.updateSamplesPerBeat();

                    // The threshold falls by twice the peak-to-trough amplitude over 4.5 beats, so
                    // it reaches the trough after 2.25 beats. E.g. amplitude 100 at 128 Hz and 60
                    // BPM: samplesPerBeat is 128 and slope = -200 / 576 ≈ -0.347 per sample, about
                    // 44 below the peak after one beat.
                    this.slope = -Math.abs((2 * (this.peakLevel - this.troughLevel))
                                           / (4.5 * this.samplesPerBeat));
                    instantBeat = true;
                    this.samplesSincePeak = 1;
                } else {
                    this.samplesSincePeak += 1;
                }

                // samplesSincePeak is 1 right after a peak, so the threshold starts one slope step
                // below the peak.
                this.peakThreshold = this.peakLevel
                                     + (this.samplesSincePeak * this.slope);
                this.inPeak = false;
            }

            if (instantBeat) {

                // Pruning runs only once a rate is known, since the refractory gap is derived from
                // lastBpm.
                if (ibi != invalidIbi) {
                    // Half a beat at lastBpm, truncated to a whole number: 120 BPM gives 250, and
                    // 60 BPM gives 500, capped to 300.
                    double refractory = (long) ((1000 / Math.abs(lastBpm / 60)) * 0.5);
                    if (refractory > maxRefractory) {
                        refractory = maxRefractory;
                    }

                    boolean checking = true;
                    int index = 0;

                    while (checking) {

                        if (this.peakValues.size() < 2) {
                            break;
                        }

                        // index stops at size - 3, so the newest peak is never in a compared pair
                        // and can't be removed here.
                        if (index >= this.peakValues.size() - 2) {
                            break;
                        }

                        // remove from consideration peaks that are
                        // too close together.
                        double deltaT = (Double) this.peakTimes.get(index + 1)
                                        - (Double) this.peakTimes.get(index);
                        // Far enough apart: move on. Otherwise the lower peak of the pair goes (on
                        // a tie, the earlier one) and index stays, so the survivor is compared
                        // with the next peak; e.g. two peaks 200 ms apart with a 250 ms gap leave
                        // only the higher.
                        if (deltaT >= refractory) {

                            index++;

                        } else if ((Double) this.peakValues.get(index) > (Double) this.peakValues.get(index + 1)) {

                            this.peakValues.remove(index + 1);
                            this.peakTimes.remove(index + 1);

                        } else {

                            this.peakValues.remove(index);
                            this.peakTimes.remove(index);

                        }

                    }
                }

            }

            boolean beatFound = instantBeat;

            if (beatFound) {

                int N = this.peakValues.size();

                // The mean needs smoothingCount intervals ending at the second-newest peak
                // (smoothingCount + 2 peaks), and the spread check needs medianSpan intervals;
                // with smoothingCount 1 that is max(3, 4) = 4 peaks.
                int minPeakHistory = Math.max(smoothingCount + 2,
                    medianSpan + 1);
                if (N < minPeakHistory) {
                    this.ibi = invalidIbi;
                    this.estimate = new PpgEstimate(this.ibi, -1, -1);
                } else {
                    // Intervals between consecutive peaks up to the second-newest one: with N = 5
                    // and smoothingCount 2, times[2]-times[1] and times[3]-times[2].
                    List data1Times = this.peakTimes.subList(N - smoothingCount
                                                             - 1, N - 1);
                    List data1With1Lag = this.peakTimes.subList(N
                                                                - smoothingCount
                                                                - 2, N - 2);
                    List data1 = subtract(data1Times, data1With1Lag);

                    List res = new ArrayList();
                    for (int i = 0; i < smoothingCount; i++) {
                        res.add(data1.get(i));
                    }

                    // The medianSpan newest intervals, including the one ending at the newest
                    // peak.
                    List data2Times = this.peakTimes.subList(N - medianSpan, N);
                    List data2With1Lag = this.peakTimes.subList(N - medianSpan
                                                                - 1, N - 1);
                    List data2 = subtract(data2Times, data2With1Lag);
                    List hr = new ArrayList();

                    for (int i = 0; i < medianSpan; i++) {
                        // Converted to rates (beats per timestamp unit) so that the spread is
                        // judged on rate.
                        hr.add(1 / (Double) data2.get(i));
                    }

                    Collections.sort(hr);
                    // With medianSpan 3 the middle element is taken; the even branch applies only
                    // to even spans.
                    int medIdx = hr.size() / 2;
                    double median;
                    if (hr.size() % 2 == 0) {
                        median = ((Double) hr.get(medIdx) + (Double) hr.get(medIdx - 1)) / 2;
                    } else {
                        median = (Double) hr.get(medIdx);
                    }

                    // The estimate is rejected when max - min of the rates exceeds 30% of the
                    // median. E.g. intervals 1000, 1000 and 800 ms give rates 0.001, 0.001 and
                    // 0.00125, a spread of 0.00025 ≤ 0.0003, so it is accepted; with 600 instead
                    // of 800 the spread is about 0.00067, so it is rejected.
                    double deviation = (Double) Collections.max(hr)
                                       - (Double) Collections.min(hr);

                    // too much spread between the recent beat rates
                    if ((median * 0.3) < deviation) {

                        if (this.keepLastEstimate) {
                            // Before any estimate is accepted, this gives the no-estimate value.
                            this.ibi = (lastBpm > 0) ? lastBpm : invalidIbi;
                        } else {

                            ibi = invalidIbi;
                        }

                        this.estimate = new PpgEstimate(this.ibi, -1, -1);
                    } else {

                        double meanDeltas = 0;
                        List compare = res;

                        int count = compare.size();

                        for (int i = 0; i < count; i++) {
                            meanDeltas += (Double) compare.get(i);
                        }
                        // count is smoothingCount, at least 1, so the division is defined; mean is
                        // zero only when the intervals sum to zero.
                        double mean = (count > 0) ? meanDeltas / count : 0;

                        if (mean == 0) {

                            // ibi becomes -1, which is also below lowerBpmLimit, so the range
                            // check below then applies the keepLastEstimate rule to it.
                            this.ibi = invalidIbi;
                            this.estimate = new PpgEstimate(this.ibi, -1, -1);

                        } else {

                            // Mean interval in ms converted to BPM: 800 ms gives 75.
                            this.ibi = 60000 / mean;

                            // The interval is reported only when one beat is averaged; otherwise
                            // PpgEstimate's ibi stays -1.
                            if (smoothingCount == 1) {

                                estimate = new PpgEstimate(this.ibi, mean, -1);

                            } else {

                                estimate = new PpgEstimate(this.ibi, -1, -1);
                            }

                        }

                        // estimates outside the accepted BPM range are
                        // invalidated
                        if ((this.ibi > upperBpmLimit)
                            || (this.ibi < lowerBpmLimit)) {
                            if (this.keepLastEstimate) {
                                this.ibi = (lastBpm > 0) ? lastBpm : invalidIbi;
                            } else {

                                this.ibi = invalidIbi;
                            }

                            this.estimate = new PpgEstimate(ibi, -1, -1);

                        } else {
                            // update the last bpm as new calculated bpm is accepted
                            lastBpm = this.ibi;

                        }

                    }

                    // Trims the oldest peaks from the front; with a single surplus peak, one is
                    // removed and the list goes back to minPeakHistory entries.
                    for (int i = 0; i < this.peakValues.size() - minPeakHistory; i++) {
                        this.peakValues.remove(0);
                        this.peakTimes.remove(0);
                    }

                }

            }

        }

        return estimate;

    }

    /**
     * sample and coordinate are parallel arrays; coordinate supplies each sample's timestamp and
     * must be at least as long as sample. The result packs the rate into values, the interval into
     * errors and the quality into weights, one per input.
     */
    public final RegressionSamples addSamples(double sample[], double coordinate[]) {

        RegressionSamples rs = new RegressionSamples();

        rs.values = new double[sample.length];
        rs.errors = new double[sample.length];
        rs.weights = new double[sample.length];

        for (int i = 0; i < sample.length; i++) {
            PpgEstimate est = addSample(sample[i], coordinate[i]);
            rs.values[i] = est.getHeartRate();
            rs.errors[i] = est.getIbi();
            rs.weights[i] = est.getQuality();
        }
        return rs;
    }

    /**
     * Resets limits, rate history and detector state and empties the sample window, so the next
     * full window runs the warm-up again.
     */
    private void clearState() {
        this.inPeak = true;
        this.peakThreshold = 0;


        this.upperBpmLimit = 215;
        this.lowerBpmLimit = 30;
        this.lastBpm = -60;
        this.ibi = invalidIbi;


        this.peakLevel = 0;
        this.troughLevel = 0;
        this.samplesSincePeak = 0;
        this.slope = 0;
        this.peakThreshold = 0;
        this.inPeak = true;
        this.warmingUp = true;

        this.sampleValues.clear();
        this.sampleTimes.clear();

    }

    private void updateSamplesPerBeat() {
        // Expected samples per beat at lastBpm. With the initial -60, abs gives 60 BPM, so the
        // result equals sampleRate; 128 Hz at 90 BPM gives about 85.3.
        this.samplesPerBeat = this.sampleRate / Math.abs(this.lastBpm / 60);
    }



    /**
     * Element-wise valueList1[i] - valueList2[i]; valueList2 must be at least as long as
     * valueList1.
     */
    private static List subtract(List valueList1, List valueList2) {
        int size = valueList1.size();
        List result = new ArrayList(size);

        for (int i = 0; i < valueList1.size(); i++) {
            double value1 = (Double) valueList1.get(i);
            double value2 = (Double) valueList2.get(i);
            result.add(value1 - value2);
        }
        return result;
    }

}
