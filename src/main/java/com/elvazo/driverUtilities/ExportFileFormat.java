package com.elvazo.driverUtilities;

/**
 * The file formats data is exported to, in the order of their extensions (.csv, .dat, .txt,
 * .mat); MAT is the one binary format, which takes no delimiter.
 */
public enum ExportFileFormat {
	CSV,
	DAT,
	TXT,
	MAT
}
