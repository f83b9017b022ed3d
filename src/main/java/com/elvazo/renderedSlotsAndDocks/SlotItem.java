package com.elvazo.renderedSlotsAndDocks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One slot of a dock in the Setup tab: its DockSlot, framed in orange while it is the selected
 * slot. The key is the slot's id, "dockId.slotNumber".
 */
public final class SlotItem extends JPanel {

	public final String key;
	public final DockSlot slot;
	private final JLabel deviceLabel = new JLabel(" ", SwingConstants.CENTER);
	private boolean selected;

	public SlotItem(String key, int slotNumber, SlotMouseListener listener) {
		super(new BorderLayout());
		this.key = key;
		this.slot = new DockSlot(slotNumber, listener);
		setPreferredSize(new Dimension(90, 130));
		add(slot, BorderLayout.CENTER);
		add(deviceLabel, BorderLayout.SOUTH);
		setSelected(false);
	}

	/** Shows the docked device (its image by type, its name below); a null name empties the slot. */
	public void setDevice(int deviceTypeId, String deviceName) {
		slot.setDevice(deviceName == null ? -1 : deviceTypeId, deviceName == null ? "" : deviceName);
		deviceLabel.setText(deviceName == null || deviceName.isEmpty() ? " " : deviceName);
		setToolTipText(deviceName);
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
