package com.elvazo.renderedSlotsAndDocks;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One slot of a dock in the Setup tab: its DockSlot, framed in orange while it is the selected
 * slot. The key is the slot's id, "dockId.slotNumber".
 */
public final class SlotItem extends JPanel {

	public final String key;
	public final DockSlot slot;
	private boolean selected;

	public SlotItem(String key, int slotNumber, SlotMouseListener listener) {
		super(new BorderLayout());
		this.key = key;
		this.slot = new DockSlot(slotNumber, listener);
		add(slot, BorderLayout.CENTER);
		setSelected(false);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		setBorder(BorderFactory.createLineBorder(selected ? new Color(187, 89, 19) : Color.white, 2));
		repaint();
	}

	public boolean isSelected() {
		return selected;
	}
}
