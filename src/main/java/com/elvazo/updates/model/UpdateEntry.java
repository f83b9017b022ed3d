package com.elvazo.updates.model;

/**
 * The user's state of one offered update, as the update list shows it.
 */
public final class UpdateEntry {

	public boolean acknowledged;
	public boolean ignored;
	public String webLink;
}
