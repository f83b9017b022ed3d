package com.elvazo.driverUtilitiesClosed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The hand cursor shown over clickable components, and the program's shared paths, build kind
 * and small helpers. The paths are set when the class loads, because AppConfig's static fields
 * read them before AppConfig's constructor calls init.
 */
public class ButtonMouseListeners extends MouseAdapter {

	public static final String userHome = System.getProperty("user.home");
	public static final String fileSeparator = File.separator;
	public static String documentsRoot = userHome + fileSeparator + "Documents";
	/**
	 * The folder below which an import keeps its copies of the log files (ImportManager's
	 * dbSessionPath is relative to it).
	 */
	public static String baseDir = documentsRoot;
	/**
	 * The folder the program was started from, which holds its libraries folder.
	 */
	public static String installDir = System.getProperty("user.dir");
	/**
	 * The computer's name, compared with the licence file's PCName. Set by init.
	 */
	public static String pcName = "";
	public static ReleaseType releaseType = ReleaseType.PUBLIC;
	/** Imports keep the copied files of a session that fails (ImportManager's skipDelete). */
	public static boolean defaultMode = false;

	private static final ButtonMouseListeners sharedListener = new ButtonMouseListeners();

	public static void init() {
		try {
			pcName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			String name = System.getenv("COMPUTERNAME");
			pcName = name != null ? name : System.getenv().getOrDefault("HOSTNAME", "");
		}
	}

	/**
	 * This build is no demo build: the licence checks that a demo build skips stay in force.
	 */
	public static boolean isDemoMode() {
		return false;
	}

	public static boolean isRestricted() {
		return false;
	}

	public static boolean isInternalBuild() {
		return releaseType == ReleaseType.FACTORY;
	}

	/** Event markers (Manage Data's EVENTS) are in every build but a restricted one. */
	public static boolean isEventsEnabled() {
		return !isRestricted();
	}

	public static boolean isStreamingMode() {
		return false;
	}

	/**
	 * Whether usage analytics may be sent: never from FACTORY builds.
	 */
	public static boolean getBuildChannel() {
		return releaseType != ReleaseType.FACTORY;
	}

	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Compares names with runs of digits taken as numbers, so "9_a" comes before "10_a".
	 */
	public static int compareNames(String a, String b) {
		String[] partsA = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		String[] partsB = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		for (int i = 0; i < Math.min(partsA.length, partsB.length); i++) {
			int result;
			if (Character.isDigit(partsA[i].charAt(0)) && Character.isDigit(partsB[i].charAt(0))) {
				result = new java.math.BigInteger(partsA[i]).compareTo(new java.math.BigInteger(partsB[i]));
			} else {
				result = partsA[i].compareToIgnoreCase(partsB[i]);
			}
			if (result != 0) {
				return result;
			}
		}
		return Integer.compare(partsA.length, partsB.length);
	}

	/**
	 * Whether any part of text matches the regular expression.
	 */
	public static boolean containsMatch(String text, String regex) {
		return Pattern.compile(regex).matcher(text).find();
	}

	/**
	 * The first component below container, at any depth, with the given name, or null.
	 */
	public static JComponent findComponentByName(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComponent && name.equals(component.getName())) {
				return (JComponent) component;
			}
			if (component instanceof Container) {
				JComponent found = findComponentByName((Container) component, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A panel showing the icon above the message, centred.
	 */
	public static JPanel createMessagePanel(String message, Icon icon) {
		JLabel label = new JLabel(message, icon, SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * One listener shared by every component that shows the hand cursor.
	 */
	/**
	 * Writes the image in the format (e.g. "png") to the file; without a file the user picks one
	 * in a save dialog over parent, and nothing is written when the dialog is cancelled.
	 */
	public static void saveImage(Component parent, File file, String format, java.awt.image.BufferedImage image) {
		if (file == null) {
			javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
			chooser.setSelectedFile(new File("screenshot." + format));
			if (chooser.showSaveDialog(parent) != javax.swing.JFileChooser.APPROVE_OPTION) {
				return;
			}
			file = chooser.getSelectedFile();
		}
		try {
			javax.imageio.ImageIO.write(image, format, file);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(parent, "The image could not be saved to " + file + ":\n" + e.getMessage(),
					"Save image", javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	public static ButtonMouseListeners getHandCursorListener() {
		return sharedListener;
	}

	public static ButtonMouseListeners createHandCursorListener() {
		return new ButtonMouseListeners();
	}

	/**
	 * Keeps the row under the mouse in the table's "hoverRow" client property (-1 when outside),
	 * which TableRowRenderer paints.
	 */
	public static void applyTableListeners(javax.swing.JTable table) {
		table.putClientProperty("hoverRow", -1);
		MouseAdapter hover = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				table.putClientProperty("hoverRow", table.rowAtPoint(e.getPoint()));
				table.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				table.putClientProperty("hoverRow", -1);
				table.repaint();
			}
		};
		table.addMouseMotionListener(hover);
		table.addMouseListener(hover);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getComponent().isEnabled()) {
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getDefaultCursor());
	}
}
