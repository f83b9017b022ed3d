package com.elvazo.demographics;

import com.almworks.sqlite4java.SQLiteException;
import com.google.common.primitives.Ints;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.UtilTrialSelection;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.DemographicValue;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Segment;
import com.elvazo.database.analyticsmodule.Study;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.ImportOptionButton;
import com.elvazo.gui.TableRowRenderer;
import com.elvazo.gui.ViewState;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.device.ConfigTreeModel;
import com.elvazo.treeTable.device.SimpleNode;
import com.elvazo.treeTable.device.SimpleNodeType;
import com.elvazo.treeTable.device.SimpleTreeModel;
import com.elvazo.treeTable.general.ConfigNodeType;
import com.elvazo.treeTable.general.ConfigTreeNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

public final class SegmentPanel extends JPanel implements ActionListener {
		
	/**
	 * These helpers receive this during field initialisation, before the constructor body runs, so
	 * at that moment segmentTable, the labels and the tree holders are still null.
	 */
	private ManageSegmentsPanelStates manageSegmentsPanelState = new ManageSegmentsPanelStates(this);
	private SegmentNavButtonLabels buttonLabels = new SegmentNavButtonLabels(this); 	
	private SegmentActionButtons actionButtons = new SegmentActionButtons(this); 	
	
	/**
	 * Icons are loaded from the classpath root and scaled once when the panel is created.
	 */
	private ImageIcon addPlotGreyIcon = new ImageIcon(new ImageIcon(getClass().getResource("/add plot grey.png")).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH));
	private ImageIcon addPlotOrangeIcon = new ImageIcon(new ImageIcon(getClass().getResource("/add plot orange.png")).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH));
	private ImageIcon noDataGreyIcon = new ImageIcon(new ImageIcon(getClass().getResource("/no data grey.png")).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH));			
	ImageIcon crossRedIcon = new ImageIcon(new ImageIcon(getClass().getResource("/cross_red.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));	
	
	/**
	 * actionPerformed sends this command, like "Define Demographics", to segmentHost.showView.
	 */
	private String analyseSegmentsLabel  = "Analyse Segments"; 
	
	// Button labels
	private String addSegmentText = "Add a Segment";	
	private String addSegmentButtonText = "Add Segment";
	private String editSegmentText = "Edit a Segment";	
	private String deleteSegmentText = "Delete a Segment";	
	private String emptySegmentText = "Empty Segment";	
	private String resetSegmentsText = "Reset All Segments";	
	private String saveSegmentsText = "Save All Segments";	
	private final String addDemographicText = "Add a Demographic";
	private final String editDemographicsText = "Edit Demographics";
	
	/**
	 * Keys are button labels or action texts; updateButtonStates enables, disables or hides
	 * buttons by these keys.
	 */
	private HashMap buttonsByLabel = new HashMap();
	
	// Import option buttons	
	private final ImportOptionButton editDemographicsAction = new ImportOptionButton(editDemographicsText, AnalyticsPanel.editIcon, AnalyticsPanel.editIconHover, editDemographicsText);
	
	// Column names
	private static String[] columnNames = new String[]{"SEGMENTS"};
		
	// Padding
	private final int panelPadding = 20;
	
	// Maximum description length
	private final int maxDescriptionLength = 200;
	
	// Default flag
	private final boolean defaultFlag = false;
	
	JTable segmentTable; 
	private SegmentTableModel segmentTableModel; 
	private ConfigTreeModel respondentTreeModel;
	
	private JTextArea descriptionArea; 
	private JLabel selectedCountLabel; 
	private JLabel rowCountLabel;
	JCheckBox selectAllCheckBox; 
	private final Border panelBorder = BorderFactory.createLineBorder(Color.lightGray, 2);
	
	private JPanel segmentCardPanel;
	private JPanel demographicCardPanel;
	private JPanel respondentCardPanel;
	private JPanel demographicTreePanel;
	private JPanel respondentTreePanel;
	private AnalyticsPanel segmentHost; 
	private DemographicTreeHolder demographicTreeHolder; 
	private RespondentTreeHolder respondentTreeHolder; 
	
	// Segment data
	private ArrayList segments = new ArrayList();
	/**
	 * Keyed by segment name with one list per segment; renaming or deleting a segment must re-key
	 * or remove its entry.
	 */
	HashMap segmentRespondents = new HashMap(); 
	
	// Demographics data
	private LinkedHashMap demographicValues = new LinkedHashMap();
	
	// Respondent tree data
	private ArrayList respondentDetails = new ArrayList();
	
	private ConsensysMainPanel mainPanel; 
	
	/**
	 * Stays 0 until loadStudySegments looks up the study id.
	 */
	private long studyId = 0;
	private String studyName = "";
	
	/**
	 * Lays out segments on the left, the demographic and respondent panels beside them and the nav
	 * bar at the bottom; no tree is built here, so showSelectedSegment needs loadStudySegments to
	 * run first.
	 */
	public SegmentPanel(AnalyticsPanel panel, ConsensysMainPanel mainPanel) {
		this.segmentHost = panel; 
		this.mainPanel = mainPanel;
		
		demographicTreeHolder = new DemographicTreeHolder(mainPanel);	
		
		respondentTreeHolder = new RespondentTreeHolder(mainPanel);
		
		// Set layout
		setLayout(new BorderLayout(0, 0));
		
		// Add padding
		setBorder(BorderFactory.createEmptyBorder(panelPadding, panelPadding, panelPadding, panelPadding)); 
		
		// Add layout panel at top
		add(panel.createHeaderPanel(manageSegmentsPanelState, "Manage Segments"), BorderLayout.NORTH); 
		
		// Add center panel
		JPanel centerPanel = new JPanel(new BorderLayout(panelPadding, panelPadding)); 	
		
		
		JPanel segmentHeader = AnalyticsPanel.createSectionHeader("SEGMENTS");
		segmentHeader.add(Box.createRigidArea(new Dimension(5, 0)));	
		
		rowCountLabel = new JLabel();
		rowCountLabel.setForeground(AppConfig.brightOrangeColor);
		rowCountLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));	
		
		segmentHeader.add(Box.createHorizontalGlue());		
		
		for (Iterator it = actionButtons.iterator(); it.hasNext();) { 
			ImportOptionButton importOptionButton = (ImportOptionButton) it.next();
			JButton b = segmentHost.createButton(importOptionButton);  
			b.addActionListener(this);
			segmentHeader.add(b);
			segmentHeader.add(Box.createRigidArea(new Dimension(25, 0)));	
			// Add button to HashMap		
			buttonsByLabel.put(importOptionButton.label, b); 
		}  
		
		segmentCardPanel = new JPanel(new CardLayout());
		
		// Add button panel to card panel
		ImportOptionButton addSegmentButton = new ImportOptionButton(addSegmentButtonText, addPlotGreyIcon, addPlotOrangeIcon, addSegmentButtonText);
		JButton b = segmentHost.createButton(addSegmentButton);
		b.setText(addSegmentButtonText);
		// The command equals addSegmentButtonText, which actionPerformed handles like
		// addSegmentText.
		b.setActionCommand(addSegmentButtonText);		
		b.addActionListener(this);
		JPanel buttonPanel = new JPanel(new GridBagLayout());		
		buttonPanel.add(b);
			
		// Add button to HashMap		
		buttonsByLabel.put(addSegmentButtonText, b);
		
		// Add buttons panel to segment card panel
		segmentCardPanel.add(buttonPanel, "No segment data!"); // 'No segment data!' indicates the segment panel should display the buttons panel 	
		
		// Add segment content panel
		JPanel segmentContentPanel = new JPanel(new BorderLayout());
		// Card names must match those used in updateSegmentCard.
		segmentCardPanel.add(segmentContentPanel, "Yes segment data!");
				
		// Create segment table
		segmentTableModel = new SegmentTableModel(this);
		segmentTableModel.setColumnNames(SegmentPanel.columnNames);
		segmentTable = new JTable(segmentTableModel); 
		segmentTable.setTableHeader(null); // Hide headers
		segmentTable.setDefaultRenderer(Object.class, new TableRowRenderer()); 
		segmentTable.getColumnModel().getColumn(0).setCellRenderer(new SegmentCellRenderer(this)); 	
		segmentTable.setRowHeight(40);
		segmentTable.setShowGrid(false);
		// Remove cell spacing
		segmentTable.setIntercellSpacing(new Dimension(0, 0));
		// Apply mouse over row listener
		segmentTable.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		segmentTable.setSelectionModel(new com.elvazo.guiComponents.RowSelectionModel());
		// Set view selection
		if (segmentTable.getRowCount() > 0) {
			segmentTable.setRowSelectionInterval(0, 0);
		}		
		// Add mouse listener	
		segmentTable.addMouseListener(new SegmentTableMouseListener(this)); 
		ButtonMouseListeners.applyTableListeners(segmentTable);
		
		JScrollPane segmentTableScrollPane = new JScrollPane(segmentTable);
		segmentTableScrollPane.setBackground(Color.white);
		segmentTableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		segmentTableScrollPane.getViewport().setBackground(Color.white);
		
		// Add scroll pane to wrapper panel 
		JPanel tableWrapperPanel = new JPanel(new BorderLayout());
		tableWrapperPanel.add(segmentTableScrollPane, BorderLayout.CENTER);
		
		// Add wrapper panel to content panel 
		segmentContentPanel.add(tableWrapperPanel, BorderLayout.CENTER);
		
		// Add description area
		descriptionArea = new JTextArea();
		descriptionArea.setDocument(new com.elvazo.guiComponents.LengthLimitedDocument(maxDescriptionLength));
		descriptionArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionArea.setPreferredSize(new Dimension(400, 175));
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		// Read-only; descriptions change through the segment dialog, which uses the same
		// 200-character limit.
		descriptionArea.setEditable(false);
		
		// Add description header	
		String descriptionLabelText = "DESCRIPTION";
		JPanel descriptionHeader = AnalyticsPanel.createSectionHeader(descriptionLabelText);
		descriptionHeader.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.lightGray));
		
		// Add description panel	
		JPanel descriptionPanel = new JPanel(new BorderLayout()); 
		// In BorderLayout.SOUTH only the preferred height counts; the 0 width is ignored.
		descriptionPanel.setPreferredSize(new Dimension(0, 250)); // Add explicit preferred height
		descriptionPanel.add(descriptionHeader, BorderLayout.NORTH); 
		descriptionPanel.add(descriptionArea, BorderLayout.CENTER);
		
		segmentContentPanel.add(descriptionPanel, BorderLayout.SOUTH);
	
		// Add segment panel to center panel
		JPanel segmentPanel = new JPanel(new BorderLayout());	
		segmentPanel.setBorder(panelBorder);
		// In BorderLayout.WEST only the preferred width counts; the 0 height is ignored.
		segmentPanel.setPreferredSize(new Dimension(400, 0));
		segmentPanel.add(segmentHeader, BorderLayout.NORTH);
		segmentPanel.add(segmentCardPanel, BorderLayout.CENTER);			
		
		centerPanel.add(segmentPanel, BorderLayout.WEST);	
		
		// Add demographic panel to center panel
		JPanel demographicPanel = new JPanel(new BorderLayout());	
		demographicPanel.setBorder(panelBorder);
		
		// Its cards, "Yes demographics" and "No demographics", are switched by refreshDemographics
		// and the names must match.
		demographicCardPanel = new JPanel(new CardLayout());
		
		// Add button panel to card panel
		ImportOptionButton defineDemographicsButton = new ImportOptionButton("Define Demographics", addPlotGreyIcon, addPlotOrangeIcon, "Define Demographics");
		b = segmentHost.createButton(defineDemographicsButton);
		b.setText(addDemographicText);
		b.setActionCommand("Define Demographics");		
		b.addActionListener(this);
		buttonPanel = new JPanel(new GridBagLayout());		
		buttonPanel.add(b);	
		// Add buttons panel to demographic card panel
		demographicCardPanel.add(buttonPanel, "No demographics"); // 'No demographics' indicates the demographic panel should display the buttons panel 
		
		// Add tree panel to card panel 	
		demographicTreePanel = new JPanel(new BorderLayout());	
		demographicCardPanel.add(demographicTreePanel, "Yes demographics"); // 'Yes demographics' indicates the demographic panel should display the tree
		
		JPanel demographicToolBar = demographicTreeHolder.createToolBar();
		demographicToolBar.setMaximumSize(new Dimension(30, 50));
		
		b = segmentHost.createButton(editDemographicsAction);
		// Shares the "Define Demographics" command so it takes the same branch in actionPerformed;
		// unlike the other buttons it is not put in buttonsByLabel.
		b.setActionCommand("Define Demographics"); 
		b.addActionListener(this);
		
		JPanel demographicHeader = AnalyticsPanel.createSectionHeader("DEMOGRAPHICS");
		// Index 0 puts the tool bar ahead of createSectionHeader's own contents.
		demographicHeader.add(demographicToolBar, 0);
		demographicHeader.add(Box.createHorizontalGlue());
		demographicHeader.add(b);
		demographicHeader.add(Box.createRigidArea(new Dimension(10, 0)));
	
		JPanel demographicTopPanel = new JPanel(new BorderLayout());
		demographicTopPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray));
		demographicTopPanel.setPreferredSize(new Dimension(310, 0));
		demographicTopPanel.add(demographicHeader, BorderLayout.NORTH);
		demographicTopPanel.add(demographicCardPanel, BorderLayout.CENTER);
		demographicPanel.add(demographicTopPanel, BorderLayout.WEST);
		
		// Add respondent panel to center panel
		respondentCardPanel = new JPanel(new CardLayout());
		
		// Add placeholder panel shown when there are no respondents
		String noRespondentsText = "No Respondents!";
		JPanel noRespondentPanel = ButtonMouseListeners.createMessagePanel(noRespondentsText, noDataGreyIcon);
		// The card name is the message text and must match the one refreshRespondents shows.
		respondentCardPanel.add(noRespondentPanel, noRespondentsText);		
			
		// Add panel containing respondent tree to respondent card panel	
		respondentTreePanel = new JPanel(new BorderLayout());		
		respondentCardPanel.add(respondentTreePanel, "Yes respondents");
		
		JPanel respondentToolBar = respondentTreeHolder.createToolBar();
		respondentToolBar.setMaximumSize(new Dimension(50, 50));
		
		selectAllCheckBox = new JCheckBox();
		selectAllCheckBox.setBackground(null);
		selectAllCheckBox.setName("Select/unselect all respondents");
		// actionPerformed dispatches on this exact command string.
		selectAllCheckBox.setActionCommand("Select/unselect all respondents"); 
		selectAllCheckBox.setToolTipText("Select/unselect all respondents");
		selectAllCheckBox.addActionListener(this);
		selectAllCheckBox.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		
		// Label to show number of trials selected
		selectedCountLabel = new JLabel();
		selectedCountLabel.setForeground(AppConfig.brightOrangeColor);
		
		// Called before the respondent tree exists; getSelectedRespondents then returns an empty
		// list and countRespondents falls back to respondentDetails, so the check box starts
		// disabled.
		updateSelectedCount();
		
		JPanel respondentHeader = AnalyticsPanel.createSectionHeader("SELECT RESPONDENTS");	
		// Indices 0 to 2 put the spacer, check box and tool bar ahead of what createSectionHeader
		// added.
		respondentHeader.add(Box.createRigidArea(new Dimension(5, 0)), 0);
		respondentHeader.add(selectAllCheckBox, 1);
		respondentHeader.add(respondentToolBar, 2);
		respondentHeader.add(Box.createRigidArea(new Dimension(10, 0)));
		respondentHeader.add(selectedCountLabel);
		respondentHeader.add(Box.createHorizontalGlue());
		
		JPanel respondentTopPanel = new JPanel(new BorderLayout());
		respondentTopPanel.add(respondentHeader, BorderLayout.NORTH);
		respondentTopPanel.add(respondentCardPanel, BorderLayout.CENTER);
		demographicPanel.add(respondentTopPanel, BorderLayout.CENTER);		
		centerPanel.add(demographicPanel, BorderLayout.CENTER);		
		add(centerPanel, BorderLayout.CENTER);
		
		JPanel segmentNavBar = new JPanel();
		segmentNavBar.setLayout(new BoxLayout(segmentNavBar, BoxLayout.X_AXIS));
		segmentNavBar.setBorder(AnalyticsPanel.navBarBorder);
		segmentNavBar.add(Box.createHorizontalGlue());
		
		// Add nav buttons to nav panel
		for (int i=0; i<buttonLabels.size(); i++) {			
			String buttonLabel = (String) buttonLabels.get(i);
			JButton navButton = AnalyticsPanel.createNavButton(buttonLabel);
			navButton.addActionListener(this);
			segmentNavBar.add(navButton); 			
			// Spacers go only between nav buttons, not after the last.
			if (i != buttonLabels.size()-1) {
				segmentNavBar.add(Box.createRigidArea(new Dimension(20, 0)));
			}
			// updateButtonStates finds the buttons through this map by label.
			buttonsByLabel.put(buttonLabel, navButton);
		}
		
		add(segmentNavBar, BorderLayout.SOUTH);
		
		updateButtonStates();
		updateRowCount();
	}

	// Show selected segment
	final void showSelectedSegment() {
		String selectedSegmentName = getSelectedSegmentName();
		Segment segment = findSegment(selectedSegmentName);	
		
		if (segment != null) {					
			// Update text area
			descriptionArea.setText(segment.getDescription());		
			
			// Select the segment's demographic values in the demographic tree
			List selectedPaths = new ArrayList();
			// getRowCount and getPathForRow see only visible rows, so the tree is expanded to give
			// every value node a row to match; the expansion of row 0 is recorded first so it can
			// be restored below.
			boolean expanded = demographicTreeHolder.treeTable.tree.isExpanded(0);
			demographicTreeHolder.treeTable.expandAll();
			
			for (Iterator d=segment.getDemographicValues().keySet().iterator(); d.hasNext();) {
				Demographic demographic = (Demographic) d.next();
				String demographicName = demographic.getName();
				
				for (Iterator v=((HashMap) segment.getDemographicValues().get(demographic)).values().iterator(); v.hasNext();) {
					DemographicValue value = (DemographicValue) v.next();
					String valueName = value.getName();
					
					for (int row=0; row<demographicTreeHolder.treeTable.getRowCount(); row++) {
						TreePath t = demographicTreeHolder.treeTable.getPathForRow(row);
						
						if (t != null) {
							Object[] nodes = t.getPath();
							
							for (int c=0; c<nodes.length; c++) {
								SimpleNode node = (SimpleNode) nodes[c];
								// A value matches on its own name together with its parent
								// demographic name, so a value name repeated under another
								// demographic is not selected.
								if (node.isItem() && node.getName().equals(valueName) && node.getSubtitle().equals(demographicName)) {
									selectedPaths.add(t);
								}
							}
						}
					}
				}
			}
			
			// The previous segment's selection is cleared first so only this segment's values end
			// up selected.
			clearDemographicSelection();
			demographicTreeHolder.treeTable.selectPaths((TreePath[]) selectedPaths.toArray(new TreePath[selectedPaths.size()]));
			
			// Restore the collapsed state of the tree
			if (!expanded) {
				// Only a tree that was collapsed before is collapsed again; an expanded one stays
				// fully expanded.
				demographicTreeHolder.treeTable.setCollapsed(true);
			}
			
		} else { // If no segment row is selected, clear demographic selection
			clearDemographicSelection();
		}	
		
		// The respondent tree depends on the segment's demographics through getSelectionMap, so it
		// is rebuilt on every segment change.
		refreshRespondents();
	}
	
	private Segment findSegment(String segmentName) {
		for (Iterator i=segments.iterator(); i.hasNext();) {
			Segment segment = (Segment) i.next();
			if (segment.getName().equals(segmentName)) {
				return segment;
			}			
		}
		
		return null;
	}
	
	private void clearDemographicSelection() {	
		TreeTable v = demographicTreeHolder.treeTable;
		v.tree.clearSelection();
	}
	
	// Insert row at top
	private void addSegmentRow(String segmentName) {	
		// Builds a copy one row longer with the new name at index 0; rows [A, B] become [new, A,
		// B].
		String[][] data = new String[segmentTableModel.getRowCount()+1][SegmentPanel.columnNames.length];
		
		// Insert new row at top
		data[0] = new String[] {segmentName};
		
		// Add existing rows
		for (int rowIndex=0; rowIndex<segmentTableModel.getRowCount(); rowIndex++) {
			for (int colIndex=0; colIndex<segmentTableModel.getColumnCount(); colIndex++) {
				data[rowIndex+1][colIndex] = (String) segmentTableModel.getValueAt(rowIndex, colIndex);
			}
		}
		
		segmentTableModel.setData(data);
		segmentTableModel.fireTableDataChanged();
		// Selecting row 0 makes getSelectedSegmentName return the new segment, which callers rely
		// on right after.
		segmentTable.setRowSelectionInterval(0, 0);
	}
	
	// Create demographic tree
	private JScrollPane createDemographicTree() {
		// Create root node
		SimpleNode rootNode = new SimpleNode(SimpleNodeType.ROOT, "AllDemographics", null, buildDemographicNodes());
		SimpleTreeModel treeModel = new SimpleTreeModel(rootNode); 
		demographicTreeHolder.treeTable = new TreeTable(treeModel, ViewMode.MANAGE_SEGMENTS_DEMOGRAPHICS);
		demographicTreeHolder.treeTable.initialise();
		// With the root visible it can be selected, and saveSegmentDemographics treats a root
		// selection as all demographics.
		demographicTreeHolder.treeTable.rootVisible = true;
		demographicTreeHolder.treeTable.setSelectionEnabled(true);
		demographicTreeHolder.treeTable.expandAll();
		demographicTreeHolder.treeTable.addMouseListener(new DemographicTreeMouseListener(this));
		
		JScrollPane scrollPane = new JScrollPane(demographicTreeHolder.treeTable);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 10, 0, 0, Color.white));
		
		return scrollPane;		
	}
	
	private ArrayList buildDemographicNodes() {	
		ArrayList children = new ArrayList();
		
		for (Iterator demographicIt=demographicValues.keySet().iterator(); demographicIt.hasNext();) {
			Demographic d = (Demographic) demographicIt.next();
			ArrayList valueNodes = new ArrayList();
			
			// Values are copied and sorted so the tree order comes from
			// DemographicValueComparator, not from the map.
			List demographicValueList = new ArrayList(d.getValues().values());
			Collections.sort(demographicValueList, new DemographicValueComparator());				
			
			for (Iterator valueIt=demographicValueList.iterator(); valueIt.hasNext();) {
				DemographicValue v = (DemographicValue) valueIt.next();					
				// The demographic name is stored as the value node's parent name, which
				// showSelectedSegment and saveSegmentDemographics match on.
				valueNodes.add(new SimpleNode(SimpleNodeType.DEMOGRAPHIC_VALUE, v.getName(), d.getName(), null));
			}
			
			children.add(new SimpleNode(SimpleNodeType.DEMOGRAPHIC, d.getName(), null, valueNodes));
		}	
		
		return children;
	}
	
	// Store the selected demographics in the selected segment
	final void saveSegmentDemographics() {		
		String selectedSegmentName = getSelectedSegmentName();
		Segment segment = findSegment(selectedSegmentName); 

		if (segment != null) {					
			// Get selected demographic nodes from tree
			TreeTable treeTable = demographicTreeHolder.treeTable;
			TreePath[] selectedNodes = treeTable.tree.getSelectionPaths();
			// Only the lead (last selected) node decides the root case; if other nodes were
			// selected after the root, the per-node branch runs instead.
			SimpleNode rootNode = (SimpleNode) treeTable.tree.getLastSelectedPathComponent();		
			
			HashMap segmentDemographics = new HashMap();
			
			// If there are selected nodes, create a HashMap of selected Demographics and DemographicValues
			if (selectedNodes != null) {
				// If root node, all demographics are to be saved, so set map to demographicValues
				if (rootNode.isTopLevel()) {
					// The segment then holds this same map object; loadDemographics later assigns
					// a new map to the field and leaves the segment's map as it was.
					segmentDemographics = demographicValues;
				} else {
					for (TreePath t : selectedNodes) {
						Object[] nodes = t.getPath();
	
						if (nodes != null) {
							HashMap valueMap;
							
							for (int c=0; c<nodes.length; c++) {
								SimpleNode node = ((SimpleNode) nodes[c]);
								
								// If Demographic node selected, add selected demographic to segment demographics HashMap 
								if (node.isGroup()) {
									// A path of length 2 is root then demographic, meaning the
									// demographic itself was selected; a value's path (length 3)
									// also contains its demographic node and must not add the
									// whole demographic.
									if (nodes.length == 2) {
										String demographicName;
										demographicName = node.getName();
										
										Demographic d = findDemographicByName(demographicValues, demographicName);									
										segmentDemographics.put(d, d.getValues());
									}
									
								// If DemographicValue node selected, add selected demographic value to segment demographics HashMap 
								} else if (node.isItem()) {
									// If a demographic for the selected demographic value has not yet been added, add it now and add an empty demographic value HashMap for it
									String demographicValueName = node.getName();
									String demographicName = node.getSubtitle();
								
									// The result map is searched first so several values of one
									// demographic share one value map.
									Demographic d = findDemographicByName(segmentDemographics, demographicName);
									
									if (d == null) {																					
										d = findDemographicByName(demographicValues, demographicName);							
										segmentDemographics.put(d, new HashMap());
									}
									
									// Get existing demographic value HashMap for currently selected demographic and add currently selected demographic value to it
									valueMap = (HashMap) segmentDemographics.get(d);
									DemographicValue v = null;							
									
									for (Iterator i=findDemographicByName(demographicValues, demographicName).getValues().values().iterator(); i.hasNext();) {
										DemographicValue demographicValue = (DemographicValue) i.next();								
										if (demographicValue.getName().equals(demographicValueName)) {
											v = demographicValue;
											break;
										}
									}								
									
									// v stays null if no value of that demographic has the
									// selected name.
									valueMap.put(demographicValueName, v);						
								}						
							}
						}
					}
				}
			}	
			
			// Store selected demographics in segment
			segment.setDemographicValues(segmentDemographics);			
		}
	}
	
	/**
	 * Linear search by name; the first matching key wins and null is returned when none matches.
	 */
	private static Demographic findDemographicByName(HashMap demographicValues, String demographicName) {
		for (Iterator i=demographicValues.keySet().iterator(); i.hasNext();) {
			Demographic d = (Demographic) i.next();
			if (d.getName().equals(demographicName)) {
				return d;
			}			
		}
		
		return null;
	}
	
	// Select trial rows
	final void selectTrialRows() {	
		// Selects the first visible row of each distinct TRIAL node; rows hidden under collapsed
		// nodes are not considered.
		List trials = new ArrayList();
		List rows = new ArrayList();
		
		for (int row = 0;row<respondentTreeHolder.treeTable.getRowCount();row++) {
			TreePath t = respondentTreeHolder.treeTable.getPathForRow(row);
			
			if (t != null) {
				Object[] nodes = t.getPath();

				if (nodes != null) {
					for (int c=0; c<nodes.length; c++) {
						ConfigTreeNode node = (ConfigTreeNode) nodes[c];
						
						if (node.nodeType == ConfigNodeType.TRIAL) {
							if (!trials.contains(node)) {
								trials.add(node);
								rows.add(row);
							}	
						}	
					}
				}	
			}	
		}
		
		// Guava's Ints.toArray turns the boxed row list into the int array JTree expects.
		respondentTreeHolder.treeTable.tree.setSelectionRows(Ints.toArray(rows));
		segmentTableModel.fireTableDataChanged();
		updateSelectedCount();
	}
	
	/**
	 * Selects each visible device row whose trial name, session number and device id match a
	 * respondent stored for the selected segment; findRespondent matches on the same three fields.
	 */
	private void selectDeviceRows() {	
		List devices = new ArrayList();
		
		for (int i = 0;i<respondentTreeHolder.treeTable.getRowCount();i++) {
			TreePath t = respondentTreeHolder.treeTable.getPathForRow(i);
			
			if (t != null) {
				Object[] nodes = t.getPath();

				if (nodes != null) {
					for (int c=0; c<nodes.length; c++) {
						ConfigTreeNode node = (ConfigTreeNode) nodes[c];
						
						if (node.nodeType == ConfigNodeType.DEVICE) {											
							List segmentRespondents = (ArrayList) this.segmentRespondents.get(getSelectedSegmentName());
							
							// A segment without an entry is treated as having no respondents.
							if (segmentRespondents == null) {
								segmentRespondents = new ArrayList();
							}
							
							// Select the device if it is among the segment's respondents
							for (Iterator o=segmentRespondents.iterator(); o.hasNext();) {
								RespondentDetails rd = (RespondentDetails) o.next();
								if (rd.database.equals(node.sourceName) && rd.sessionId.intValue() == node.sessionNumber && rd.macAddress.equals(node.segmentData.deviceId)) {								
									devices.add(t);
									break;
								}
							} 						
						}	
					}
				}	
			}	
		}
		
		respondentTreeHolder.treeTable.selectPaths((TreePath[]) devices.toArray(new TreePath[devices.size()]));
	
		updateSelectedCount();
	}
	
	// Collect all children of specified types
	private ArrayList collectNodes(ConfigTreeNode rootNode, ConfigNodeType nodeType, ConfigTreeNode parentNode) {
		// Walks down by first children only: while the current node is not of nodeType it moves to
		// its first child and starts again. Once a matching node is reached, the result is every
		// child of that node's parent (its whole level, itself included), or the node alone when
		// it was the starting node. A matching node without children, or a non-matching leaf,
		// yields an empty list, because collecting happens inside the loop over children.
		nextLevel:
		while (true) {
			ArrayList nodes = new ArrayList();
			
			for (Iterator i=rootNode.getChildren().iterator(); i.hasNext();) {
				ConfigTreeNode currentNode = (ConfigTreeNode) i.next();		
				
				if (rootNode.nodeType == nodeType) {
					// If a parentNode exists and it does not yet contain the specified node, add it
					if (parentNode != null) {					
						for (Iterator i2=parentNode.getChildren().iterator(); i2.hasNext();) {			
							ConfigTreeNode c = (ConfigTreeNode) i2.next();
							if (!nodes.contains(c)) {
								nodes.add(c);
							}
						}
					// If no parent node exists and the nodes list does not yet contain the specified node, add it
					} else {	
						if (!nodes.contains(rootNode)) {
							nodes.add(rootNode);
						}
					}
				} else {
					// Descend one level and start again
					parentNode = rootNode;
					rootNode = currentNode;
					continue nextLevel;
				}
			}	
			
			return nodes;
		}
	}
	
	/**
	 * Returns the first loaded respondent matching all three fields, or null when none does.
	 */
	private RespondentDetails findRespondent(String deviceTrialTag, int sessionNumber, String deviceId) {
		for (Iterator i=respondentDetails.iterator(); i.hasNext();) {
			RespondentDetails rd = (RespondentDetails) i.next();
			if (rd.database.equals(deviceTrialTag) && rd.sessionId.intValue() == sessionNumber && rd.macAddress.equals(deviceId)) {
				return rd;
			}
		}
		
		return null;
	}
	
	// Create respondent tree
	private JScrollPane createRespondentTree() {
		// Update trial selection before rebuilding tree
		updateStudySelection();	
		
		// Create root node	
		ConfigTreeNode rootNode = respondentTreeHolder.buildTree(ViewMode.MANAGE_SEGMENTS_RESPONDENTS, getSelectionMap());
		respondentTreeModel = new ConfigTreeModel(rootNode); 
		respondentTreeHolder.treeTable = new TreeTable(respondentTreeModel, ViewMode.MANAGE_SEGMENTS_RESPONDENTS);
		respondentTreeHolder.treeTable.setName("Manage Data TreeTable");
		respondentTreeHolder.treeTable.setSelectionEnabled(true);
		respondentTreeHolder.treeTable.initialise();
		respondentTreeHolder.treeTable.expandAll();
		respondentTreeHolder.treeTable.addMouseListener(new RespondentTreeMouseListener(this));
		
		JScrollPane scrollPane = new JScrollPane(respondentTreeHolder.treeTable);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 10, 0, 0, Color.white));
		
		return scrollPane;		
	}
	
	// Save respondents
	final void saveSegmentRespondents() {
		// Rebuilds the selected segment's respondent list from the tree selection and replaces the
		// stored one. Entries are not de-duplicated, so a trial selected together with one of its
		// devices adds that respondent twice.
		List respondentList = new ArrayList();
		
		TreeTable treeTable = respondentTreeHolder.treeTable;
		TreePath[] selectedNodes = treeTable.tree.getSelectionPaths();
		
		// Create a list of selected respondent details
		if (selectedNodes != null) {
			for (TreePath t : selectedNodes) {
				ConfigTreeNode lastSelectedPathComponent = (ConfigTreeNode) t.getLastPathComponent();
				ConfigTreeNode node = lastSelectedPathComponent;				
				String tagName = lastSelectedPathComponent.sourceName;
				
				// If root, add all respondents
				if (node.nodeType == ConfigNodeType.ROOT) {
					for (Iterator r=this.getSelectedRespondents().iterator(); r.hasNext();) {
						SelectedRespondent rd = (SelectedRespondent) r.next();
						respondentList.add(findRespondent(rd.getTrialName(), rd.getSessionNumber(), rd.getDeviceId()));
					}
					
				// If trial, add all respondents for selected trial
				} else if (node.nodeType == ConfigNodeType.TRIAL) {
					// Loop through respondents and collect trial details of same trial name as currently selected trial
					for (Iterator i=this.getSelectedRespondents().iterator(); i.hasNext();) {
						SelectedRespondent r = (SelectedRespondent) i.next();
						if (r.getTrialName().equals(tagName)) {								
							respondentList.add(findRespondent(r.getTrialName(), r.getSessionNumber(), r.getDeviceId()));
						}
					} 	
					
				} else if (node.nodeType == ConfigNodeType.DEVICE) {										
					// If a device was selected, add its details to the respondents list directly
					respondentList.add(findRespondent(tagName, node.sessionNumber, node.segmentData.deviceId));
					
				} else {
					// Get nodes of type imported session
					ArrayList collectedNodes = this.collectNodes(node, ConfigNodeType.IMPORTED_SESSION, null);
					
					for (Iterator o=collectedNodes.iterator(); o.hasNext();) {
						ConfigTreeNode collectedNode = (ConfigTreeNode) o.next();
						for (Iterator i=collectedNode.getChildren().iterator(); i.hasNext();) {
							ConfigTreeNode n = (ConfigTreeNode) i.next();
							// Add the details of each device to the respondents list
							respondentList.add(findRespondent(n.sourceName, n.sessionNumber, n.segmentData.deviceId));
						}
					} 
				}
			}
		}	
		
		// Save respondents to HashMap with currently selected segment name as key
		String selectedSegmentName = getSelectedSegmentName();

		// With no segment rows the name is "" and the built list is discarded.
		if (selectedSegmentName != null && !selectedSegmentName.isEmpty()) {
			segmentRespondents.put(selectedSegmentName, respondentList);
		}
		
		segmentTableModel.fireTableDataChanged();
	}
		
	// Update selected trials
	private void updateStudySelection() {
		// Any failure, including an unknown study, leaves the previous trials in place.
		try {						
			Study study = ConsensysMainPanel.getInstance().getStudyDatabase().getStudy(studyId);
			respondentTreeHolder.source.setSessionList(study.trials);					
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Counts respondents as all tree nodes minus trial entries, source entries and each source's
	 * own entries. Example: one trial with sources holding 3 and 2 entries subtracts 1 + (3+1) +
	 * (2+1) = 7... plus nothing else, so a 12-node tree gives 5. Before the tree exists the loaded
	 * respondent list size is used.
	 */
	private int countRespondents() {
		// If the respondent tree has not been created, return respondent details list size
		if ((respondentTreeHolder == null) || (respondentTreeHolder.treeTable == null)) {
			return respondentDetails.size();
		}
		
		TreeMap trialMap = this.getSelectionMap();
		int respondentCount = trialMap.size();
		
		// Add sources/sessionNumbers/conditions
		for (Iterator i=trialMap.values().iterator(); i.hasNext();) {						
			Trial v = (Trial) i.next();
			for (Iterator i2=v.mapsBySource.keySet().iterator(); i2.hasNext();) {
				ConnectionType sourceName = (ConnectionType) i2.next();
				respondentCount += v.getMapForSource(sourceName).size();
				respondentCount++;
			}				
		}		
		
		// Subtract sources/sessionNumbers/conditions
		respondentCount = respondentTreeHolder.treeTable.countNodes(respondentTreeHolder.treeTable.tree.getModel()) - respondentCount;
		
		return respondentCount;
	}
	
	// Refresh selected count display
	final void updateSelectedCount() {		
		selectedCountLabel.setText("(" + getSelectedRespondents().size() + " selected)");	
		
		updateSelectAllCheckBox();
	}
	
	// Reselect select all checkbox
	private void updateSelectAllCheckBox() {
		// If the respondent tree is empty, do not allow check to be selected
		if (countRespondents() == 0) {
			selectAllCheckBox.setEnabled(false);
			selectAllCheckBox.setSelected(false);
			return;
		}
		
		// Tick the checkbox only when all respondents are selected
		if (getSelectedRespondents().size() == countRespondents()) {
			selectAllCheckBox.setEnabled(true);
			
			if (!selectAllCheckBox.isSelected()) {
				selectAllCheckBox.setSelected(true);
			}
		} else {
			selectAllCheckBox.setEnabled(true);
			
			if (selectAllCheckBox.isSelected()) {
				selectAllCheckBox.setSelected(false);
			}
		}
	}
	
	// Update row count
	private void updateRowCount() {
		rowCountLabel.setText("(" + segmentTableModel.getRowCount() + ")");
	}
	
	/**
	 * Only the presence of a selection is checked; the result lists every respondent in the trial
	 * map, whichever rows are selected.
	 */
	private List getSelectedRespondents() {
		List respondents = new ArrayList();
		
		if (respondentTreeHolder.treeTable == null) {
			return respondents;
		}
		
		TreeTable t = respondentTreeHolder.treeTable;
		
		TreePath[] selectedNodes = t.tree.getSelectionPaths();
		
		if (selectedNodes == null) {
			return respondents;
		}
		
		// Nested maps keyed by trial name, connection type, session number and device
		HashMap sources = respondentTreeHolder.buildRespondentMap(respondentTreeHolder.source.getSessionList());
		
		for (Iterator s=sources.keySet().iterator(); s.hasNext();) {
			String source = (String) s.next();
			HashMap connectionTypes = (HashMap) sources.get(source);
			
			for (Iterator i=connectionTypes.keySet().iterator(); i.hasNext();) {
				ConnectionType v = (ConnectionType) i.next();
				HashMap runNumbers = (HashMap) connectionTypes.get(v);
				
				for (Iterator r=runNumbers.keySet().iterator(); r.hasNext();) {
					Integer runNumber = (Integer) r.next();
					HashMap conditions = (HashMap) runNumbers.get(runNumber);
					
					for (Iterator c=conditions.keySet().iterator(); c.hasNext();) {
						String condition = (String) c.next();					
						
						respondents.add(new SelectedRespondent(this, source, runNumber, condition));
					}
				}
			}
		} 
		
		return respondents;
	}

	// Get selection map from segment demographics
	private TreeMap getSelectionMap() {
		// Get currently selected segment		
		String selectedSegmentName = getSelectedSegmentName();
		Segment segment = findSegment(selectedSegmentName);		
		
		// If a segment is selected
		if (segment != null) {
			// If the segment has selected demographics, updated the current selection
			if (!segment.getDemographicValues().isEmpty()) {
				UtilTrialSelection.applySegmentDemographics(respondentTreeHolder.source.getSessionList(), segment.getDemographicValues());
			}		
		}
		
		return respondentTreeHolder.source.getSessionList();
	}
	
	// Update button states according to table contents
	final void updateButtonStates() {
		// True whenever the table has any row, selected or not.
		boolean isSegmentSelected = hasSegmentRows();
		boolean hasEmptySegment = hasEmptySegment();
				
		// Edit and delete need segment rows, the empty segment warning shows only when a segment has no respondents
		for (Iterator i=buttonsByLabel.keySet().iterator(); i.hasNext();) {
			String buttonLabel = (String) i.next();
			JButton button = (JButton) buttonsByLabel.get(buttonLabel);
			
			if (buttonLabel.equals(editSegmentText)) {			
				button.setEnabled(isSegmentSelected);
			} else if (buttonLabel.equals(deleteSegmentText)) {			
				button.setEnabled(isSegmentSelected);
			} else if (buttonLabel.equals(emptySegmentText)) {					
				button.setVisible(hasEmptySegment);
			}
		}
	}
	
	// Check if segment table contains rows
	private boolean hasSegmentRows() {
		if (segmentTable.getRowCount() > 0) {
			return true;
		} 
		
		return false;
	}
	
	// Check if list of segments contains empty segments (i.e. segments with no respondents)
	private boolean hasEmptySegment() {
		// Get respondents belonging to each segment	 
		for (Iterator i=segmentRespondents.keySet().iterator(); i.hasNext();) {
			String segmentName = (String) i.next();
			ArrayList respondentsFormSegment = (ArrayList) segmentRespondents.get(segmentName);
			
			// If there are no respondents, return true
			if (respondentsFormSegment.size() <= 0) { 
				return true;
			}
		}	
		
		return false;
	}
	
	@Override
	public final void actionPerformed(ActionEvent action) {
		String btnLabel = action.getActionCommand();
		
		if (btnLabel.equals(addSegmentText) || btnLabel.equals(addSegmentButtonText)) {					
			// Open add segment dialog
			showSegmentDialog(addSegmentText, "", "");	
			
			updateButtonStates();
		
		} else if (btnLabel.equals(editSegmentText)) {				
			// Open edit segment dialog
			showSegmentDialog(editSegmentText, getSelectedSegmentName(), descriptionArea.getText());	
		} else if (btnLabel.equals(deleteSegmentText)) {									
			// Confirm delete
			int confirm = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the segment \"" + getSelectedSegmentName() + "\"?", "Delete Segment?", JOptionPane.OK_CANCEL_OPTION);
			
			// 0 is JOptionPane.OK_OPTION.
			if (confirm == 0) {				
				String selectedSegmentName = getSelectedSegmentName();
				Segment segment = findSegment(selectedSegmentName);
				int selectedSegmentIndex = segments.indexOf(segment);

				// Remove segment row and delete segment	
				segmentRespondents.remove(segment.getName());
				segments.remove(selectedSegmentIndex);			
				// One row shorter than the table; exactly one row, the selected one, is skipped
				// while copying.
				String[][] data = new String[segmentTableModel.getRowCount()-1][SegmentPanel.columnNames.length];			
			
				int row = 0;
				
				// Add rows except for selected row
				for (int rowIndex=0; rowIndex<segmentTableModel.getRowCount(); rowIndex++) {
					if (rowIndex != segmentTable.getSelectedRow()) {
						for (int colIndex=0; colIndex<segmentTableModel.getColumnCount(); colIndex++) {
							data[row][colIndex] = (String) segmentTableModel.getValueAt(rowIndex, colIndex);
						}
						
						row++;
					}
				}
				
				segmentTableModel.setData(data);	
				segmentTableModel.fireTableDataChanged();
				
				// If the selection is out of range, select the first row
				if (segmentTable.getSelectedRow() < 0 || segmentTable.getSelectedRow() >= segmentTableModel.getRowCount()) {
					if (segmentTableModel.getRowCount() > 0) {
						// Update selection
						segmentTable.setRowSelectionInterval(0, 0);
					}
				}
				
				// Runs after the selection is repaired so the description and both trees follow
				// the new selection.
				showSelectedSegment();
				updateSegmentCard();	
				updateRowCount();
			}			
			
			updateButtonStates();
		} else if (btnLabel.equals("Define Demographics") || btnLabel.equals(analyseSegmentsLabel)) {
			int response = mainPanel.checkAnalyticsChanges();
			// A response of 2 aborts the switch
			if (response == 2) {
				return;
			}
			segmentHost.showView(btnLabel);
			
		} else if (btnLabel.equals("Select/unselect all respondents")) {
			if (selectAllCheckBox.isSelected()) {
				// Selecting every trial row and then saving below gives the selected segment all
				// respondents.
				selectTrialRows();
			}
			else {
				// Clearing and then saving below leaves the selected segment with an empty list,
				// which shows the empty-segment button.
				respondentTreeHolder.treeTable.tree.clearSelection();
				segmentTableModel.fireTableDataChanged();
				updateSelectedCount();
			}
			
			// Save changes
			saveSegmentRespondents();
			
			updateButtonStates();
		} else if (btnLabel.equals(emptySegmentText)) {
			JOptionPane.showMessageDialog(null, "Empty segments found!\n\nAdd respondents to the empty segment(s) or delete the empty segment(s) to resolve.", "Error", JOptionPane.ERROR_MESSAGE);		
		}
	}
	
	// Show the add/edit segment dialog
	private void showSegmentDialog(String addOrCancel, String segmentName, String description) {		
		// Set to 1 on any rejected input; the dialog then reopens with what was typed,
		// recursively, until the user cancels or enters an accepted name.
		int duplicate = 0;		
		
		// Create text field for segment name
		JTextField nameField = new JTextField();
		// Segment names are limited to 20 characters.
		nameField.setDocument(new com.elvazo.guiComponents.LengthLimitedDocument(20));
		nameField.setText(segmentName); 
		nameField.setPreferredSize(new Dimension(200, 40)); 
		nameField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		nameField.addAncestorListener(new com.elvazo.guiComponents.RequestFocusListener()); 	
		
		// Add name field components to its own panel
		JPanel nameFieldPanel = new JPanel(new BorderLayout(0, 5)); 
		nameFieldPanel.add(new JLabel("Segment Name"), BorderLayout.NORTH);
		nameFieldPanel.add(nameField, BorderLayout.CENTER);
		
		// Create text area for segment description
		JTextArea descriptionTextArea = new JTextArea(); 
		descriptionTextArea.setDocument(new com.elvazo.guiComponents.LengthLimitedDocument(maxDescriptionLength));
		descriptionTextArea.setText(description); 
		descriptionTextArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		descriptionTextArea.setPreferredSize(new Dimension(400, 175)); 
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		
		// Add description area components to its own panel
		JPanel descriptionAreaPanel = new JPanel(new BorderLayout(0, 5)); 
		descriptionAreaPanel.add(new JLabel("Segment Description"), BorderLayout.NORTH);
		descriptionAreaPanel.add(descriptionTextArea, BorderLayout.CENTER);
		
		JPanel panel = new JPanel(new BorderLayout(0, 10)); 
		panel.add(nameFieldPanel, BorderLayout.NORTH);
		panel.add(descriptionAreaPanel, BorderLayout.CENTER);			
		
		int confirm = JOptionPane.showConfirmDialog(null, panel, addOrCancel, JOptionPane.OK_CANCEL_OPTION);
		
		if (confirm == 0) {	
			String segmentName2 = nameField.getText();
			String description2 = descriptionTextArea.getText();
			
			// Check segment name is not empty
			if (!segmentName2.isEmpty()) {
				// Names are checked in order: not empty, not a case-insensitive duplicate of
				// another row, then no character outside letters, digits, '.', '_', space and '-'.
				boolean isDuplicateName = isDuplicateName(addOrCancel.equals(editSegmentText), segmentName2);
				
				// Check whether segment name already exists
				if (!isDuplicateName) {
					// Check segment name contains only allowed characters
					if (!ButtonMouseListeners.containsMatch(segmentName2, "[^A-Za-z0-9._. .-]")) {
						// Add segment
						if (addOrCancel.equals(addSegmentText)) {
							// Create and add segment row and segment					
							Segment segment = new Segment(segmentName2, description2);
							segments.add(segment);
							// A new segment starts with an empty respondent list, so saveSegments
							// refuses to save until respondents are chosen or the segment is
							// deleted.
							segmentRespondents.put(segment.getName(), new ArrayList());
							
							// addSegmentRow selects the new row, which updateSegmentCard and
							// showSelectedSegment then use.
							addSegmentRow(segmentName2);
							updateSegmentCard();							
							showSelectedSegment();
							updateRowCount();
							
						// Edit segment
						} else {									
							// The old name must be read before the table cell is renamed below,
							// since both the segment and its respondents are found by it.
							String selectedSegmentName = getSelectedSegmentName();
							Segment segment = findSegment(selectedSegmentName);
							ArrayList respondents = (ArrayList) segmentRespondents.get(selectedSegmentName);
							
							// Remove old segment
							int selectedSegmentIndex = segments.indexOf(segment);
							// The edited segment moves to the end of the list while the table rows
							// keep their order; lookups go by name, not index.
							segments.remove(selectedSegmentIndex);
							segmentRespondents.remove(selectedSegmentName);
							
							// Add new segment	
							segment.setName(segmentName2);
							segment.setDescription(description2);
							// Respondents are re-keyed under the new name so segmentRespondents
							// stays in step with the table.
							segmentRespondents.put(segmentName2, respondents);
							segments.add(segment);							
							
							segmentTable.setValueAt(segmentName2, segmentTable.getSelectedRow(), 0); 
							segmentTableModel.fireTableDataChanged();
						}
												
						descriptionArea.setText(description2);		
					} else {
						JOptionPane.showMessageDialog(null, "Segment name can only contain alphanumeric characters and a couple of special characters!\n\nAllowed characters: [A-Z, a-z, 0-9, ., _ ]", "Error", JOptionPane.ERROR_MESSAGE);
						duplicate = 1;
					}
				} else {
					JOptionPane.showMessageDialog(null, "Segment name already exists!", "Error", JOptionPane.ERROR_MESSAGE);							
					duplicate = 1;
				}
				
			} else {
				JOptionPane.showMessageDialog(null, "Segment name cannot be empty!", "Error", JOptionPane.ERROR_MESSAGE);
				duplicate = 1;
			}
			
			// If the input was rejected, re-display dialog for segment to be re-edited
			if (duplicate == 1) {
				showSegmentDialog(addOrCancel, segmentName2, description2);
			}
		}
	}
	
	// Check whether a segment with the specified name already exists
	private boolean isDuplicateName(boolean isEdit, String segmentName) {
		// If in edit mode and existing segment name is same as entered name, there's no need to check for duplicate!
		if (isEdit && getSelectedSegmentName().equals(segmentName)) {
			return false;
		}
		
		// Look for same key
		for (int rowIndex=0; rowIndex<segmentTable.getRowCount(); rowIndex++) {
			if (isEdit && segmentTable.getSelectedRow() == rowIndex) {
				// Ignore duplicate entry
			} else if (String.valueOf(segmentTable.getValueAt(rowIndex, 0)).equalsIgnoreCase(segmentName)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Get empty segment names
	public final List getEmptySegmentNames() {
		List emptySegmentNames = new ArrayList();
		
		for (Iterator s=segmentRespondents.keySet().iterator(); s.hasNext();) {
			String segmentName = (String) s.next();
			
			List respondents = (ArrayList) segmentRespondents.get(segmentName);
			
			if (respondents == null) {
				emptySegmentNames.add(segmentName);
			} else {
				if (respondents.size() == 0) {
					emptySegmentNames.add(segmentName);
				}
			}
		}	
		
		return emptySegmentNames;
	}
	
	// Show empty segments warning
	public final void showEmptySegmentsWarning() {
		List emptySegmentNames = getEmptySegmentNames();
		StringBuilder sb = new StringBuilder();
		sb.append("Save cancelled!\n\nThe following Segments contain no Respondents:");
		
		for (Iterator i=emptySegmentNames.iterator(); i.hasNext();) {
			String segmentName = (String) i.next();
			sb.append("\n - " + segmentName);
		}
		
		sb.append("\n\nPlease add Respondents or delete the Segments in order to proceed");
		
		JOptionPane.showMessageDialog(null, sb.toString(), "Save Cancelled", JOptionPane.WARNING_MESSAGE);

	}

	// Get selected segment name
	private String getSelectedSegmentName() {		
		// Returns "" when there are no rows; the dialog rejects empty names, so "" never finds a
		// segment.
		if (segmentTable != null && segmentTable.getRowCount() > 0) {
			return String.valueOf(segmentTable.getValueAt(segmentTable.getSelectedRow(), 0));
		}
		
		return "";
	}
	
	// Show the segment card matching whether there are segment rows
	private void updateSegmentCard() {
		AnalyticsPanel.showCard(segmentCardPanel, segmentTable.getRowCount() > 0 ? "Yes segment data!" : "No segment data!");
	}	
	
	// Confirm reset
	public final void confirmResetSegments() {		
		// Confirm reset
		int confirm = JOptionPane.showConfirmDialog(null, "Are you sure you want to reset all segments for this study? \n\nN.B. You will lose any unsaved changes to this study!", "Reset Segments?", JOptionPane.OK_CANCEL_OPTION);
		
		if (confirm == 0) {
			this.resetSegments();
			
			// Update row count
			updateRowCount();
		}
	}
	
	// Reset segments
	public final void resetSegments() {
		// Load segments
		this.loadStudySegments(this.studyName);		
	}

	// Save segments
	public final void saveSegments() {	
		// If empty segments present, prevent save from continuing and show warning 
		List emptySegmentNames = getEmptySegmentNames();
		
		// Empty segments block the whole save; nothing is written.
		if (emptySegmentNames.size() > 0) {
			showEmptySegmentsWarning();
			return;
		}
		
		// Any exception stops the save without a message; the PLAYBACK listener is removed on both
		// paths.
		try {
			// Switch view while saving
			mainPanel.addListener(ViewState.PLAYBACK);
			
			// Save segments into database, setting generated segment ID for each
			segments = ConsensysMainPanel.getInstance().getStudyDatabase().saveSegments(segments, this.studyId);				
			
			// Loop through segment respondents
			for (Iterator i=segmentRespondents.keySet().iterator(); i.hasNext();) {
				String segmentName = (String) i.next();			
				
				ArrayList respondentsForSegment = (ArrayList) segmentRespondents.get(segmentName);
				Segment segment = findSegment(segmentName);
				
				// Save segment respondents into database, including generated segment ID
				ConsensysMainPanel.getInstance().getStudyDatabase().linkRespondentsToSegment(segment, respondentsForSegment);
			}
			
			// Switch view back
			mainPanel.removeListener(ViewState.PLAYBACK);
		}
		catch (Exception e) {			
			// Switch view back
			mainPanel.removeListener(ViewState.PLAYBACK);
		}
	}
	
	/**
	 * The database is closed and reopened first; a failure there is only printed and loading goes
	 * on.
	 */
	public final void loadStudySegments(String studyName) {
		// Close and reopen the database
		try {
			ConsensysMainPanel.getInstance().getStudyDatabase().close();
			ConsensysMainPanel.getInstance().getStudyDatabase().open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.studyName=studyName;
		// If the lookup fails, studyId keeps its previous value.
		try {
			// Get study ID
	        this.studyId=ConsensysMainPanel.getInstance().getStudyDatabase().getStudyId(studyName);			
		}
		catch (Exception e) {
		}
		
		// Order matters: loadSegments selects the first row before the trees are built, and
		// showSelectedSegment needs the demographic tree that only refreshDemographics creates.
		refreshManagePanel();
		loadSegments();
		refreshDemographics();
		loadRespondents();
		updateStudySelection();
		refreshRespondents();
		showSelectedSegment();
		updateSelectedCount();
		updateRowCount();
		updateButtonStates();
	}
	
	/**
	 * Replaces the header the constructor placed at NORTH with a freshly built one.
	 */
	private void refreshManagePanel() {
		remove(((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH)); 
		add(segmentHost.createHeaderPanel(manageSegmentsPanelState, "Manage Segments"), BorderLayout.NORTH);
		revalidate();
		repaint();
	}
	
	private void loadRespondents() {
		respondentDetails = new ArrayList(); 
		
		try {
			respondentDetails = ConsensysMainPanel.getInstance().getStudyDatabase().getRespondents(this.studyId);			
		}
		catch (Exception e) {
		}
	}
	
	// Load segments from local database
	private void loadSegments() {		
		// Cleared first so segments and respondents of a previously loaded study do not remain.
		clearSegments();		
			
		// The local names shadow the fields; the this-qualified ones are the panel's state.
		ArrayList segments = fetchSegments();		
		for (Iterator i=segments.iterator(); i.hasNext();) {
			Segment segment = (Segment) i.next();
			this.segments.add(segment);
			
			ArrayList segmentRespondents = fetchSegmentRespondents(segment.getId());
			this.segmentRespondents.put(segment.getName(), segmentRespondents);
		}
		
		// Sort segments
		Collections.sort(this.segments, new SegmentComparator());
		
		// Add rows
		Object[][] data = new Object[this.segments.size()][1];
		
		// Rows are written in sorted list order, so right after loading row i names segments[i].
		for (int i=0; i<data.length; i++) {
			data[i][0] = ((Segment)this.segments.get(i)).getName();
		}
		
		segmentTableModel.setData(data);
		segmentTableModel.fireTableDataChanged();
		
		// Select first row
		if (data.length != 0) {
			segmentTable.setRowSelectionInterval(0, 0);
		}
		
		updateSegmentCard();
	}
	
	/**
	 * Returns an empty list when the lookup fails.
	 */
	private ArrayList fetchSegmentRespondents(long segmentId) {
		ArrayList segmentRespondents = new ArrayList();
		
		try {
			segmentRespondents = ConsensysMainPanel.getInstance().getStudyDatabase().getRespondentsForSegment(studyId, segmentId);
		}
		catch (Exception e) {
		}
		
		return segmentRespondents;
	}
	
	// Clear segments
	private void clearSegments() {
		segmentRespondents.clear();
		segments.clear();
		segmentTableModel.setData(new Object[0][]);
		segmentTableModel.fireTableDataChanged();
	}
	
	// Fetch all segments from database
	private ArrayList fetchSegments() {
		// A failed lookup leaves this empty list, which loadSegments treats as a study without
		// segments.
		ArrayList segments = new ArrayList();
		
		try {
			segments = ConsensysMainPanel.getInstance().getStudyDatabase().getSegments(this.studyId);
		}
		catch (Exception e) {
		}
		
		// Sort segments
		Collections.sort(segments, new SegmentComparator());
		
		return segments;
	}

	// Refresh demographics
	private void refreshDemographics() {
		loadDemographics();
		
		// Remove previous demographic tree and add updated
		demographicTreePanel.removeAll();
		demographicTreePanel.add(createDemographicTree(), BorderLayout.CENTER);
		demographicTreePanel.revalidate();
		demographicTreePanel.repaint();	
	
		// Card names must match those added in the constructor.
		AnalyticsPanel.showCard(demographicCardPanel, demographicTreeHolder.treeTable.getRowCount() > 0 ? "Yes demographics" : "No demographics");
	}
	
	// Load demographics from local database		
	private void loadDemographics() {			
		// Fetch all demographics with values
		List demographics = new ArrayList();
		
		try {
			demographics = ConsensysMainPanel.getInstance().getStudyDatabase().getDemographics(this.studyId);
		}
		catch (Exception e) {
		}
		
		// Sorted before insertion into the LinkedHashMap, which keeps this order for the
		// demographic tree; a new map object replaces the old one.
		Collections.sort(demographics, new DemographicComparator());
		
		// Add demographics with values onto HashMap
		this.demographicValues = new LinkedHashMap();
		
		for (Iterator i=demographics.iterator(); i.hasNext();) {
			Demographic demographic = (Demographic) i.next();
			demographicValues.put(demographic, demographic.getValues());
		}
	}	
		
	// Refresh respondents
	final void refreshRespondents() {
		// Remove previous trial tree and add updated
		respondentTreePanel.removeAll();
		respondentTreePanel.add(createRespondentTree(), BorderLayout.CENTER);
		respondentTreePanel.revalidate();
		respondentTreePanel.repaint();	
		
		// Runs after the rebuild so the selected segment's respondents show as selected in the new
		// tree.
		selectDeviceRows();

		// Card names must match those added in the constructor.
		AnalyticsPanel.showCard(respondentCardPanel, respondentTreeHolder.treeTable.getRowCount() > 0 ? "Yes respondents" : "No Respondents!");
	}
	
	/**
	 * Respondents are compared by count, then each stored respondent must have a database
	 * counterpart with the same start time, driver name and condition name.
	 */
	public final boolean hasUnsavedChanges() {
		// Check if segments from database differ from the segments displayed
		if (segmentsDiffer()) {
			return true;
		}
				
		// Check if segment respondents in hash map for current segment differ from the segment respondents belonging to current segment in the respondents join table in the database
		for (Iterator i=segments.iterator(); i.hasNext();) {
			Segment segment = (Segment) i.next();
			
			// Get respondents for unsaved segment
			ArrayList respondentsForSegment = (ArrayList) segmentRespondents.get(segment.getName());

			if (respondentsForSegment == null) {
				return true;
			}
			
			// Get respondents already belonging to current segment, from the master respondents list associated with the segment
			ArrayList respondentsOfSegment = fetchSegmentRespondents(segment.getId());
			
			if (respondentsForSegment.size() != respondentsOfSegment.size()) {
				return true;
			}
						
			// Check if respondents loaded from database are present in the respondents already in the segment 
			for (Iterator b=respondentsForSegment.iterator(); b.hasNext();) {
				RespondentDetails originalRd = (RespondentDetails) b.next();
				
				// Get segment specific start time of current respondent
				long respondentStartTime = originalRd.startTime;
				
				// Use start time to identify respondent details
				String driverName = originalRd.deviceName;
				String conditionName = originalRd.macAddress;
				boolean sameStartTime = false;
				
				for (Iterator o=respondentsOfSegment.iterator(); o.hasNext();) {
					RespondentDetails rd = (RespondentDetails) o.next();
					
					if (rd.startTime == respondentStartTime && rd.deviceName.equals(driverName) && rd.macAddress.equals(conditionName)) {
						sameStartTime = true;
					}
				}
				
				if (!sameStartTime) {
					return true;
				}
			}
		}
			
		return false;
	}
	
	// Check whether the current segments differ from the segments saved to the database 
	private boolean segmentsDiffer() {
		// Any exception falls through to false, which reports no difference. Counts must match,
		// and every database segment needs an in-memory segment with the same id, name,
		// description and number of demographics.
		try {
			ArrayList segmentsOfStudy = ConsensysMainPanel.getInstance().getStudyDatabase().getSegments(studyId);			
			
			if (segments.size() != segmentsOfStudy.size()) {
				return true;
			}
			
			// Each segment in the database needs a matching displayed segment, otherwise return true
			for (Iterator i=segmentsOfStudy.iterator(); i.hasNext();) {
				Segment segmentOfStudy = (Segment) i.next();
				boolean sameSegmentId = false;			
				
				segmentSearch:
				for (Iterator b=segments.iterator(); b.hasNext();) {
					Segment segment = (Segment) b.next();	

					// A segment with a null id, one never saved, never matches.
					if (segment.getId() != null && segment.getId().equals(segmentOfStudy.getId())) {
						if (segment.getName().equals(segmentOfStudy.getName()) && segment.getDescription().equals(segmentOfStudy.getDescription())
								&& segment.getDemographicValues().size() == segmentOfStudy.getDemographicValues().size()) {
							// A segment without demographics matches directly
							if (segment.getDemographicValues().isEmpty()) {
								sameSegmentId = true;
								break;
							}
							
							// Otherwise one demographic whose values all exist in the database segment makes a match
							for (Iterator d=segment.getDemographicValues().keySet().iterator(); d.hasNext();) {
								Demographic demographic = (Demographic) d.next();
								HashMap demographicValues = (HashMap) segment.getDemographicValues().get(demographic);								
								
								// Skip demographics that do not exist in database segment demographics
								if (findSegmentDemographic(segmentOfStudy, demographic.getName()) == null) {
									continue;
								}
								
								// Get segment demographic values for demographic under consideration
								Demographic segmentDemographic = findSegmentDemographic(segmentOfStudy, demographic.getName());
								HashMap segmentDemographicValues = (HashMap) segmentOfStudy.getDemographicValues().get(segmentDemographic);
								
								// Skip demographics whose number of values differs from the database
								if (demographicValues.size() != segmentDemographicValues.size()) {
									continue;
								}
								
								// Two empty value maps for the same demographic count as a match.
								if (demographicValues.isEmpty()) {
									sameSegmentId = true;
									break segmentSearch;
								}
								
								boolean allValuesFound = true;
								
								for (Iterator v=demographicValues.values().iterator(); v.hasNext();) {
									boolean sameDemogId = false;
									DemographicValue demValue = (DemographicValue) v.next();
									
									for (Iterator i2=segmentDemographicValues.values().iterator(); i2.hasNext();) {
										DemographicValue segValueOfStudy = (DemographicValue) i2.next();
										
										if (java.util.Objects.equals(demValue.getId(), segValueOfStudy.getId())) {
											sameDemogId = true;
										}
									}
									
									if (!sameDemogId) {
										allValuesFound = false;
										break;
									}
								}
								
								if (allValuesFound) {
									sameSegmentId = true;
									break segmentSearch;
								}
							}
						}
					}
				}
				
				if (!sameSegmentId) {
					return true;
				}
			}
		}
		catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * Returns the first demographic with that name, or null.
	 */
	private static Demographic findSegmentDemographic(Segment segment, String demographicName) {
		for (Iterator i=segment.getDemographicValues().keySet().iterator(); i.hasNext();) {
			Demographic d = (Demographic) i.next();
			if (d.getName().equals(demographicName)) {
				return d;
			}			
		}
		
		return null;
	}
}
