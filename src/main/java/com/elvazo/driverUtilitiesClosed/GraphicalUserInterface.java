package com.elvazo.driverUtilitiesClosed;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * Dialogs the database handlers raise.
 */
public class GraphicalUserInterface {

	/**
	 * Asks whether a database written by another version may be deleted and built again.
	 * Without a screen nothing can be confirmed, so the answer is no.
	 */
	public static boolean confirmDatabaseRebuild() {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		return JOptionPane.showConfirmDialog(null,
				"This database was written by another version and must be rebuilt. Its contents will be lost. Continue?",
				"Rebuild database", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
