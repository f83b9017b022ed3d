package com.elvazo.treeTable.common;

/**
 * The screen a TreeTable is shown on.
 */
public enum ViewMode {
	UNKNOWN, DEFINE_DEMOGRAPHICS, MANAGE_SEGMENTS_DEMOGRAPHICS, MANAGE_SEGMENTS_RESPONDENTS, PROCESS, IMPORT
}
