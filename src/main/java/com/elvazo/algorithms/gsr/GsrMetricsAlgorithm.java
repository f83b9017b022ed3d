/*
 * Turns calibrated GSR samples into per-trend statistics and a peak-detector value, and writes
 * them into each data packet. computeResult reads the timestamp and the GSR value, falling back to
 * the alternate GSR channel when the first is NaN. It passes each valid sample to processSample,
 * which tracks rises and falls against peakThreshold in rolling buffers and builds a TrendSegment
 * from copies of them each time a trend closes. updateThreshold resets peakThreshold on every
 * sample from the TrendDetector's baseline. Two config bits choose which channel groups
 * computeResult writes and whether the base algorithm stays enabled.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmConstants;
import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.algorithms.AlgorithmType;
import com.elvazo.algorithms.util.Statistics;
import com.elvazo.driver.AlgorithmGroupId;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.AlgorithmGroup;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ConfigOption;
import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.algorithms.util.PeakDetector;
import com.elvazo.algorithms.util.TrendDetector;
import com.elvazo.algorithms.util.ThresholdResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class GsrMetricsAlgorithm extends Algorithm {
  private static String algorithmName = "GSR Metrics Algorithm";
  /**
   * Set by config bit 0x200. When true, computeResult writes every metricsByName channel and reset
   * clears pendingSamples.
   */
  private boolean statsEnabled = false;

  /**
   * Set by config bit 0x8000000, by setEnabled and by enableTrendOutput. When true, computeResult
   * writes trendMetric.
   */
  private boolean trendEnabled = false;
  private boolean flagPending = false;
  /**
   * Passed to every TrendSegment. initialiseDefaults puts it back to 30, discarding any value
   * given through setSetting.
   */
  private double windowLength;
  private final double defaultWindow = 30.0d;
  private String signalName;

  private int peakCount = 0;
  private int trendCount = 0;
  private int pendingIndex = -1;
  private int eventCount = 0;

  /** Index representing the current peak. */
  private int peakIndex = -1;

  private double lastTimestamp = -1.0d;
  /**
   * Counts only samples whose timestamp and amplitude are both non-NaN.
   */
  private int processedCount = 0;
  /**
   * Static, so every instance shares one hold length. It is stored in milliseconds but read and
   * written in seconds.
   */
  private static int peakHoldMs = 5000; // milliseconds

  private boolean trendActive = false;
  /**
   * peakThreshold is this fraction of the baseline: a baseline of 250 gives a threshold of 2.5.
   */
  private double thresholdFraction = 0.01;

  /**
   * Filled by TrendSegment at the end of each trend and read by channel key in computeResult. A
   * missing key or a non-Double value is written out as -1.
   */
  public LinkedHashMap metricValues = new LinkedHashMap(9);

  /**
   * addRequirements adds cal14Requirement through anyRequirement to requirements in declaration
   * order.
   */
  private static final DevicePacket cal14Requirement =
      new DevicePacket(3, -1, -1, -1, -1, 14);
  private static final DevicePacket cal48Requirement =
      new DevicePacket(3, -1, -1, -1, -1, 48);
  private static final DevicePacket type58Requirement =
      new DevicePacket(58, -1, -1, -1, -1, -1);
  private static final DevicePacket channel9Requirement =
      new DevicePacket(-1, 9, -1, -1, -1, 48);

  private static final DevicePacket anyRequirement =
      new DevicePacket(-1, -1, -1, -1, -1, -2);
  /**
   * Shown code touches this list only in reset, which clears it when statsEnabled is true.
   */
  private List pendingSamples = new ArrayList();

  private Statistics smoothingFilter = new Statistics();

  private boolean initialized = false;
  boolean active;
  public List samples;
  public ArrayList legacyTimes;

  public ArrayList legacyValues;
  public ArrayList trendTimes;

  public ArrayList trendValues;

  /**
   * Minimum change from the current extreme needed to register a peak or trough.
   */
  private double peakThreshold = 0.1;

  boolean dataReady;

  /** Indicates we are currently in a rising trend. */
  private boolean rising = false;

  /** Indicates a trend has completed and metrics can be evaluated. */
  private boolean trendComplete = false;

  private boolean hadPeak = false;

  private boolean ascending = false;
  private boolean descending = false;

  /** Current segment extremes. */
  private double minValue = Double.POSITIVE_INFINITY;
  /**
   * minValue above and maxValue hold the time stamps, in seconds, of the current extremes. The
   * amplitudes themselves are in minAmplitude and maxAmplitude.
   */
  private double maxValue = Double.NEGATIVE_INFINITY;

  /**
   * maxAmplitude starts at 0, so the first positive sample sets it. minAmplitude starts at
   * +infinity, so the first sample always sets it.
   */
  private double maxAmplitude = 0.0, minAmplitude = Double.POSITIVE_INFINITY;

  /**
   * A trough's time and amplitude are appended whenever a rise clears the threshold. Unlike the
   * window, rising and falling buffers, these lists are not cleared when a trend closes.
   */
  private List troughTimes = new ArrayList();
  private List troughValues = new ArrayList();

  /**
   * The time and amplitude of each confirmed peak. These are also kept across trends.
   */
  private List peakTimes = new ArrayList();

  private List peakAmplitudes = new ArrayList();
  /**
   * Every sample is appended here. The contents are copied into a TrendSegment and cleared when a
   * trend closes.
   */
  private List windowTimes = new ArrayList();

  private List windowValues = new ArrayList();
  /**
   * Every sample goes into both the rising and the falling lists. A confirmed trough is also
   * appended to the rising lists and a confirmed peak to the falling lists, so an extreme can
   * appear twice.
   */
  private List risingTimes = new ArrayList();

  private List fallingTimes = new ArrayList();

  private List risingValues = new ArrayList();
  private List fallingValues = new ArrayList();
  /**
   * Rebuilt by each initialiseDefaults call, which discards any state the detector had built up.
   */
  private transient PeakDetector peakDetector;

  private transient TrendDetector trendDetector;

  public static final ChannelDetails peakCountMetric = new ChannelDetails(
      "Number_of_peaks_P", "GSR_PEAK_NUM", "no_units",
      Arrays.asList(CalibrationType.CAL), true, false);
  public static final ChannelDetails trendCountMetric = new ChannelDetails(
      "Number_of_trends", "GSR_TREND_NUM", "no_units",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails amplitudeLimMetric = new ChannelDetails(
      "Amplitude_-_Lim_method_A", "GSR_AMPLITUDE_LIM", "kOhms",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails decayConstantMetric = new ChannelDetails(
      "Decay_Constant_DC", "GSR_DECAY_CONSTANT", "ms",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails riseTimeMetric = new ChannelDetails(
      "Rise_Time_RT", "GSR_RISE_TIME", "ms",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails firstDerivativeMetric = new ChannelDetails(
      "First_Derivative_FD", "GSR_FIRST_DERIVATIVE", "kOhms/s",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails aucMetric = new ChannelDetails(
      "Area_under_the_curve_AUC", "AUC", "kOhm.s",
      Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails aucDerivativeMetric = new ChannelDetails(
      "Area_under_the_curve_of_first_derivative_AUCD", "GSR_AUC_DERIVATIVE",
      "kOhms", Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails meanMetric = new ChannelDetails("Mean_M",
      "GSR_MEAN", "kOhms", Arrays.asList(CalibrationType.CAL), true, false);
  private static ChannelDetails stdDevMetric = new ChannelDetails(
      "Standard_Deviation_SD", "GSR_STANDARD_DEVIATION", "kOhms",
      Arrays.asList(CalibrationType.CAL), true, false);

  /**
   * Holds eight channels, in insertion order. aucMetric and trendCountMetric are not among them,
   * so computeResult never writes those two.
   */
  static Map metricsByName;

  private static ChannelDetails legacyTrendMetric;

  private static ChannelDetails trendMetric;

  private static ChannelDetails peakMetric;

  private static ChannelDetails peakValueMetric;

  private static ChannelDetails peakTimestampMetric;

  private static ChannelDetails peakHoldMetric;

  /**
   * Has the single entry trendMetric. getOutputChannels adds it when trend output is enabled or
   * all metrics are requested.
   */
  private static Map<String, ChannelDetails> trendOnlyMetrics;

  private ConfigOption windowLengthConfig = new ConfigOption("Window length",
      null, ConfigOptionType.TEXTFIELD, requirements);

  private ConfigOption samplingRateConfig = new ConfigOption(
      "Sampling Rate (Hz)", null, ConfigOptionType.TEXTFIELD, requirements);

  /**
   * Its key form matches the key getConfigMap persists and setConfigMap reads.
   */
  private ConfigOption peakHoldConfig = new ConfigOption(
      "GSR Peak Hold Length", "GSR_Peak_Hold_Length", ConfigOptionType.TEXTFIELD,
      requirements);
  /**
   * Shared by the constructor, which passes it to the superclass, and by the installer, which
   * registers it by name.
   */
  public static final AlgorithmInfo gsrMetricsInfo;
  private static final AlgorithmGroup gsrGroup;

  static {
    // Insertion order fixes the order in which computeResult writes these statistics, the order
    // getOutputChannels returns them and the order TrendSegment fills them.
    LinkedHashMap<String, ChannelDetails> map = new LinkedHashMap<>();
    map.put(peakCountMetric.objectClusterName, peakCountMetric);
    map.put(amplitudeLimMetric.objectClusterName, amplitudeLimMetric);
    map.put(decayConstantMetric.objectClusterName, decayConstantMetric);
    map.put(riseTimeMetric.objectClusterName, riseTimeMetric);
    map.put(firstDerivativeMetric.objectClusterName, firstDerivativeMetric);
    map.put(aucDerivativeMetric.objectClusterName, aucDerivativeMetric);
    map.put(meanMetric.objectClusterName, meanMetric);
    map.put(stdDevMetric.objectClusterName, stdDevMetric);

    // Wrapped so that the shared static map cannot be changed by any instance.
    metricsByName = Collections.unmodifiableMap(map);
    
    legacyTrendMetric=new ChannelDetails("GSR_Legacy_Trend", "GSR_Legacy_Trend", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,false);
    trendMetric=new ChannelDetails("GSR_Trend", "GSR_Trend", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,true);
    
    peakMetric=new ChannelDetails("GSR_Peak", "GSR_Peak", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,false);
    peakValueMetric=new ChannelDetails("GSR_Peak_Value", "GSR_Peak_Value", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,false);
    peakTimestampMetric=new ChannelDetails("GSR_Peak_TimeStamp", "GSR_Peak_TimeStamp", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,false);
    peakHoldMetric=new ChannelDetails("GSR_Peak_Hold", "GSR_Peak_Hold", "no_units",  
			Arrays.asList(CalibrationType.CAL),  true,false);
    LinkedHashMap<String,ChannelDetails> map2=new LinkedHashMap<>();
    map2.put(trendMetric.objectClusterName, trendMetric);
    trendOnlyMetrics = Collections.unmodifiableMap(map2);
    
    
    // The same string is used for both the name and the display name of the info.
    String algName = GsrConstants.ALGORITHM_NAME;
    // The info declares the full channel list. computeResult writes only the metricsByName
    // channels and trendMetric.
    gsrMetricsInfo = new AlgorithmInfo(algName, algName,
        Arrays.asList(ExtraSensorIds.GSR, ExtraSensorIds.GSR, ExtraSensorIds.GSR_ALTERNATE),
        512L,
        Arrays.asList(19), "no_units",
        Arrays.asList(new ChannelDetails[] {peakCountMetric, amplitudeLimMetric,
            decayConstantMetric, riseTimeMetric, firstDerivativeMetric,
            aucMetric, aucDerivativeMetric, meanMetric, stdDevMetric,legacyTrendMetric,trendMetric,trendCountMetric,
            peakMetric,peakValueMetric,peakTimestampMetric,peakHoldMetric}));

    LinkedHashMap<String, AlgorithmInfo> algs = new LinkedHashMap<>();
    algs.put(gsrMetricsInfo.name, gsrMetricsInfo);
    Map gsrMetrics = Collections.unmodifiableMap(algs);

    // These labels must match the literal keys handled in getSetting and setSetting.
    gsrGroup =
        new AlgorithmGroup(AlgorithmGroupId.GSR_METRICS.getLabel(), Arrays.asList(gsrMetricsInfo),
            Arrays.asList(new String[] {"Window length", "Sampling Rate (Hz)"}),
            (byte) 0);
  }

  public GsrMetricsAlgorithm() {
    // Defaults to 5 Hz. initialiseDefaults runs again here after the other constructor has already run it,
    // which only rebuilds the same state.
    this(5.0d);
    initialiseDefaults();
  }

  /**
   * samplingRate is assigned before initialiseDefaults, so the detectors built there use this
   * rate.
   */
  public GsrMetricsAlgorithm(double samplingRate) {
    super(gsrMetricsInfo);
    this.samplingRate = samplingRate;
    initialiseDefaults();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void initialiseDefaults() {
    // Both detectors capture samplingRate when they are built here. A later setSamplingRate
    // reaches them only if initialiseDefaults is called afterwards.
    super.initialiseDefaults();
    // A one-shot algorithm type. Each computeResult call handles one packet.
    this.algorithmType = AlgorithmType.ALGORITHM_TYPE_ONE_SHOT;
    this.windowLength = 30.0d;
    this.signalName = "GSR";
    // The name is always "GSR" here, so setupSignals does not throw on this path.
    setupSignals(signalName);
    this.timestampSignalFormat = CalibrationType.CAL.toString();
    outputList = new ArrayList(9);
    // A new PeakDetector and a new TrendDetector replace the old ones, both built with the current
    // samplingRate.
    this.peakDetector = new PeakDetector(5.0d, samplingRate, true, 0.0025);
    this.trendDetector = new TrendDetector(5.0d, samplingRate, true);
  }

  @Override
  public final void initName() {
    // Copies the static display name into the superclass field.
    super.algorithmName = algorithmName;
  }

  @Override
  public final void setAlgorithmId() {
    // The installer assigns this same constant again after building the instance.
    algorithmId = AlgorithmConstants.ID;
  }

  @Override
  public final void initialize() {
  }

  @Override
  public final void addRequirements() {
    // requirements is inherited from the superclass. These five packets are appended every time
    // this method runs.
    requirements.add(cal14Requirement);
    requirements.add(cal48Requirement);
    requirements.add(type58Requirement);
    requirements.add(channel9Requirement);
    requirements.add(anyRequirement);
  }

  @Override
  public final void addConfigOptions() {
    addConfigOption(windowLengthConfig);
    addConfigOption(samplingRateConfig);
    addConfigOption(peakHoldConfig);

  }

  @Override
  public final void registerGroup() {
    // The group is keyed by the ordinal of GSR_METRICS, not by its label.
    groups.put(AlgorithmGroupId.GSR_METRICS.ordinal(), gsrGroup);
  }

  @Override
  public final Object getSetting(String key) {
    // A null key throws NullPointerException, as does any String switch. An unknown key returns
    // null.
    switch (key) {
      case ("Window length"):
        return windowLength;
      case ("Sampling Rate (Hz)"):
        return getSamplingRate();
      case ("GSR Peak Hold Length"):
        // Returns whole seconds, as an Integer: a 2500 ms hold is reported as 2.
        return getPeakHoldSeconds();
      default:
        return null;
    }
  }

  @Override
  public final Object getExtra(String key) {
    return null;
  }

  @Override
  public final void setSetting(String key, Object object) {
    // Values of any other type are ignored without effect. A non-numeric string throws
    // NumberFormatException from parseDouble.
    switch (key) {
      case ("Window length"):
        if (object instanceof String) {
          // An empty string leaves windowLength unchanged. A Double is stored as given.
          if (((String) object).length() > 0) {
            double val=Double.parseDouble((String) object);
            windowLength = val;
          }
        } else if (object instanceof Double) {
          double val=(double) object;
            windowLength = val;
        }
        break;
      case ("Sampling Rate (Hz)"):
        if (object instanceof String) {
          // An empty string reaches parseDouble and throws here. Only the Window length case
          // checks for it.
          setSamplingRate(Double.parseDouble((String) object));
        } else if (object instanceof Double) {
          setSamplingRate(((Double) object).doubleValue());
        }
        break;
      case ("GSR Peak Hold Length"):
      // Peak hold is accepted under both its display label and its persisted key, because
      // setConfigMap uses the key form.
      case ("GSR_Peak_Hold_Length"):
        if (object instanceof String) {
          setPeakHoldSeconds(Double.parseDouble((String) object));
        } else if (object instanceof Double) {
          setPeakHoldSeconds(((Double) object).doubleValue());
        } else if (object instanceof Integer) {
          // The int widens to double, so 3 becomes a 3000 ms hold.
          setPeakHoldSeconds(((Integer) object).intValue());
        }
        break;
    }
  }

  @Override
  public final AlgorithmResult computeResult(DataPacket packet) {
    dataReady = true;
    // The timestamp is in milliseconds. Both detectors and processSample receive it divided by
    // 1000, as seconds.
    double times =
        packet.getValue(timestampSignalName, timestampSignalFormat);
    double amp = packet.getValue(ExtraSensorIds.GSR,
        CalibrationType.CAL.toString());
    if(Double.isNaN(amp)) {
      amp = packet.getValue(ExtraSensorIds.GSR_ALTERNATE,
          CalibrationType.CAL.toString());
    }
    // When either value is NaN, nothing is added to the packet, but an AlgorithmResult is still
    // returned for it.
    if(!Double.isNaN(times) && !Double.isNaN(amp)) {
    boolean x = trendActive;
    
      processedCount++;
      // The PeakResult returned is not used here. Threshold and trend state are updated before the
      // peak detector runs on this sample.
      processSample(times / 1000.0, amp, null);
      // Readings below 0.03 are not passed to the detector and give an empty result.
      ThresholdResult result;
      if (amp < 0.03) {
        result = new ThresholdResult(peakDetector, -1.0, -1.0);
      } else {
        // The detector returns an untyped Object, which is cast to ThresholdResult when it is not
        // null.
        Object trend =
            peakDetector.update(times / 1000.0, Double.valueOf(amp));
        if (trend != null) {
          result =
              (ThresholdResult) trend;
        } else {
          // No result from the detector on this sample; use an empty result.
          result = new ThresholdResult(peakDetector, -1.0, -1.0);
        }
      }
      double value = -1.0;
      // If metrics are enabled, write each computed value to the output packet.
      if (statsEnabled) {
        // metricValues keeps the last values written, so each packet repeats the statistics of the
        // most recent trend until the next one closes. Before the first trend, every channel gets
        // -1.
        for (ChannelDetails channelDetails : (Collection<ChannelDetails>) metricsByName.values()) {
          String mapKey = channelDetails.objectClusterName;
          double outValue = -1.0;
          if (metricValues.get((Object) mapKey) != null
              && metricValues.get((Object) mapKey) instanceof Double) {
            outValue = (double) metricValues.get((Object) mapKey);
          }
          packet.addValue(channelDetails, outValue);
        }
      }

      if (trendEnabled) {
        value = result.value;
        // With an empty result this writes the value the ThresholdResult was built with.
        packet.addValue(trendMetric, value);
      }
    }
    
    return new AlgorithmResult(resultType, packet, resultLabel);
  }

  /**
   * Takes the baseline from TrendDetector.update when it returns one. Otherwise it uses
   * getBaseline, or a fixed 0.1 while no baseline exists yet. Because it runs before the extreme
   * checks in processSample, each sample is compared against a threshold that already includes
   * that sample.
   */
  public final void updateThreshold(double amplitude, double timestamp) {
    Object baseline = trendDetector.update(timestamp,
        Double.valueOf(amplitude));
    if (baseline == null) {
      if (Double.isNaN(trendDetector.getBaseline())) {
        peakThreshold = 0.1;
      } else {
        peakThreshold = thresholdFraction * trendDetector.getBaseline();
      }
    } else {
      peakThreshold = thresholdFraction * (double) ((Double) baseline);
    }
  }

  /**
   * Expects timeStamp in seconds. It returns PeakResult(0, 0, 0) unless this sample ends a rising
   * phase, in which case it returns the peak amplitude, 1 and the peak time.
   */
  public final PeakResult processSample(double timeStamp, double amplitude,
      ExecutorService executor) {
    PeakResult result = new PeakResult(0, 0, 0);
    long overallStart = System.nanoTime();

    // Mark new data and append to rolling buffers.
    dataReady = true;
    updateThreshold(amplitude, timeStamp);
    windowTimes.add(Double.valueOf(timeStamp));
    windowValues.add(Double.valueOf(amplitude));

    ascending = true;
    risingTimes.add(Double.valueOf(timeStamp));
    risingValues.add(Double.valueOf(amplitude));
    descending = true;
    fallingTimes.add(Double.valueOf(timeStamp));
    fallingValues.add(Double.valueOf(amplitude));

    // New extremes are tracked in every phase, before the phase logic reads them.
    if (amplitude > maxAmplitude) {
      maxValue = timeStamp;
      maxAmplitude = amplitude;
      peakIndex = pendingIndex;
    }

    if (amplitude < minAmplitude) {
      minValue = timeStamp;
      minAmplitude = amplitude;
    }

    if (rising) {
      // A rising phase ends once amplitude drops more than peakThreshold below maxAmplitude. The
      // peak is recorded only when maxAmplitude is non-zero, but the phase still switches to falling.
      if (amplitude < (maxAmplitude - peakThreshold)) {
        if (maxAmplitude != 0) {
          peakTimes.add(Double.valueOf(maxValue));
          peakAmplitudes.add(Double.valueOf(maxAmplitude));
          descending = true;
          ascending = false;
          fallingTimes.add(Double.valueOf(maxValue));
          fallingValues.add(Double.valueOf(maxAmplitude));
        }

        // The trough search restarts at the sample that ended the rise, not at the earlier
        // minimum.
        minValue = timeStamp;
        minAmplitude = amplitude;
        rising = false;
        result = new PeakResult(maxAmplitude, 1, maxValue);
      }
    } else {
      if (!hadPeak) {
        // Before the first peak, a trough counts only when minAmplitude is non-zero. After a peak,
        // any rise above minAmplitude plus the threshold closes the trend.
        if (amplitude > (minAmplitude + peakThreshold) && minAmplitude != 0) {
          troughTimes.add(Double.valueOf(minValue));
          troughValues.add(Double.valueOf(minAmplitude));

          // hadPeak becomes true as soon as the first trough is confirmed and a rise starts, not
          // when a peak is recorded.
          rising = true;
          maxValue = timeStamp;
          maxAmplitude = amplitude;
          peakIndex = pendingIndex;
          hadPeak = true;
          descending = false;
          ascending = true;
          risingTimes.add(Double.valueOf(maxValue));
          risingValues.add(Double.valueOf(maxAmplitude));
        }
      } else {
        // Example: minAmplitude 8.0 and threshold 0.5. A sample of 8.6 records the trough at 8.0
        // and closes the trend, and a new maximum starts at 8.6.
        if (amplitude > (minAmplitude + peakThreshold)) {
          troughTimes.add(Double.valueOf(minValue));
          troughValues.add(Double.valueOf(minAmplitude));
          trendComplete = true;
          ascending = false;
          descending = false;
          rising = true;
          flagPending = false;
          maxValue = timeStamp;
          maxAmplitude = amplitude;
          peakIndex = pendingIndex;
        }

        if (trendComplete) {
          dataReady = true;
          // The local lists shadow the peak and trough fields of the same names. Peak data comes
          // from the falling buffers and trough data from the rising buffers. Copies are needed
          // because the buffers are cleared straight after.
          ArrayList tempWindowTimes = new ArrayList(windowTimes);
          ArrayList tempWindowValues = new ArrayList(windowValues);
          ArrayList peakValues = new ArrayList(fallingValues);
          ArrayList peakTimes = new ArrayList(fallingTimes);
          ArrayList troughValues = new ArrayList(risingValues);
          ArrayList troughTimes = new ArrayList(risingTimes);
          // The segment is not kept. Its only effect visible here is through the back-reference to
          // this algorithm.
          new TrendSegment(this, peakTimes, peakValues, troughTimes,
              troughValues, tempWindowTimes, tempWindowValues, windowLength,
              samplingRate);
          risingTimes.clear();
          risingValues.clear();
          fallingTimes.clear();
          fallingValues.clear();
          windowTimes.clear();
          windowValues.clear();
          trendComplete = false;
          // rising is cleared again and minAmplitude stays at the old trough. The next sample more
          // than peakThreshold above it re-enters rising through the !hadPeak branch and appends
          // the trough's time and amplitude a second time.
          rising = false;
          hadPeak = false;
          ascending = false;
          descending = false;
        }
      }
    }

    if (!rising && (pendingIndex != -1)) {
      pendingIndex = 0;
    }
    return result;
  }

  @Override
  public final void setConfigBits(long flags) {
    statsEnabled = false;
    trendEnabled = false;

    if ((flags & 0x200) > 0) {
      statsEnabled = true;
    }
    if ((flags & 0x8000000) > 0) {
      trendEnabled = true;
    }
    // This keeps the base algorithm enabled exactly when at least one output is on.
    applyOutputFlags();
  }

  @Override
  public final long getConfigBits() {
    long flags = 0;
    // With no device this returns 0 whatever the flags are, so the value does not round-trip
    // through setConfigBits.
    if ((device == null) || !hasDevice()) {
      return flags;
    }

    if (statsEnabled) {
      flags = 0x200;
    }
    if (trendEnabled) {
      flags |= 0x8000000;
    }
    return flags;
  }

  @Override
  public final void setEnabled(boolean enabled) {
    // Ties trend output to the enabled state but leaves statsEnabled as it was, and does not call
    // applyOutputFlags.
    super.setEnabled(enabled);
    trendEnabled = enabled;
  }

  /**
   * Turning trend off while statistics are off also disables the base algorithm.
   */
  public final void enableTrendOutput(boolean enabled) {
    trendEnabled = enabled;
    applyOutputFlags();
  }

  private void applyOutputFlags() {
    if (trendEnabled || statsEnabled) {
      super.setEnabled(true);
    } else {
      super.setEnabled(false);
    }
  }

  @Override
  public final void reset() {
    if (statsEnabled) {
      pendingSamples.clear();
    }
    peakCount = 0;
    trendCount = 0;
  }

  @Override
  public final List getOutputChannels(boolean algorithmMetrics) {
    List metrics = new ArrayList();
    if (device != null) {
      if (algorithmMetrics || statsEnabled) {
        metrics.addAll(metricsByName.values());
      }
      if (algorithmMetrics || trendEnabled) {
        metrics.addAll(trendOnlyMetrics.values());
      }
    }
    return metrics;
  }

  @Override
  public final void markChanged() {
    changed = true;
  }

  /**
   * Any name other than "GSR" throws an Error. The loop body runs exactly once.
   */
  private void setupSignals(String name) {
    if ("GSR".equals(name)) {
      setInputSignalName(ExtraSensorIds.GSR);
      for (int i = 0; i <= 0; i++) {
        setInputSignalFormat(CalibrationType.CAL.toString());
      }
      setTimestampSignalName(ChannelLabels.TIMESTAMP);
      setTimestampSignalFormat(CalibrationType.CAL.toString());
    } else {
      throw new Error(
          "Cannot set GSR algorithm input signals with " + name + ".");
    }
  }

  /**
   * Truncates toward zero: 2.75 s becomes 2750 ms, and 0.0005 s becomes 0.
   */
  public static void setPeakHoldSeconds(double seconds) {
    peakHoldMs = (int) (seconds * 1000.0);
  }

  /**
   * Truncates to whole seconds, so 2750 ms reads back as 2 and fractions of a second are lost on a
   * save and load.
   */
  public static int getPeakHoldSeconds() {
    return (int) (peakHoldMs / 1000.0);
  }

  @Override
  public final LinkedHashMap getConfigMap() {
    LinkedHashMap map = new LinkedHashMap();
    // Only peak hold is persisted, under its key form. setConfigMap passes it back through
    // setSetting, which accepts that form.
    map.put("GSR_Peak_Hold_Length", getSetting("GSR Peak Hold Length"));
    return map;
  }

  @Override
  public final void setConfigMap(LinkedHashMap config) {
    // Every other key in the map is ignored.
    if (config.containsKey("GSR_Peak_Hold_Length")) {
      setSetting("GSR_Peak_Hold_Length", config.get("GSR_Peak_Hold_Length"));
    }
  }

}
