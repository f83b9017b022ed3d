package com.elvazo.algorithms.catalog;

/**
 * Names of algorithms that other parts of the program look up by name.
 */
public final class AlgorithmNames {
	/** The algorithm that records whether a log was imported before. */
	public static final String IMPORT_HISTORY_ALGORITHM = "Import_History";

	private AlgorithmNames() {
	}
}
