package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.googleAnalytics.AnalyticsPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ConsensysMainPanelTest {

	/** The start builds the main window; its toolbar tabs show their cards. */
	@Test
	public void startBuildsMainWindowWhoseTabsShowTheirCards() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the modal notices at start: analytics until acknowledged (here with tracking refused), a
		// missing library folder (the build makes Consensys_lib) and the Mac notice
		Assume.assumeFalse(new File(AppConfig.licenseFilePath).exists());
		Preferences analytics = Preferences.userNodeForPackage(AnalyticsPreferences.class);
		analytics.putBoolean("noticeAcknowledged", true);
		analytics.put("clientId", "nopermissionforanalytics");
		LauncherConsensys.main(new String[0]);
		ConsensysMainPanel main = ConsensysMainPanel.getInstance();
		try {
			assertSame(main.getCardPanel(), LauncherConsensys.launcherFrame.getContentPane().getComponent(0));
			BorderLayout layout = (BorderLayout) main.getCardPanel().getLayout();
			Map<String, AbstractButton> tabs = new HashMap<String, AbstractButton>();
			for (Component c : ((Container) layout.getLayoutComponent(BorderLayout.NORTH)).getComponents()) {
				if (c instanceof AbstractButton) {
					tabs.put(((AbstractButton) c).getActionCommand(), (AbstractButton) c);
				}
			}
			Container cards = (Container) layout.getLayoutComponent(BorderLayout.CENTER);
			assertEquals("Home Card", main.currentCard);
			click(tabs.get("Setup Card"));
			assertTrue(shown(cards) instanceof CardController);
			click(tabs.get("Live Data Card"));
			assertSame(main.liveDataCard, shown(cards));
			click(tabs.get("ManageData Card"));
			assertEquals("ManageData Card", main.currentCard);
			click(tabs.get("Home Card"));
			assertTrue(shown(cards) instanceof PanelHome);
		} finally {
			LauncherConsensys.launcherFrame.dispose();
		}
	}

	private static void click(AbstractButton tab) throws Exception {
		SwingUtilities.invokeAndWait(tab::doClick);
	}

	private static Component shown(Container cards) {
		for (Component c : cards.getComponents()) {
			if (c.isVisible()) {
				return c;
			}
		}
		return null;
	}
}
