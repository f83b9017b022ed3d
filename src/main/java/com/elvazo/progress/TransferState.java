/*
 * Stages a transfer moves through, each given a readable label.
 */
package com.elvazo.progress;

public enum TransferState {
    NONE("None"),
    SD_COPY("SD Copy"),
    SD_DELETE("SD Delete"),
    PARSING("Parsing Data"),
    SYNCHRONIZING("Synchronizing Data");

    private String label;

    private TransferState(String s) {
        this.label = s;
    }
}
