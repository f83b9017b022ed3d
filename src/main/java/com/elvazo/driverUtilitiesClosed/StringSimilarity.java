/*
 * Scores how alike two strings are, ignoring letter case, as a fraction between 0 and 1. It
 * computes the Levenshtein edit distance between the lower-cased strings and scales it by the
 * longer length. The main method prints sample scores for a range of string pairs.
 */
package com.elvazo.driverUtilitiesClosed;

public class StringSimilarity {

	/**
	 * Calculate the similarity (a number within 0 and 1) between two strings.
	 */
	public static double similarity(String s1, String s2) {
		String longer = s1,
			   shorter = s2;
		
		// A null argument throws NullPointerException here. Ties keep s1 as the longer string.
		if (s1.length() < s2.length()) { // longer should always have greater length
			longer = s2; 
			shorter = s1;
		}
		
		int longerLength = longer.length();
		if (longerLength == 0) { 
			// Returning early also avoids dividing by zero at the end.
			return 1.0; /* both strings are zero length */ 
		}
		
		// Compute Levenshtein distance
		String longerLower = longer.toLowerCase();
		// Lower-casing both strings makes "ABC" and "abc" score 1.0.
		String shorterLower = shorter.toLowerCase();
		
		// A single row of the edit-distance table is reused for every character of the longer
		// string, so memory grows only with the shorter length.
		int[] costs = new int[shorterLower.length() + 1];
		for (int i = 0; i <= longerLower.length(); i++) {
			int lastValue = i;
			for (int j = 0; j <= shorterLower.length(); j++) {
				if (i == 0)
					costs[j] = j;
				else {
					if (j > 0) {
						int newValue = costs[j - 1];
						// costs[j-1] still holds the diagonal from the previous row, and costs[j]
						// holds the cell above. A mismatch costs one more than the cheapest of
						// diagonal, left and above; a match keeps the diagonal.
						if (longerLower.charAt(i - 1) != shorterLower.charAt(j - 1))
							newValue = Math.min(Math.min(newValue, lastValue),
									costs[j]) + 1;
						costs[j - 1] = lastValue;
						lastValue = newValue;
					}
				}
			}
			if (i > 0)
				costs[shorterLower.length()] = lastValue;
		}
		int editDistance = costs[shorterLower.length()];

		// The edit distance never exceeds the longer length, so the result stays in [0, 1]. For
		// "kitten" versus "sitting" the distance is 3, giving (7 - 3) / 7 ≈ 0.571.
		return (longerLength - editDistance) / (double) longerLength;
	}

	public static void printSimilarity(String s, String t) {
		System.out.println("StringSimilarity: " + String.format(
				"%.3f is the similarity between \"%s\" and \"%s\"",
				similarity(s, t), s, t));
	}

	public static void main(String[] args) {

		printSimilarity("", "");
		printSimilarity("1234567890", "1");
		printSimilarity("1234567890", "123");
		printSimilarity("1234567890", "1234567");
		printSimilarity("1234567890", "1234567890");
		printSimilarity("1234567890", "1234567980");

		printSimilarity("47/2010", "472010"); // shorter strings:
		printSimilarity("47/2010", "472011");
		printSimilarity("47/2010", "AB.CDEF");
		printSimilarity("47/2010", "4B.CDEFG");
		printSimilarity("47/2010", "AB.CDEFG");

		printSimilarity("The quick fox jumped", "The fox jumped"); // words:
		printSimilarity("The quick fox jumped", "The fox");
		printSimilarity("The quick fox jumped", "jumped the fox");

		printSimilarity("kitten", "sitting");
		
		printSimilarity("Logitech QuickCam Pro 5000", "Primary Sound Capture Driver"); 
		printSimilarity("Logitech QuickCam Pro 5000", "Microphone (2- Logitech Microph"); 
	}
}
