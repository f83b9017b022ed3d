/*
 * A modal dialog built once at a given size; each setGuideContent call replaces its text and
 * product columns before it is shown. The top holds the bold title, then the description and hint
 * as wrapping, read-only text. The centre grid gets one column per link, side by side with
 * 10-pixel gaps. Each column's VIEW GUIDE button passes its own link to
 * NotificationsPopup.openPage. CLOSE only hides the dialog, so the same instance can be filled and
 * shown again.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A guide to a sensor: its description, then per product a picture, a caption and a VIEW GUIDE
 * button that opens the product's page in the browser.
 */
public final class SensorGuideDialog extends JDialog {

	private final JLabel titleLabel = new JLabel();
	private final JTextArea textArea = new JTextArea();
	private final JTextArea hintArea = new JTextArea();
	/**
	 * Rows 1 and columns 0 keep every product in a single row, however many links there are.
	 */
	private final JPanel products = new JPanel(new GridLayout(1, 0, 10, 0));

	public SensorGuideDialog(int width, int height) {
		super(ConsensysMainPanel.mainFrame, "Sensor Guide", true);
		setSize(width, height);
		for (JTextArea area : new JTextArea[] { textArea, hintArea }) {
			area.setEditable(false);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setOpaque(false);
		}
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel top = new JPanel(new BorderLayout(0, 10));
		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		top.add(titleLabel, BorderLayout.NORTH);
		top.add(textArea, BorderLayout.CENTER);
		top.add(hintArea, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(products, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setLocationRelativeTo(null);
	}

	/** One product column per link: its picture (a classpath path, at the size given), name and caption. */
	public void setGuideContent(String title, String text, String hint, String[] links, String[] productNames, String[] captions,
			String[] imagePaths, Dimension[] imageSizes) throws IOException {
		titleLabel.setText("<html><b>" + title + "</b></html>");
		textArea.setText(text);
		hintArea.setText(hint);
		// Drops the previous call's columns so they do not pile up.
		products.removeAll();
		// links sets the column count. productNames, imagePaths and imageSizes need at least as
		// many entries, while a shorter captions array just leaves the later captions empty.
		for (int i = 0; i < links.length; i++) {
			// A final copy per iteration, so each button's listener opens its own product's link.
			final String link = links[i];
			JPanel product = new JPanel(new BorderLayout());
			URL url = getClass().getResource(imagePaths[i]);
			// A path missing from the classpath leaves the column without a picture instead of
			// failing; a read error from ImageIO reaches the caller as IOException.
			if (url != null) {
				Image image = ImageIO.read(url).getScaledInstance(imageSizes[i].width, imageSizes[i].height, Image.SCALE_SMOOTH);
				product.add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
			}
			JButton guideButton = new JButton("VIEW GUIDE");
			guideButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					NotificationsPopup.openPage(link);
				}
			});
			JPanel caption = new JPanel(new GridLayout(0, 1));
			caption.add(new JLabel(productNames[i]));
			caption.add(new JLabel(i < captions.length ? captions[i] : ""));
			caption.add(guideButton);
			product.add(caption, BorderLayout.SOUTH);
			products.add(product);
		}
	}
}
