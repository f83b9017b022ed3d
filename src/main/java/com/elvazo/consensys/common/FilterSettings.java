package com.elvazo.consensys.common;

/**
 * The signal filter settings the filter set-up starts from when the Manage Data tab hands it a
 * selection: none chosen yet.
 */
public class FilterSettings {
}
