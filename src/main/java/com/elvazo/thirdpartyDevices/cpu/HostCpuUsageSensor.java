/*
 * Measures host CPU usage with JavaSysMon and writes it to one channel labelled
 * CpuUsageLabel.usageLabel. Two static maps hold the channel group by id 1004 and the channel
 * details by label, and setupChannels hands both to the superclass. Each processData call takes a
 * new CPU times snapshot and compares it with the one kept from the previous call, so the sensor
 * carries state from one poll to the next.
 */
package com.elvazo.thirdpartyDevices.cpu;

import com.jezhumble.javasysmon.CpuTimes;
import com.jezhumble.javasysmon.JavaSysMon;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostCpuUsageSensor extends AbstractSensor {
	
    private JavaSysMon sysMon = new JavaSysMon();
    /**
     * Written at the end of every processData call and read by the next one.
     */
    private CpuTimes lastTimes = null;
    private boolean initialized = false;
	
	private static ChannelGroup cpuUsageChannel = new ChannelGroup(CpuUsageSensorName.sensorName, null, Arrays.asList(
			CpuUsageLabel.usageLabel));
	private static Map channelsById;
	static {
		final LinkedHashMap<Integer, ChannelGroup> byId = new LinkedHashMap<Integer, ChannelGroup>();
		// 1004 matches the packet source that HostCpuUsageDevice registers for this sensor.
		byId.put(1004, cpuUsageChannel);
		channelsById = Collections.unmodifiableMap(byId);

	}
	
	/**
	 * One static instance serves every sensor object, so a change to it, such as the constructor's
	 * calibration setting, is seen by all of them.
	 */
	private static ChannelDetails cpuUsageChannelInfo = new ChannelDetails(
			CpuUsageLabel.usageLabel,
			CpuUsageLabel.usageLabel,
			CpuUsageLabel.usageLabel,
			"%", Arrays.asList(CalibrationType.CAL));
	private static Map channelsByName;
	static {
		final LinkedHashMap<String, ChannelDetails> byName = new LinkedHashMap<String, ChannelDetails>();
		byName.put(CpuUsageLabel.usageLabel, cpuUsageChannelInfo);
		channelsByName = Collections.unmodifiableMap(byName);
	}
	
	@Override
	public void setupChannels() {
		super.setChannelMaps(channelsById, channelsByName);
	}
	
	public HostCpuUsageSensor(HostCpuUsageDevice shimmerDevice) {
		super(SensorType.HOST_CPU_USAGE, shimmerDevice);
		cpuUsageChannelInfo.calibrationType = CalibrationType.CAL;
		initChannels();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public DataPacket processData(SensorPacket sensorPacket, byte[] newBytes, ConnectionType connectionType,
			DataPacket dataPacket, boolean millis, double newTimeStamp) {
		sysMon.processTable();
        CpuTimes currentTimes = sysMon.cpuTimes();
        // Usage is measured against the previous CPU times, so the first call only stores them
        if(lastTimes != null){
            // Usage comes from the difference between the two snapshots. With the 5000 ms poll
            // interval and the 10 ms first delay, the first value arrives on the second poll,
            // about 5010 ms after streaming starts.
            float value = currentTimes.getCpuUsage(lastTimes);
            
            // Only channels whose cluster name equals the usage label receive the value. A packet
            // without such a channel is returned unchanged, but lastTimes still advances.
            for(ChannelDetails channelDetails:sensorPacket.channels){
            	if(channelDetails.objectClusterName.equals(CpuUsageLabel.usageLabel)){
        			dataPacket.addValue(channelDetails, value);
        			dataPacket.commit();
        		}
            }
		}
        
        lastTimes = currentTimes;

		return dataPacket;
	}

	@Override
	public void handlePacket(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	@Override
	public void handleResponse(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	/**
	 * Channel reads, writes, rate changes and enable requests are not supported: these overrides
	 * return null or false and change nothing.
	 */
	@Override
	public Object readValue(Integer chanId, String name) {
		return null;
	}
	
	@Override
	public Object readValue(Integer chanId, String name, Object obj) {
		return null;
	}

	@Override
	public void setRate(double fs) {
	}

	@Override
	public boolean setEnabled(int chanId, boolean enabled) {
		return false;
	}

	@Override
	public boolean hasChannel(String channel) {
		return false;
	}

	@Override
	public boolean writeValue(int chan, Object value, ConnectionType conType) {
		return false;
	}
	
	@Override
	public LinkedHashMap getChannelMap() {
		return null;
	}

	@Override
	public void setChannelMap(LinkedHashMap channelMap) {
	}

}
