/*
 * Describes a sensor with two 8-byte channels, a frame number and a frame time in microseconds,
 * grouped under property key 1003. The channel definitions and both maps are static and shared by
 * every instance; the constructor marks both channels as calibrated and calls initChannels, and
 * setupChannels hands the maps to the base class. processData turns a raw payload into one value
 * per channel. The configuration methods store nothing and return null, false or nothing.
 */
package com.elvazo.managers.video;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.driverUtilities.DataFormat;
import com.elvazo.driverUtilities.StorageClass;
import com.elvazo.sensors.SensorBase;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FrameNumberSensor  extends SensorBase {
    /**
     * The group lists the frame number key before the timestamp key, the same order used in
     * channelsByName.
     */
    private static ChannelGroup frameProperties = new ChannelGroup(FrameNumberLabel.frameNumberLabel, null, Arrays.asList(ChannelNames.frameNumberKey, ChannelNames.frameTimestampKey));
    private static Map propertyMap;
    /**
     * Unsigned 64-bit, 8 bytes, calibrated only; the frame number has no units.
     */
    public static final ChannelDetails frameNumberChannel = new ChannelDetails(ChannelNames.frameNumberKey, ChannelNames.frameNumberKey, ChannelNames.frameNumberKey, DataFormat.UINT64, 8, StorageClass.DEFAULT,"no_units", Arrays.asList(CalibrationType.CAL),true, true);
    /**
     * Same layout as the frame number channel, with values in microseconds.
     */
    public static final ChannelDetails timestampChannel = new ChannelDetails(ChannelNames.frameTimestampKey, ChannelNames.frameTimestampKey, ChannelNames.frameTimestampKey, DataFormat.UINT64, 8, StorageClass.DEFAULT,"us",Arrays.asList(CalibrationType.CAL),true, true);
    private static Map channelsByName;

    static {
        LinkedHashMap map1 = new LinkedHashMap();
        // Key 1003 is the id WebcamDevice passes to setSensorEnabled for this sensor.
        map1.put(1003, frameProperties);

        // Read-only views, so the maps handed to the base class cannot be changed through it.
        propertyMap = Collections.unmodifiableMap(map1);

        // Insertion order keeps the frame number ahead of the timestamp.
        Map map2 = new LinkedHashMap();
        map2.put(ChannelNames.frameNumberKey, frameNumberChannel);
        map2.put(ChannelNames.frameTimestampKey, timestampChannel);

        channelsByName = Collections.unmodifiableMap(map2);
    }

    public FrameNumberSensor(WebcamDevice device) {
        super(SensorType.WEBCAM_FRAME_NUMBER, device);
		// These channel objects are static, so this assignment affects every FrameNumberSensor,
		// not only the new one.
		frameNumberChannel.calibrationType = CalibrationType.CAL;
		timestampChannel.calibrationType = CalibrationType.CAL;
        this.initChannels();
    }

    @Override
    public void setupChannels() {
        super.setChannelMaps(propertyMap, channelsByName);
    }

    @Override
    public void buildConfigOptions() {
        //no-op
    }

    @Override
    public void buildSensorGroups() {
        //no-op
    }

    @Override
    public void checkConfiguration() {
        //no-op
    }

    @Override
    public DataPacket processData(SensorPacket sensorInput, byte[] payload, ConnectionType ConnectionType, DataPacket dataPacket, boolean doExperimentTimeToUnix, double syncPeriod) {
        // The payload holds one 8-byte value per channel, most significant byte first, in channel
        // order: the frame number, then the frame's time (us).
        ByteBuffer values = ByteBuffer.wrap(payload);
        // Channels are read in the order of sensorInput.channels, so that order must match the
        // payload; a payload shorter than 8 bytes per channel makes getLong throw
        // BufferUnderflowException.
        for (ChannelDetails channel : sensorInput.channels) {
            dataPacket.addValue(channel, values.getLong());
        }
        return dataPacket;
    }

    @Override
    public void writeConfigBytes(ShimmerDevice shimmerDevice, byte[] payload, ConnectionType ConnectionType) {
        //no-op
    }

    @Override
    public void readConfigBytes(ShimmerDevice shimmerDevice, byte[] payload, ConnectionType ConnectionType) {
        //no-op
    }

    @Override
    public Object setConfigValue(Integer propertyKey, String configKey, Object configValue) {
        // No configuration is kept, so every key reads and writes as null.
        return null;
    }

    @Override
    public Object getConfigValue(Integer propertyKey, String configKey) {
        return null;
    }

    @Override
    public boolean containsChannel(String chKey) {
        return false;
    }

    @Override
    public LinkedHashMap getConfigMap() {
        return null;
    }

    @Override
    public boolean handleResponse(int parserCodeFormatFilter, Object configValue, ConnectionType connectionType  ) {
        return false;
    }

    @Override
    public boolean setDefaultConfiguration(int frequencyHz, boolean lowPowerEnabled) {
        return false;
    }

    @Override
    public void setConfigMap(LinkedHashMap configMap) {
        //no-op
    }

    @Override
    public void setSamplingRate(double minSensorSamplingRateHz) {
        //no-op
    }
}
