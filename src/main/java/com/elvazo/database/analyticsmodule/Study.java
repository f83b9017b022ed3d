/*
 * Holds a study's identity and its trials, sorted by trial file name in a TreeMap. Its
 * demographics and segments are public lists that the constructor never sets.
 */
package com.elvazo.database.analyticsmodule;

import com.elvazo.session.Trial;
import java.util.ArrayList;
import java.util.TreeMap;

/** A study: its trials keyed by trial file name, and its demographics and segments. */
public class Study {

	private final Long id;
	private final String name;
	private final String description;
	public TreeMap<String, Trial> trials;
	/**
	 * Stays null until a caller assigns it, as does segments.
	 */
	public ArrayList<Demographic> demographics;
	public ArrayList<Segment> segments;

	public Study(Long id, String name, String description, TreeMap<String, Trial> trials) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.trials = trials;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public TreeMap<String, Trial> getTrials() {
		return trials;
	}
}
