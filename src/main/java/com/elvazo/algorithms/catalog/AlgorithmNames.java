package com.elvazo.algorithms.catalog;

/**
 * Names of algorithms looked up by name.
 */
public final class AlgorithmNames {

	/** Records whether a log was imported before. */
	public static final String IMPORT_HISTORY_ALGORITHM = "Import History";

	private AlgorithmNames() {
	}
}
