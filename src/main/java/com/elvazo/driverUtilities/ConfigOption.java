package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * A setting offered to the user: its label, the key it is stored under, the choices of a combo box
 * with their values, the control and the device versions (DevicePacket) it applies to.
 */
public class ConfigOption implements Serializable {

	public String label;
	public String key;
	public String[] items;
	public Integer[] values;
	public ConfigOptionType type;
	public List requirements;

	public ConfigOption(String label, String key, ConfigOptionType type, List requirements) {
		this(label, key, null, null, type, requirements);
	}

	public ConfigOption(String label, String key, String[] items, ConfigOptionType type, List requirements) {
		this(label, key, items, null, type, requirements);
	}

	public ConfigOption(String label, String key, String[] items, Integer[] values, ConfigOptionType type, List requirements) {
		this.label = label;
		this.key = key;
		this.items = items;
		this.values = values;
		this.type = type;
		this.requirements = requirements;
	}
}
