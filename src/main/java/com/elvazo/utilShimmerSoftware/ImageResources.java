package com.elvazo.utilShimmerSoftware;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Images of the Manage Data tab: the APPLY and SKIP choices for pending event markers, grey and
 * orange (hover).
 */
public class ImageResources {
	public static final Image applyGreyImage = load("/apply grey.png");
	public static final Image applyOrangeImage = load("/apply orange.png");
	public static final Image skipGreyImage = load("/skip grey.png");
	public static final Image skipOrangeImage = load("/skip orange.png");

	private static Image load(String resource) {
		return new ImageIcon(ImageResources.class.getResource(resource)).getImage();
	}
}
