/*
 * Tracks one file's progress in bytes and marks it SUCCESS once its percent reaches exactly 100,
 * keeping failure details as config entries built from callback messages.
 */
package com.elvazo.progress;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;

public final class FileEntry extends ProgressBase {

    public FileEntry() {
        this.setScale(6);
    }

    public String fileName;
    private String extra = "";

    public FileEntry(String fName, int fSize) {
        // Chains to the no-argument constructor so the scale of 6 is applied here too.
        this();
        this.fileName = fName;
        this.total = fSize;
    }

    public final void update(long millisElapsed, int val) {
        super.update(millisElapsed, val);
        if (this.percent == 100.00) {
            this.status = ItemStatus.SUCCESS;
        }
    }

    public final void setFromRecord(CallbackMessage message) {
        ConfigEntry setup = new ConfigEntry();
        setup.firmwareId = message.firmwareId;
        setup.firmwareName = (String) CallbackMessage.labels.get(message.firmwareId);
        setup.firmwareType = message.versionCode;
        setup.firmwarePath = (String) CallbackMessage.labels.get(message.versionCode);
        // The version code fills the type, revision and release-date slots, each with its label.
        setup.revision = message.versionCode;
        setup.releaseDate = (String) CallbackMessage.labels.get(message.versionCode);
        setup.notes = message.notes;
        addConfig(setup);
    }
}
