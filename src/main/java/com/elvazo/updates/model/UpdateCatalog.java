package com.elvazo.updates.model;

import java.util.TreeMap;

/**
 * The update list's entries by name, as saved by {@code UpdateManager.saveUpdateState}.
 */
public final class UpdateCatalog {

	public final TreeMap<String, UpdateEntry> entries = new TreeMap<String, UpdateEntry>();
}
