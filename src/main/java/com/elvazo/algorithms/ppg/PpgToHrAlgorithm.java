/*
 * Adapts HeartRateEstimator to the device algorithm framework. Static AlgorithmSpecs for the PPG,
 * PPG1 and PPG2 inputs, in primary and secondary sets, describe each variant, and
 * PpgAlgorithmRegistrar picks from the two maps. An instance is configured through setSetting;
 * initialize() then builds the estimator and a low-pass SignalFilter from the current settings,
 * and computeResult calls made before that reach a null estimator and yield no output for the
 * channel. For each packet, computeResult takes the first input channel that has both a PPG and a
 * timestamp sample, filters it in FILTERED mode, feeds the estimator, and writes the heart rate,
 * plus the interval channel when enabled, into the packet it returns.
 */
package com.elvazo.algorithms.ppg;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.algorithms.AlgorithmSpec;
import com.elvazo.algorithms.AlgorithmType;
import com.elvazo.algorithms.AlgorithmMode;
import com.elvazo.algorithms.AlgorithmResultType;
import com.elvazo.algorithms.SignalFilter;
import com.elvazo.driver.AlgorithmId;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driverUtilities.AlgorithmGroup;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ConfigOption;
import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.SensorChannels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PpgToHrAlgorithm extends Algorithm {

    public static String algorithmName = "PPG-to-HR Algorithm";
    /**
     * Static list shared by every instance; populateAlgorithmNames fills it once and getAlgorithms
     * returns it as-is.
     */
    private static ArrayList algorithmNames = new ArrayList();

    /**
     * Null until initialize(); transient, so it is not serialized with the algorithm.
     */
    private transient HeartRateEstimator estimator;

    /**
     * Null until initialize() creates it; if that creation throws, it stays as it was, and
     * computeResult then prints the exception and uses the raw value.
     */
    private SignalFilter filter = null;
    /**
     * Parameter array handed to the low-pass SignalFilter in initialize().
     */
    private double[] filterParams = {5.0};

    // configuration settings.
    private int beatsToAverage;
    /**
     * useLastEstimate starts false and beatsToAverage starts at zero until setSetting runs,
     * although getDefaultSetting reports true and "1".
     */
    private boolean useLastEstimate;

    // packets required by the algorithm
    private static final DevicePacket ppgConfigA = new DevicePacket(3, -1, -1, -1, -1, 14);

    private static final DevicePacket ppgConfigB = new DevicePacket(3, -1, -1, -1, -1, 48);
    private static final DevicePacket ppgConfigC = new DevicePacket(58, -1, -1, -1, -1, -1);
    private static final DevicePacket ppgConfigD = new DevicePacket(-1, -1, -1, -1, -1, -2);

    /**
     * Controls both the interval output in computeResult and its listing in getOutputChannels.
     */
    private boolean interBeatIntervalEnabled = true;
    private ConfigOption ibiSetting = new ConfigOption("Inter-Beat-Interval", null, ConfigOptionType.CHECKBOX, requirements);

    private static ChannelDetails ppgIbiChannel = new ChannelDetails(PpgNames.ppgIbiName, PpgNames.ppgIbiName, "ms", Arrays.asList(CalibrationType.CAL));
    private static ChannelDetails ppg1IbiChannel = new ChannelDetails(PpgNames.ppg1IbiName, PpgNames.ppg1IbiName, "ms", Arrays.asList(CalibrationType.CAL));
    private static ChannelDetails ppg2IbiChannel = new ChannelDetails(PpgNames.ppg2IbiName, PpgNames.ppg2IbiName, "ms", Arrays.asList(CalibrationType.CAL));

    /**
     * The only public spec; like the other two primaries it is also reachable through
     * ppgAlgorithmsPrimary.
     */
    public static final AlgorithmSpec ppgAlgorithmPrimary = new AlgorithmSpec(PpgNames.ppgToHrName, PpgNames.ppgToHrName,
                                                                              Arrays.asList(SensorChannels.ppgPrimaryA, SensorChannels.ppgPrimaryB),
                                                                              32L,
                                                                              Arrays.asList(14, 48, -2),
                                                                              Arrays.asList(105), "BPM");

    private static AlgorithmSpec ppg1AlgorithmPrimary = new AlgorithmSpec(PpgNames.ppg1ToHrName, PpgNames.ppg1ToHrName,
                                                                          Arrays.asList(SensorChannels.ppg1PrimaryA, SensorChannels.ppg1PrimaryB),
                                                                          64L,
                                                                          Arrays.asList(38, -2),
                                                                          Arrays.asList(110), "BPM");

    private static AlgorithmSpec ppg2AlgorithmPrimary = new AlgorithmSpec(PpgNames.ppg2ToHrName, PpgNames.ppg2ToHrName,
                                                                          Arrays.asList(SensorChannels.ppg2PrimaryA, SensorChannels.ppg2PrimaryB),
                                                                          128L,
                                                                          Arrays.asList(38, -2),
                                                                          Arrays.asList(113), "BPM");

    private static AlgorithmSpec ppgAlgorithmSecondary = new AlgorithmSpec(PpgNames.ppgToHrName, PpgNames.ppgToHrName,
                                                                           Arrays.asList(SensorChannels.ppgSecondaryA, SensorChannels.ppgSecondaryB),
                                                                           32L,
                                                                           Arrays.asList(14, 48, -2),
                                                                           Arrays.asList(105), "BPM");

    private static AlgorithmSpec ppg1AlgorithmSecondary = new AlgorithmSpec(PpgNames.ppg1ToHrName, PpgNames.ppg1ToHrName,
                                                                            Arrays.asList(SensorChannels.ppg1SecondaryA, SensorChannels.ppg1SecondaryB),
                                                                            64L,
                                                                            Arrays.asList(38, -2),
                                                                            Arrays.asList(110), "BPM");

    private static AlgorithmSpec ppg2AlgorithmSecondary = new AlgorithmSpec(PpgNames.ppg2ToHrName, PpgNames.ppg2ToHrName,
                                                                            Arrays.asList(SensorChannels.ppg2SecondaryB, SensorChannels.ppg2SecondaryA),
                                                                            128L,
                                                                            Arrays.asList(38, -2),
                                                                            Arrays.asList(113), "BPM");

    // LinkedHashMap keeps the insertion order of the algorithms
    public static final Map ppgAlgorithmsPrimary;
    static {
        Map m = new LinkedHashMap();
        m.put(ppgAlgorithmPrimary.name, ppgAlgorithmPrimary);
        m.put(ppg1AlgorithmPrimary.name, ppg1AlgorithmPrimary);
        m.put(ppg2AlgorithmPrimary.name, ppg2AlgorithmPrimary);
        // Read-only view, so callers such as PpgAlgorithmRegistrar can iterate the map but not
        // change it.
        ppgAlgorithmsPrimary = Collections.unmodifiableMap(m);
    }

    public static final Map ppgAlgorithmsSecondary;
    static {
        Map m = new LinkedHashMap();
        m.put(ppgAlgorithmSecondary.name, ppgAlgorithmSecondary);
        m.put(ppg1AlgorithmSecondary.name, ppg1AlgorithmSecondary);
        m.put(ppg2AlgorithmSecondary.name, ppg2AlgorithmSecondary);
        ppgAlgorithmsSecondary = Collections.unmodifiableMap(m);
    }

    /**
     * Groups only the primary specs; registerGroup stores it under the PPG_TO_HR ordinal.
     */
    private static final AlgorithmGroup algorithmDescriptor =
            new AlgorithmGroup(AlgorithmId.PPG_TO_HR.getLabel(), Arrays.asList(ppgAlgorithmPrimary, ppg1AlgorithmPrimary,
                                                                                 ppg2AlgorithmPrimary),
                                    Arrays.asList("Inter-Beat-Interval"), (byte) 0x00);

    public PpgToHrAlgorithm() {
        initialiseDefaults();
    }

    /**
     * Passes the spec to the superclass, then applies this class's defaults; PpgAlgorithmRegistrar
     * builds algorithms through this constructor.
     */
    public PpgToHrAlgorithm(AlgorithmSpec algoSpec) {
        super(algoSpec);
        initialiseDefaults();
    }

    /**
     * super.initialiseDefaults() runs first, so the type, result type and default rate set here override
     * whatever it assigned.
     */
    @Override
    public final void initialiseDefaults() {
        super.initialiseDefaults();

        algorithmType = AlgorithmType.ALGORITHM_TYPE_CONTINUOUS;
        resultType = AlgorithmResultType.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;

        // Fills the shared static list only while it is empty, so it holds the three names once.
        populateAlgorithmNames();
        // Differs from the "Sampling Rate" default setting, which is the text "51.2".
        defaultSampleRate = 128.0;
    }

    @Override
    public final void initName() {
        // Sets the superclass field from this class's static name, which hides it here, so every
        // instance gets the same name.
        super.algorithmName = algorithmName;
    }

    @Override
    public final void setDefaultMode() {
        algorithmMode = AlgorithmMode.FILTERED;
    }

    @Override
    public final void setDefaultSampleRate() {
        // default sampling rate
        defaultSampleRate = 128.0;
    }

    @Override
    public final void addRequirements() {
        // Add the configuration packets
        requirements.add(ppgConfigA);
        requirements.add(ppgConfigB);
        requirements.add(ppgConfigC);
        requirements.add(ppgConfigD);
    }

    @Override
    public final void addConfigOptions() {
        // Add the parameter settings for the algorithm
        addConfigOption(ibiSetting);

        addConfigOption(new ConfigOption("Sampling Rate", null, ConfigOptionType.TEXTFIELD, requirements));
        addConfigOption(new ConfigOption("Number of Beats to Average", null, ConfigOptionType.TEXTFIELD, requirements));
        addConfigOption(new ConfigOption("Use Last Estimate", null, ConfigOptionType.CHECKBOX, requirements));
        // Six slots, of which only the first two are set, both with secondary PPG channel names.
        String[] ppgSignalNames = new String[6];
        ppgSignalNames[0] = SensorChannels.ppgSecondaryA;
        ppgSignalNames[1] = SensorChannels.ppgSecondaryB;
        addConfigOption(new ConfigOption("PPG Signal Name", null, ppgSignalNames, ConfigOptionType.COMBOBOX, requirements));
        addConfigOption(new ConfigOption("Time Stamp Signal Name", null, ConfigOptionType.TEXTFIELD, requirements));
        addConfigOption(new ConfigOption("PPG Signal Format", null, ConfigOptionType.TEXTFIELD, requirements));
        addConfigOption(new ConfigOption("Time Stamp Signal Format", null, ConfigOptionType.TEXTFIELD, requirements));
    }

    @Override
    public final void registerGroup() {
        groups.put(AlgorithmId.PPG_TO_HR.ordinal(), algorithmDescriptor);
    }

    /**
     * Captures samplingRate, beatsToAverage and useLastEstimate now, so settings changed later take
     * effect only on the next initialize().
     */
    @Override
    public final void initialize() {
        // The estimator's window is 2 × samplingRate samples, so at 128 Hz the first 256 samples
        // return no estimate.
        estimator = new HeartRateEstimator(samplingRate, beatsToAverage, useLastEstimate);

        try {
            filter = new SignalFilter(SignalFilter.LOW_PASS, getSamplingRate(), filterParams);
        } catch (Exception e) {
            // A failure here leaves filter as it was, and initialize still marks the algorithm
            // initialized.
            e.printStackTrace();
        }

        initialized = true;
    }

    @Override
    public final void reset() {
        // Before initialize() both are null and reset does nothing. The estimator keeps its sample
        // rate, beat count and keepLastEstimate, so changed settings still need initialize().
        if (estimator != null) {
            estimator.resetKeepingRate();

        }

        if (filter != null) {
            filter.resetBuffers();
        }
    }

    @Override
    public final Object getSetting(String key) {
        // Unknown keys return null; the checkboxes come back as Boolean and the beat count as
        // Integer.
        Object ret = null;
        switch (key) {
            case "Inter-Beat-Interval":
                ret = interBeatIntervalEnabled;
                break;
            case "PPG Signal Name":
                ret = getInputSignalName();
                break;
            case "PPG Signal Format":
                ret = getInputSignalFormat();
                break;
            case "Time Stamp Signal Name":
                ret = getTimestampSignalName();
                break;
            case "Time Stamp Signal Format":
                ret = getTimestampSignalFormat();
                break;
            case "Number of Beats to Average":
                ret = beatsToAverage;
                break;
            case "Sampling Rate":
                ret = getSamplingRate();
                break;
            case "Use Last Estimate":
                ret = useLastEstimate;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public final void setSetting(String key, Object obj) {
        switch (key) {
            case "Inter-Beat-Interval":
                // Accepts a Boolean, or an Integer where a positive value means on; any other type
                // leaves the setting unchanged.
                if (obj instanceof Boolean) {
                    interBeatIntervalEnabled = (Boolean) obj;
                } else if (obj instanceof Integer) {
                    interBeatIntervalEnabled = (Integer) obj > 0;
                }
                break;
            case "PPG Signal Name":
                setInputSignalName((String) obj);
                break;
            case "PPG Signal Format":
                setInputSignalFormat((String) obj);
                break;
            case "Time Stamp Signal Name":
                setTimestampSignalName((String) obj);
                break;
            case "Time Stamp Signal Format":
                setTimestampSignalFormat((String) obj);
                break;
            case "Number of Beats to Average":
                // Accepts an Integer or its text (an empty string is ignored); other types throw
                // ClassCastException. The estimator turns values of zero or below into 1.
                if (obj instanceof String) {
                    if (!((String) obj).isEmpty()) {
                        // A whitespace-only string passes the isEmpty check, then fails in
                        // parseInt with NumberFormatException.
                        beatsToAverage = Integer.parseInt(((String) obj).trim());
                    }
                } else {
                    beatsToAverage = (Integer) obj;
                }
                break;
            case "Sampling Rate":
                // Accepts text or a Double only: an Integer or any other type is ignored, and
                // unparsable text throws NumberFormatException.
                if (obj instanceof String) {
                    if (!((String) obj).isEmpty()) {
                        setSamplingRate(Double.parseDouble((String) obj));
                    }
                } else if (obj instanceof Double) {
                    setSamplingRate((Double) obj);
                }
                break;
            case "Use Last Estimate":
                // The cast throws ClassCastException for anything but a Boolean, such as the text
                // "true", and a null fails on unboxing.
                useLastEstimate = (Boolean) obj;
                break;

            default:
                break;
        }

    }

    @Override
    public final Object getDefaultSetting(String key) {
        // Numeric defaults are text, matching the String branches of setSetting; unknown keys give
        // null.
        Object value = null;

        switch (key) {
            case "Inter-Beat-Interval":
                value = true;
                break;
            case "PPG Signal Name":
                value = ChannelLabels.ppgSignal;
                break;
            case "PPG Signal Format":
                value = CalibrationType.CAL.toString();
                break;
            case "Time Stamp Signal Name":
                value = ChannelLabels.TIMESTAMP;
                break;
            case "Time Stamp Signal Format":
                value = CalibrationType.CAL.toString();
                break;
            case "Number of Beats to Average":
                value = "1";
                break;
            case "Sampling Rate":
                value = "51.2";
                break;
            case "Use Last Estimate":
                value = true;
                break;
            default:
                break;
        }

        return value;

    }

    @Override
    public final AlgorithmResult computeResult(DataPacket dp) {
        // Returns on the first channel that produces output, so at most one input channel is
        // handled per packet; returns null if none does.
        for (String inputChannel : info.inputChannels) {
            Collection<ChannelSample> gsrSamples = dp.getSamples(inputChannel);
            Collection<ChannelSample> timeSamples = dp.getSamples(timestampSignalName);
            if ((gsrSamples == null) || (timeSamples == null)) {
                continue;
            }

            // The PPG sample is matched on info.calibrationType, and the timestamp on
            // timestampSignalFormat.
            ChannelSample gsrChannelSample = DataPacket.findSample(gsrSamples, info.calibrationType.toString());
            ChannelSample timeChannelSample = DataPacket.findSample(timeSamples, timestampSignalFormat);
            if ((gsrChannelSample == null) || (timeChannelSample == null)) {
                continue;
            }

            double ppgVal = gsrChannelSample.value;

            // A missing or failing filter prints the exception and leaves the raw value in ppgVal.
            if (algorithmMode == AlgorithmMode.FILTERED) {
                try {
                    ppgVal = filter.filterData(ppgVal);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            double timestamp = timeChannelSample.value;

            PpgEstimate est = null;

            // Any exception, including the one a null estimator raises before initialize(), skips
            // to the next input channel.
            try {

                est = estimator.addSample(ppgVal, timestamp);

            } catch (Exception e) {

                logError("PPGtoHR fail.");
                continue;

            }

            // -1 is written as the rate while no estimate exists, e.g. while the first window
            // fills.
            double hr = est.getHeartRate();

            dp.addData(info.name, info.calibrationType, info.units, hr);
            // incrementIndex() is called after each addData, both for the main output and for the IBI
            // output.
            dp.incrementIndex();

            if (interBeatIntervalEnabled) {
                double ibi = est.getIbi();
                if (interBeatIntervalEnabled) {
                    // The digit in info.name picks the interval channel: "2" is checked first,
                    // then "1", else the plain PPG channel. The value is the mean interval only on
                    // a beat accepted with one beat averaged; otherwise it is -1.
                    if (info.name.contains("2")) {
                        dp.addData(deriveChannelName(ppg2IbiChannel.objectClusterName), CalibrationType.CAL,
                              ppgIbiChannel.unit, ibi);
                    } else if (info.name.contains("1")) {
                        dp.addData(deriveChannelName(ppg1IbiChannel.objectClusterName), CalibrationType.CAL,
                              ppgIbiChannel.unit, ibi);
                    } else {
                        dp.addData(deriveChannelName(ppgIbiChannel.objectClusterName), CalibrationType.CAL,
                              ppgIbiChannel.unit, ibi);
                    }

                    dp.incrementIndex();
                }
            }

            // The result wraps the same packet that received the new data.
            AlgorithmResult ar = new AlgorithmResult(resultType, dp, resultLabel);
            
            return ar;
        }
        return null;
    }

    private static void populateAlgorithmNames() {

        if (!algorithmNames.isEmpty()) {
            return;
        }
        algorithmNames.add(PpgNames.ppgToHrName);
        algorithmNames.add(PpgNames.ppg1ToHrName);
        algorithmNames.add(PpgNames.ppg2ToHrName);

    }

    /**
     * Returns the shared list itself, so changes made by a caller are seen by every later caller.
     */
    public static ArrayList getAlgorithms() {

        return algorithmNames;
    }

    @Override
    public final List getOutputChannels(boolean includeHiddenChannels) {
        List<ChannelDetails> outputChannels = null;
        if (info != null) {
            outputChannels = new ArrayList<>();
            outputChannels.addAll(info.outputChannels);
            // includeHiddenChannels lists the interval channel even when interval output is
            // switched off.
            if (includeHiddenChannels || interBeatIntervalEnabled) {
                if (info.name.contains("2")) {
                    outputChannels.add(new ChannelDetails(deriveChannelName(ppg2IbiChannel.objectClusterName),
                                                          deriveChannelName(ppg2IbiChannel.label), ppgIbiChannel.unit, ppgIbiChannel.calibrationTypes));
                } else if (info.name.contains("1")) {
                    outputChannels.add(new ChannelDetails(deriveChannelName(ppg1IbiChannel.objectClusterName),
                                                          deriveChannelName(ppg1IbiChannel.label), ppgIbiChannel.unit, ppgIbiChannel.calibrationTypes));
                } else {
                    outputChannels.add(new ChannelDetails(deriveChannelName(ppgIbiChannel.objectClusterName),
                                                          deriveChannelName(ppgIbiChannel.label), ppgIbiChannel.unit, ppgIbiChannel.calibrationTypes));
                }
            }
        }
        return outputChannels;
    }

    /**
     * Replaces the algorithm name inside info.name with the given base, keeping any surrounding
     * text: "PPG1toHR" with "PPG1_IBI" gives "PPG1_IBI". Without info, the base is returned
     * unchanged.
     */
    private String deriveChannelName(String baseChannelName) {
        if (info != null) {
            // swap the algorithm name part for the channel name
            if (info.name.contains("2")) {
                return (info.name.replace(PpgNames.ppg2ToHrName, baseChannelName));
            } else if (info.name.contains("1")) {
                return (info.name.replace(PpgNames.ppg1ToHrName, baseChannelName));
            } else {
                return (info.name.replace(PpgNames.ppgToHrName, baseChannelName));
            }
        } else {
            return baseChannelName;
        }
    }



    /**
     * Returns null; this class reads and writes settings through getSetting and setSetting.
     */
    @Override
    public final LinkedHashMap getConfigMap() {
        return null;
    }

    @Override
    public final void setConfigMap(LinkedHashMap configurationMap) {

    }

}
