package com.elvazo.collections;

import com.elvazo.updates.model.UpdateFile;

import java.util.LinkedHashMap;

/**
 * Update files by id, in the order the update server listed them.
 */
public class StringMap extends LinkedHashMap<String, UpdateFile> {
}
