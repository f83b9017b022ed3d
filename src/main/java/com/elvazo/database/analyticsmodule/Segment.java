/*
 * Describes a named group of respondents by the demographic values it selects. Each demographic
 * maps to the chosen values, keyed by value name. Identity works as it does for demographics: the
 * id decides once it is set, and the name decides before that. The constructor without an id
 * starts with an empty map, so values can be added straight away. The id is final, so an object
 * read back with an id is a different instance from the unsaved one.
 */
package com.elvazo.database.analyticsmodule;

import java.util.HashMap;
import java.util.Objects;

/** A group of respondents defined by demographic values. Equal by id, or by name before it is stored. */
public class Segment {

	private final Long id;
	private String name;
	private String description;
	/**
	 * Outer key is the demographic. Inner map holds the selected values of that demographic, keyed
	 * by value name.
	 */
	private HashMap<Demographic, HashMap<String, DemographicValue>> demographicValues;

	public Segment(String name, String description) {
		// Starts with an empty, mutable map rather than null, so callers can add to
		// getDemographicValues() at once.
		this(null, name, description, new HashMap<Demographic, HashMap<String, DemographicValue>>());
	}

	public Segment(Long id, String name, String description,
			HashMap<Demographic, HashMap<String, DemographicValue>> demographicValues) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.demographicValues = demographicValues;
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

	/**
	 * A segment without an id hashes by name, so renaming it while it is a key in a HashMap or
	 * HashSet makes it unreachable there.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDemographicValues(HashMap<Demographic, HashMap<String, DemographicValue>> demographicValues) {
		this.demographicValues = demographicValues;
	}

	public HashMap<Demographic, HashMap<String, DemographicValue>> getDemographicValues() {
		return demographicValues;
	}

	@Override
	public boolean equals(Object o) {
		// Both ids null compares names. One id null and one not is never equal.
		return o instanceof Segment && Objects.equals(id, ((Segment) o).id)
				&& (id != null || Objects.equals(name, ((Segment) o).name));
	}

	@Override
	public int hashCode() {
		// Matches equals: the id hash when set, the name hash otherwise.
		return id != null ? id.hashCode() : Objects.hashCode(name);
	}
}
