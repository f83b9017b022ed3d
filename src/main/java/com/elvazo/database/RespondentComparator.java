/*
 * Sorts by database name, then session id, then MAC address; each later key decides only on a tie.
 */
package com.elvazo.database;

import com.elvazo.database.analyticsmodule.RespondentDetails;

import java.util.Comparator;

/** Orders recordings by trial file, then session, then device. */
public class RespondentComparator implements Comparator<RespondentDetails> {

	@Override
	public int compare(RespondentDetails a, RespondentDetails b) {
		// String.valueOf turns a null name into the text "null", so a null sorts as that text
		// instead of throwing.
		int c = String.valueOf(a.database).compareTo(String.valueOf(b.database));
		if (c == 0) {
			c = Integer.compare(a.sessionId, b.sessionId);
		}
		return c != 0 ? c : String.valueOf(a.macAddress).compareTo(String.valueOf(b.macAddress));
	}
}
