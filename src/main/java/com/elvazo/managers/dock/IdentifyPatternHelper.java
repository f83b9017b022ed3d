package com.elvazo.managers.dock;

import java.util.ArrayList;
import java.util.List;

/** Turns an identify pattern into the base's LED masks (bit k-1 = slot k's LED), one per step. */
final class IdentifyPatternHelper {

	static List getLedSequence(IdentifyPattern pattern, int versionMajor) {
		List steps = new ArrayList();
		int slots = 15;
		for (int slot = 1; slot <= slots; slot++) {
			steps.add(ledBit(slot, versionMajor));
		}
		for (int slot = slots - 1; slot >= 1; slot--) {
			steps.add(ledBit(slot, versionMajor));
		}
		return steps;
	}

	private static Integer ledBit(int slot, int versionMajor) {
		return 1 << (slot - 1);
	}
}
