package com.elvazo.algorithms;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ConfigOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the algorithms a device runs on its packets. The constructors only store their
 * arguments; each family calls initialiseDefaults from its own constructor, which runs the hooks
 * below in order. Per packet the device calls computeResult, after initialize.
 */
public abstract class Algorithm implements java.io.Serializable
{
	public ShimmerDevice device;
	public AlgorithmInfo info;
	public String algorithmName;
	public AlgorithmType algorithmType;
	public AlgorithmResultType resultType;
	public AlgorithmMode algorithmMode;
	public AlgorithmState state;
	public String resultLabel;
	public int algorithmId;
	public int option;

	public boolean initialized = false;
	public boolean changed = false;
	private boolean enabled = false;
	private boolean sdMode = false;
	private boolean importedPreviously = false;
	private ConnectionType connectionType;
	private long timestamp;

	protected double samplingRate;
	protected double defaultSampleRate;

	/** Device versions the algorithm runs on (DevicePacket; -1 fields match any). */
	public List requirements = new ArrayList();
	/** Settings offered to the user, keyed by label. */
	public LinkedHashMap configOptions = new LinkedHashMap();
	/** Groups the algorithm is listed under in the device's configuration, keyed by id. */
	public LinkedHashMap groups = new LinkedHashMap();

	protected String timestampSignalName;
	protected String timestampSignalFormat;
	protected String inputSignalName;
	protected String inputSignalFormat;
	protected List outputList;

	public Algorithm()
	{
	}

	public Algorithm(AlgorithmInfo info)
	{
		this(null, info);
	}

	public Algorithm(ShimmerDevice device, AlgorithmInfo info)
	{
		this.device = device;
		this.info = info;
		if (info != null)
		{
			resultLabel = info.name;
		}
	}

	/**
	 * Sets the name, mode, default rate, requirements, options and groups through the hooks. The
	 * sampling rate falls back to the default when none was set before.
	 */
	public void initialiseDefaults()
	{
		initName();
		setAlgorithmId();
		setDefaultMode();
		setDefaultSampleRate();
		if (samplingRate <= 0)
		{
			samplingRate = defaultSampleRate;
		}
		requirements.clear();
		addRequirements();
		addConfigOptions();
		registerGroup();
	}

	// Hooks run by initialiseDefaults.
	public void initName()
	{
	}

	public void setAlgorithmId()
	{
	}

	public void setDefaultMode()
	{
	}

	public void setDefaultSampleRate()
	{
	}

	public void addRequirements()
	{
	}

	public void addConfigOptions()
	{
	}

	public void registerGroup()
	{
	}

	/** Builds the per-run state; must run before computeResult. */
	public void initialize()
	{
		initialized = true;
	}

	/** Clears the per-run state. */
	public void reset()
	{
	}

	public void resetFlags()
	{
	}

	public void markChanged()
	{
		changed = true;
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	/**
	 * Processes one packet, writing the outputs into it. Null when the packet holds no input.
	 */
	public AlgorithmResult computeResult(DataPacket packet)
	{
		return null;
	}

	// Settings by label.
	public Object getSetting(String key)
	{
		return null;
	}

	public void setSetting(String key, Object value)
	{
	}

	public Object getDefaultSetting(String key)
	{
		return null;
	}

	public Object getExtra(String key)
	{
		return null;
	}

	public LinkedHashMap getConfigMap()
	{
		return null;
	}

	public void setConfigMap(LinkedHashMap map)
	{
	}

	/** The outputs of the info; subclasses add their optional channels. */
	public List getOutputChannels(boolean includeHidden)
	{
		return info == null ? new ArrayList() : new ArrayList(info.outputChannels);
	}

	/** The info's firmware config bit while enabled. */
	public long getConfigBits()
	{
		return (info != null && enabled) ? info.configBit : 0;
	}

	public void setConfigBits(long bits)
	{
		setEnabled(info != null && (info.configBit & bits) > 0);
	}

	public void addConfigOption(ConfigOption option)
	{
		configOptions.put(option.label, option);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** True from initialize on: time sync learns its offsets while training. */
	public boolean isTraining()
	{
		return initialized;
	}

	public boolean hasDevice()
	{
		return device != null;
	}

	public void setDevice(ShimmerDevice device)
	{
		this.device = device;
	}

	public void setSdMode(boolean sdMode)
	{
		this.sdMode = sdMode;
	}

	public void setConnectionType(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setHasBeenImportedPreviously(boolean importedPreviously)
	{
		this.importedPreviously = importedPreviously;
	}

	public double getSamplingRate()
	{
		return samplingRate;
	}

	public void setSamplingRate(double samplingRate)
	{
		this.samplingRate = samplingRate;
	}

	/** The name the outputs are listed under: the info's name, else the algorithm's. */
	public String getOutputName()
	{
		return info != null ? info.name : algorithmName;
	}

	public String getTimestampSignalName()
	{
		return timestampSignalName;
	}

	public void setTimestampSignalName(String name)
	{
		timestampSignalName = name;
	}

	public String getTimestampSignalFormat()
	{
		return timestampSignalFormat;
	}

	public void setTimestampSignalFormat(String format)
	{
		timestampSignalFormat = format;
	}

	public String getInputSignalName()
	{
		return inputSignalName;
	}

	public void setInputSignalName(String name)
	{
		inputSignalName = name;
	}

	public String getInputSignalFormat()
	{
		return inputSignalFormat;
	}

	public void setInputSignalFormat(String format)
	{
		inputSignalFormat = format;
	}

	public void logError(String message)
	{
		System.err.println(getClass().getSimpleName() + "\t" + message);
	}

	public void logError(String message, StackTraceElement[] stackTrace)
	{
		logError(message);
		for (StackTraceElement element : stackTrace)
		{
			System.err.println("\tat " + element);
		}
	}
}
