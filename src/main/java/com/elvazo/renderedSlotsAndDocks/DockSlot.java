package com.elvazo.renderedSlotsAndDocks;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One slot of a rendered dock: a BackgroundPanel showing the docked device's image (its outline
 * image while the mouse is over it) or the empty slot, the slot number and device name below,
 * and the slot's mouse events handed to a SlotMouseListener.
 */
public final class DockSlot extends JPanel {
	public final int slotNumber;
	private final BackgroundPanel imagePanel = new BackgroundPanel();
	private final JLabel caption = new JLabel("", SwingConstants.CENTER);
	private ImagePair images;
	private String deviceName = "";
	private boolean mouseOver = false;

	public DockSlot(int slotNumber, final SlotMouseListener listener) {
		super(new BorderLayout());
		this.slotNumber = slotNumber;
		add(imagePanel, BorderLayout.CENTER);
		add(caption, BorderLayout.SOUTH);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				mouseOver = true;
				refresh();
				notify(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mouseOver = false;
				refresh();
				notify(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				notify(e);
			}

			private void notify(MouseEvent e) {
				if (listener != null) {
					listener.onSlotMouse(e, DockSlot.this);
				}
			}
		};
		imagePanel.addMouseListener(mouse);
		refresh();
	}

	/** Shows the device of the given type id in this slot; an id with no images empties it. */
	public void setDevice(int deviceTypeId, String deviceName) {
		images = (ImagePair) RenderedSlotImages.slotImagePairs.get(deviceTypeId);
		this.deviceName = images == null ? "" : deviceName;
		refresh();
	}

	public boolean isEmpty() {
		return images == null;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/** The image the slot shows now. */
	public SlotImage getShownImage() {
		if (images == null) {
			return mouseOver ? SlotImage.SLOT_BORDER_EMPTY : SlotImage.BASE_BLANK;
		}
		if (mouseOver && images.getOutlineImage() != null) {
			return images.getOutlineImage();
		}
		return images.getNormalImage();
	}

	private void refresh() {
		imagePanel.backgroundImage = loadImage(getShownImage());
		caption.setText(slotNumber + (deviceName.isEmpty() ? "" : ": " + deviceName));
		repaint();
	}

	/** The image file of key under RenderedSlotImages.basePath; null when there is none. */
	public static Image loadImage(SlotImage key) {
		URL url = DockSlot.class.getResource(RenderedSlotImages.basePath + RenderedSlotImages.imageFileNames.get(key));
		return url == null ? null : new ImageIcon(url).getImage();
	}
}
