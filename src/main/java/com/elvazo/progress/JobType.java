/*
 * Kinds of job; DockJob's device constructors always choose DOCK_JOB.
 */
package com.elvazo.progress;

public enum JobType {
    NONE,
    FW_WRITE_SHIMMER,
    FW_WRITE_DOCK,
    CONFIG_WRITE,
    SD_SCAN,
    DOCK_JOB,
    SHIMMER_EXPANSION_BOARD_MEM_WRITE;

    private JobType() {
    }

}
