/*
 * Tracks one recording session across the copy, delete, import and sync stages. files maps file
 * names to byte-counted FileEntry objects, whose sizes recomputeProgress sums into total, and
 * entries maps sync unit keys to SyncEntry objects. Each update method feeds an aggregate count to
 * the base update, then sets the stage status and moves to the finished status when done meets
 * total or percent reaches 100. The fail methods mark the item and the session FAIL at 100 percent
 * and append to the failure lists.
 */
package com.elvazo.progress;

import com.elvazo.collections.EntryMap;
import com.elvazo.driver.CallbackMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SessionProgress extends ProgressBase {
    public EntryMap files = new EntryMap();
    /**
     * Sync units keyed as name.id; TransferProgress.startSynchronizing sums their totals into
     * total, and recomputeProgress does not.
     */
    public EntryMap entries = new EntryMap();
    /**
     * Kept equal to the size of whichever failure list was last appended to.
     */
    private int failCount = 0;
    private List<String> failedFiles = new ArrayList<>();
    private List<Integer> failedIndexes = new ArrayList<>();

    public SessionProgress(ItemStatus status) {
        this.status = status;
        this.setScale(6);
    }

    public final void recomputeProgress() {
        // Must be rerun after files change; entries are not counted.
        this.total = 0;
        for (FileEntry e : (Collection<FileEntry>) this.files.values()) {
            this.total += e.total;
        }
    }

    public final void markCopyFailed(CallbackMessage msg, String fileName) {
        if (this.files.containsKey(fileName)) {
            FileEntry entry = (FileEntry) this.files.get(fileName);
            entry.percent = 100.00;
            entry.status = ItemStatus.FAIL;
            entry.setFromRecord(msg);
            this.failedFiles.add(fileName);
            this.failCount = this.failedFiles.size();
        } else {
            // An unknown file still adds an empty name, so the failure count grows.
            this.failedFiles.add("");
            this.failCount =  this.failedFiles.size();
        }
        this.percent = 100.00;
        this.status = ItemStatus.FAIL;
    }

    public final void finishImport(String sesName, boolean update) {
        double total = 0;
        for (FileEntry e : (Collection<FileEntry>) this.files.values()) {
            total += e.done;
        }
        // The current clock time is passed where other callers pass a rate.
        super.update(System.currentTimeMillis(), total);
        if(this.status != ItemStatus.IMPORTING) {
            this.status = ItemStatus.IMPORTING;
        }
        // Only an exact 100 moves the session to IMPORTED.
        if(this.percent == 100.00) {
            this.status = ItemStatus.IMPORTED;
        }
    }

    public final void updateDelete(String sesName, boolean update, long rate) {
        FileEntry e = (FileEntry) this.files.get(sesName);
        // The name is looked up in files, so a name not present makes e null and this line throws
        // NullPointerException; each call adds the whole file size to the current done.
        super.update(rate, this.done + e.total);
        if(this.status != ItemStatus.DELETING) {
            this.status = ItemStatus.DELETING;
        }
        // With files of 100 and 50 bytes, total is 150, and the session becomes DELETED only when
        // done reaches exactly 150.
        if(this.done == this.total) {
            this.status = ItemStatus.DELETED;
            this.percent = 100.00;
        }
        logger.debug("DeleteProgressPerSession: " + this.getPercent() +
        "%\tByteCounter: " + this.done +
        "\tByteEndVal: " + this.total +
        "\tRate: " + this.getRate());
    }

    public final void markFailed() {
        this.status = ItemStatus.FAIL;
        this.percent = 100.00;
    }

    public final void markImportFailed(CallbackMessage msg, String fileName) {
        if(this.files.containsKey(fileName)) {
            FileEntry e = (FileEntry) this.files.get(fileName);
            e.status = ItemStatus.FAIL;
            e.percent = 100.00;
            e.setFromRecord(msg);
        }
        // The name is recorded even when no such file is tracked.
        this.failedFiles.add(fileName);
        this.failCount = this.failedFiles.size();
        this.percent = 100.00;
        this.status = ItemStatus.FAIL;
    }

    public final void updateCopy(String fileName, long rate) {
        FileEntry e = (FileEntry) this.files.get(fileName);
        super.update(rate, this.done + e.total);
         if(this.status != ItemStatus.COPYING) {
            this.status = ItemStatus.COPYING;
        }
        if(this.done == this.total) {
            this.status = ItemStatus.COPIED;
            this.percent = 100.00;
        }
        logger.debug("CopyProgressPerSession: " + this.getPercent() +
        "%\tByteCounter: " + this.done +
        "\tByteEndVal: " + this.total +
        "\tRate: " + this.getRate());
    }

    public final void updateImport(String fileName, long rate, int value) {
        if (this.files.containsKey(fileName)) {
            FileEntry e = (FileEntry) this.files.get(fileName);
            e.update(rate, value);
        }
        long total = 0;
        for (FileEntry f : (Collection<FileEntry>) this.files.values()) {
            total += f.done;
        }
        super.update(rate, total);
        // The cast truncates, so 99.9 fails the check while any value from 100 up to below 101
        // passes.
        if((int)this.percent==100) {
            this.status = ItemStatus.IMPORTED;
        }

    }

    public final void updateSync(String selectedEntryName, long rate, int progress) {
        if (this.entries.containsKey(selectedEntryName)) {
            SyncEntry e = (SyncEntry) this.entries.get(selectedEntryName);
            // The progress value goes to the entry's own update; a missing name is skipped, but
            // the sum still runs.
            e.update(rate, progress);
        }
        int total = 0;
        for (SyncEntry e : (Collection<SyncEntry>) this.entries.values()) {
            total += e.done;
        }
        super.update(rate, total);
        if((int)this.percent==100) {
            this.status = ItemStatus.SYNCHRONIZED;
        }
    }

    public final void markSyncFailed(CallbackMessage msg, String fileName) {
        if (this.entries.containsKey(fileName)) {
            SyncEntry entry = (SyncEntry) this.entries.get(fileName);
            // Sets syncStatus rather than the entry's base status.
            entry.syncStatus = ItemStatus.FAIL;
            entry.percent = 100.00;
            entry.setDetails(msg.notes);
        }
        // The index comes from the message, so it is recorded even when no entry matched.
        int index = msg.itemIndex;
        this.failedIndexes.add(index);
        this.failCount = this.failedIndexes.size();
        this.percent = 100.00;
        this.status = ItemStatus.FAIL;
    }

    // deep copy through serialization; null if it fails
    private SessionProgress cloneState() {
        // Every field reachable from this object must be serializable for the copy to succeed.
        SessionProgress state = null;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(b);
            oos.writeObject(this);
            java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(b.toByteArray());
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
            state = (SessionProgress) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public final ProgressBase copy() {
        // Returns a detached deep copy, so later updates to this session do not show in it.
        return cloneState();
    }

}
