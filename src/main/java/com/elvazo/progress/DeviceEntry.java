package com.elvazo.progress;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;
import com.elvazo.exceptions.ShimmerException;

public final class DeviceEntry extends ProgressBase {
    public DeviceInfo info = new DeviceInfo();
    private ItemInfo itemInfo = new ItemInfo();
    public ItemStatus deviceStatus = ItemStatus.PENDING;
    public String name = "";
    public String path = "";
    private double jobPercent = 0;

    public DeviceEntry(ShimmerDevice obj) {
        // With null, the info fields keep their defaults.
        if (obj != null) {
            copyFromJob(obj);
            info.connectionState = obj.connectionStatus;
        }
    }

    public DeviceEntry(String label) {
        this.itemInfo.label = label;
    }

    public final void update(long rate, CallbackMessage status) {
        // Total and done both come from the callback, so each call replaces earlier byte counts.
        this.total = status.totalBytes;
        this.jobPercent = status.percentValue;
        this.path = status.path;
        super.update(rate, status.doneBytes);
    }

    public final void copyFromJob(ShimmerDevice device) {
        if (device != null) {
            info.deviceName = device.deviceName;
            info.hardwareVersion = device.hardwareVersion;
            info.macAddress = device.macAddress;
            info.displayName = device.displayName;
            info.serial = device.getSerial();
            info.samplingRate = device.getSamplingRate();
            info.configFile = device.configFile;
            info.boardId = device.boardId;
            info.dockId = device.dockId;
        }
    }

    public final void setFromRecord(CallbackMessage message) {
        ConfigEntry setup = new ConfigEntry();
        setup.firmwareId = message.firmwareId;
        // Labels are looked up in ShimmerException.names using the message codes.
        setup.firmwareName = (String) ShimmerException.names.get(message.firmwareId);
        setup.firmwareType = message.firmwareTypeCode;
        setup.firmwarePath = (String) ShimmerException.names.get(message.firmwareTypeCode);
        setup.revision = message.versionCode;
        setup.releaseDate = (String) ShimmerException.names.get(message.versionCode);
        setup.notes = message.notes;
        addConfig(setup);
    }

}
