/*
 * Progress entry for one sync unit, whose total is its step budget from startSynchronizing.
 */
package com.elvazo.progress;

public final class SyncEntry extends ProgressBase {
    public ItemStatus syncStatus = ItemStatus.PENDING;
    private int index;

    public SyncEntry(int number, int totalSteps) {
        this.index = number;
        this.total = totalSteps;
    }

}
