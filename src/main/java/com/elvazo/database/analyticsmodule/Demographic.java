/*
 * Holds a demographic's name, description and its values keyed by value name, and compares
 * instances by id once one is assigned, otherwise by name.
 */
package com.elvazo.database.analyticsmodule;

import java.util.HashMap;
import java.util.Objects;

/** A demographic (e.g. Gender) with its values keyed by name. Equal by id, or by name before it is stored. */
public class Demographic {

	private final Long id;
	private String name;
	private final String description;
	private HashMap<String, DemographicValue> values;

	public Demographic(String name, String description, HashMap<String, DemographicValue> values) {
		this(null, name, description, values);
	}

	public Demographic(Long id, String name, String description, HashMap<String, DemographicValue> values) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.values = values;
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
	 * While the id is null, a rename changes the hash, so do not rename an object that is held as
	 * a hash key.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setValues(HashMap<String, DemographicValue> values) {
		this.values = values;
	}

	public HashMap<String, DemographicValue> getValues() {
		return values;
	}

	@Override
	public boolean equals(Object o) {
		// Equality has three cases: both ids set means they must match; both ids null means the
		// names must match; one id set and one null means never equal. For example, id 5 "Gender"
		// and an unsaved "Gender" are not equal.
		return o instanceof Demographic && Objects.equals(id, ((Demographic) o).id)
				&& (id != null || Objects.equals(name, ((Demographic) o).name));
	}

	@Override
	public int hashCode() {
		// Follows the same split as equals, so equal objects always share a hash.
		return id != null ? id.hashCode() : Objects.hashCode(name);
	}
}
