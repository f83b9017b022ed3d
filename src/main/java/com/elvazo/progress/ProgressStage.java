/*
 * Selects which chain of stages a MultiStageProgress builds; NONE builds no stages.
 */
package com.elvazo.progress;

public enum ProgressStage {
	NONE,

	SCAN_SPECTRUM_AND_ASSIGN_CHANNELS,
	SCAN_COPY_PARSE_PROCESS,
	SCAN_COPY_PARSE_DELETE,
	SCAN_COPY,
	DELETE_ONLY,
	SCAN_DELETE,
	CONFIGURE_DEVICES,
	PARSE_BINARY_FILES_TO_CSV,
	DOCK_RESTORE_TASKS,
	DOCK_ACCESS_SLOT,

	ZSCORE,

	PEAK,
}
