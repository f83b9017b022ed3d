/*
 * Similarity ignores case: kitten against SITTING needs 3 edits over 7 letters, giving 4/7. A
 * swapped pair costs 2 edits of 10, giving 0.8.
 */
package com.elvazo.driverUtilitiesClosed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSimilarityTest {

	@Test
	public void similarityIsOneLessTheEditDistanceOverTheLongerLength() {
		assertEquals(1.0, StringSimilarity.similarity("", ""), 0);
		assertEquals(4.0 / 7.0, StringSimilarity.similarity("kitten", "SITTING"), 1e-9);
		assertEquals(0.8, StringSimilarity.similarity("1234567890", "1234567980"), 1e-9);
	}
}
