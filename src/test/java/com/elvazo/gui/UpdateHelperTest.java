/*
 * Checks UpdateHelper.getNewUpdates on a two-entry StringMap: the UpdateFile with skipped set
 * drops out, and only "firmware" is returned.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;

import com.elvazo.collections.StringMap;
import com.elvazo.updates.model.UpdateFile;

public class UpdateHelperTest {

	/** The bell announces the available updates, less those the user chose to ignore. */
	@Test
	public void ignoredUpdatesAreNotAnnounced() {
		StringMap available = new StringMap();
		available.put("firmware", new UpdateFile());
		UpdateFile ignored = new UpdateFile();
		ignored.skipped = true;
		available.put("driver", ignored);
		LinkedHashMap announced = UpdateHelper.getNewUpdates(available);
		// Both sides are copied into ArrayLists, so the comparison covers the keys and their
		// order, not the collection types.
		assertEquals(new ArrayList<Object>(java.util.Arrays.asList("firmware")), new ArrayList<Object>(announced.keySet()));
	}
}
