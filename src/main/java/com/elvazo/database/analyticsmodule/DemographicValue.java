package com.elvazo.database.analyticsmodule;

import java.util.Objects;

/** One value a demographic can take, e.g. "Female" for Gender. Equal by id, or by name before it is stored. */
public class DemographicValue {

	private final Long id;
	private final String name;
	private final String description;

	public DemographicValue(String name, String description) {
		this(null, name, description);
	}

	public DemographicValue(Long id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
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

	@Override
	public boolean equals(Object o) {
		return o instanceof DemographicValue && Objects.equals(id, ((DemographicValue) o).id)
				&& (id != null || Objects.equals(name, ((DemographicValue) o).name));
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : Objects.hashCode(name);
	}
}
