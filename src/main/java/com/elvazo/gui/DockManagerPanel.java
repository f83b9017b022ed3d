/*
 * Shows one SlotView per dock or base, with a slot item for each docked device, kept in step with
 * the session's DockManager. refresh gathers the dock ids, base ids and slot keys present now,
 * creates views and items that are missing, and removes views of docks that are gone. A click on a
 * slot selects it alone across every view, records the index of the view holding it and passes its
 * key to the card controller.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.renderedSlotsAndDocks.DockSlot;
import com.elvazo.renderedSlotsAndDocks.SlotItem;
import com.elvazo.renderedSlotsAndDocks.SlotMouseListener;
import com.elvazo.renderedSlotsAndDocks.SlotView;

/**
 * The docks and bases of the Setup tab: one SlotView per dock, with a rendered slot for each
 * docked device. A click on a slot selects it.
 */
public final class DockManagerPanel extends JPanel implements SlotMouseListener {

	private ConsensysMainPanel mainPanel;
	private CardController cardController;
	/**
	 * Keyed by dock id in insertion order, so the order of the row matches the index counted in
	 * onSlotMouse.
	 */
	private final Map<String, SlotView> views = new LinkedHashMap<String, SlotView>();
	private final JPanel dockRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
	private final JLabel emptyLabel = new JLabel("No docks or bases found. Plug in a dock and press REFRESH.");
	/**
	 * -1 means no dock is selected.
	 */
	private int selectedIndex = -1;

	public DockManagerPanel(ConsensysMainPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		setBackground(Color.white);
		dockRow.setBackground(Color.white);
		dockRow.add(emptyLabel);
		add(new JScrollPane(dockRow), BorderLayout.CENTER);
	}

	public void setMainPanel(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void setCardController(CardController cardController) {
		this.cardController = cardController;
	}

	/** The index of the selected dock, -1 for none. */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** Shows the docks and their slots as the dock manager has them: new ones are added, gone ones leave. */
	public void refresh() {
		DockManager dockManager = ConsensysSessionManager.getDockManager();
		// Collects every dock id, base id and slot item key seen in this pass.
		Set<String> present = new HashSet<String>();
		if (dockManager != null) {
			for (Object dockId : dockManager.getDocks().keySet()) {
				// getView also creates and adds a view for a dock that has none yet.
				present.add(getView((String) dockId).dockId);
			}
			for (Object baseId : dockManager.getBases().keySet()) {
				present.add(getView((String) baseId).dockId);
			}
			for (Object o : dockManager.getDockedShimmerList()) {
				ShimmerDevice device = (ShimmerDevice) o;
				// The device's slot item is fetched or made by slot number, and its name and
				// hardware version are set each refresh.
				SlotItem item = getView(device.dockId).getItem(device.slotNumber, this);
				item.setDevice(device.hardwareVersion, device.deviceName);
				present.add(device.dockId);
				present.add(item.key);
			}
		}
		// views of docks still present stay, with their slots' selection
		for (Iterator<SlotView> it = views.values().iterator(); it.hasNext();) {
			SlotView view = it.next();
			if (present.contains(view.dockId)) {
				view.keepItems(present);
			} else {
				dockRow.remove(view);
				// The iterator's remove is used because a direct views.remove inside this loop
				// would throw ConcurrentModificationException.
				it.remove();
			}
		}
		// The hint is shown only when no dock or base view is left.
		emptyLabel.setVisible(views.isEmpty());
		// revalidate is needed because views were added or removed, and the layout of the row must
		// be worked out again.
		revalidate();
		repaint();
	}

	/** The dock view that holds the slot key ("dockId.slot"), or null. */
	public SlotView findSlot(String slotKey) {
		for (SlotView view : views.values()) {
			// A match is either a slot key held by the view or the dock id itself.
			if (view.items.containsKey(slotKey) || slotKey.equals(view.dockId)) {
				return view;
			}
		}
		return null;
	}

	private SlotView getView(String dockId) {
		SlotView view = views.get(dockId);
		if (view == null) {
			view = new SlotView(dockId, dockId);
			views.put(dockId, view);
			dockRow.add(view);
		}
		return view;
	}

	@Override
	public void onSlotMouse(MouseEvent e, DockSlot dockSlot) {
		// Only clicks select; presses, releases and hover events are ignored.
		if (e.getID() != MouseEvent.MOUSE_CLICKED) {
			return;
		}
		// index counts views, not slots: a click on any slot of the second view sets selectedIndex
		// to 1.
		int index = 0;
		String slotKey = null;
		for (SlotView view : views.values()) {
			for (Object o : view.items.values()) {
				SlotItem item = (SlotItem) o;
				// Every item other than the clicked one is deselected, so at most one slot is
				// selected across all docks.
				item.setSelected(item.slot == dockSlot);
				if (item.slot == dockSlot) {
					selectedIndex = index;
					view.setSlot(dockSlot.slotNumber);
					// The key is the dock id, a dot and a two-digit slot number: slot 3 of dock
					// "D1" gives "D1.03".
					slotKey = view.dockId + String.format(".%02d", dockSlot.slotNumber);
				}
			}
			index++;
		}
		if (cardController != null) {
			// If no view holds the clicked slot, slotKey is still null when passed on, and
			// selectedIndex keeps its old value.
			cardController.onSlotSelected(slotKey);
		}
	}
}
