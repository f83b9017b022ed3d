package com.elvazo.sensors;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DataFormat;
import com.elvazo.driverUtilities.Endianness;
import com.elvazo.driverUtilities.SensorGroup;
import com.elvazo.driverUtilities.ShimmerBattStatusDetails;
import com.elvazo.verisense.VerisenseDevice;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device's battery sensor: the battery voltage and the status word read from the device's
 * bytes (2 bytes each), the charge in percent, and the battery status they update.
 */
public abstract class BaseBatterySensor extends AbstractSensor {

	protected static final ChannelDetails statusChannel = new ChannelDetails("Batt_Status", "Batt_Status", "Batt_Status", DataFormat.UINT16, 2, Endianness.STANDARD, "no_units", Arrays.asList(CalibrationType.UNCAL));
	/** Battery, Batt_Percentage and the status word, in the order they are read. */
	protected final Map<String, ChannelDetails> defaultChannels = new LinkedHashMap<String, ChannelDetails>();
	protected final VerisenseDevice device;
	protected final VerisenseDevice.Hardware hardwareInfo;
	/** The sensor's groups by SensorId ordinal. */
	protected final Map<Integer, SensorGroup> sensorGroups = new LinkedHashMap<Integer, SensorGroup>();
	private final ShimmerBattStatusDetails batteryStatus = new ShimmerBattStatusDetails(-1, 0);
	protected double rate;

	public BaseBatterySensor(VerisenseDevice device) {
		super((SensorChip) null, device);
		this.device = device;
		this.hardwareInfo = device.hardware;
		ChannelDetails battery = new ChannelDetails("Battery", "Battery", "Battery", DataFormat.UINT16, 2, Endianness.STANDARD, "mV", Arrays.asList(CalibrationType.UNCAL, CalibrationType.CAL));
		ChannelDetails percentage = new ChannelDetails("Batt_Percentage", "Batt_Percentage", "Batt_Percentage", "%", Arrays.asList(CalibrationType.CAL), true, false);
		defaultChannels.put(battery.objectClusterName, battery);
		defaultChannels.put(percentage.objectClusterName, percentage);
		defaultChannels.put(statusChannel.objectClusterName, statusChannel);
		initialize();
	}

	public ShimmerBattStatusDetails getBatteryStatus() {
		return batteryStatus;
	}

	@Override
	public void setRate(double rate) {
		this.rate = rate;
	}

	/** The rate as the device reports it. */
	public void updateRate(double rate) {
		this.rate = rate;
	}

	/** Keeps the groups that name a sensor of the sensor map. */
	protected void updateSensorGroups() {
		for (Iterator<SensorGroup> groups = sensorGroups.values().iterator(); groups.hasNext();) {
			SensorGroup group = groups.next();
			if (!sensorMap.keySet().stream().anyMatch(group.sensorIds::contains)) {
				groups.remove();
			}
		}
	}
}
