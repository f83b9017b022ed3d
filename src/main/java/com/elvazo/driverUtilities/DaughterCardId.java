package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The id of a device's expansion (daughter) board: board id, revision and special revision; -2 when not known.
 */
public class DaughterCardId implements Serializable {

	public int id = -2;
	public int revision = -2;
	public int specialRevision = -2;
	/** The hardware the program supports (9: the GQ device, whose SD logs import as GQ trials). */
	public static final Set<Integer> SUPPORTED_IDS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(3, 9, 10, 58)));

	public DaughterCardId() {
	}

	public DaughterCardId(int id, int revision, int specialRevision) {
		this.id = id;
		this.revision = revision;
		this.specialRevision = specialRevision;
	}

	public DaughterCardId(byte[] bytes) {
		this(bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF);
	}

	/** Reads the three bytes id, revision, special revision. */
	public void setFromBytes(byte[] bytes) {
		id = bytes[0] & 0xFF;
		revision = bytes[1] & 0xFF;
		specialRevision = bytes[2] & 0xFF;
	}

	@Override
	public String toString() {
		return id + "." + revision + "." + specialRevision;
	}

	/** The board's id as text, "N/A" when not known. */
	public String getName() {
		return id < 0 ? "N/A" : String.valueOf(id);
	}

	/** The revision and special revision, "" when not known. */
	public String getVersion() {
		return revision < 0 ? "" : revision + "." + specialRevision;
	}

	/** A known board whose revision has not been read. */
	public boolean needsUpdate() {
		return id >= 0 && revision < 0;
	}

	/** The board as text for the device info panel, "N/A" when not known. */
	public String describe() {
		return id < 0 ? "N/A" : toString();
	}
}
