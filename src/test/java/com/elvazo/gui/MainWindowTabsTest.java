/*
 * Opens one main window for the whole class and checks that card switching and the toolbar
 * commands show the expected components. openWindow builds the frame and ConsensysMainPanel on the
 * event dispatch thread inside a temporary workspace. Each test then sends command strings to the
 * panel's actionPerformed through press. The window and the static panels stay open between tests,
 * and no test order is fixed, so each test first moves to the card it needs.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's tabs and its toolbar (needs a display). */
public class MainWindowTabsTest {

	/**
	 * As a class rule, one folder serves all the tests and is removed after the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ConsensysMainPanel main;

	@BeforeClass
	public static void openWindow() throws Exception {
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		TemporaryWorkspace.use(tmp);
		// invokeAndWait blocks until the frame is visible, so main is assigned before any test
		// reads it.
		SwingUtilities.invokeAndWait(() -> {
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setSize(1280, 800);
			frame.setVisible(true);
		});
	}

	private static void press(String command) throws Exception {
		// Waiting for the handler to finish lets the assertions that follow read the component
		// state it left.
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** A tab's button shows its card and marks it the current one. */
	@Test
	public void tabButtonsShowTheirCards() throws Exception {
		press("Setup Card");
		assertEquals("Setup Card", main.currentCard);
		assertTrue(ConsensysMainPanel.cardController.isVisible());
		press("Live Data Card");
		assertEquals("Live Data Card", main.currentCard);
		assertTrue(main.liveDataCard.isVisible());
		// cardController is static and shared, and leaving Setup hides it.
		assertFalse(ConsensysMainPanel.cardController.isVisible());
	}

	/** The bell opens the notifications and closes them again; Help opens its menu. */
	@Test
	public void toolbarOpensNotificationsAndHelp() throws Exception {
		press("Notifications");
		assertTrue(ConsensysMainPanel.deviceListPanel2.isVisible());
		assertTrue(hasLabel(ConsensysMainPanel.deviceListPanel2.getContentPane(), "Version Checking still running..."));
		// A second Notifications command toggles the same dialog closed.
		press("Notifications");
		assertFalse(ConsensysMainPanel.deviceListPanel2.isVisible());
		press("Help");
		assertTrue(main.helpDialog.isVisible());
	}

	/** Setup's IMPORT opens the import dialog on its scan card. */
	@Test
	public void importFromSetupShowsScanCard() throws Exception {
		press("Setup Card");
		SwingUtilities.invokeAndWait(() -> ConsensysMainPanel.cardController.openImport());
		assertTrue(main.scanCardHolder.isVisible());
		assertEquals("Scan SD Panel", main.scanCardHolder.getCardName());
		assertTrue(main.importPanel.isShowing());
		// The scan holder is closed so that the import dialog stays shut for later tests on the
		// shared window.
		SwingUtilities.invokeAndWait(() -> main.scanCardHolder.close());
	}

	private static boolean hasLabel(Container c, String text) {
		for (Component child : c.getComponents()) {
			// The search is depth-first and uses contains, so a label whose text has more around
			// the wanted text still matches; JLabel is itself a Container, so labels are searched
			// as well.
			if ((child instanceof JLabel && ((JLabel) child).getText().contains(text)) || (child instanceof Container && hasLabel((Container) child, text))) {
				return true;
			}
		}
		// False is returned only after every descendant has been checked.
		return false;
	}
}
