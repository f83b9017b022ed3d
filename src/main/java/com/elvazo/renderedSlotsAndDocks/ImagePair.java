/*
 * Holds a device's main slot image and an optional outline image, both set once by the constructor
 * and read back only through getters; the outline may be null.
 */
package com.elvazo.renderedSlotsAndDocks;

public final class ImagePair {
	private SlotImage normalImage = null;
	private SlotImage outlineImage = null;
	private SlotImage extraImage = null;
	
	public ImagePair(SlotImage normalImage, SlotImage outlineImage) {
		this.normalImage = normalImage;
		this.outlineImage = outlineImage;
	}

	public final SlotImage getNormalImage() {
		return normalImage;
	}

	public final SlotImage getOutlineImage() {
		return outlineImage;
	}

	public final SlotImage getExtraImage() {
		return normalImage;
	}
	
}
