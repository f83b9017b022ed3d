/*
 * Callback that receives a mouse event together with the DockSlot it concerns.
 */
package com.elvazo.renderedSlotsAndDocks;

import java.awt.event.MouseEvent;

public interface SlotMouseListener {

	void onSlotMouse(MouseEvent e, DockSlot dockSlot);

}
