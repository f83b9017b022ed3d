package com.elvazo.renderedSlotsAndDocks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dock or base in the Setup tab: its name above a row of its slots. items holds the SlotItems
 * by slot key; the slot index is the one the dock reports as active.
 */
public final class SlotView extends JPanel {

	public final String dockId;
	public final Map items = new LinkedHashMap();
	private final JPanel slotRow = new JPanel(new GridLayout(1, 0, 4, 0));
	private int slotIndex = -1;

	public SlotView(String dockId, String title) {
		super(new BorderLayout());
		this.dockId = dockId;
		setBackground(Color.white);
		slotRow.setBackground(Color.white);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		add(new JLabel(title), BorderLayout.NORTH);
		add(slotRow, BorderLayout.CENTER);
	}

	/** The item of the slot, added the first time it is asked for. */
	public SlotItem getItem(int slotNumber, SlotMouseListener listener) {
		String key = dockId + "." + slotNumber;
		SlotItem item = (SlotItem) items.get(key);
		if (item == null) {
			item = new SlotItem(key, slotNumber, listener);
			items.put(key, item);
			slotRow.add(item);
			revalidate();
		}
		return item;
	}

	/** Drops the items whose keys are not among keys. */
	public void keepItems(Set keys) {
		for (Object key : new ArrayList(items.keySet())) {
			if (!keys.contains(key)) {
				slotRow.remove((SlotItem) items.remove(key));
				revalidate();
			}
		}
	}

	public void setSlot(int index) {
		slotIndex = index;
	}

	public int getSlot() {
		return slotIndex;
	}
}
