package com.elvazo.managers.dataImportManager;

/**
 * How imported sessions are named when exported.
 */
public enum NamingScheme {
	SINGLE_CSV_TRIALNAME_CONFIGTIME_MACID
}
