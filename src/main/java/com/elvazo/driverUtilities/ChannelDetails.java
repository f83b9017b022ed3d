package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * Describes one channel of a device's data: its name in the data packets, its label, short name,
 * unit and the calibrations it is given in; for a channel read from the device's bytes, how its
 * raw value is stored, and the format the raw value is kept in.
 */
public class ChannelDetails implements Serializable {

	public String objectClusterName;
	public String label;
	public String shortName;
	public String unit;
	public List<CalibrationType> calibrationTypes;
	public CalibrationType calibrationType = CalibrationType.CAL;
	public boolean enabledByDefault;
	public boolean stored;
	public ChannelKind kind;
	public DataFormat dataFormat;
	public int byteCount;
	public Endianness endianness;
	public CalibrationType format = CalibrationType.UNCAL;
	public StorageClass storageClass;
	/** The value the channel shows before it is first written. */
	public Object defaultValue;

	public ChannelDetails(String objectClusterName, String label, String unit, List<CalibrationType> calibrationTypes) {
		this(objectClusterName, label, null, unit, calibrationTypes, false, false);
	}

	public ChannelDetails(String objectClusterName, String label, String unit, List<CalibrationType> calibrationTypes,
			boolean enabledByDefault, boolean stored) {
		this(objectClusterName, label, null, unit, calibrationTypes, enabledByDefault, stored);
	}

	public ChannelDetails(String objectClusterName, String label, String shortName, String unit, List<CalibrationType> calibrationTypes) {
		this(objectClusterName, label, shortName, unit, calibrationTypes, false, false);
	}

	public ChannelDetails(String objectClusterName, String label, String shortName, String unit, List<CalibrationType> calibrationTypes,
			boolean enabledByDefault, boolean stored) {
		this.objectClusterName = objectClusterName;
		this.label = label;
		this.shortName = shortName;
		this.unit = unit;
		this.calibrationTypes = calibrationTypes;
		this.enabledByDefault = enabledByDefault;
		this.stored = stored;
	}

	public ChannelDetails(String objectClusterName, String label, String shortName, DataFormat format, int byteCount,
			StorageClass storageClass, String unit, List<CalibrationType> calibrationTypes, boolean enabledByDefault, boolean stored) {
		this(objectClusterName, label, shortName, unit, calibrationTypes, enabledByDefault, stored);
		this.dataFormat = format;
		this.byteCount = byteCount;
		this.storageClass = storageClass;
	}

	public ChannelDetails(String objectClusterName, String label, String shortName, DataFormat dataFormat, int byteCount,
			Endianness endianness, String unit, List<CalibrationType> calibrationTypes) {
		this(objectClusterName, label, shortName, unit, calibrationTypes);
		this.dataFormat = dataFormat;
		this.byteCount = byteCount;
		this.endianness = endianness;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ChannelDetails && objectClusterName != null
				&& objectClusterName.equals(((ChannelDetails) other).objectClusterName);
	}

	@Override
	public int hashCode() {
		return objectClusterName == null ? 0 : objectClusterName.hashCode();
	}
}
