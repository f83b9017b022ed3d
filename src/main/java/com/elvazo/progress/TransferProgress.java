/*
 * Tracks a multi-stage transfer as a map of SessionProgress items keyed by an outer id and a
 * session number joined with a dot. Each start method sets the stage, builds one FileEntry or
 * SyncEntry per record under its session, sums the totals and recounts num_item. startCopy and
 * startDelete also keep their record list, which completeFile and updateSlotProgress use to find
 * the sessions their records belong to. Overall percent averages the session percents, weighted
 * per stage or flat when perSession is set, and the completion checks and snapshot read the
 * sessions' final state.
 */
package com.elvazo.progress;

import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress of one transfer across its stages (copy, delete, parse, sync), tracked per session key.
 * Each start method clears and rebuilds items, except startCopy.
 */
public final class TransferProgress extends ProgressCollection {

    /**
     * Number of stages for this instance: 2 when it is constructed in dual mode, otherwise 4.
     */
    private int stepCount = 4;
    public TransferState state = TransferState.NONE;
    private boolean dualMode;
    private double baseProgress = 0.0;
    /**
     * Mean of session percents from the last weighted step.
     */
    public double averageProgress = 0.0;
    /**
     * Records from the latest startCopy or startDelete, searched by the completion callbacks.
     */
    private List<LogRecord> sdItems = new ArrayList<>();

    public TransferProgress(TransferState transferState) {
        this.state = transferState;
        this.dualMode = false;
    }

    public TransferProgress(TransferState transferState, boolean dualMode) {
        this.state = transferState;
        this.dualMode = dualMode;
        // Dual mode halves the stage count, so each stage is worth 50 instead of 25.
        if (dualMode) {
            stepCount = 2;
        }
    }

    public final boolean isDualMode() {
        return this.dualMode;
    }

    /**
     * Chooses flat averaging over stage weighting in completeFile.
     */
    public boolean perSession = false;

    private void updateTotal() {
        // The averaging methods divide by this count, so it is refreshed after every rebuild.
        this.num_item = this.items.keySet().size();
    }

    // Each stage contributes 1/stepCount of the overall percentage; a finished stage is added to the base.
    public final void addStepWeighted(String key, boolean skipComplete) {
        double total = 0;
        // An empty items makes the average NaN, since num_item is then 0.
        for (ProgressBase copyProgress : (Collection<ProgressBase>) this.items.values()) {
            total += copyProgress.percent;
        }
        // Example with stepCount 4: sessions at 100 and 50 give an average of 75 and a percent of
        // base + 18.75.
        this.averageProgress = (total / (double) this.num_item);
        this.percent = this.baseProgress + (averageProgress / stepCount);
        // Once the average is exactly 100, the finished stage's share, 25 in four-stage mode, is
        // added to the base for later stages.
        if (this.averageProgress == 100.00) {
            this.baseProgress += averageProgress / stepCount;
        }
        if (!skipComplete) {
            this.completed.add(key);
            this.num_done = this.completed.size();
            // Completion forces 100 once every session key has been recorded.
            if (this.num_done == this.items.size())
                this.percent = 100.00;
        }
    }

    /**
     * Plain average of session percents with no stage weighting. An empty items gives NaN.
     */
    public final void addStepFlat(String key, boolean skipComplete) {
        double total = 0;
        for (ProgressBase copyProgress : (Collection<ProgressBase>) this.items.values()) {
            total += copyProgress.percent;
        }
        // Sessions at 100 and 50 give 75, whatever the stage.
        this.percent = (total / (double) this.num_item);
        if (!skipComplete) {
            this.completed.add(key);
            this.num_done = this.completed.size();
            if (this.num_done == this.items.size())
                this.percent = 100.00;
        }
    }

    /**
     * Looks up the records stored by startDelete, so it matches only sessions registered there.
     * The key and file must exist in items, otherwise p or file is null.
     */
    public final void completeFile(String macAddress, int sessionNum, long rate) {
        for (LogRecord item : this.sdItems) {
            // Both the source name and the session index must match; every matching record is
            // processed, not just the first.
            if (item.sourceName.equals(macAddress) && item.index == sessionNum) {
                // The key is rebuilt from the record the same way startDelete built it.
                String key = item.deviceId + "." + item.sessionNumber;
                String fileName = item.fileName;
                SessionProgress p = (SessionProgress) this.items.get(key);
                // The file lookup uses the record's file name, the same name startDelete keyed it
                // by.
                FileEntry file = (FileEntry) p.files.get(fileName);
                // The file is finished before the session update, which then adds this file's size
                // to the session's count.
                file.status = ItemStatus.SUCCESS;
                file.percent = 100.00;
                p.updateDelete(fileName, true, rate);
                // skipComplete is true, so deletes move percent but never add the key to
                // completed.
                if (!this.perSession) {
                    this.addStepWeighted(key, true);
                } else {
                    this.addStepFlat(key, true);
                }
            }
        }
    }

    /**
     * A dock's slot has copied its files (message 112): every file of its records counts as copied.
     */
    public final void updateSlotProgress(String dockId, int slot, long rate) {
        for (LogRecord item : this.sdItems) {
            if (dockId.equals(item.dockId) && item.slot == slot) {
                SessionProgress p = (SessionProgress) this.items.get(item.deviceId + "." + item.sessionNumber);
                // Records whose session is no longer in items are skipped.
                if (p != null) {
                    p.updateCopy(item.fileName, rate);
                }
            }
        }
    }

    /**
     * items is not cleared here, so files from repeated calls add to the existing sessions.
     */
    public final void startCopy(List<LogRecord> items) {
        this.state = TransferState.SD_COPY;
        this.sdItems = items;
        // The key joins deviceId and sessionNumber with a dot, the same key the callbacks rebuild.
        for (LogRecord item : items) {
            String key = item.deviceId + "." + item.sessionNumber;
            // The MAC with colons removed becomes the FileEntry's fileName, while the map key
            // stays the record's file name.
            String mac = item.macAddress.replace(":", "");
            if (this.items.containsKey(key)) {
                SessionProgress p = (SessionProgress) this.items.get(key);
                // A record with the same file name replaces the earlier entry; the int cast keeps
                // only the low 32 bits of larger sizes.
                p.files.put(item.fileName, new FileEntry(mac, (int) item.size));
            } else {
                SessionProgress p = new SessionProgress(ItemStatus.PENDING);
                p.files.put(item.fileName, new FileEntry(mac, (int) item.size));
                this.items.put(key, p);
            }
        }
        for (SessionProgress p : (Collection<SessionProgress>) this.items.values()) {
            // Totals are recomputed for every session, including ones from earlier calls.
            p.recomputeProgress();
        }
        updateTotal();
    }

    public final void startParsing(TreeMap<String, TreeMap<Integer, TreeMap<String, TreeMap<Integer, LogRecord>>>>
            records) {
        this.state = TransferState.PARSING;
        // Items and completed are cleared, so only sessions in records remain afterwards.
        this.items.clear();
        this.completed.clear();
        for (String mac : records.keySet()) {
            TreeMap<Integer, TreeMap<String, TreeMap<Integer, LogRecord>>> sessionMap = records.get(mac);
            for (int sesNum : sessionMap.keySet()) {
                String key = mac + "." + sesNum;
                // Looked up after the clear, so this is null for each new key until the first
                // record creates the session.
                SessionProgress p = (SessionProgress) this.items.get(key);
                TreeMap<String, TreeMap<Integer, LogRecord>> fileMap = sessionMap.get(sesNum);
                for (String fileName : fileMap.keySet()) {
                    TreeMap<Integer, LogRecord> personalityMap = fileMap.get(fileName);
                    for (LogRecord item : personalityMap.values()) {
                        String device = item.macAddress.replace(":", "");
                        // An alias, when present, replaces the file name as the map key.
                        String fName = item.alias != null ? item.alias : item.fileName;
                        if (p != null) {
                            p.files.put(fName, new FileEntry(device, (int) item.size));
                        } else {
                            // New sessions start as COPIED, and p is reused for the rest of this
                            // session's records.
                            p = new SessionProgress(ItemStatus.COPIED);
                            p.files.put(fName, new FileEntry(device, (int) item.size));
                            this.items.put(key, p);
                        }
                    }
                }
            }
        }
        for (SessionProgress p : (Collection<SessionProgress>) this.items.values()) {
            p.recomputeProgress();
        }
        updateTotal();
    }

    public final void startSynchronizing(
            TreeMap<String, TreeMap<Integer, TreeMap<String, TreeMap<Integer, Integer>>>> allSyncSteps) {
        this.state = TransferState.SYNCHRONIZING;
        this.items.clear();
        this.completed.clear();
        for (String mac : allSyncSteps.keySet()) {
            TreeMap<Integer, TreeMap<String, TreeMap<Integer, Integer>>> sessionMap = allSyncSteps.get(mac);
            for (int sesNum : sessionMap.keySet()) {
                TreeMap<String, TreeMap<Integer, Integer>> expMap = sessionMap.get(sesNum);
                String key = mac + "." + sesNum;
                SessionProgress p = (SessionProgress) this.items.get(key);
                // Each session key is created once as IMPORTED and then filled with its sync
                // entries.
                if (p == null) {
                    p = new SessionProgress(ItemStatus.IMPORTED);
                    this.items.put(key, p);
                }
                for (String expName : expMap.keySet()) {
                    TreeMap<Integer, Integer> personalityMap = expMap.get(expName);
                    for (int pId : personalityMap.keySet()) {
                        String eKey = expName + "." + pId;
                        int timeSteps = personalityMap.get(pId);
                        // step count plus 20% and 10% allowances
                        int stepTotal = (int) (timeSteps * 0.2);
                        // Example: 100 steps give 100 + 20 + 10 = 130; 7 steps give 7 + 1 + 0 = 8,
                        // since each share is truncated.
                        int duration = timeSteps + stepTotal + (int) (timeSteps * 0.1);
                        p.entries.put(eKey, new SyncEntry(pId, duration));
                    }
                }
                // Total is reset and summed from this session's sync entries, since
                // recomputeProgress counts only files.
                p.total = 0;
                for (SyncEntry e : (Collection<SyncEntry>) p.entries.values())
                    p.total += e.total;
            }
        }
        updateTotal();
    }

    public final void startDelete(List<LogRecord> items) {
        this.state = TransferState.SD_DELETE;
        this.items.clear();
        this.completed.clear();
        // Sessions built here start as IMPORTED and replace all earlier items.
        this.sdItems = items;
        for (LogRecord item : this.sdItems) {
            String mac = item.macAddress.replace(":", "");
            String key = item.deviceId + "." + item.sessionNumber;
            if (this.items.containsKey(key)) {
                SessionProgress p = (SessionProgress) this.items.get(key);
                p.files.put(item.fileName, new FileEntry(mac, (int) item.size));
            } else {
                SessionProgress p = new SessionProgress(ItemStatus.IMPORTED);
                p.files.put(item.fileName, new FileEntry(mac, (int) item.size));
                this.items.put(key, p);
            }
        }
        for (SessionProgress p : (Collection<SessionProgress>) this.items.values()) {
            p.recomputeProgress();
        }
        updateTotal();
    }

    /**
     * An empty items counts as complete (0 == 0). In SD_DELETE this always returns true; in any
     * other state except PARSING it returns false.
     */
    public final boolean isParsingComplete() {
        boolean complete = false;
        if (this.state == TransferState.PARSING) {
            int total = 0;
            for (ProgressBase e : (Collection<ProgressBase>) this.items.values()) {
                if (e.percent == 100.00) {
                    total++;
                }
            }
            if (total == this.items.size()) {
                complete = true;
            }
        }else if(this.state == TransferState.SD_DELETE) {
            complete = true;
        }
        return complete;
    }

    public final boolean isSynchronizationComplete() {
        boolean complete = false;
        // Outside SYNCHRONIZING this always reports false.
        if (this.state == TransferState.SYNCHRONIZING) {
            int total = 0;
            for (ProgressBase e : (Collection<ProgressBase>) this.items.values()) {
                // Only an exact 100 counts, and an empty items counts as complete.
                if (e.percent == 100.00)
                    total++;
            }
            if (total == this.items.size()) {
                complete = true;
            }
        }
        return complete;
    }

    /**
     * Only the completion list is cleared; percent, baseProgress and items are kept.
     */
    public final void reset() {
        this.completed.clear();
        this.num_done = 0;
    }

    public final void markAllDone() {
        for (SessionProgress p : (Collection<SessionProgress>) this.items.values()) {
            // Failed sessions keep FAIL, but every session, failed or not, is set to 100.
            if (p.status != ItemStatus.FAIL && p.status != ItemStatus.DELETED)
                p.status = ItemStatus.DELETED;
            if (p.percent != 100)
                p.percent = 100.00;
        }
        // Overall percent is pinned to 100 even when some sessions failed.
        this.percent = 100.00;
    }

    @Override
    public final ProgressSnapshot snapshot() {
        List<String> completed = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        LinkedHashMap<String, List<String>> failure_notes = new LinkedHashMap<>();
        for(SessionProgress p : (Collection<SessionProgress>) this.items.values()) {
            for(FileEntry f : (Collection<FileEntry>) p.files.values()) {
                // Entries are grouped by the upper-cased fileName field, which the start methods
                // fill with the colon-stripped MAC.
                String fileName = f.fileName.toUpperCase();
                if(f.status != ItemStatus.FAIL) {
                    if(!completed.contains(fileName) && !failed.contains(fileName)) {
                        completed.add(fileName);
                    }
                }else {
                    if(!failed.contains(fileName)) {
                        failed.add(fileName);
                    }
                    List<String> notes;
                    if(failure_notes.containsKey(fileName)){
                        notes = failure_notes.get(fileName);
                    }else{
                        notes = new ArrayList<String>();
                    }
                    // Notes accumulate across every session where this name failed.
                    for(ConfigEntry c : f.configEntries) {
                        notes.add(c.notes);
                    }
                    failure_notes.put(fileName, notes);
                    // Failure wins: the name is removed from completed, and the check above keeps
                    // it from coming back.
                    completed.remove(fileName);
                }
            }
        }
        // Warnings are raised when any name completed.
        boolean warnings = !completed.isEmpty()?true:false;
        ProgressSnapshot result = new ProgressSnapshot(completed,failed,failure_notes,warnings);
        return result;
    }
}
