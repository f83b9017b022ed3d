/*
 * Swing panel that lets the user attach demographics (named sets of values) to the respondents of
 * a study's imported sessions, edit them in memory, and write them back to the study database.
 * reloadStudy rebuilds the session tree and calls loadStudyData, which fills respondentsBySession
 * with one respondent list per imported session row and loads the study's demographics plus every
 * other study for the Copy From menu. Button clicks arrive in actionPerformed and flow to the add,
 * edit and delete methods, each of which changes the demographics list, the respondent maps and
 * the table model together so the three stay in step. saveDemographics pushes that working state
 * to the database, and hasUnsavedChanges compares it with what the database holds.
 */
package com.elvazo.demographics;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.DemographicValue;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Study;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.ImportOptionButton;
import com.elvazo.gui.ViewState;
import com.elvazo.gui.gqTab.DialogAddOrEditDemographic;
import com.elvazo.session.ConnectionType;
import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.ConfigTreeNode;
import com.elvazo.treeTable.general.NodeType2;
import com.elvazo.treeTable.model.DeviceTreeModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public final class DemographicsPanel extends JPanel implements ActionListener {

	private String manageSegmentsCommand = "Manage Segments";
	private String addLabel = "Add";
	private String removeLabel = "Remove";
	private String addDemographicCommand = "Add a Demographic";
	private String createNewLabel = "Create New";
	private String copyFromLabel = "Copy From";
	private String addAllLabel = "Add All";
	private String editDemographicCommand = "Edit a Demographic";
	private String deleteDemographicCommand = "Delete a Demographic";
	private String resetDemographicsCommand = "Reset Demographics";
	private String saveDemographicsCommand = "Save Demographics";
	
	/**
	 * Header, bottom navigation commands and top buttons are all built with this panel passed in;
	 * the constructor reads the bottom list as strings and iterates the top list as
	 * ImportOptionButton entries.
	 */
	private DemographicsHeaderPanel headerPanel = new DemographicsHeaderPanel(this);
	private ActionNameList bottomActions = new ActionNameList(this);
	private TopButtonList topButtonTypes = new TopButtonList(this);
	/**
	 * Loads the image from the classpath and scales it to 32 by 32 pixels for the empty-state
	 * card.
	 */
	private ImageIcon noDataIcon = new ImageIcon(new ImageIcon(getClass().getResource("/no data grey.png")).getImage().getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH));
	
	/**
	 * The imported-session node whose respondents the table shows; null until a study with at
	 * least one imported session is loaded or a session is clicked.
	 */
	ConfigTreeNode selectedNode = null;
	
	/**
	 * Holds two cards, switched by updateCardView using the same names they were added under.
	 */
	JPanel cardPanel;
	private JPanel sessionPanel;
	AnalyticsPanel factory;
	private DemographicsTableModel demographicsModel;
	
	private String currentStudyName = "";
	/**
	 * Maps each button's action command to its button, for both the top buttons and the bottom
	 * navigation buttons; updateButtonStates and the popup placement look buttons up here.
	 */
	private HashMap buttonsByCommand = new HashMap();
	/**
	 * RemovedValue records made by the latest accepted edit; editDemographic replaces the list
	 * each time.
	 */
	private ArrayList removedValues = new ArrayList();
	private String lastDemographicName;
	/**
	 * Every study other than the current one, sorted with StudyComparator, used to build the Copy
	 * From menu.
	 */
	private ArrayList otherStudies = new ArrayList();
	
	/**
	 * Session key from buildSessionKey mapped to that session's list of RespondentDetails; a
	 * TreeMap, so keys are walked in sorted order.
	 */
	private TreeMap respondentsBySession = new TreeMap();
	/**
	 * Working list of the study's demographics, edited in memory until saveDemographics writes it;
	 * hasUnsavedChanges compares its order position by position.
	 */
	private ArrayList demographics = new ArrayList();

	/**
	 * Database id of the current study, set by reloadStudy.
	 */
	private long studyId = 0;
	
	private ConsensysMainPanel app;
	TreeTableController treeTableController;
	
	/**
	 * Builds the layout only; no study data is loaded until reloadStudy runs.
	 */
	public DemographicsPanel(AnalyticsPanel factory, ConsensysMainPanel c) {
		this.factory = factory;
		this.app = c;
		
		// The controller owns the session source and the tree table that reloadStudy rebuilds.
		this.treeTableController = new TreeTableController(c);
		
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.add(factory.createHeaderPanel(headerPanel, "Define Demographics"), BorderLayout.NORTH);
				
		JPanel centerPanel = new JPanel(new BorderLayout(20,20));

		JPanel topBanner = AnalyticsPanel.createSectionHeader("STUDY");
		topBanner.add(Box.createRigidArea(new Dimension(5, 0)));
		topBanner.add(Box.createHorizontalGlue());
		JButton addStudyButton = factory.createButton(new ImportOptionButton("Add a Study", AnalyticsPanel.loadIcon("/add grey.png", 20), AnalyticsPanel.loadIcon("/add orange.png", 20), "Add a Study"));
		// A result of 2 from checkAnalyticsChanges stops the study dialog from opening, the same
		// rule the Manage Segments action uses.
		addStudyButton.addActionListener(e -> {
			if (c.checkAnalyticsChanges() != 2) {
				factory.showStudyDialog("", "");
			}
		});
		topBanner.add(addStudyButton);

		JPanel leftSidePanel = new JPanel(new BorderLayout());
		leftSidePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
		leftSidePanel.setPreferredSize(new Dimension(700, 0));
		leftSidePanel.add(topBanner, BorderLayout.NORTH);

		this.sessionPanel = new JPanel(new BorderLayout());
		leftSidePanel.add(this.sessionPanel);
		centerPanel.add(leftSidePanel, BorderLayout.WEST);

		// ==== right side panel + table
		JPanel rightSidePanel;
		rightSidePanel = AnalyticsPanel.createSectionHeader("DEFINE DEMOGRAPHICS");
		rightSidePanel.add(Box.createHorizontalGlue());

		// Each top button sends its command to actionPerformed and is registered under that
		// command so it can be found again later.
		for (ImportOptionButton btn : (Iterable<ImportOptionButton>) this.topButtonTypes) {
			JButton button = this.factory.createButton(btn);
			button.addActionListener(this);
			rightSidePanel.add(button);
			rightSidePanel.add(Box.createRigidArea(new Dimension(25, 0)));
			this.buttonsByCommand.put(btn.actionCommand, button);
		}
		
		// The card names here must match the strings updateCardView passes to showCard.
		this.cardPanel = new JPanel(new CardLayout());
		this.cardPanel.add(ButtonMouseListeners.createMessagePanel("No session selected!", this.noDataIcon), "No session selected!");
		// The table model is itself the component on the second card, and the field is assigned in
		// the same step.
		this.cardPanel.add(this.demographicsModel = new DemographicsTableModel(), "Yes session selected!");

		JPanel rightContainer = new JPanel(new BorderLayout());
		rightContainer.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
		rightContainer.add(rightSidePanel, BorderLayout.NORTH);
		rightContainer.add(this.cardPanel, BorderLayout.CENTER);

		centerPanel.add(rightContainer, BorderLayout.CENTER);
		// ==== end right side panel + table
		
		add(centerPanel, BorderLayout.CENTER);
		
		
		JPanel bottomRowPanel = new JPanel();
		bottomRowPanel.setLayout(new BoxLayout(bottomRowPanel, BoxLayout.X_AXIS));
		bottomRowPanel.setBorder(AnalyticsPanel.navBarBorder);

		bottomRowPanel.add(Box.createHorizontalGlue());
		// Navigation buttons are spaced 20 pixels apart with no gap after the last one; the glue
		// added before the loop pushes the row to the right.
		for (int i = 0; i < this.bottomActions.size(); i++) {
			String cmd = (String) this.bottomActions.get(i);
			
			JButton btn = AnalyticsPanel.createNavButton(cmd);
			
			btn.addActionListener(this);
			bottomRowPanel.add(btn);
			if (i != this.bottomActions.size() - 1) {
				bottomRowPanel.add(Box.createRigidArea(new Dimension(20, 0)));
			}
			this.buttonsByCommand.put(cmd, btn);
		}

		add(bottomRowPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shows the selected session's respondents against the current demographics; with no session
	 * selected the table keeps its data and only the button states are updated.
	 */
	final void refreshDemographics() {
		// Ends any cell edit in progress before the table data is replaced.
		this.demographicsModel.stopEditing();
		if (this.selectedNode != null) {
			DemographicsTableModel model = this.demographicsModel;
			String key = buildSessionKey(this.selectedNode);
			// The list is looked up with the same key loadStudyData stored it under; a session
			// missing from the map passes null to setData.
			model.setData((ArrayList) this.respondentsBySession.get(key), this.demographics);
		}
		this.updateButtonStates();
	}

	/**
	 * Turns a click into an imported-session selection. A click on a session row is taken
	 * directly; otherwise each selected path is scanned node by node, findSessionNode resolves
	 * each node to a candidate, and the first candidate that is an imported session is taken,
	 * provided that, when a data-source row was clicked, it has that same data source. If nothing
	 * qualifies, the previous selection stays.
	 */
	void updateSelectedNode(TreePath[] selectedTreePaths, ConfigTreeNode clickedNode) {
		if (clickedNode.nodeType == NodeType2.IMPORTED_SESSION) {
			this.selectedNode = clickedNode;
		} else {
			outer: for (int pathIndex = 0; pathIndex < selectedTreePaths.length; ++pathIndex) {
				Object[] treeNodes;
				if ((treeNodes = selectedTreePaths[pathIndex].getPath()) != null) {
					for (int i = 0; i < treeNodes.length; ++i) {
						ConfigTreeNode cand = this.findSessionNode((ConfigTreeNode) treeNodes[i]);
						if (cand.nodeType == NodeType2.IMPORTED_SESSION) {
							if (clickedNode.nodeType != NodeType2.DATA_SOURCE
									|| cand.dataSource == clickedNode.dataSource) {
								this.selectedNode = cand;
								break outer;
							}
						}
					}
				}
			}
		}

		// The tree selection is cleared and then set back to just the chosen session row, so the
		// highlighted row matches selectedNode; with no session selected the tree ends with
		// nothing selected.
		this.clearTreeSelection();
		this.selectSessionRow(this.selectedNode);
	}

	// Walks down the tree until it reaches an imported session that differs from the current selection.
	private ConfigTreeNode findSessionNode(ConfigTreeNode candidate) {
		// Loops instead of recursing: each pass either returns or moves candidate one level down
		// to a child.
		outer: while (true) {
			// A session node is returned at once when nothing is selected yet or when its label
			// differs from the selected session's label.
			if (candidate.nodeType == NodeType2.IMPORTED_SESSION) {
				if (this.selectedNode == null) {
					return candidate;
				}

				if (!candidate.label.equals(this.selectedNode.label)) {
					return candidate;
				}
			}

			for (ConfigTreeNode kid : (List<ConfigTreeNode>) candidate.getChildren()) {
				// While a session is selected, only children whose config name equals the selected
				// node's config name are followed.
				if (this.selectedNode != null && !kid.config.name.equals(this.selectedNode.config.name)) {
					continue;
				}
				if (kid.nodeType == NodeType2.DATA_SOURCE) {
					// Under a data-source child, the first session with a different label and the
					// same data source as the selection is returned; with no selection the first
					// child is returned.
					for (ConfigTreeNode target : (List<ConfigTreeNode>) kid.getChildren()) {
						if (this.selectedNode != null) {
							if (target.label.equals(this.selectedNode.label)
									|| target.dataSource != this.selectedNode.dataSource) {
								continue;
							}
						}

						return target;
					}
					// A data-source child with no qualifying session is passed over in favour of
					// the next sibling.
					continue;
				}

				// Any other matching child becomes the new candidate and the walk restarts one
				// level lower.
				candidate = kid;
				continue outer;
			}
			// No child qualified, so the current node is the result whatever its type; callers
			// check nodeType themselves.
			return candidate;
		}
	}

	/**
	 * Returns the first child of a data-source node, or, for other nodes, the first child of the
	 * first data-source child that has any children. Falls back to the node itself when neither
	 * exists, so the result is not null for a non-null argument.
	 */
	private static ConfigTreeNode findFirstChildSource(ConfigTreeNode n) {
		if (n.nodeType == NodeType2.DATA_SOURCE) {
			Iterator children = n.getChildren().iterator();
			if (children.hasNext()) {
				ConfigTreeNode ds = (ConfigTreeNode) children.next();
				return ds;
			}
		} else {
			for (ConfigTreeNode child : (List<ConfigTreeNode>) n.getChildren()) {
				Iterator grandchildren;
				if (child.nodeType == NodeType2.DATA_SOURCE
						&& (grandchildren = child.getChildren().iterator()).hasNext()) {
					ConfigTreeNode grandchild = (ConfigTreeNode) grandchildren.next();
					return grandchild;
				}
			}
		}

		return n;
	}

	private void setSelectedNode(ConfigTreeNode selectedNode) {
		this.selectedNode = selectedNode;
	}
	
	/**
	 * Loads a study by name and rebuilds everything that depends on it: header, session tree,
	 * cached data and the initial selection.
	 */
	public final void reloadStudy(String studyName) {
		// The study database is closed and reopened first; a failure is printed and the reload
		// carries on.
		try {
			ConsensysMainPanel.getInstance().getStudyDatabase().close();
			ConsensysMainPanel.getInstance().getStudyDatabase().open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The header is rebuilt rather than updated in place, replacing whatever component sits in
		// the NORTH slot of the BorderLayout.
		this.remove(((BorderLayout) this.getLayout()).getLayoutComponent("North"));
		this.add(this.factory.createHeaderPanel(this.headerPanel, "Define Demographics"), "North");
		this.revalidate();
		this.repaint();
		this.currentStudyName = studyName;
		// The study's trial list becomes the session source for the tree; if a lookup here throws,
		// the exception is dropped and the tree is built from the session list the source already
		// had.
		try {
			this.studyId = ConsensysMainPanel.getInstance().getStudyDatabase().getStudyId(this.currentStudyName);
			Study study = ConsensysMainPanel.getInstance().getStudyDatabase().getStudy(this.studyId);
			this.treeTableController.source.setSessionList(study.trials);
		} catch (Exception e) {
		}

		this.sessionPanel.removeAll();
		JPanel innerRight = this.sessionPanel;
		// The old selection points at a node of the discarded tree, so it is cleared before the
		// new tree is built.
		this.selectedNode = null;
		ConfigTreeNode root = this.treeTableController.buildTree(ViewMode.DEFINE_DEMOGRAPHICS, this.treeTableController.source.getSessionList());
		DeviceTreeModel dtm = new DeviceTreeModel(root);
		this.treeTableController.treeTable = new TreeTable(dtm, ViewMode.DEFINE_DEMOGRAPHICS);
		this.treeTableController.treeTable.setName("Manage Data TreeTable");
		this.treeTableController.treeTable.setEditableState(false);
		// The tree is fully expanded before loadStudyData runs, because that method and the
		// selection loop below only see sessions that have a visible row.
		this.treeTableController.treeTable.expandAll();
		this.treeTableController.treeTable.getColumnModel().getColumn(0).setPreferredWidth(225);
		this.treeTableController.treeTable.applyColumnLayout();
		this.treeTableController.treeTable.addMouseListener(new TableMouseListener(this));
		JScrollPane sp = new JScrollPane(this.treeTableController.treeTable);
		sp.getViewport().setBackground(Color.white);
		sp.setBorder(BorderFactory.createMatteBorder(0, 10, 0, 0, Color.white));
		innerRight.add(sp, BorderLayout.CENTER);
		this.sessionPanel.revalidate();
		this.sessionPanel.repaint();
		// Must follow the tree rebuild: loadStudyData reads session rows from the new tree table.
		this.loadStudyData();
		
		// select the first imported session in the tree
		for (int j = 0; j < this.treeTableController.treeTable.getRowCount(); j++) {
			TreePath treePath;
			if ((treePath = this.treeTableController.treeTable.getPathForRow(j)) != null) {
				Object[] pathNodes = treePath.getPath();

				for (int k = 0; k < pathNodes.length; ++k) {
					ConfigTreeNode target = (ConfigTreeNode) pathNodes[k];
					// The first row whose path holds an imported session wins and the method
					// returns after selecting it, so the trailing updates below only run when the
					// study has no imported session.
					if (target.nodeType == NodeType2.IMPORTED_SESSION) {
						this.selectedNode = target;
						this.selectSessionRow(target);
						this.refreshDemographics();
						this.updateButtonStates();
						this.updateCardView();
						return;
					}
				}
			}
		}
		
		// No imported session found: selectedNode stays null and the empty-state card is shown.
		this.updateButtonStates();
		this.updateCardView();		
	}

	/**
	 * Rebuilds the cached study data from the database, discarding unsaved edits.
	 */
	private void loadStudyData() {
		this.removedValues.clear();
		this.respondentsBySession.clear();
		this.demographics.clear();
		this.otherStudies.clear();
		int j = 0;

		try {
			// For each visible row, the first imported session on its path triggers one database
			// query; rows that lead to the same session produce the same key, and the later result
			// replaces the earlier one.
			for (; j < this.treeTableController.treeTable.getRowCount(); ++j) {
				TreePath treePath;
				if ((treePath = this.treeTableController.treeTable.getPathForRow(j)) != null) {
					Object[] pathNodes = treePath.getPath();

					for (int k = 0; k < pathNodes.length; ++k) {
						ConfigTreeNode target = (ConfigTreeNode) pathNodes[k];
						if (target.nodeType == NodeType2.IMPORTED_SESSION) {
							StudyDatabaseHandler handler = ConsensysMainPanel.getInstance().getStudyDatabase();
							ArrayList session = handler.getRespondentsBySource(this.studyId, target.sourceName, target.dataSource, target.sessionNumber);
							this.respondentsBySession.put(buildSessionKey(target), session);
							break;
						}
					}
				}
			}

			// The cleared list is replaced by a fresh list from the database rather than filled
			// in.
			this.demographics = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographics(this.studyId);
			ArrayList studyIds = ConsensysMainPanel.getInstance().getStudyDatabase().getStudyIds();
			Iterator studyIdIterator = studyIds.iterator();

			// Other studies are told apart from the current one by name, not by id.
			while (studyIdIterator.hasNext()) {
				Long id = (Long) studyIdIterator.next();
				Study study;
				if (!(study = ConsensysMainPanel.getInstance().getStudyDatabase().getStudy(id.longValue())).getName().equals(this.currentStudyName)) {
					this.otherStudies.add(study);
				}
			}

			Collections.sort(this.otherStudies, new StudyComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the key as sourceName_dataSource_sessionNumber, for example source "S1", data source
	 * SD and session 3 give "S1_SD_3". hasUnsavedChanges reads the key back from its end.
	 */
	private static String buildSessionKey(ConfigTreeNode selectedNode) {
		String number = String.valueOf(selectedNode.sessionNumber);
		String source = selectedNode.dataSource.toString();
		return selectedNode.sourceName + "_" + source + "_" + number;
	}

	/**
	 * Passing an empty row array to setSelectionRows deselects every row of the underlying tree.
	 */
	final void clearTreeSelection() {
		TreeTable treeTable = this.treeTableController.treeTable;
		int[] emptySelection = new int[0];
		treeTable.tree.setSelectionRows(emptySelection);
	}

	/**
	 * Finds the row whose path contains this exact node object, compared by reference, and makes
	 * it the only selected row; nothing changes when no row matches, as with a null node.
	 */
	final void selectSessionRow(ConfigTreeNode node) {
		for (int j = 0; j < this.treeTableController.treeTable.getRowCount(); ++j) {
			TreePath treePath;
			if ((treePath = this.treeTableController.treeTable.getPathForRow(j)) != null) {
				Object[] pathNodes = treePath.getPath();

				for (int k = 0; k < pathNodes.length; ++k) {
					ConfigTreeNode target = (ConfigTreeNode) pathNodes[k];
					if (target.nodeType == NodeType2.IMPORTED_SESSION && target == node) {
						this.treeTableController.treeTable.tree.setSelectionRows(new int[] { j });
						return;
					}
				}
			}
		}

	}

	/**
	 * Only the edit and delete buttons change state; they are enabled only while the study has at
	 * least one demographic and a session is selected. This keeps showDemographicMenu, which reads
	 * the first entry when the list is not longer than one, from being opened by these buttons
	 * with an empty list.
	 */
	final void updateButtonStates() {
		boolean hasDemographics = this.hasDemographics() && this.selectedNode != null;
		Iterator commandIterator = this.buttonsByCommand.keySet().iterator();

		while (commandIterator.hasNext()) {
			String cmd = (String) commandIterator.next();
			JButton button = (JButton) this.buttonsByCommand.get(cmd);
			// The literal commands here must match the action commands the buttons were registered
			// under.
			if (cmd.equals("Edit a Demographic")) {
				button.setEnabled(hasDemographics);
			} else if (cmd.equals("Delete a Demographic")) {
				button.setEnabled(hasDemographics);
			}
		}

	}

	private boolean hasDemographics() {
		boolean result = false;
		if (!this.demographics.isEmpty()) {
			result = true;
		}

		return result;
	}

	/**
	 * Shows the table card when a session is selected and the message card otherwise.
	 */
	final void updateCardView() {
		JPanel panel = this.cardPanel;
		String title = this.selectedNode == null ? "No session selected!" : "Yes session selected!";
		AnalyticsPanel.showCard(panel, title);
	}

	/**
	 * Handles the top and bottom buttons by action command; any cell edit is ended first so the
	 * action does not run while a cell is still being edited.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		this.demographicsModel.stopEditing();
		// Add opens a popup rather than acting at once: Create New opens the dialog, and Copy From
		// lists other studies with their demographics and values.
		if (action.equals("Add a Demographic")) {
			JMenuItem createNewItem = new JMenuItem("Create New");
			createNewItem.addMouseListener(ButtonMouseListeners.createHandCursorListener());
			createNewItem.addActionListener(new CreateDemographicListener(this));
			JMenu copyFromMenu = new JMenu("Copy From");
			copyFromMenu.addMouseListener(ButtonMouseListeners.createHandCursorListener());
			boolean hasValues = false;

			try {
				Iterator studyIterator = this.otherStudies.iterator();
				while (studyIterator.hasNext()) {
					Study other = (Study) studyIterator.next();
					JMenuItem addAllItem = new JMenuItem("Add All");
					addAllItem.addMouseListener(ButtonMouseListeners.createHandCursorListener());
					addAllItem.addActionListener(new AddAllDemographicsListener(this, other));
					JMenu studyMenu = new JMenu(other.getName());
					studyMenu.setName(String.valueOf(other.getId()));
					studyMenu.addMouseListener(ButtonMouseListeners.createHandCursorListener());
					Iterator demographicIterator = other.demographics.iterator();

					while (demographicIterator.hasNext()) {
						Demographic demographic = (Demographic) demographicIterator.next();
						JMenu demographicMenu = new JMenu(demographic.getName());
						demographicMenu.setName(String.valueOf(demographic.getId()));
						demographicMenu.addMouseListener(ButtonMouseListeners.createHandCursorListener());
						demographicMenu.addMouseListener(new DemographicMouseListener(this, demographic));
						// Values are shown as disabled items under a disabled heading, for viewing
						// only; the demographic itself is picked through DemographicMouseListener.
						JMenuItem valuesLabel = new JMenuItem("Demographic Values");
						valuesLabel.setEnabled(false);
						demographicMenu.add(valuesLabel);
						Iterator valueIterator = demographic.getValues().values().iterator();

						while (valueIterator.hasNext()) {
							DemographicValue demographicValue = (DemographicValue) valueIterator.next();
							JMenuItem menuItem = new JMenuItem(demographicValue.getName());
							menuItem.setEnabled(false);
							demographicMenu.add(menuItem);
						}

						studyMenu.add(demographicMenu);
					}

					// A study with no demographics gets no submenu, and Copy From is added only
					// when at least one study had some.
					if (other.demographics.size() > 0) {
						studyMenu.add(addAllItem);
						copyFromMenu.add(studyMenu);
						hasValues = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			JButton addDemoButton = (JButton) this.buttonsByCommand.get("Add a Demographic");
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(createNewItem);
			if (hasValues) {
				popupMenu.add(copyFromMenu);
			}

			// The popup opens just below the Add button, starting at its horizontal middle.
			popupMenu.show(addDemoButton, addDemoButton.getWidth() / 2, addDemoButton.getHeight());
			return;
		}

		if (action.equals("Edit a Demographic")) {
			this.showDemographicMenu(DemographicAction.EDIT);
		} else if (action.equals("Delete a Demographic")) {
			this.showDemographicMenu(DemographicAction.DELETE);
		} else if (action.equals("Manage Segments")) {
			// A result of 2 from checkAnalyticsChanges cancels the switch to the segments view.
			int state = app.checkAnalyticsChanges();
			if (state == 2) {
				return;
			}

			this.factory.showView("Manage Segments");
		}

	}

	/**
	 * Adds a demographic picked from another study. When the table model already contains it, an
	 * information dialog is shown instead; otherwise a copy is read from the database by id rather
	 * than reusing the passed object.
	 */
	void addDemographic(Demographic demographic) {
		if (!this.demographicsModel.containsDemographic(demographic)) {
			try {
				this.addDemographicById(demographic.getId().longValue());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			// Message type 1 is JOptionPane.INFORMATION_MESSAGE.
			JOptionPane.showMessageDialog(null, demographic.getName() + " demographic already exists!", "Info", 1);
		}
	}

	/**
	 * Adds every demographic of another study, skipping those the table already has and naming the
	 * skipped ones in a single dialog afterwards, one per line; for example two duplicates named
	 * Age and Gender give the lines "- Age" and "- Gender" under the heading.
	 */
	void addStudyDemographics(Long studyId) {
		try {
			ArrayList demographics = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographics(studyId.longValue());
			StringBuilder sb = new StringBuilder();
			Iterator demographicIterator = demographics.iterator();

			while (demographicIterator.hasNext()) {
				Demographic demographic = (Demographic) demographicIterator.next();
				if (!this.demographicsModel.containsDemographic(demographic)) {
					this.addDemographicById(demographic.getId().longValue());
				} else {
					sb.append("- " + demographic.getName());
					sb.append("\n");
				}
			}

			// The dialog appears only when at least one demographic was skipped.
			if (!sb.toString().isEmpty()) {
				JOptionPane.showMessageDialog(null, "Demographic(s) already exist(s)! \n\n" + sb.toString(),
						"Info", 1);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the demographic with its stored values by id and inserts it; a lookup failure is
	 * printed and nothing is added.
	 */
	private void addDemographicById(long id) {
		try {
			Demographic selectedDemographic = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographic(id);
			this.insertDemographic(selectedDemographic);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Opens the add dialog with the existing demographic names, and on a result of 0 builds a new
	 * demographic from the entered name and value names, each value with an empty description. The
	 * value names come from a static method of the dialog class, not from this dialog instance;
	 * saveDemographics treats a demographic with no id as new.
	 */
	final void showAddDemographicDialog() {
		DialogAddOrEditDemographic addDemographicWindow = new DialogAddOrEditDemographic("Add a Demographic",
				this.demographicsModel.getDemographicNames());
		addDemographicWindow.showDialog();
		if (addDemographicWindow.getResult() == 0) {
			String demographicName = addDemographicWindow.getDemographicName();
			String[] valueNames = DialogAddOrEditDemographic.getDemographicValues();
			HashMap demographic = new HashMap();

			for (int i = 0; i < valueNames.length; ++i) {
				String item = valueNames[i];
				// The map is keyed by value name, so a repeated name leaves a single value.
				demographic.put(item, new DemographicValue(item, ""));
			}

			Demographic selectedDemographic = new Demographic(demographicName, "", demographic);
			this.insertDemographic(selectedDemographic);
		}
	}

	/**
	 * Adds a demographic in all three places that track it: the working list, every respondent of
	 * every loaded session with a null value meaning none chosen yet, and the table model.
	 * hasUnsavedChanges leaves these null entries out of its counts.
	 */
	private void insertDemographic(Demographic selectedDemographic) {
		this.demographics.add(selectedDemographic);

		Iterator sessionIterator = this.respondentsBySession.values().iterator();

		while (sessionIterator.hasNext()) {
			ArrayList respondents = (ArrayList) sessionIterator.next();
			Iterator respondentIterator = respondents.iterator();

			while (respondentIterator.hasNext()) {
				RespondentDetails respondent = (RespondentDetails) respondentIterator.next();
				respondent.demographics.put(selectedDemographic, null);
			}
		}

		this.demographicsModel.addDemographic(selectedDemographic);
	}

	/**
	 * Lets the user pick which demographic to edit or delete. With two or more demographics a
	 * popup lists them by name, each item named by its id and handled by
	 * DemographicMenuItemListener; with one, the action runs on it directly.
	 */
	private void showDemographicMenu(int sourceAction) {
		JButton mainActionButton;
		if (sourceAction == DemographicAction.DELETE) {
			mainActionButton = (JButton) this.buttonsByCommand.get("Delete a Demographic");
		} else {
			mainActionButton = (JButton) this.buttonsByCommand.get("Edit a Demographic");
		}

		JPopupMenu popupMenu = new JPopupMenu();
		Iterator demographicIterator = this.demographics.iterator();

		String name;
		while (demographicIterator.hasNext()) {
			Demographic demographic = (Demographic) demographicIterator.next();
			JMenuItem editMenuItem = new JMenuItem(demographic.getName());
			editMenuItem.setName(String.valueOf(demographic.getId()));
			editMenuItem.addMouseListener(ButtonMouseListeners.createHandCursorListener());
			editMenuItem.addActionListener(new DemographicMenuItemListener(this, sourceAction, editMenuItem));
			popupMenu.add(editMenuItem);
		}

		if (this.hasMultipleDemographics()) {
			popupMenu.show(mainActionButton, 0, mainActionButton.getHeight());
		} else {
			// only one demographic: act on it directly instead of showing the menu
			Demographic demographic = (Demographic) this.demographics.get(0);
			name = demographic.getName();
			if (sourceAction == DemographicAction.DELETE) {
				demographic.getId();
				this.deleteDemographic(name);
			} else if (sourceAction == DemographicAction.EDIT) {
				this.editDemographic(name);
			}
		}

		// Runs after a direct delete too, so the edit and delete buttons turn off once the last
		// demographic is gone.
		this.updateButtonStates();
	}

	private boolean hasMultipleDemographics() {
		boolean multiFound = false;
		if (this.demographics.size() > 1) {
			multiFound = true;
		}

		return multiFound;
	}

	/**
	 * Edits a demographic chosen by name: the dialog returns a possibly new name and the full list
	 * of value names, which are compared with the old values to find additions and removals. The
	 * change is then applied to the demographic, to every loaded respondent and to the table
	 * model.
	 */
	void editDemographic(String name) {
		Demographic selectedDemographic = null;
		Iterator demographicIterator = this.demographics.iterator();

		// The first demographic with this name is the one edited.
		while (demographicIterator.hasNext()) {
			Demographic demographic = (Demographic) demographicIterator.next();
			if (demographic.getName().equals(name)) {
				selectedDemographic = demographic;
				break;
			}
		}

		HashMap selectedDemographicValues = null;
		if ((selectedDemographicValues = selectedDemographic.getValues()) != null && selectedDemographic != null) {
			String[] selectedDemographicValueList = new String[selectedDemographicValues.size()];
			int i = 0;

			for (Iterator valueIterator = selectedDemographicValues.values().iterator(); valueIterator.hasNext(); ++i) {
				DemographicValue value = (DemographicValue) valueIterator.next();
				selectedDemographicValueList[i] = value.getName();
			}

			List list = this.demographicsModel.getDemographicNames();
			list.remove(selectedDemographic.getName());
			DialogAddOrEditDemographic addDemographicWindow = new DialogAddOrEditDemographic(
					selectedDemographic.getName(), selectedDemographicValueList, "Edit a Demographic", list);
			addDemographicWindow.showDialog();
			if (addDemographicWindow.getResult() == 0) {
				// copy of the demographic as it was before the edit
				Demographic unsavedDemographic = new Demographic(selectedDemographic.getName(),
						selectedDemographic.getDescription(), selectedDemographic.getValues());
				// The snapshot holds the old name, which later steps use to label removed values
				// and to find the demographic in the table model, so it is taken before the
				// rename.
				selectedDemographic.setName(addDemographicWindow.getDemographicName());
				String[] demographicValueListEdited = DialogAddOrEditDemographic.getDemographicValues();

				try {
					ArrayList addedValues = new ArrayList();

					// Names the dialog returned that are not among the old values become new
					// values with empty descriptions; for example old values A and B with returned
					// A, B and C add only C.
					for (int k = 0; k < demographicValueListEdited.length; ++k) {
						String v = demographicValueListEdited[k];

						if (!hasValue(unsavedDemographic, v)) {
							DemographicValue value = new DemographicValue(v, "");
							addedValues.add(value);
							selectedDemographicValues.put(value.getName(), value);
						}
					}

					ArrayList removedValueNames = new ArrayList();
					// Each accepted edit starts a new removal list; records from earlier edits are
					// not kept.
					this.removedValues = new ArrayList();
					HashMap unorderedValues = new HashMap();
					Iterator valueIterator = selectedDemographicValues.values().iterator();

					while (valueIterator.hasNext()) {
						DemographicValue item = (DemographicValue) valueIterator.next();
						unorderedValues.put(item.getName(), item);
					}

					valueIterator = unsavedDemographic.getValues().values().iterator();

					// An old value is removed when its name no longer appears in the returned
					// list; with old values A and B and returned A and C, B is recorded as removed
					// and dropped from the new map.
					while (valueIterator.hasNext()) {
						DemographicValue value = (DemographicValue) valueIterator.next();
						boolean isDemoValueEdited = false;

						for (int k = 0; k < demographicValueListEdited.length; ++k) {
							String v = demographicValueListEdited[k];
							if (value.getName().equals(v)) {
								isDemoValueEdited = true;
								break;
							}
						}

						if (!isDemoValueEdited) {
							removedValueNames.add(value.getName());
							this.lastDemographicName = unsavedDemographic.getName();
							this.removedValues.add(new RemovedValue(this, unsavedDemographic.getName(),
									value.getName()));
							unorderedValues.remove(value.getName());
						}
					}

					// The demographic's values are replaced with the map built above, keyed by
					// value name.
					selectedDemographic.setValues(unorderedValues);
					Iterator sessionIterator = this.respondentsBySession.values().iterator();

					while (sessionIterator.hasNext()) {
						ArrayList respondents = (ArrayList) sessionIterator.next();
						Iterator respondentIterator = respondents.iterator();

						while (respondentIterator.hasNext()) {
							RespondentDetails respondent = (RespondentDetails) respondentIterator.next();
							Iterator keyIterator = respondent.demographics.keySet().iterator();

							while (keyIterator.hasNext()) {
								Demographic demographic = (Demographic) keyIterator.next();
								// Respondent keys with the same database id are renamed; a
								// demographic not yet saved has no id and is skipped by this
								// check.
								if (selectedDemographic.getId() != null && selectedDemographic.getId().equals(demographic.getId())) {
									demographic.setName(selectedDemographic.getName());
								}
							}

							Iterator removedIterator = this.removedValues.iterator();

							// Matching entries are taken out through the entry iterator, which
							// allows removal while the map is being walked.
							while (removedIterator.hasNext()) {
								RemovedValue removedValue = (RemovedValue) removedIterator.next();
								Iterator iter = respondent.demographics.entrySet().iterator();

								while (iter.hasNext()) {
									Map.Entry pair = (Map.Entry) iter.next();
									if ((DemographicValue) pair.getValue() != null) {
										if (!((DemographicValue) pair.getValue()).getName().equals(removedValue.valueName)
												|| !((Demographic) pair.getKey()).getName()
														.equals(removedValue.demographicName)) {
											continue;
										}
										System.out.println("Demographic Value Removed: " + pair.getKey()
												+ " = " + pair.getValue());
									}

									iter.remove();
								}
							}
						}
					}

					// Removed values are applied under the old name before the model renames and
					// replaces the demographic, since the removal is looked up by that name.
					this.demographicsModel.removeValues(unsavedDemographic.getName(), removedValueNames);
					this.demographicsModel.renameDemographic(unsavedDemographic, selectedDemographic);
					this.demographicsModel.replaceDemographic(unsavedDemographic, selectedDemographic);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	private static boolean hasValue(Demographic unsavedDemographic, String v) {
		// True when the demographic already has a value with exactly this name; the match is
		// case-sensitive.
		boolean isDemoValueNew = false;
		Iterator valueIterator = unsavedDemographic.getValues().values().iterator();

		while (valueIterator.hasNext()) {
			DemographicValue value = (DemographicValue) valueIterator.next();
			if (value.getName().equals(v)) {
				isDemoValueNew = true;
				break;
			}
		}

		return isDemoValueNew;
	}

	/**
	 * Deletes a demographic by name after confirmation, from the working list, from every loaded
	 * respondent and from the table model; the database changes only when saveDemographics runs.
	 */
	void deleteDemographic(String name) {
		boolean result;
		// Option type 2 is OK_CANCEL_OPTION and a result of 0 is OK_OPTION; any other answer
		// leaves everything unchanged.
		if ((result = JOptionPane.showConfirmDialog(null,
				"Are you sure you want to delete the selected demographic \"" + name + "\"?",
				"Delete Demographic?", 2) == 0)) {
			ListIterator listIterator = this.demographics.listIterator();
			Iterator values;
			// Every demographic with this name is removed, not only the first, using the list
			// iterator so removal is allowed mid-walk.
			while (listIterator.hasNext()) {
				Demographic d1 = (Demographic) listIterator.next();
				if (d1.getName().equals(name)) {
					values = d1.getValues().values().iterator();

					while (values.hasNext()) {
						DemographicValue value = (DemographicValue) values.next();
						value.getId();
					}

					listIterator.remove();
				}
			}

			Iterator sessionIterator = this.respondentsBySession.values().iterator();

			while (sessionIterator.hasNext()) {
				ArrayList respondents = (ArrayList) sessionIterator.next();
				values = respondents.iterator();

				while (values.hasNext()) {
					RespondentDetails respondent = (RespondentDetails) values.next();
					// getDemographic finds the respondent's key by name, and that key object is
					// then removed from the map.
					if (respondent.getDemographic(name) != null) {
						respondent.demographics.remove(respondent.getDemographic(name));
					}
				}
			}

			this.demographicsModel.removeDemographic(name);
		}

	}

	/**
	 * Discards in-memory edits by reloading from the database, then redraws the table for the
	 * current selection; unlike reloadStudy, the tree is not rebuilt.
	 */
	public final void reload() {
		this.loadStudyData();
		this.refreshDemographics();
		this.updateButtonStates();
	}

	/**
	 * Writes the working state to the database in three passes: demographics gone from the list
	 * are deleted, each remaining one is saved or updated and linked to the study, and every
	 * loaded respondent's demographic links are replaced. It then refreshes each device once and
	 * stops the data manager.
	 */
	public final void saveDemographics() {
		try {
			this.demographicsModel.stopEditing();
			// The PLAYBACK listener is added for the duration of the save and removed on both the
			// normal and the failure path.
			app.addListener(ViewState.PLAYBACK);
			Iterator dbIterator = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographics(this.studyId).iterator();

			// delete demographics that were removed from the study
			while (dbIterator.hasNext()) {
				Demographic demDb = (Demographic) dbIterator.next();
				boolean demFound = false;
				Iterator demIterator = this.demographics.iterator();

				// A database demographic is deleted only when the working list holds no entry with
				// its id.
				while (demIterator.hasNext()) {
					Demographic dem = (Demographic) demIterator.next();
					if (dem.getId() == null
							|| dem.getId().longValue() == demDb.getId().longValue()) {
						demFound = true;
						break;
					}
				}

				if (!demFound) {
					ConsensysMainPanel.getInstance().getStudyDatabase().deleteDemographic(demDb.getId().longValue());
				}
			}

			try {
				// A demographic without an id is new: it is saved and linked to the study, and the
				// saved object replaces the entry at the same index in both the model's list and
				// the working list, so the two lists must stay in the same order.
				for (int demIndex = 0; demIndex < this.demographics.size(); ++demIndex) {
					Demographic dem;
					if ((dem = (Demographic) this.demographics.get(demIndex)).getId() == null) {
						Demographic demographicSaved = ConsensysMainPanel.getInstance().getStudyDatabase().saveDemographic(dem);
						ConsensysMainPanel.getInstance().getStudyDatabase().linkStudyDemographic(demographicSaved.getId().longValue(), this.studyId);
						this.demographicsModel.demographicList.set(demIndex, demographicSaved);
						this.demographics.set(demIndex, demographicSaved);
						// Respondents still hold the unsaved object as their key, so their entries
						// are moved onto the saved one, whose values supply the ids used when
						// respondent links are written below.
						this.refreshRespondentValues(demographicSaved);
					} else {
						// Existing demographics are updated, respondents are rebound to the
						// returned object, and the study link is written again.
						this.refreshRespondentValues(ConsensysMainPanel.getInstance().getStudyDatabase().updateDemographic(dem));
						ConsensysMainPanel.getInstance().getStudyDatabase().linkStudyDemographic(dem.getId().longValue(), this.studyId);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				ArrayList debugRespondentInfoList = new ArrayList();
				Iterator sessionIterator = this.respondentsBySession.values().iterator();

				while (sessionIterator.hasNext()) {
					ArrayList respondents = (ArrayList) sessionIterator.next();
					Iterator respondentIterator = respondents.iterator();

					while (respondentIterator.hasNext()) {
						RespondentDetails respondent = (RespondentDetails) respondentIterator.next();
						ConsensysMainPanel.getInstance().updateRespondent(respondent.macAddress, respondent.getRespondentId(), respondent.connectionType, respondent.sessionId.intValue());
						String demographicsDebugEntry = "";
						// All of the respondent's demographic links for this study are deleted and
						// then written again from the map, so a removed entry disappears from the
						// database and a null value is simply not written.
						ConsensysMainPanel.getInstance().getStudyDatabase().deleteRespondentDemographic(respondent.getSingleDataSourceId(), this.studyId);
						Iterator keyIterator = respondent.demographics.keySet().iterator();

						while (keyIterator.hasNext()) {
							Demographic demographic = (Demographic) keyIterator.next();
							if (respondent.demographics.get(demographic) != null) {
								ConsensysMainPanel.getInstance().getStudyDatabase().linkRespondentDemographic(respondent.getSingleDataSourceId(), demographic.getId(),
										respondent.demographics.get(demographic).getId(), this.studyId);
								// Builds one diagnostic line per respondent, printed to standard
								// error after all respondents are written.
								demographicsDebugEntry = demographicsDebugEntry + "name ID("
										+ demographic.getId() + ") name(" + demographic.getName()
										+ "), value ID("
										+ respondent.demographics.get(demographic).getId()
										+ "), value("
										+ respondent.demographics.get(demographic).getName()
										+ "), -> ";
							}
						}

						debugRespondentInfoList.add(
								respondent.deviceName + " -> " + respondent.getRespondentId() + " -> " + demographicsDebugEntry);
					}
				}

				System.err.println();
				System.err.println("insertRespondentsIntoDatabase()");
				System.err.println("---------------------------------------------");
				Iterator infoIterator = debugRespondentInfoList.iterator();

				while (infoIterator.hasNext()) {
					String rowInfo = (String) infoIterator.next();
					System.err.println(rowInfo);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
 
			// Distinct MAC addresses are collected first so each device is refreshed once, however
			// many respondents it served.
			ArrayList deviceIDList = new ArrayList();

			Iterator sessionIterator = this.respondentsBySession.values().iterator();
			while (sessionIterator.hasNext()) {
				ArrayList respondents = (ArrayList) sessionIterator.next();
				Iterator respondentIterator = respondents.iterator();

				while (respondentIterator.hasNext()) {
					RespondentDetails bufferedRespondent = (RespondentDetails) respondentIterator.next();
					if (!deviceIDList.contains(bufferedRespondent.macAddress)) {
						deviceIDList.add(bufferedRespondent.macAddress);
					}
				}
			}

			Iterator deviceIterator = deviceIDList.iterator();

			while (deviceIterator.hasNext()) {
				String devId = (String) deviceIterator.next();
				ConsensysMainPanel.refreshDevice(devId);
			}

			ConsensysMainPanel.stopDataManager();
			app.removeListener(ViewState.PLAYBACK);
		} catch (Exception ex) {
			// The listener is removed on failure as well, so the PLAYBACK state does not stay
			// registered.
			app.removeListener(ViewState.PLAYBACK);
			ex.printStackTrace();
		}

	}

	/**
	 * Moves every respondent's entry for a demographic with this name onto the given object,
	 * mapping the old value to the given demographic's value of the same name; for example a
	 * respondent holding Age with value 18-24 ends up holding the saved Age with that object's own
	 * 18-24 value. An entry whose value was null is removed and not put back, and a value name the
	 * demographic no longer has is put back as null.
	 */
	private void refreshRespondentValues(Demographic selectedDemographic) {
		Iterator sessionIterator = this.respondentsBySession.values().iterator();
		while (sessionIterator.hasNext()) {
			ArrayList respondents = (ArrayList) sessionIterator.next();
			Iterator respondentIterator = respondents.iterator();
			while (respondentIterator.hasNext()) {
				RespondentDetails respondent = (RespondentDetails) respondentIterator.next();
				Demographic dem2rem;
				if ((dem2rem = respondent.getDemographic(selectedDemographic.getName())) != null) {
					DemographicValue dempVal2Rem = respondent.demographics.get(dem2rem);
					respondent.demographics.remove(dem2rem);
					if (dempVal2Rem != null) {
						DemographicValue demVal;
						demVal = selectedDemographic.getValues().get(dempVal2Rem.getName());
						respondent.demographics.put(selectedDemographic, demVal);
					}
				}
			}
		}
	}

	/**
	 * Compares the working state with the database and returns true at the first difference.
	 * Demographics are compared by position, then by id, name and value names; each loaded
	 * session's respondents are then re-read and compared by position, respondent id, device name
	 * and chosen values. A database error on a session is printed and that session counts as
	 * unchanged.
	 */
	public final boolean hasUnsavedChanges() {
		this.demographicsModel.stopEditing();

		ArrayList dbDemographics = new ArrayList();
		try {
			dbDemographics = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographics(studyId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// A differing count alone means a change, for example after an add or a delete.
		if (dbDemographics.size() != demographics.size()) {
			return true;
		}

		// Position matters: the same demographics in another order are reported as changed.
		for (int i = 0; i < dbDemographics.size(); ++i) {
			Demographic dbDemo = (Demographic) dbDemographics.get(i);
			Demographic current = (Demographic) demographics.get(i);
			boolean isMatching = true;
			if (!Objects.equals(dbDemo.getId(), current.getId())) {
				isMatching = false;
			} else if (!dbDemo.getName().equals(current.getName())) {
				isMatching = false;
			} else {
				HashMap dbVals = dbDemo.getValues();
				HashMap currentVals = current.getValues();
				if (dbVals.size() != currentVals.size()) {
					isMatching = false;
				} else {
					Iterator keyIterator = dbVals.keySet().iterator();

					while (keyIterator.hasNext()) {
						String key = (String) keyIterator.next();
						DemographicValue dbDemoVal = (DemographicValue) dbVals.get(key);
						DemographicValue demoVal = (DemographicValue) currentVals.get(key);
						// Values are matched by map key and then by name, so a key missing from
						// the working copy means a change.
						if (demoVal == null || !dbDemoVal.getName().equals(demoVal.getName())) {
							isMatching = false;
							break;
						}
					}
				}
			}

			if (!isMatching) {
				return true;
			}
		}

		Iterator sessionKeyIterator = this.respondentsBySession.keySet().iterator();

		// session keys have the form sourceName_dataSource_sessionNumber
		while (sessionKeyIterator.hasNext()) {
			String sourceId = (String) sessionKeyIterator.next();
			// The session number follows the last "_" and the data source ends the rest; the source
			// name (which may itself hold "_") is what comes before the data source.
			String sessionNumberText = sourceId.substring(sourceId.lastIndexOf('_') + 1);
			String rest = sourceId.substring(0, sourceId.lastIndexOf('_'));
			// Only SD is recognised from the key; every other key is parsed as PC_BT.
			ConnectionType dataSource = ConnectionType.PC_BT;
			if (rest.endsWith("_" + ConnectionType.SD)) {
				dataSource = ConnectionType.SD;
			}
			// Strips the data source and its underscore from the end; for the key S1_SD_3 the
			// session number text is 3, the rest is S1_SD, and the source name is S1.
			String sourceName = rest.substring(0, rest.length() - dataSource.toString().length() - 1);

			try {
				ArrayList dbRespondents = ConsensysMainPanel.getInstance().getStudyDatabase().getRespondentsBySource(this.studyId, sourceName, dataSource, Integer.valueOf(sessionNumberText).intValue());
				ArrayList respondents = (ArrayList) this.respondentsBySession.get(sourceId);
				if (dbRespondents.size() != respondents.size()) {
					return true;
				}

				for (int i = 0; i < dbRespondents.size(); ++i) {
					RespondentDetails resp = (RespondentDetails) dbRespondents.get(i);
					RespondentDetails respondent = (RespondentDetails) respondents.get(i);
					boolean isMatching = true;
					if (!resp.getRespondentId().equals(respondent.getRespondentId())) {
						isMatching = false;
					} else if (!resp.deviceName.equals(respondent.deviceName)) {
						isMatching = false;
					} else if (resp.demographics.size() != respondent.demographics.size() - Collections.frequency(respondent.demographics.values(), null)) {
						// A value not chosen yet (null) is not stored, so it is not counted.
						isMatching = false;
					} else if (!resp.demographics.isEmpty() || !respondent.demographics.isEmpty()) {
						// For each stored demographic, any working entry with the same name must
						// hold a value of the same name; a working entry with no chosen value
						// where the database has one counts as a change.
						Iterator dbKeyIterator = resp.demographics.keySet().iterator();

						compare: while (dbKeyIterator.hasNext()) {
							Demographic dbDemo = (Demographic) dbKeyIterator.next();
							DemographicValue dbDemographicValue = resp.demographics.get(dbDemo);
							Iterator unsavedKeyIterator = respondent.demographics.keySet().iterator();

							while (unsavedKeyIterator.hasNext()) {
								Demographic unsavedDemo = (Demographic) unsavedKeyIterator.next();
								if (unsavedDemo.getName().equals(dbDemo.getName())) {
									DemographicValue unsavedDemographicValue = respondent.demographics
											.get(unsavedDemo);
									if (unsavedDemographicValue == null || !dbDemographicValue.getName().equals(unsavedDemographicValue.getName())) {
										isMatching = false;
										break compare;
									}
								}
							}
						}
					}

					if (!isMatching) {
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Every demographic and every loaded session matched the database.
		return false;
	}

}
