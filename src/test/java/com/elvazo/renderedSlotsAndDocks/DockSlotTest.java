/*
 * Checks the image DockSlot shows for device code 1005, the outline image and listener call when
 * the mouse enters, and the empty border once code 1007 leaves the slot empty.
 */
package com.elvazo.renderedSlotsAndDocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DockSlotTest {

	@Test
	public void slotShowsItsDeviceAndOutlineOnMouseOver() {
		List<DockSlot> heard = new ArrayList<>();
		// The listener records each slot it is handed, so the test can check that the slot itself
		// is passed.
		DockSlot slot = new DockSlot(3, (e, s) -> heard.add(s));
		slot.setDevice(1005, "Webcam");
		assertEquals(SlotImage.WEBCAM_LOGITECH_HD_C920, slot.getShownImage());
		assertNotNull(DockSlot.loadImage(slot.getShownImage()));

		MouseEvent enter = new MouseEvent(slot, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false);
		// The mouse entry is dispatched to the slot's first child component, not to the slot.
		slot.getComponent(0).dispatchEvent(enter);
		assertEquals(SlotImage.WEBCAM_LOGITECH_OUTLINE, slot.getShownImage());
		assertSame(slot, heard.get(0));

		slot.setDevice(1007, "Unknown");
		assertTrue(slot.isEmpty());
		assertEquals(SlotImage.SLOT_BORDER_EMPTY, slot.getShownImage());
	}
}
