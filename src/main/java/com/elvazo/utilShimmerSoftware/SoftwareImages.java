/*
 * Loads the shared window icons and option pane images once, when the class is first initialised,
 * from resources at the classpath root.
 */
package com.elvazo.utilShimmerSoftware;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Images shared by the program's windows: four small icons and the option pane icons used on macOS.
 */
public class SoftwareImages {
	public static final Image firstSmallIconImage = load("/first small icon.png");
	public static final Image secondSmallIconImage = load("/second small icon.png");
	public static final Image thirdSmallIconImage = load("/third small icon.png");
	public static final Image fourthSmallIconImage = load("/fourth small icon.png");
	public static final Image informationImage = load("/information.png");
	public static final Image warningImage = load("/warning.png");
	public static final Image errorImage = load("/error.png");
	public static final Image questionImage = load("/question.png");

	/**
	 * The leading slash resolves the name from the classpath root, and ImageIcon waits until the
	 * image has loaded before the field is set.
	 */
	private static Image load(String resource) {
		return new ImageIcon(SoftwareImages.class.getResource(resource)).getImage();
	}
}
