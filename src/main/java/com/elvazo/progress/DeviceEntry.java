/*
 * Tracks transfer progress for one device and keeps its identity and failure records. copyFromJob
 * copies a device object's identity fields into info, and the device constructor also copies its
 * connection state; a label-only entry leaves info at its defaults. update takes a callback's byte
 * totals, percent and path and hands the done count to the base class, while setFromRecord turns a
 * failure callback into a config entry on the inherited list.
 */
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
        if (obj != null) {
            copyFromJob(obj);
            // Connection state is copied only here; copyFromJob leaves it unchanged.
            info.connectionState = obj.connectionStatus;
        }
    }

    public DeviceEntry(String label) {
        this.itemInfo.label = label;
    }

    public final void update(long rate, CallbackMessage status) {
        // Total is assigned before the base update, so that call runs with this message's total.
        this.total = status.totalBytes;
        this.jobPercent = status.percentValue;
        this.path = status.path;
        super.update(rate, status.doneBytes);
    }

    public final void copyFromJob(ShimmerDevice device) {
        // A null device leaves info unchanged.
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
        // The failure's event, error and sub-error codes, with their texts from the registered error maps.
        ConfigEntry setup = new ConfigEntry();
        setup.firmwareId = message.messageType;
        setup.firmwareName = (String) ShimmerException.errorMessages.get(message.messageType);
        setup.firmwareType = message.errorCode;
        setup.firmwarePath = (String) ShimmerException.errorMessages.get(message.errorCode);
        setup.revision = message.subErrorCode;
        setup.releaseDate = (String) ShimmerException.errorMessages.get(message.subErrorCode);
        setup.notes = message.errorMessage;
        addConfig(setup);
    }

}
