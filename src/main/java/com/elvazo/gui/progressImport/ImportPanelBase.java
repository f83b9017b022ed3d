package com.elvazo.gui.progressImport;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.gui.CardHolderPanel;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.PanelType;
import com.elvazo.managers.dataImportManager.ImportManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A card of the import dialog (progressDialog): the row of stage cards with this panel's stage
 * marked, a header and subheader, the content, a progress bar and the navigation buttons. The
 * three cards share one ImportManager; the import card (sessionManager) runs the import that the
 * sessions card queues.
 */
public abstract class ImportPanelBase extends JPanel {
	protected static final Color buttonBackground = Color.white;
	protected static ImportManager importManager;

	protected final ConsensysMainPanel mainPanel;
	protected final CardHolderPanel progressDialog;
	protected final PanelType panelType;
	protected final TreeMap stages;
	protected final TreeMap devices = new TreeMap();
	protected final JPanel stagePanel = new JPanel();
	protected final JLabel headerLabel = new JLabel(" ");
	protected final JLabel subheaderLabel = new JLabel(" ");
	protected final JLabel spinner = new JLabel("Please wait..");
	protected final JPanel contentPanel = new JPanel(new BorderLayout());
	protected final JPanel contentWrapper = new JPanel(new BorderLayout());
	protected final JProgressBar progressBar = new JProgressBar();
	protected final JPanel buttonPanel = new JPanel();
	protected SessionProgressPanel sessionsPanel;
	protected ImportDataPanel sessionManager;

	public ImportPanelBase(String name, ConsensysMainPanel mainPanel, CardHolderPanel progressDialog, PanelType panelType, TreeMap stages) {
		super(new BorderLayout());
		setName(name);
		this.mainPanel = mainPanel;
		this.progressDialog = progressDialog;
		this.panelType = panelType;
		this.stages = stages;
		if (importManager == null) {
			importManager = new ImportManager(ConsensysSessionManager.getDatabaseManager());
		}
		setBackground(Color.white);

		stagePanel.setLayout(new BoxLayout(stagePanel, BoxLayout.X_AXIS));
		stagePanel.setBackground(null);
		headerLabel.setFont(new Font("Calibri", Font.BOLD, 18));
		headerLabel.setForeground(Color.gray);
		subheaderLabel.setForeground(Color.gray);
		spinner.setForeground(Color.gray);
		JPanel header = new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
		header.setBackground(null);
		header.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		header.add(stagePanel);
		header.add(Box.createVerticalStrut(10));
		header.add(headerLabel);
		header.add(subheaderLabel);
		header.add(spinner);
		add(header, BorderLayout.NORTH);

		contentPanel.setBackground(Color.white);
		contentWrapper.setBackground(Color.white);
		contentWrapper.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		contentWrapper.add(contentPanel);
		add(contentWrapper, BorderLayout.CENTER);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBackground(null);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		JPanel south = new JPanel(new BorderLayout());
		south.setBackground(null);
		progressBar.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		south.add(progressBar, BorderLayout.NORTH);
		south.add(buttonPanel, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);

		// The stage cards are shared by the three panels, so the one shown takes them.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				showStages();
			}
		});
		onInitialize();
		addNavigationButtons();
	}

	public abstract void onInitialize();

	public abstract void addNavigationButtons();

	/** The sessions card and the import card that this card hands on to. */
	public void setLinkedPanels(SessionProgressPanel sessionsPanel, ImportDataPanel importPanel) {
		this.sessionsPanel = sessionsPanel;
		this.sessionManager = importPanel;
	}

	/** A docked device changed: it is kept by its id, and its undocking is passed on. */
	public void addDevice(ShimmerDevice device) {
		devices.put(device.macId, device);
		if (!device.isDocked()) {
			onShimmerUndocked(device);
		}
	}

	public void onShimmerUndocked(ShimmerDevice device) {
	}

	/** Puts the stage cards in this panel's row; the card of this panel's stage is enabled. */
	protected final void showStages() {
		stagePanel.removeAll();
		for (Iterator it = stages.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof Component) {
				Component card = (Component) entry.getValue();
				card.setEnabled(String.valueOf(entry.getKey()).equals(panelType.name()));
				stagePanel.add(card);
			}
		}
		stagePanel.revalidate();
		stagePanel.repaint();
	}

	/** Closes the import dialog without asking. */
	public void closeDialog() {
		progressDialog.close();
	}
}
