/*
 * Turns a stream of ECG lead samples into heart rate and, depending on flags, inter-beat interval
 * and HRV time- and frequency-domain channels, written back into each packet. Settings arrive
 * through setSetting or setConfigBits and only set flags and names. initialize then builds the
 * PeakDetector and the low- and high-pass filters, and reads the device's uncalibrated-data
 * setting. computeResult handles one packet per call: it picks a lead, filters it, feeds the
 * detector and appends channels through writeChannel. getOutputChannels builds the matching
 * channel list from the same flags and name helpers. Channel and setup tables are static and
 * shared by all instances.
 */
package com.elvazo.algorithms.ecgtohr;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmMode;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.algorithms.AlgorithmResultType;
import com.elvazo.algorithms.AlgorithmSetup;
import com.elvazo.algorithms.AlgorithmType;
import com.elvazo.algorithms.SignalFilter;
import com.elvazo.driver.AlgorithmId;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.AlgorithmGroup;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ConfigOption;
import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.GainTables;
import com.elvazo.sensors.SensorConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields hold per-algorithm flags and detector state. The ChannelDetails, AlgorithmSetup
 * and AlgorithmGroup tables are static, so every instance sees the same objects.
 */
public final class EcgToHrAlgorithm extends Algorithm {

	/**
	 * Public, static and not final; initName copies whatever it holds at that moment into
	 * algorithmName.
	 */
	public static String ALGORITHM_NAME = "ECG-to-HR Algorithm";
	/**
	 * 5 * 60 * 1000 = 300000. Passed to PeakDetector only when an HRV output is on. setSetting
	 * accepts "HRV Window Size" without changing this value.
	 */
	private int windowSize = 5 * 60 * 1000;
	/**
	 * Replaced on every initialize. Being transient, Java serialization restores it as null, so
	 * initialize has to run again after deserialising.
	 */
	private transient PeakDetector calculator;
	/**
	 * Last raw uncalibrated value, used to spot a crossing of the raw limit in computeResult. It
	 * starts at 0.0, so a first sample above the limit counts as an upward crossing and resets the
	 * detector.
	 */
	private double previousLeadValue = 0.0;
	/**
	 * Set only by initialize, from the device's uncalibrated-data config value.
	 */
	private boolean useUncalibratedData = false;
	private boolean hrvTimeEnabled = false;
	private boolean hrvFreqEnabled = false;
	/**
	 * True by default, so the IBI channel is written and listed unless turned off through
	 * setSetting or setIbiEnabled.
	 */
	private boolean ibiEnabled = true;
	private boolean debugFlag = false;

	private static boolean configured = false;
	/**
	 * Static and shared by every instance. populateSignalNames fills it while it is empty.
	 */
	private static ArrayList signalNames = new ArrayList();

	/**
	 * Holds the detector's current rate after each packet that produced a result. computeResult
	 * never reads it back.
	 */
	private double lastResult = 0.0;

	private SignalFilter lowPassFilter;
	private SignalFilter highPassFilter;

	/**
	 * Single-element arrays passed to SignalFilter in initialize. At the default 128 Hz rate, the
	 * 51.2 Hz low-pass cutoff is below the 64 Hz half-rate, and 0.5 Hz removes slow drift from the
	 * high-pass side.
	 */
	private double[] lowPassCutoffHz = {51.2};
	private double[] highPassCutoffHz = {0.5};

	/**
	 * addRequirements adds these five packets to requirements in this order.
	 */
	private static final DevicePacket ECG_CONFIG_1 = new DevicePacket(3, -1, -1, -1, -1, 0x25);
	private static final DevicePacket ECG_CONFIG_2 = new DevicePacket(3, -1, -1, -1, -1, 0x2F);
	private static final DevicePacket ECG_CONFIG_3 = new DevicePacket(58, -1, -1, -1, -1, -1);
	private static final DevicePacket ECG_CONFIG_4 = new DevicePacket(-1, 9, -1, -1, -1, -1);
	private static final DevicePacket ECG_CONFIG_5 = new DevicePacket(-1, -1, -1, -1, -1, -2);
	// HRV metrics
	private static final ChannelDetails HRV_LOW_FREQ_POWER = new ChannelDetails("HRV_Low_Freq_Power", "HRV_Low_Freq_Power",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails HRV_HIGH_FREQ_POWER = new ChannelDetails("HRV_High_Freq_Power", "HRV_High_Freq_Power",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails HRV_RATIO_LOW_HIGH_FREQ = new ChannelDetails("HRV_Ratio_Low_High_Freq",
			"HRV_Ratio_Low_High_Freq", "no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails HRV_TOTAL_POWER = new ChannelDetails("HRV_Total_Power", "HRV_Total_Power", "no_units",
			Arrays.asList(CalibrationType.CAL));
	/**
	 * Insertion order of this LinkedHashMap fixes the order in which computeResult writes, and
	 * getOutputChannels lists, the four frequency channels. It is wrapped as unmodifiable.
	 */
	private static Map freqChannelMap;

	static {
		Map freqMap = new LinkedHashMap();
		freqMap.put("HRV_Low_Freq_Power", HRV_LOW_FREQ_POWER);
		freqMap.put("HRV_High_Freq_Power", HRV_HIGH_FREQ_POWER);
		freqMap.put("HRV_Ratio_Low_High_Freq", HRV_RATIO_LOW_HIGH_FREQ);
		freqMap.put("HRV_Total_Power", HRV_TOTAL_POWER);
		freqChannelMap = Collections.unmodifiableMap(freqMap);
	}

	private static final ChannelDetails RMSSD_CHANNEL = new ChannelDetails("HRV_RMSSD", "HRV_RMSSD", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails SDNN_CHANNEL = new ChannelDetails("HRV_SDNN", "HRV_SDNN", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails SDSD_CHANNEL = new ChannelDetails("HRV_SDSD", "HRV_SDSD", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails AVNN_CHANNEL = new ChannelDetails("HRV_AVNN", "HRV_AVNN", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails PNN50_CHANNEL = new ChannelDetails("HRV_pNN50", "HRV_pNN50", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails PNN20_CHANNEL = new ChannelDetails("HRV_pNN20", "HRV_pNN20", "no_units",
			Arrays.asList(CalibrationType.CAL));
	/**
	 * Iteration order here is RMSSD, SDNN, SDSD, AVNN, pNN50, pNN20. That is the order used for
	 * writing and listing, not the order of HRV_TIME_SETUP's output list.
	 */
	private static Map timeChannelMap;

	static {
		Map timeMap = new LinkedHashMap();
		timeMap.put("HRV_RMSSD", RMSSD_CHANNEL);
		timeMap.put("HRV_SDNN", SDNN_CHANNEL);
		timeMap.put("HRV_SDSD", SDSD_CHANNEL);
		timeMap.put("HRV_AVNN", AVNN_CHANNEL);
		timeMap.put("HRV_pNN50", PNN50_CHANNEL);
		timeMap.put("HRV_pNN20", PNN20_CHANNEL);
		timeChannelMap = Collections.unmodifiableMap(timeMap);
	}

	/**
	 * The trailing underscore matters: toSignalName puts this text in place of "ECGtoHR_", so
	 * "ECGtoHR_LA_RA" becomes "ECG_IBI_LA_RA".
	 */
	private static ChannelDetails ibiChannel = new ChannelDetails("ECG_IBI_", "ECG_IBI_", "ms",
			Arrays.asList(CalibrationType.CAL));
	private static ChannelDetails peakTimestampChannel = new ChannelDetails("HR_PEAK_TS_", "HR_PEAK_TS_", "ms",
			Arrays.asList(CalibrationType.CAL));

	// debug metrics
	private static final ChannelDetails DEBUG_THRESHOLD_CHANNEL = new ChannelDetails("Debug_Threshold", "Debug_Threshold",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_R_PEAK_POS_CHANNEL = new ChannelDetails("Debug_RPeakPos", "Debug_RPeakPos",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_R_PEAK_POS_PREV_CHANNEL = new ChannelDetails("Debug_RPeakPosPrev",
			"Debug_RPeakPosPrev", "no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_Y_PEAK_AMP_CHANNEL = new ChannelDetails("Debug_YPeakAmp", "Debug_YPeakAmp",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_DATA_PEAK_AMP_CHANNEL = new ChannelDetails("Debug_DataPeakAmp",
			"Debug_DataPeakAmp", "no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_NUM_PEAKS_CHANNEL = new ChannelDetails("Debug_NumPeaksFound",
			"Debug_NumPeaksFound", "no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_SAMPLES_SINCE_PEAK_CHANNEL = new ChannelDetails("Debug_SamplesSincePeak",
			"Debug_SamplesSincePeak", "no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_SAMPLES_SINCE_PEAK_CANDIDATE_CHANNEL = new ChannelDetails(
			"Debug_SamplesSincePeakCandidate", "Debug_SamplesSincePeakCandidate", "no_units",
			Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_WAIT_PERIOD_CHANNEL = new ChannelDetails("Debug_WaitPeriod", "Debug_WaitPeriod",
			"no_units", Arrays.asList(CalibrationType.CAL));
	private static final ChannelDetails DEBUG_STATE_CHANNEL = new ChannelDetails("Debug_State", "Debug_State", "no_units",
			Arrays.asList(CalibrationType.CAL));

	/**
	 * Keyed by objectClusterName, like the HRV maps. writeChannel can resolve every one of these
	 * names to a detector field.
	 */
	private static final Map debugMap;

	static {
		Map debugSetupMap = new LinkedHashMap();
		debugSetupMap.put(DEBUG_THRESHOLD_CHANNEL.objectClusterName, DEBUG_THRESHOLD_CHANNEL);
		debugSetupMap.put(DEBUG_R_PEAK_POS_CHANNEL.objectClusterName, DEBUG_R_PEAK_POS_CHANNEL);
		debugSetupMap.put(DEBUG_R_PEAK_POS_PREV_CHANNEL.objectClusterName, DEBUG_R_PEAK_POS_PREV_CHANNEL);
		debugSetupMap.put(DEBUG_Y_PEAK_AMP_CHANNEL.objectClusterName, DEBUG_Y_PEAK_AMP_CHANNEL);
		debugSetupMap.put(DEBUG_DATA_PEAK_AMP_CHANNEL.objectClusterName, DEBUG_DATA_PEAK_AMP_CHANNEL);
		debugSetupMap.put(DEBUG_NUM_PEAKS_CHANNEL.objectClusterName, DEBUG_NUM_PEAKS_CHANNEL);
		debugSetupMap.put(DEBUG_SAMPLES_SINCE_PEAK_CHANNEL.objectClusterName, DEBUG_SAMPLES_SINCE_PEAK_CHANNEL);
		debugSetupMap.put(DEBUG_SAMPLES_SINCE_PEAK_CANDIDATE_CHANNEL.objectClusterName,
				DEBUG_SAMPLES_SINCE_PEAK_CANDIDATE_CHANNEL);
		debugSetupMap.put(DEBUG_WAIT_PERIOD_CHANNEL.objectClusterName, DEBUG_WAIT_PERIOD_CHANNEL);
		debugSetupMap.put(DEBUG_STATE_CHANNEL.objectClusterName, DEBUG_STATE_CHANNEL);
		debugMap = Collections.unmodifiableMap(debugSetupMap);
	}

	// ECG-to-HR algorithm setups
	public static final AlgorithmSetup ECG_LL_RA_SETUP = new AlgorithmSetup("ECGtoHR_LL_RA", "LL-RA",
			Arrays.asList(ChannelLabels.ECG_LL_RA_ALT, ChannelLabels.ECG_LL_RA), 32768L, Arrays.asList(100), "BPM");
	/**
	 * Each lead setup carries one distinct bit as its configBit: LL-RA 32768, LA-RA 16384, LL-LA
	 * 8192, Vx-RL 4096. None overlaps the 1024 and 2048 HRV bits that setConfigBits and
	 * getConfigBits handle. ECG_SW_SETUP below reuses 32768.
	 */
	public static final AlgorithmSetup ECG_LA_RA_SETUP = new AlgorithmSetup("ECGtoHR_LA_RA", "LA-RA",
			Arrays.asList(ChannelLabels.ECG_LA_RA_ALT, ChannelLabels.ECG_LA_RA), 16384L, Arrays.asList(100), "BPM");
	/**
	 * Built with the constructor that takes an extra third name. It is registered only in
	 * ecgToHrSoftwareInfo and is left out of setupByName.
	 */
	public static final AlgorithmSetup ECG_SW_SETUP = new AlgorithmSetup("ECGtoHR_SW", "ECGtoHR_SW", "ECGToHR_LA_RA",
			Arrays.asList(SensorConstants.ECG_SIGNAL), 32768L, Arrays.asList(100), "BPM");
	public static final AlgorithmSetup ECG_LL_LA_SETUP = new AlgorithmSetup("ECGtoHR_LL_LA", "LL-LA",
			Arrays.asList(ChannelLabels.ECG_LL_LA_ALT, ChannelLabels.ECG_LL_LA), 8192L, Arrays.asList(100), "BPM");
	public static final AlgorithmSetup ECG_VX_RL_SETUP = new AlgorithmSetup("ECGtoHR_Vx_RL", "Vx-RL",
			Arrays.asList(ChannelLabels.ECG_VX_RL_ALT, ChannelLabels.ECG_VX_RL), 4096L, Arrays.asList(100), "BPM");

	/**
	 * Lookup by setup name for the four hardware leads. A lookup of "ECGtoHR_SW" returns null
	 * because that setup is not added.
	 */
	public static final Map setupByName;
	
	static {
		Map setupMap = new LinkedHashMap();
		setupMap.put(ECG_LL_RA_SETUP.name, ECG_LL_RA_SETUP);
		setupMap.put(ECG_LA_RA_SETUP.name, ECG_LA_RA_SETUP);
		setupMap.put(ECG_LL_LA_SETUP.name, ECG_LL_LA_SETUP);
		setupMap.put(ECG_VX_RL_SETUP.name, ECG_VX_RL_SETUP);
		setupByName = Collections.unmodifiableMap(setupMap);
	}

	// HRV algorithm setups
	private static AlgorithmSetup HRV_TIME_SETUP = new AlgorithmSetup("HRV_Time", "HRV_Time",
			Arrays.asList(ECG_LL_RA_SETUP.name, ECG_LA_RA_SETUP.name, ECG_LL_LA_SETUP.name, ECG_VX_RL_SETUP.name,
					ECG_SW_SETUP.name),
			2048L, Arrays.asList(100), "no_units",
			Arrays.asList(RMSSD_CHANNEL, SDNN_CHANNEL, AVNN_CHANNEL, SDSD_CHANNEL, PNN50_CHANNEL, PNN20_CHANNEL));
	/**
	 * Both HRV setups list ECG setup names as their inputs, rather than device channel labels, and
	 * include the software setup's name.
	 */
	private static AlgorithmSetup HRV_FREQ_SETUP = new AlgorithmSetup("HRV_Freq", "HRV_Freq",
			Arrays.asList(ECG_LL_RA_SETUP.name, ECG_LA_RA_SETUP.name, ECG_LL_LA_SETUP.name, ECG_VX_RL_SETUP.name,
					ECG_SW_SETUP.name),
			1024L, Arrays.asList(100), "no_units",
			Arrays.asList(HRV_LOW_FREQ_POWER, HRV_HIGH_FREQ_POWER, HRV_RATIO_LOW_HIGH_FREQ, HRV_TOTAL_POWER));

	/**
	 * Unmodifiable lookup of the two HRV setups by name.
	 */
	private static final Map hrvMap;
	
	static {
		Map hrvSetupMap = new LinkedHashMap();
		hrvSetupMap.put(HRV_TIME_SETUP.name, HRV_TIME_SETUP);
		hrvSetupMap.put(HRV_FREQ_SETUP.name, HRV_FREQ_SETUP);
		hrvMap = Collections.unmodifiableMap(hrvSetupMap);
	}

	/**
	 * Every debug setup has no inputs and configBit 0. For an instance built on one of them,
	 * setConfigBits always computes (0 & x) > 0 as false and disables it, while getConfigBits
	 * contributes no lead bit.
	 */
	private static AlgorithmSetup DEBUG_THRESHOLD_SETUP = new AlgorithmSetup("Debug_Threshold", "Debug_Threshold",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_R_PEAK_POS_SETUP = new AlgorithmSetup("Debug_RPeakPos", "Debug_RPeakPos",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_R_PEAK_POS_PREV_SETUP = new AlgorithmSetup("Debug_RPeakPosPrev",
			"Debug_RPeakPosPrev", Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_Y_PEAK_AMP_SETUP = new AlgorithmSetup("Debug_YPeakAmp", "Debug_YPeakAmp",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_DATA_PEAK_AMP_SETUP = new AlgorithmSetup("Debug_DataPeakAmp", "Debug_DataPeakAmp",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_NUM_PEAKS_SETUP = new AlgorithmSetup("Debug_NumPeaksFound", "Debug_NumPeaksFound",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_SAMPLES_SINCE_PEAK_SETUP = new AlgorithmSetup("Debug_SamplesSincePeak",
			"Debug_SamplesSincePeak", Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_SAMPLES_SINCE_PEAK_CANDIDATE_SETUP = new AlgorithmSetup(
			"Debug_SamplesSincePeakCandidate", "Debug_SamplesSincePeakCandidate", Arrays.asList(new String[0]), 0L,
			Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_WAIT_PERIOD_SETUP = new AlgorithmSetup("Debug_WaitPeriod", "Debug_WaitPeriod",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");
	private static AlgorithmSetup DEBUG_STATE_SETUP = new AlgorithmSetup("Debug_State", "Debug_State",
			Arrays.asList(new String[0]), 0L, Arrays.asList(new Integer[0]), "no_units");

	// Algorithm sensor info
	private ConfigOption hrvTimeOption = new ConfigOption("HRV_Time", null, ConfigOptionType.CHECKBOX, requirements);
	/**
	 * These three checkbox options share the inherited requirements list as it stands when the
	 * fields are initialised. addConfigOptions registers them.
	 */
	private ConfigOption hrvFreqOption = new ConfigOption("HRV_Freq", null, ConfigOptionType.CHECKBOX, requirements);
	private ConfigOption ibiOption = new ConfigOption("Inter-Beat-Interval", null, ConfigOptionType.CHECKBOX,
			requirements);

	/**
	 * The three groups all offer the same four option names. registerGroup chooses between this
	 * group and ecgToHrSoftwareInfo.
	 */
	private static final AlgorithmGroup ecgToHrSensorInfo = new AlgorithmGroup(AlgorithmId.ECG_TO_HR.getLabel(),
			Arrays.asList(ECG_LL_RA_SETUP, ECG_LA_RA_SETUP, ECG_LL_LA_SETUP, ECG_VX_RL_SETUP),
			Arrays.asList("HRV_Time", "HRV_Freq", "Inter-Beat-Interval", "HRV Window Size"), (byte) 0);

	private static final AlgorithmGroup hrvEcgSensorInfo = new AlgorithmGroup(AlgorithmId.HRV_ECG.getLabel(),
			Arrays.asList(HRV_TIME_SETUP, HRV_FREQ_SETUP),
			Arrays.asList("HRV_Time", "HRV_Freq", "Inter-Beat-Interval", "HRV Window Size"), (byte) 0);

	private static final AlgorithmGroup ecgToHrSoftwareInfo = new AlgorithmGroup(AlgorithmId.ECG_TO_HR.getLabel(),
			Arrays.asList(ECG_SW_SETUP),
			Arrays.asList("HRV_Time", "HRV_Freq", "Inter-Beat-Interval", "HRV Window Size"), (byte) 0);

	/**
	 * Builds with no device. initialize and registerGroup both read device, so they need one
	 * before they are called.
	 */
	public EcgToHrAlgorithm() {
		initialiseDefaults();
	}

	public EcgToHrAlgorithm(ShimmerDevice shimmer, AlgorithmSetup setup) {
		super(shimmer, setup);
		initialiseDefaults();
	}

	/**
	 * Runs the base defaults first, then fixes the continuous type and single-object-cluster
	 * result. In the constructor call, ibiEnabled still holds its initial true, so the first
	 * instance fills signalNames with IBI names.
	 */
	@Override
	public final void initialiseDefaults() {
		super.initialiseDefaults();

		algorithmType = AlgorithmType.ALGORITHM_TYPE_CONTINUOUS;
		resultType = AlgorithmResultType.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
		populateSignalNames();
	}

	@Override
	public final void initName() {
		algorithmName = EcgToHrAlgorithm.ALGORITHM_NAME;
	}

	@Override
	public final void setDefaultMode() {
		algorithmMode = AlgorithmMode.DEFAULT;
	}

	/**
	 * Also serves as the default "Sampling Rate" setting and as the minimum printed when filter
	 * construction fails.
	 */
	@Override
	public final void setDefaultSampleRate() {
		defaultSampleRate = 128.0;
	}

	@Override
	public final void addRequirements() {
		requirements.add(ECG_CONFIG_1);
		requirements.add(ECG_CONFIG_2);
		requirements.add(ECG_CONFIG_3);
		requirements.add(ECG_CONFIG_4);
		requirements.add(ECG_CONFIG_5);
	}

	/**
	 * Registers five text fields, including "HRV Window Size", which setSetting accepts but
	 * ignores, and "Sampling Rate", which setSetting parses.
	 */
	@Override
	public final void addConfigOptions() {
		addConfigOption(ibiOption);
		addConfigOption(hrvTimeOption);
		addConfigOption(hrvFreqOption);
		addConfigOption(new ConfigOption("HRV Window Size", null, ConfigOptionType.TEXTFIELD, requirements));
		addConfigOption(new ConfigOption("Sampling Rate", null, ConfigOptionType.TEXTFIELD, requirements));
		addConfigOption(new ConfigOption("ECG Signal Format", null, ConfigOptionType.TEXTFIELD, requirements));
		addConfigOption(new ConfigOption("Time Stamp Signal Name", null, ConfigOptionType.TEXTFIELD, requirements));
		addConfigOption(new ConfigOption("Time Stamp Signal Format", null, ConfigOptionType.TEXTFIELD, requirements));
	}

	/**
	 * Both branches store under the ECG_TO_HR ordinal, so the software and sensor groups replace
	 * each other rather than coexisting.
	 */
	@Override
	public final void registerGroup() {
		if (device.devicePacket.isSoftwareVersion()) {
			groups.put(AlgorithmId.ECG_TO_HR.ordinal(), ecgToHrSoftwareInfo);
		} else {
			groups.put(AlgorithmId.ECG_TO_HR.ordinal(), ecgToHrSensorInfo);
		}
	}

	/**
	 * Must run before computeResult, which dereferences calculator and the filters. If filter
	 * construction throws, the error is logged and initialized is still set. Filtering in
	 * computeResult then throws and is caught there, so the lead passes through unfiltered.
	 */
	@Override
	public final void initialize() {
		if (hrvTimeEnabled || hrvFreqEnabled) {
			// The HRV flags are read only here, so toggling HRV later takes another
			// initialize before the windowed detector is used.
			calculator = new PeakDetector(samplingRate, windowSize);
		} else {
			calculator = new PeakDetector(samplingRate);
		}

		// The detector above is sized from the samplingRate field, while the filters use
		// getSamplingRate(). A rate change takes effect only on the next initialize.
		double sampleRate = getSamplingRate();
		try {
			lowPassFilter = new SignalFilter(SignalFilter.LOW_PASS, sampleRate, lowPassCutoffHz);
			highPassFilter = new SignalFilter(SignalFilter.HIGH_PASS, sampleRate, highPassCutoffHz);
		} catch (Exception ex) {
			logError(algorithmName + "\tERROR\tconfigured sampling rate=" + sampleRate + "\tmin=" + defaultSampleRate,
					ex.getStackTrace());
		}

		// Check if uncal data enabled
		Object localValue = device.getConfigValue(GainTables.UNCAL_CHECK_SETTING.key);

		// True only for an Integer equal to 1. For example, null, Integer 2 or the String "1" all
		// leave uncalibrated checking off.
		useUncalibratedData = localValue != null && localValue instanceof Integer
				&& ((Integer) localValue).intValue() == 1;

		initialized = true;
	}

	/**
	 * Returns current values boxed, e.g. Boolean for the flags and Integer 300000 for the window
	 * size. Unknown property names return null.
	 */
	@Override
	public final Object getSetting(String property) {
		switch (property) {
		case "Sampling Rate":
			return getSamplingRate();
		case "ECG Signal Name":
			return getInputSignalName();
		case "ECG Signal Format":
			return getInputSignalFormat();
		case "Time Stamp Signal Name":
			return getTimestampSignalName();
		case "Time Stamp Signal Format":
			return getTimestampSignalFormat();
		case "HRV_Time":
			return hrvTimeEnabled;
		case "HRV_Freq":
			return hrvFreqEnabled;
		case "HRV Window Size":
			return windowSize;
		case "Inter-Beat-Interval":
			return ibiEnabled;
		}
		return null;
	}

	/**
	 * Return types differ by key: the rate and window size come back as Strings, for example
	 * "128.0" and "300000", while the three flags come back as Booleans.
	 */
	@Override
	public final Object getDefaultSetting(String property) {
		switch (property) {
		case "Sampling Rate":
			return String.valueOf(defaultSampleRate);
		case "ECG Signal Name":
			return ChannelLabels.ECG_LA_RA;
		case "ECG Signal Format":
			return CalibrationType.CAL.toString();
		case "Time Stamp Signal Name":
			return ChannelLabels.TIMESTAMP;
		case "Time Stamp Signal Format":
			return CalibrationType.CAL.toString();
		case "HRV_Time":
			return false;
		case "HRV_Freq":
			return false;
		case "HRV Window Size":
			return Integer.toString(windowSize);
		case "Inter-Beat-Interval":
			return true;
		}
		return null;
	}

	/**
	 * Flags changed here reach the detector only through the next initialize. A null property
	 * throws NullPointerException from the String switch. A non-String value for a signal-name or
	 * format key throws ClassCastException.
	 */
	@Override
	public final void setSetting(String property, Object value) {
		switch (property) {
		case "Sampling Rate":
			// An empty String is ignored, and a non-numeric one such as "abc" throws
			// NumberFormatException from parseDouble. Other types, e.g. Integer 128, leave the
			// rate unchanged.
			if (value instanceof String) {
				if (!((String) value).isEmpty()) {
					setSamplingRate(Double.parseDouble((String) value));
				}
			} else if (value instanceof Double) {
				setSamplingRate((double) value);
			}
			break;
		case "ECG Signal Name":
			setInputSignalName((String) value);
			break;
		case "ECG Signal Format":
			setInputSignalFormat((String) value);
			break;
		case "Time Stamp Signal Name":
			setTimestampSignalName((String) value);
			break;
		case "Time Stamp Signal Format":
			setTimestampSignalFormat((String) value);
			break;
		case "HRV_Time":
			if (value instanceof Boolean) {
				hrvTimeEnabled = (boolean) value;
			} else if (value instanceof Integer) {
				// Integers map as any value above zero meaning true, so 0 and negatives turn the
				// flag off. A type other than Boolean or Integer leaves it as it was.
				hrvTimeEnabled = ((Integer) value) > 0;
			}
			break;
		case "HRV_Freq":
			if (value instanceof Boolean) {
				hrvFreqEnabled = (boolean) value;
			} else if (value instanceof Integer) {
				hrvFreqEnabled = ((Integer) value) > 0;
			}
			break;
		case "HRV Window Size":
			break;
		case "Inter-Beat-Interval":
			if (value instanceof Boolean) {
				ibiEnabled = (boolean) value;
			} else if (value instanceof Integer) {
				ibiEnabled = ((Integer) value) > 0;
			}
			break;
		}
	}

	/**
	 * Consumes one sample per call. Input channels are tried in order, and the first lead that has
	 * both a lead sample and a timestamp sample is processed and returned. If none qualifies, or
	 * every qualifying lead throws during detection, the result is null.
	 */
	@Override
	public final AlgorithmResult computeResult(DataPacket packet) {
		for (String detectedLeadName : info.inputChannels) {
			Collection detectedLead = packet.getSamples(detectedLeadName);
			Collection dataTimestamp = packet.getSamples(timestampSignalName);
			if (detectedLead != null && dataTimestamp != null) {
				ChannelSample detectedLeadData = DataPacket.findSample(detectedLead,
						info.calibrationType.toString());
				ChannelSample dataTimestampData = DataPacket.findSample(dataTimestamp,
						timestampSignalFormat);
				if (detectedLeadData != null && dataTimestampData != null) {
					double lead = detectedLeadData.value;
					// Filtering runs only in DEFAULT mode. The output of the low-pass filter feeds
					// the high-pass filter, and both keep their state across calls until reset
					// clears their buffers.
					if (algorithmMode == AlgorithmMode.DEFAULT) {
						try {
							lead = lowPassFilter.filterData(lead);
							lead = highPassFilter.filterData(lead);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					// compute new HR
					double timestamp = dataTimestampData.value;
					// These stay at noValue and are still written whenever detection is skipped
					// for an out-of-range raw sample.
					double rate = PeakDetector.noValue;
					double ibi = PeakDetector.noValue;
					double peakValue = PeakDetector.noValue;
					try {
						boolean doCalc = true;
						if (useUncalibratedData) {
							double checkLeadValue = packet.getValue(detectedLeadName, CalibrationType.UNCAL.toString());
							// Comparisons are strict, so a raw value exactly at the limit neither
							// resets nor blocks. Example: previous 7,000,000 and current 8,000,000
							// resets the detector and skips detection. A following 8,100,000 just
							// skips. A later 7,000,000 resets again and detection resumes.
							final double MAX_VALID_UNCAL_VALUE = 7549746.3;
							// restart detection whenever the raw value crosses the limit
							if (((previousLeadValue < MAX_VALID_UNCAL_VALUE)
									&& (checkLeadValue > MAX_VALID_UNCAL_VALUE))
									|| ((previousLeadValue > MAX_VALID_UNCAL_VALUE)
									&& (checkLeadValue < MAX_VALID_UNCAL_VALUE))) {
								calculator.reset();
							}
							if (checkLeadValue > MAX_VALID_UNCAL_VALUE) {
								doCalc = false;
							}
							previousLeadValue = checkLeadValue;
						}

						if (doCalc) {
							DetectionResult result = calculator.addSample(lead, timestamp);

							rate = result.getRate();
							ibi = result.getInterval();
							peakValue = result.getPeakValue();
						}
					} catch (Exception ex) {
						logError("ECGtoHR fail.", ex.getStackTrace());
						// Moves on to the next input channel without writing anything for this
						// lead.
						continue;
					}

					// Heart rate is written under the setup name. incrementIndex follows each
					// addData so that every channel takes its own slot.
					packet.addData(info.name, info.calibrationType, info.units, rate);
					packet.incrementIndex();

					// write interbeat interval to packet
					if (ibiEnabled) {
						packet.addData(toSignalName(ibiChannel.objectClusterName), CalibrationType.CAL,
								ibiChannel.unit, ibi);
						packet.incrementIndex();
						if (debugFlag) {
						}
					}

					// write time domain hrv to packet
					if (hrvTimeEnabled) {
						// The statistics are recomputed before writeChannel reads them, so each
						// packet carries values that include the current sample.
						calculator.computeIntervalStats();
						for (Object channel : timeChannelMap.values()) {
							writeChannel(packet, (ChannelDetails) channel);
						}
					}

					// write frequency hrv to packet
					if (hrvFreqEnabled) {
						calculator.computeBandPower();
						for (Object channel : freqChannelMap.values()) {
							writeChannel(packet, (ChannelDetails) channel);
						}
					}

					// Taken from the detector's current rate, which may differ from the rate just
					// written, e.g. when detection was skipped and noValue was written.
					lastResult = calculator.getCurrentRate();
					AlgorithmResult result = new AlgorithmResult(resultType, packet, resultLabel);
					return result;
				}
			}
		}
		return null;
	}

	@Override
	public final void setConfigBits(long firmwareAlgorithmConfiguration) {
		// Example: on the LA-RA setup, a value of 16384 | 2048 enables the algorithm, leaves
		// hrvFreqEnabled false and sets hrvTimeEnabled true.
		setEnabled((info.configBit & firmwareAlgorithmConfiguration) > 0);
		// set default for openhrv
		hrvTimeEnabled = false;
		hrvFreqEnabled = false;
		// 1024 and 2048 match the configBit of HRV_FREQ_SETUP and HRV_TIME_SETUP. They are applied
		// whether or not the lead bit enables the algorithm. A null info throws before
		// this point.
		if ((firmwareAlgorithmConfiguration & 1024) > 0) {
			hrvFreqEnabled = true;
		}
		if ((firmwareAlgorithmConfiguration & 2048) > 0) {
			hrvTimeEnabled = true;
		}
	}

	/**
	 * Inverse of setConfigBits, but returns 0 when info is null or the algorithm is disabled, even
	 * if HRV flags are set. Example: LL-RA enabled with both HRV outputs gives 32768 | 1024 | 2048
	 * = 35840.
	 */
	@Override
	public final long getConfigBits() {
		long firmwareAlgorithmConfiguration = 0;
		if (info != null && isEnabled()) {
			firmwareAlgorithmConfiguration |= info.configBit;
			if (hrvFreqEnabled) {
				firmwareAlgorithmConfiguration |= 1024;
			}
			if (hrvTimeEnabled) {
				firmwareAlgorithmConfiguration |= 2048;
			}
		}
		return firmwareAlgorithmConfiguration;
	}

	/**
	 * The null checks let this run before initialize. previousLeadValue, lastResult and the flags
	 * are left as they are.
	 */
	@Override
	public final void reset() {

		if (calculator != null) {
			calculator.reset();
		}
		if (lowPassFilter != null) {
			lowPassFilter.resetBuffers();
		}
		if (highPassFilter != null) {
			highPassFilter.resetBuffers();
		}

	}

	/**
	 * After the base reset, a disabled instance also drops both HRV flags, so getOutputChannels
	 * stops listing HRV channels unless asked with withAlgorithmId.
	 */
	@Override
	public final void resetFlags() {
		super.resetFlags();
		if (!isEnabled()) {
			hrvTimeEnabled = false;
			hrvFreqEnabled = false;
		}
	}

	/**
	 * With withAlgorithmId true, every optional channel is listed whatever the flags. IBI is named
	 * through toSignalName and HRV through prefixWithAlgorithmName, matching what computeResult
	 * writes. Frequency channels come before time channels here, the reverse of the write order. A
	 * null info gives an empty list.
	 */
	@Override
	public final List getOutputChannels(boolean withAlgorithmId) {
		List set = new ArrayList();
		if (info != null) {
			set.addAll(info.outputChannels);
			if (withAlgorithmId || ibiEnabled) {
				set.add(new ChannelDetails(toSignalName(ibiChannel.objectClusterName),
						toSignalName(ibiChannel.label),
						ibiChannel.unit, ibiChannel.calibrationTypes));
				if (debugFlag) {
				}
			}
			if (withAlgorithmId || hrvFreqEnabled) {
				for (Object channel : freqChannelMap.values()) {
					set.add(new ChannelDetails(prefixWithAlgorithmName(((ChannelDetails) channel).objectClusterName),
							prefixWithAlgorithmName(((ChannelDetails) channel).label),
							((ChannelDetails) channel).unit, ((ChannelDetails) channel).calibrationTypes));
				}
			}
			if (withAlgorithmId || hrvTimeEnabled) {

				for (Object channel : timeChannelMap.values()) {
					set.add(new ChannelDetails(prefixWithAlgorithmName(((ChannelDetails) channel).objectClusterName),
							prefixWithAlgorithmName(((ChannelDetails) channel).label),
							((ChannelDetails) channel).unit, ((ChannelDetails) channel).calibrationTypes));
				}
			}

		}
		return set;
	}

	/**
	 * Selects the detector getter or field by comparing objectClusterName strings. A name matching
	 * no branch keeps the initial 0.0.
	 */
	private void writeChannel(DataPacket packet, ChannelDetails channelDetails) {
		double value = 0.0f;
		if (channelDetails.objectClusterName.equals(HRV_LOW_FREQ_POWER.objectClusterName)) {
			value = calculator.getLowBandPower();
		} else if (channelDetails.objectClusterName.equals(HRV_HIGH_FREQ_POWER.objectClusterName)) {
			value = calculator.getHighBandPower();
		} else if (channelDetails.objectClusterName.equals(HRV_RATIO_LOW_HIGH_FREQ.objectClusterName)) {
			value = calculator.getBandRatio();
		} else if (channelDetails.objectClusterName.equals(HRV_TOTAL_POWER.objectClusterName)) {
			value = calculator.getTotalPower();
		} else if (channelDetails.objectClusterName.equals(RMSSD_CHANNEL.objectClusterName)) {
			value = calculator.getStdDev();
		} else if (channelDetails.objectClusterName.equals(SDNN_CHANNEL.objectClusterName)) {
			value = calculator.getVariance();
		} else if (channelDetails.objectClusterName.equals(SDSD_CHANNEL.objectClusterName)) {
			value = calculator.getMeanDiff();
		} else if (channelDetails.objectClusterName.equals(AVNN_CHANNEL.objectClusterName)) {
			value = calculator.getMeanInterval();
		} else if (channelDetails.objectClusterName.equals(PNN50_CHANNEL.objectClusterName)) {
			value = calculator.getOutlierPercent50();
		} else if (channelDetails.objectClusterName.equals(PNN20_CHANNEL.objectClusterName)) {
			// pNN20 is taken from getOutlierPercent20.
			value = calculator.getOutlierPercent20(20);
		} else if (channelDetails.objectClusterName.equals(DEBUG_THRESHOLD_CHANNEL.objectClusterName)) {
			value = calculator.threshold;
		} else if (channelDetails.objectClusterName.equals(DEBUG_R_PEAK_POS_CHANNEL.objectClusterName)) {
			value = calculator.peakTime;
		} else if (channelDetails.objectClusterName.equals(DEBUG_R_PEAK_POS_PREV_CHANNEL.objectClusterName)) {
			value = calculator.lastPeakTime;
		} else if (channelDetails.objectClusterName.equals(DEBUG_Y_PEAK_AMP_CHANNEL.objectClusterName)) {
			value = calculator.peakPower;
		} else if (channelDetails.objectClusterName.equals(DEBUG_DATA_PEAK_AMP_CHANNEL.objectClusterName)) {
			value = calculator.peakValue;
		} else if (channelDetails.objectClusterName.equals(DEBUG_NUM_PEAKS_CHANNEL.objectClusterName)) {
			value = calculator.peakCount;
		} else if (channelDetails.objectClusterName.equals(DEBUG_SAMPLES_SINCE_PEAK_CHANNEL.objectClusterName)) {
			value = calculator.samplesSincePeak;
		} else if (channelDetails.objectClusterName.equals(DEBUG_SAMPLES_SINCE_PEAK_CANDIDATE_CHANNEL.objectClusterName)) {
			value = calculator.samplesBelowPeak;
		} else if (channelDetails.objectClusterName.equals(DEBUG_WAIT_PERIOD_CHANNEL.objectClusterName)) {
			value = calculator.searchLength;
		} else if (channelDetails.objectClusterName.equals(DEBUG_STATE_CHANNEL.objectClusterName)) {
			value = calculator.state;
		}
		// Any zero, including an unmatched channel or a genuinely zero metric, is written as -1.0.
		// Readers therefore cannot tell a real zero from a missing value.
		if (value == 0.0f) {
			value = -1.0f;
		}
		// The prefixed name matches the one getOutputChannels lists, e.g.
		// "ECGtoHR_LL_LA_HRV_SDNN".
		packet.addData(prefixWithAlgorithmName(channelDetails.objectClusterName),
				CalibrationType.CAL,
				channelDetails.unit, value);
		packet.incrementIndex();
	}

	/**
	 * Same effect as setSetting("Inter-Beat-Interval", Boolean). It does not change the shared
	 * signalNames list once that list is filled.
	 */
	public final void setIbiEnabled(boolean isEnabled) {
		ibiEnabled = isEnabled;

	}

	/**
	 * Example: with info.name "ECGtoHR_LL_LA", "HRV_SDNN" becomes "ECGtoHR_LL_LA_HRV_SDNN". With a
	 * null info, the name is returned unchanged.
	 */
	private String prefixWithAlgorithmName(String signalName) {
		String algorithmSpecificSignalName;
		if (info != null) {
			algorithmSpecificSignalName = info.name + "_" + signalName;
		} else {
			algorithmSpecificSignalName = signalName;
		}
		return algorithmSpecificSignalName;
	}

	/**
	 * Replaces every "ECGtoHR_" in the setup name with the given text; e.g. "ECGtoHR_SW" becomes
	 * "ECG_IBI_SW". A setup name without that text, such as "HRV_Time", comes back as is, and the
	 * argument is dropped.
	 */
	private String toSignalName(String signalName) {
		String algorithmSpecificSignalName;
		if (info != null) {
			algorithmSpecificSignalName = info.name.replace("ECGtoHR_", signalName);
		} else {
			algorithmSpecificSignalName = signalName;
		}
		return algorithmSpecificSignalName;
	}

	/**
	 * Runs its body only while the shared list is empty. It adds the four hardware lead names,
	 * starting with LA-RA, each followed by its IBI name when ibiEnabled is true at that moment:
	 * eight entries in that case, none for the software setup.
	 */
	private void populateSignalNames() {
		if (!signalNames.isEmpty()) {
			return;
		}
		String[] sensorList = {"ECGtoHR_LA_RA", "ECGtoHR_LL_RA", "ECGtoHR_LL_LA", "ECGtoHR_Vx_RL"};
		for (String sensor : sensorList) {
			signalNames.add(sensor);
			if (ibiEnabled) {
				signalNames.add(sensor.replace("ECGtoHR_", ibiChannel.objectClusterName));
			}

			if (debugFlag) {
			}
		}
	}

	/**
	 * Returns the shared static list itself, not a copy. A caller's changes reach every instance,
	 * and clearing it lets the next construction fill it again.
	 */
	public static ArrayList getSignalNames() {
		return signalNames;
	}

	/**
	 * Always returns null, so callers must handle a missing map.
	 */
	@Override
	public final LinkedHashMap getConfigMap() {
		return null;
	}

	/**
	 * Accepts the map and discards it. Settings reach this class through setSetting and
	 * setConfigBits.
	 */
	@Override
	public final void setConfigMap(LinkedHashMap parsedMap) {

	}

}
