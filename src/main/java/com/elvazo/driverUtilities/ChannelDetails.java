package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * Describes one channel of a device's data: its name in the data packets, its label, short name,
 * unit and the calibrations it is given in.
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
