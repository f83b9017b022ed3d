package com.elvazo.collections;

import java.util.LinkedHashMap;

/**
 * A serializable map of progress entries by name, in the order they were put.
 */
@SuppressWarnings("rawtypes")
public class EntryMap extends LinkedHashMap {
}
