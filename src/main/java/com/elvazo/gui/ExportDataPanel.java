/*
 * Builds and drives a Swing panel that lists trials in a sortable tree table and lets the user
 * delete, process, filter, describe and export the selected trials, sessions and devices. Nearly
 * every operation first calls getSelectedTrialMap, which records the first selected trial in
 * selectedTrialName; the raw and filtered selection maps, the per-source session maps and the
 * Trial object are then all read for that name. Export runs from readExportSettings through a
 * modal options dialog, selection filters, a folder-exists check and a database check of timestamp
 * availability, and ends by starting ExportTask on its own thread behind a ProgressDialog; delete
 * follows the same pattern with DeleteTask. A layered overlay offers APPLY/SKIP for pending event
 * markers, and a card panel on the right rebuilds editable description cards, keyed by session
 * number plus source suffix, each time the table selection changes.
 */
package com.elvazo.gui;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.FilterSettings;
import com.elvazo.consensys.common.IconKey;
import com.elvazo.consensys.common.VideoFileUtils;
import com.elvazo.consensysApi.Abstract.ConsensysApi;
import com.elvazo.consensysApi.Abstract.ManagerType;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseHandler.EXPORT_TIMESTAMP_TYPE;
import com.elvazo.database.DatabaseManager;
import com.elvazo.database.DbSelectionFilterDetails;
import com.elvazo.database.UtilTrialSelection;
import com.elvazo.database.UtilTrialSelection.DB_SELECTION_FILTER_OPTION;
import com.elvazo.dataprocessing.DataProcessor;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ExportFileFormat;
import com.elvazo.driverUtilities.ShimmerVersionInfo;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.base.BaseTrialPanel;
import com.elvazo.gui.components.OverlayPanel;
import com.elvazo.progress.ProcessResult;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.EventMarker;
import com.elvazo.session.ProcessedChannel;
import com.elvazo.session.Session2;
import com.elvazo.session.SortKey;
import com.elvazo.session.TrialComparator;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.SortableTreeTableModel;
import com.elvazo.treeTable.common.TreeTableType;
import com.elvazo.treeTable.general.ColumnIndex;
import com.elvazo.treeTable.general.DataTreeNode;
import com.elvazo.treeTable.general.DataTreeTableModel;
import com.elvazo.treeTable.general.NodeType;
import com.elvazo.utilShimmerSoftware.ImageResources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.JTableHeader;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

/**
 * Extends BaseTrialPanel and acts as the ActionListener for its own action buttons, the SAVE
 * button and the SD edit/reset toggles, routing each by its action-command string. Much of the
 * state used here comes from the base class: trialSelection, consensysApi, logger, scaledIcons,
 * manageDataTreeTable, initialColumn, sortOrderAscending, trialLevelSelected and the two sync
 * flags.
 */
public final class ExportDataPanel extends BaseTrialPanel implements ActionListener {

	/**
	 * Timestamp type for the next export. readExportSettings sets it from the combo index, then
	 * checkTimestampAvailability and assessTimestampAvailability may overwrite it device by
	 * device, so the value left after those checks can differ from what the user picked in the
	 * combo.
	 */
	public EXPORT_TIMESTAMP_TYPE exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;
	
	/**
	 * Icons for the APPLY and SKIP labels built in buildApplyPanel, scaled once when the panel is
	 * created, to 102 and 96 pixels square.
	 */
	final Icon applyIcon = new ImageIcon(ImageResources.applyGreyImage.getScaledInstance(102, 102, Image.SCALE_SMOOTH));
	final Icon applyHoverIcon = new ImageIcon(ImageResources.applyOrangeImage.getScaledInstance(102, 102, Image.SCALE_SMOOTH));
	final Icon skipIcon = new ImageIcon(ImageResources.skipGreyImage.getScaledInstance(96, 96, Image.SCALE_SMOOTH));
	final Icon skipHoverIcon = new ImageIcon(ImageResources.skipOrangeImage.getScaledInstance(96, 96, Image.SCALE_SMOOTH));
	/**
	 * Small info icons that buildOptionHeader places beside each export option, plus two larger
	 * images for the sensor-data and response-data options, all loaded from the classpath and
	 * scaled at construction.
	 */
	final Icon infoIconGrey = new ImageIcon(new ImageIcon(ImageResources.class.getResource("/Header_Dock/info_grey.png")).getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));
	final Icon infoIconOrange = new ImageIcon(new ImageIcon(ImageResources.class.getResource("/Header_Dock/info_orange.png")).getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));
	final Icon sensorDataInfoIcon = new ImageIcon(new ImageIcon(ImageResources.class.getResource("/sensor_data_file.png")).getImage().getScaledInstance(750, 380, Image.SCALE_SMOOTH));
	final Icon responseDataInfoIcon = new ImageIcon(new ImageIcon(ImageResources.class.getResource("/response_data_file.png")).getImage().getScaledInstance(800, 356, Image.SCALE_SMOOTH));
	

	// Views
	JLabel expandAvailableLabel;
	private ImageIcon addSessionGreyIcon = new ImageIcon("/add session grey.png");
	private ImageIcon addSessionOrangeIcon = new ImageIcon("/add session orange.png");
	private ImageIcon removeSessionGreyIcon = new ImageIcon("/remove session grey.png");
	private ImageIcon removeSessionOrangeIcon = new ImageIcon("/remove session orange.png");

	/**
	 * Action buttons in left-to-right creation order. Each label is also the button's name and
	 * action command, and dispatchAction matches these exact strings, so renaming one here breaks
	 * its routing; buildActionButtons decides per edition which of them are actually added.
	 */
	private static final String[] buttonLabels = { "DELETE",
													"DOWNLOAD",
												    "REFRESH",
												    "PROCESS SD",
												    "PROCESS",
												    "EXPORT",
												    "EVENTS"};

	/**
	 * Step header texts; buildStepHeader reads stepNumbers and stepDescriptions at the same index,
	 * so both arrays must keep the same length.
	 */
	private static String[] stepNumbers = {"1. ",
			 						 "2. ",
			 						 "3. "};

	private static String[] stepDescriptions = {"Select the trial to export",
			 						 "Select the sessions to export",
			 						 "Configure the export settings"};

	/**
	 * Display texts for the delimiter combo; their positions 0, 1 and 2 are what updateDelimiter
	 * maps to tab, comma and semicolon.
	 */
	private static String[] delimiterOptions = {"tab (\\t)",
            								"Comma (,)",
            								"Semicolon (;)"};

	/**
	 * Export extensions indexed by the file-format combo. buildOptionsPanelContent reads entries
	 * by ExportFileFormat ordinals, CSV for the default and MAT to disable the delimiter combo, so
	 * this order has to match that enum.
	 */
	private static String[] fileExtensions  = {".csv", ".dat", ".txt", ".mat"};
    /**
     * Combo index to calibration type: index 0 is CAL and index 1 is UNCAL; an UNCAL choice adds
     * the COMPATIBLE_UNCAL selection filter in buildExportFilters.
     */
    public static final CalibrationType[] dataFormats = {CalibrationType.CAL, CalibrationType.UNCAL};
	/**
	 * Timestamp combo texts. readExportSettings turns the selected index into
	 * EXPORT_TIMESTAMP_TYPE.values()[index], so entries must follow the enum's declaration order;
	 * the constructor replaces this static array with a two-entry one in some editions, which also
	 * affects panels built afterwards.
	 */
	private static String[] timestampOptions = {"Unix",
                                    			"Formatted Local",
                                    			"Shimmer"};
	private JLabel[] stepLabels;
	/**
	 * Caption shown under each overlay label, read at the same index as stepLabels; with events
	 * disabled only the first caption is used.
	 */
	private String [] eventMarkerOptions = {"Apply event markers to recorded datasets", "Skip to the MANAGE DATA panel"};
	/**
	 * Static alias of fileExtensions, set in the constructor; readExportSettings and
	 * buildOptionsPanelContent index into it.
	 */
	public static String[] exportFileExtensions;
    /**
     * When true, setProgressRows appends one extra row for database compaction to each progress
     * table.
     */
    protected boolean compactDatabase = false;
    private EventMarkerSelectionDialog trialSelectionDialog;
    private OverlayPanel exportOverlay;
	private JPanel exportContentPanel;
	private JPanel cardPanel;
	private JPanel stepHeaderPanel;
	private JPanel availableDataPanel;
	private JPanel optionsPanel;
	private JPanel actionButtonsPanel;
	JPanel eastPanel;
	private JPanel descriptionCardPanel;
	/**
	 * Static holder for the table area; buildApplyPanel places it in the centre of
	 * exportContentPanel, and refreshSessionCards swaps its content in place without rebuilding
	 * the rest of the layout.
	 */
	static private JPanel exportPanelHolder;
	private JPanel descriptionsPanel;
	private JPanel applyPanel;
	private JPanel exportOptionsPanel;
	private NoDataPanel noTrialSelectedPanel;
	private NoDataPanel noDatabasePanel;
	private JButton saveButton;
	private Font headerFont;
	private Font subHeaderFont;
	private Font sectionFont;
	private Font labelFont;
	private Font smallFont;
	private Border cardBorder;
	private Border panelBorder;
	private Border textBorder;
	private Border labelBorder;
	// Comboboxes 
	static LabelledComboBox fileFormatSelector; 
	/**
	 * The option combos are static, so every instance shares them; buildOptionsPanelContent
	 * recreates them on each layout build, and buildExportOptionsPanel adds the same instances to
	 * the export dialog, which in Swing takes them out of their previous parent.
	 */
	static LabelledComboBox fileDelimiterSelector;
	static LabelledComboBox timestampFormatSelector; 
	static DataFormatSelector dataFormatSelector;
	static LabelledComboBox chunkSizeSelector;
	JFileChooser folderChooser;
	/**
	 * Folder name for the export; buildFolderName overwrites it on every call, and
	 * updateExportPath appends it to the chooser's directory.
	 */
	String exportFolderName = "tmpSubFolder";
	String tmpSubFolder = "tmpSubFolder";
	/**
	 * Name of the trial that all selection lookups use. applyTrialSelection sets it to the first
	 * selected trial and buildSessionCardsHelper sets it from the clicked tree node; an empty name
	 * makes removeStaleSession skip its existence check.
	 */
	String selectedTrialName = "";
	/**
	 * Target folder for the export. It starts at the configured export directory and is replaced
	 * by updateExportPath, which checkExportFolderExists calls before every export attempt.
	 */
	String exportPath = AppConfig.exportDir;
	CalibrationType dataFormat;
	String exportFileExtension;
	/**
	 * Current delimiter, static and public; updateDelimiter rewrites it only for combo indexes 0
	 * to 2, otherwise the earlier value stays.
	 */
	public static String delimiter;
	/**
	 * Dialog for the running delete or export; a new one is created per run, and setProgressRows
	 * and compactDatabaseNow write into whichever one is current.
	 */
	ProgressDialog progressDialog;
	private ApplyEventMarkersDialog eventMarkerEditor;
	private DialogAddEditDeleteEventMarkersPlayback eventMarkersDialog;
	private ShimmerDataProcessingPanel processDialog;
	private static DialogS3Download s3DownloadDialog;
	JTextField folderNameField;
	private JScrollPane tableScrollPane;
	
	//Data
	private LinkedHashMap eventMarkersMap;
    DatabaseManager databaseManager;
    DatabaseHandler databaseHandler;
    private JTextField trialNameField;
    private JTextArea trialDescriptionArea;
    JCheckBox eventMarkerCheckBox;
    JCheckBox videoCheckBox;
	private String nameHint = "Name";
	private String descriptionHint = "Description";
	/**
	 * Number of databases reported by the manager; refreshAll rebuilds the layout only when it is
	 * above zero.
	 */
	private int databaseCount;
	private List trialsList = new ArrayList();
	private List sessionsList = new ArrayList();
	private List devicesList = new ArrayList();
	private List channelsList = new ArrayList();
	/**
	 * Start directory of the folder chooser and base of defaultExportPath, the Desktop folder
	 * under the user's home directory.
	 */
	public static File desktopDir = new File(System.getProperty("user.home") + "/Desktop");
	/**
	 * Updated by defaultExportPath to the most recently proposed export folder.
	 */
	public static File lastExportDir = new File(System.getProperty("user.home") + "/Desktop");
	public SortOrder sortOrder = SortOrder.ASCENDING;
	private int savedVerticalScroll = 0;
	private int savedHorizontalScroll = 0;
	private int sessionCount;
	int deviceCount;
	int deleteCount;
	public int currentStep = 2;
	/**
	 * Time of the event marker chosen for export, or -1 for none. buildExportOptionsPanel resets
	 * it for each dialog, selectEventMarker sets it when a positive time is picked, and
	 * hasEventMarker compares it with -1 to decide on the EVENT_MARKER filter.
	 */
	long eventMarkerTime = -1;
	private Image addGreyImage;
	private Image removeGreyImage;
	private Image addOrangeImage;
	private Image removeOrangeImage;
	Image editIcon;
	Image editIconOrange;
	private Image noDataImage;
	Image resetIcon;
	Image resetOrangeImage;
	private Image okImage;
	private Image warningImage;
	/**
	 * Read-only map from IconKey to a classpath resource path, filled once by the static block;
	 * initFontsAndIcons loads each path into an 18-pixel icon.
	 */
	private static Map iconResourceMap;
	/**
	 * After construction this mirrors loadSessionsState: true when no event markers are pending.
	 * buildApplyPanel passes it to setPanelEnabled, so true removes the APPLY/SKIP panel and false
	 * lays it over the export content.
	 */
	private boolean noDatabases = false;
	/**
	 * Static flag for unsaved description edits; while it is true, moving the table selection or
	 * calling compactDatabase saves the last node's descriptions, and saveDescription clears it
	 * after each write.
	 */
	public static boolean saveEnabled = false;
	/**
	 * Set by applyEvents before the apply dialog opens.
	 */
	boolean refreshPending = false;
	/**
	 * Whether SD and PC description cards and toggles are built and reset; the SD flag is turned
	 * off in the editions where isGqOrNeuroLynQ holds.
	 */
	private boolean showSdSessions = true;
	private boolean showPcSessions = true;
    /**
     * Edit toggles and description panes keyed by the same pair name, the session number followed
     * by the source's key suffix; buildSessionCardsHelper clears and refills both together, and
     * reset, edit and save find a pane by its toggle's name.
     */
    ConcurrentHashMap editToggleButtons = new ConcurrentHashMap();
    ConcurrentHashMap descriptionPanes = new ConcurrentHashMap();
	/**
	 * Static: the tree node chosen last, used to save its trial's pending descriptions before the
	 * selection moves on.
	 */
	static DataTreeNode lastSelectedNode = null;
	/**
	 * Runnable tasks created with the panel; each export or delete start runs the same task object
	 * on a new Thread.
	 */
	private ExportTask exportTask = new ExportTask(this);
	private DeleteTask deleteTask = new DeleteTask(this);
	
	static { //Icon references
		// Maps each IconKey to the image resource drawn for it; some keys share a path, for
		// example ALL_RTC and SYNC_DEVICE_YES both use the green tick.
		Map iconMap = new HashMap();
		iconMap.put(IconKey.ALL_RTC, "/tick green.png");
		iconMap.put(IconKey.AT_LEAST_ONE_RTC, "/warning orange.png");
		iconMap.put(IconKey.NONE_RTC, "/cross red.png"); 
		iconMap.put(IconKey.SYNC_SESSION_EXIT, "/multi reset grey.png");
		iconMap.put(IconKey.SYNC_SESSION_ENTER, "/multi reset orange.png");
		iconMap.put(IconKey.SYNC_DEVICE_YES, "/tick green.png");
		iconMap.put(IconKey.SYNC_DEVICE_NO, "/cross red.png");
		iconMap.put(IconKey.SYNC_DEVICE_MAYBE, "/cross orange.png");
		iconMap.put(IconKey.SYNC_SESSION_SOME, "/tick orange.png");	
		iconMap.put(IconKey.CONFIGURE_GREY_LARGE_WARNING, "/configure_grey_large_warning.png");
		iconMap.put(IconKey.CONFIGURE_GREY_LARGE, "/configure_grey_large.png");
		iconMap.put(IconKey.CONFIGURE_ORANGE_LARGE, "/configure_orange_large.png");
		iconMap.put(IconKey.WARNING_RED, "/Warning_Red_tab.png");
		iconMap.put(IconKey.NOT_AVAILABLE, "/not_available_grey.png");
		iconMap.put(IconKey.REPORT_GREY, "/leafIcon.png");
		iconMap.put(IconKey.REPORT_ORANGE, "/leafIcon_orange.png");
		iconMap.put(IconKey.STREAMING_EXIT, "/streaming_grey_large.png");
		iconMap.put(IconKey.STREAMING_ENTER, "/streaming_green_large.png");
		iconMap.put(IconKey.STREAMING_WITH_VID_EXIT, "/streaming_with_vid_grey_large.png");
		iconMap.put(IconKey.STREAMING_WITH_VID_ENTER, "/streaming_with_vid_green_large.png");
		iconResourceMap = Collections.unmodifiableMap(iconMap);
	}


	/**
	 * Loads the trial map and the pending-marker state before building the layout, because
	 * initLayout reads trialSelection and noDatabases.
	 */
	public ExportDataPanel(ConsensysMainPanel consensysPanel) {
		super(consensysPanel);
		
    	// Singleton manager used for every database read and write in this panel.
    	databaseManager =  DatabaseManager.getInstance();
    	// Publishes the extension list through the static alias that readExportSettings indexes.
    	exportFileExtensions = fileExtensions;
		if (AppConfig.isConsensysEdition()) {
			noDatabases = true;    		
    	}		
		else if (AppConfig.isGqOrNeuroLynQ()) {
			// Shortens the shared static timestamp list to its first two entries, so the third
			// timestamp type cannot be chosen, and SD description cards are not built.
			timestampOptions = new String[] {"Unix","Formatted Local"};
			showSdSessions = false;
		}
		// Default sort column is start time; this class always compares model columns against a
		// ColumnIndex constant minus one.
		initialColumn = ColumnIndex.START_TIME - 1;

    	reloadDatabases();
    	initLayout();
	}

	/**
	 * Switches cardPanel to a named card. Before buildNoDatabaseCard has created cardPanel the
	 * call does nothing, which is the case when buildSessionCards runs during the first
	 * initLayout.
	 */
	private void showCard(String cardName) {
		if (cardPanel != null) {
			CardLayout c = (CardLayout) cardPanel.getLayout();
			c.show(cardPanel, cardName);	
		}
	}
	
	/**
	 * Creates fonts, images, the scaled IconKey icons and the borders; initLayout calls it first
	 * because every builder after it uses these fonts and borders.
	 */
	private void initFontsAndIcons() {
		// Preloading icon images, fonts & styles
		headerFont = new Font("Calibri",Font.BOLD,22);
		subHeaderFont = new Font("Calibri",Font.PLAIN,18);
		sectionFont  = new Font("Calibri",Font.BOLD,16);
		labelFont  = new Font("Calibri",Font.BOLD,13);
		smallFont = new Font("Calibri",Font.PLAIN,14);
		noDataImage = new ImageIcon(getClass().getResource("/no data grey.png")).getImage();
		addGreyImage = new ImageIcon(getClass().getResource("/add grey.png")).getImage();
		removeGreyImage = new ImageIcon(getClass().getResource("/remove grey.png")).getImage();
		addOrangeImage = new ImageIcon(getClass().getResource("/add orange.png")).getImage();
		removeOrangeImage = new ImageIcon(getClass().getResource("/remove orange.png")).getImage();
		editIcon = new ImageIcon(getClass().getResource("/edit grey.png")).getImage();
		editIconOrange = new ImageIcon(getClass().getResource("/edit orange.png")).getImage();
		resetIcon = new ImageIcon(getClass().getResource("/reset grey.png")).getImage();
		resetOrangeImage = new ImageIcon(getClass().getResource("/single reset orange.png")).getImage();
		okImage = new ImageIcon(getClass().getResource("/ok green.png")).getImage();
		warningImage = new ImageIcon(getClass().getResource("/warning orange.png")).getImage();

		// Initialise the HashMap with the icon references
		Image temp;
		// Each key of iconResourceMap gets an 18 by 18 icon in scaledIcons, replacing the earlier
		// entry when the layout is rebuilt.
		for (IconKey key : (Set<IconKey>) iconResourceMap.keySet()) {
			temp = new ImageIcon(getClass().getResource((String)iconResourceMap.get(key))).getImage();
			scaledIcons.put(key, new ImageIcon(temp.getScaledInstance(18, 18, Image.SCALE_SMOOTH)));
		}

		// labelBorder draws a grey top rule over padding; cardBorder, panelBorder and textBorder
		// each pad outside a grey line, and textBorder's line has zero width.
		labelBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2,0,0,0,Color.lightGray), BorderFactory.createEmptyBorder(10,10,15,10));
		cardBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 20, 10), BorderFactory.createLineBorder(Color.lightGray,2));
		panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15), BorderFactory.createLineBorder(Color.lightGray,1));
		textBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createLineBorder(Color.lightGray,0));
	}

	/**
	 * Refreshes trialSelection from the database manager, using the manager's reduced trial list
	 * in some editions, then updates databaseCount and the pending-marker state.
	 */
	final void reloadDatabases() {
		TreeMap trialsMap = (AppConfig.isGqOrNeuroLynQ()) ? databaseManager.getGqTrials() : 
													 databaseManager.getTrials();
		trialSelection.setTrials(trialsMap);
		databaseCount = databaseManager.getDatabaseCount();
		loadSessionsState();
	}

	// The apply overlay is disabled when there are no pending event markers
	private void loadSessionsState() {
		// Keeps the pending markers so applyEvents can hand the same map to the editor.
		eventMarkersMap = databaseManager.getPendingEventMarkers();
		if (eventMarkersMap.isEmpty()) {
			noDatabases = true;
			return;
		}
		noDatabases = false;
	}
	
	/**
	 * Builds the APPLY/SKIP choice and the overlay that holds the export content. It reads
	 * exportPanelHolder, eastPanel and actionButtonsPanel, so initLayout calls it after the
	 * builders that create those three.
	 */
	private void buildApplyPanel() {
		
		JLabel applyLabel = new JLabel("APPLY", applyIcon, SwingConstants.CENTER);
		LabelStyler.style(applyLabel);
		applyLabel.addMouseListener(new ApplyLabelMouseListener(this));
				
		JLabel skipLabel = new JLabel("SKIP", skipIcon, SwingConstants.CENTER);
		LabelStyler.style(skipLabel);
		skipLabel.addMouseListener(new SkipLabelMouseListener(this));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 100, 0));		
		buttonPanel.setOpaque(false);
		buttonPanel.setBackground(Color.white);

		// SKIP is offered only when events are enabled; otherwise APPLY is the single choice.
		if (ButtonMouseListeners.isEventsEnabled()) {
			// Choice between applying event markers or skipping events screen
			stepLabels = new JLabel[] {applyLabel, skipLabel};
		} else {
			stepLabels = new JLabel[] {applyLabel};			
		}
			
		// Each label gets a fixed 135 by 60 caption beneath it, taken from eventMarkerOptions at
		// the same index.
		for (int i=0; i < stepLabels.length; i++)  {
			JTextPane description = new JTextPane();
			description.setEditable(false);
			description.setOpaque(false);
			description.setText(eventMarkerOptions[i]);
			description.setBackground(null);
			description.setForeground(Color.white);
			description.setFont(new Font("Calibri", Font.BOLD, 14));
			description.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			description.setMinimumSize (new Dimension(135,60));
			description.setPreferredSize(new Dimension(135,60));
			description.setMaximumSize(new Dimension(135,60));

			// Centres every paragraph of the caption; it runs after setText so the attribute range
			// covers the whole text.
			StyledDocument doc = description.getStyledDocument();
			SimpleAttributeSet as = new SimpleAttributeSet();
			StyleConstants.setAlignment(as, StyleConstants.ALIGN_CENTER);
			doc.setParagraphAttributes(0, doc.getLength(), as, false);
			
			JPanel buttonAndLabelPanel = new JPanel(new BorderLayout(0, 5));
			buttonAndLabelPanel.setBackground(null);
			buttonAndLabelPanel.setOpaque(false);
			buttonAndLabelPanel.add(stepLabels[i], BorderLayout.CENTER);
			
			// Label along the bottom
			buttonAndLabelPanel.add(description, BorderLayout.SOUTH);
			buttonPanel.add(buttonAndLabelPanel);
		}
		
		// GridBagLayout with one child and no constraints centres the button row inside the
		// overlay.
		applyPanel = new JPanel(new GridBagLayout());
		applyPanel.add(buttonPanel);
		applyPanel.setOpaque(false);

		// A layered panel for the export panel
		exportContentPanel = new JPanel(new BorderLayout());
		// The table holder sits in the centre, with the description column to the east and the
		// action buttons along the bottom.
		exportContentPanel.setBackground(null);
		exportContentPanel.add(exportPanelHolder, BorderLayout.CENTER);		
		exportContentPanel.add(eastPanel, BorderLayout.EAST);	
		exportContentPanel.add(actionButtonsPanel, BorderLayout.SOUTH);	
		exportContentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// Semi-transparent black, alpha 150, over the content; this overlay is the layer the
		// APPLY/SKIP panel is added onto.
		exportOverlay = new OverlayPanel(exportContentPanel, new Color(0, 0, 0, 150));
		exportOverlay.setBackground(null);
		// Pending markers leave noDatabases false, which disables the overlay and shows the
		// choice; with none pending the content stays open.
		setPanelEnabled(noDatabases);
	}

	/**
	 * True enables the overlay and removes applyPanel; false disables it and adds applyPanel on
	 * top. Called with noDatabases when the layout is built and with true by applyEvents.
	 */
	void setPanelEnabled (boolean enabled) {
		if (enabled) {
			exportOverlay.setEnabled(enabled);
			exportOverlay.remove(applyPanel);
			return;
		}
		exportOverlay.setEnabled(enabled);
		exportOverlay.add(applyPanel);
	}

	/**
	 * Builds the right-hand column: a header plus a card panel that switches between the
	 * no-selection notice and descriptionsPanel, whose content buildSessionCardsHelper fills.
	 */
	private void buildDescriptionPanel () {
		noTrialSelectedPanel = new NoDataPanel("No Trial Selected!", "/no data grey.png", "Select a trial or a session from the table to view/edit descriptions");
		noTrialSelectedPanel.setBorder(cardBorder);
		noTrialSelectedPanel.setBackground(null);

		JLabel descriptionTab = new JLabel("DATA DESCRIPTIONS");
		descriptionTab.setFont(sectionFont);
		descriptionTab.setForeground(Color.gray);
		JLabel description = new JLabel("(Insert Descriptions for Trials/Sessions)".toUpperCase());
		description.setFont(labelFont);
		description.setForeground(Color.GRAY);

		JPanel descriptionPanel = new JPanel();
	    descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.X_AXIS));
	    descriptionPanel.setBackground(null);
		descriptionPanel.setBorder(new EmptyBorder(0, 10, 10,10));
		
	    descriptionPanel.add(descriptionTab);
	    descriptionPanel.add(Box.createRigidArea(new Dimension(5,0)));
	    descriptionPanel.add(description);
	    
	    descriptionsPanel = new JPanel(new BorderLayout());
	    descriptionsPanel.setBackground(Color.white);
	    descriptionsPanel.setBorder(cardBorder);

		// These card names are the strings showSection passes to the CardLayout.
		descriptionCardPanel = new JPanel(new CardLayout());
		descriptionCardPanel.setBackground(null);
		descriptionCardPanel.add(noTrialSelectedPanel, "No Trial Selected");
		descriptionCardPanel.add(descriptionsPanel, "Trial Selected");

		eastPanel = new JPanel(new BorderLayout());
		eastPanel.setBackground(null);
	    eastPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
	    eastPanel.add(descriptionPanel, BorderLayout.NORTH);
	    eastPanel.add(descriptionCardPanel);

	}
	
	/**
	 * Creates cardPanel with the no-database notice and the export overlay; it must run after
	 * buildApplyPanel, which creates exportOverlay.
	 */
	private void buildNoDatabaseCard() {
		
		noDatabasePanel = new NoDataPanel("No database(s) found!", "/no data grey.png", "Import data from the Shimmers' SD cards in the Manage Devices tab to create a database or Download Trial from S3 Server");
		noDatabasePanel.setBackground(Color.white);
		noDatabasePanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.lightGray));
		
		cardPanel = new JPanel(new CardLayout());
		if (AppConfig.isLicensedEdition()) cardPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.lightGray));		
		
		cardPanel.add(noDatabasePanel, "No Database Card");
		cardPanel.add(exportOverlay, "Export Data Card" );
		
	}
	
	/**
	 * Reloads databases; if any exist the whole panel is torn down and rebuilt by initLayout,
	 * otherwise only the card switches to the no-database notice.
	 */
	public final void refreshAll() {
    	reloadDatabases();		
		if (databaseCount > 0) 
		{
			removeAll();
			initLayout();
			exportPanelHolder.validate();
			showCard("Export Data Card");
			validate();
		} else {
			showCard("No Database Card");
		}
	}

	/**
	 * Order matters: fonts and borders first, then the separate pieces, then buildApplyPanel,
	 * which combines them, then buildNoDatabaseCard, which needs the overlay.
	 */
	private void initLayout() {
		initFontsAndIcons();
		buildStepHeader();
		buildDescriptionPanel();
		buildOptionsPanelContent();
		buildActionButtons();
		initExportPanel();
		buildApplyPanel();
		buildNoDatabaseCard();

		setLayout(new BorderLayout());
		setBackground(Color.white);
		add(cardPanel);
		
	}

	/**
	 * Stores the table's current scroll offsets when a table exists, then lets the base class
	 * refresh the selection.
	 */
	public final void saveScrollPosition() {
		if (tableScrollPane!=null) {
			if (tableScrollPane.getVerticalScrollBar() != null) {	// Cursor remains at scroll position
				savedVerticalScroll = tableScrollPane.getVerticalScrollBar().getValue();
				savedHorizontalScroll = tableScrollPane.getHorizontalScrollBar().getValue();
			} else {		// Return to start position on refresh
				savedVerticalScroll = 0;
				savedHorizontalScroll = 0;
			}
		}
		refreshSelection();
	}

	/**
	 * Lays out number and description pairs horizontally, with glue between pairs but not after
	 * the last, so the steps spread across the width.
	 */
	private void buildStepHeader() {
		stepHeaderPanel = new JPanel();
		stepHeaderPanel.setLayout(new BoxLayout(stepHeaderPanel, BoxLayout.X_AXIS));
		stepHeaderPanel.setBackground(Color.white);
		
		for (int i=0; i<stepNumbers.length; i++) {
			JLabel step = new JLabel();
			step.setText(stepNumbers[i]);
			step.setForeground(Color.gray);
			step.setFont(headerFont);
			
			JLabel description = new JLabel();
			description.setText(stepDescriptions[i]);
			description.setForeground(Color.gray);
			description.setFont(subHeaderFont);

			stepHeaderPanel.add(step);
			stepHeaderPanel.add(description);
		    // Glue is skipped after the final step so the last description stays flush right.
		    if (i!=stepNumbers.length-1) stepHeaderPanel.add(Box.createHorizontalGlue());
		}
	}

	/**
	 * Create action buttons and add to a panel
	 */
	private void buildActionButtons() {

		// Every button is built and wired to this panel and an ActionButtonListener, but only the
		// ones meant for the current edition are added; the rest never reach the panel.
		actionButtonsPanel = new JPanel();
		actionButtonsPanel.setLayout(new BoxLayout(actionButtonsPanel, BoxLayout.X_AXIS));
		actionButtonsPanel.setBackground(null);
		actionButtonsPanel.setPreferredSize(new Dimension(100, 60));

		for(int i=0; i < buttonLabels.length; i++) {
			
			String buttonLabel = buttonLabels[i];

			new JButton(buttonLabel);
			JButton button = new JButton(buttonLabel);
			button.setName(buttonLabel);
			button.setActionCommand(buttonLabel);
			button.setFocusPainted(false);
			button.setBackground(Color.white);
			button.setHorizontalAlignment(SwingConstants.CENTER);
			button.setMinimumSize(AppConfig.smallButtonSize);
			button.setPreferredSize(AppConfig.smallButtonSize);
			button.setMaximumSize(AppConfig.smallButtonSize);
			button.addMouseListener(ButtonMouseListeners.getHandCursorListener());
			button.addActionListener(this);
			button.addActionListener(new ActionButtonListener(this));

			if (buttonLabel.equals("EXPAND ALL")) {
				actionButtonsPanel.add(button);
			} else if (buttonLabel.equals("COLLAPSE ALL")) {
				button.setMinimumSize(new Dimension(AppConfig.smallButtonSize.width + 1, AppConfig.smallButtonSize.height));
				button.setPreferredSize(new Dimension(AppConfig.smallButtonSize.width + 1, AppConfig.smallButtonSize.height));
				button.setMaximumSize(new Dimension(AppConfig.smallButtonSize.width + 1, AppConfig.smallButtonSize.height));
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(20,0)));
				actionButtonsPanel.add(button);			
			}		

			// DELETE sits at the far left; the glue after it pushes all later buttons to the right
			// edge.
			if (buttonLabel.equals("DELETE")) {
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
				actionButtonsPanel.add(button);	
				actionButtonsPanel.add(Box.createHorizontalGlue());
			}
			else if (buttonLabel.equals("PROCESS SD") && AppConfig.isGqOrNeuroLynQ()) {
				// PROCESS SD, DOWNLOAD and REFRESH are added only in the editions where
				// isGqOrNeuroLynQ holds.
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
				actionButtonsPanel.add(button);					
			}
			else if (buttonLabel.equals("DOWNLOAD") && AppConfig.isGqOrNeuroLynQ()) {
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
				actionButtonsPanel.add(button);					
			}
			else if (buttonLabel.equals("REFRESH") && AppConfig.isGqOrNeuroLynQ()) {
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
				actionButtonsPanel.add(button);					
			}
			else if (buttonLabel.equals("EXPORT")) {
				actionButtonsPanel.add(button);
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
			}
			else if (buttonLabel.equals("PROCESS")) {
				// Only the visible text changes to FILTER; the action command set earlier stays
				// PROCESS, so dispatchAction still routes the click to filterSelectedData.
				if (AppConfig.isGqOrNeuroLynQ())  {
					button.setText("FILTER");
				}
				else {
					button.setText("PROCESS");
				}
				// The button is left out when isConsensysEdition holds, but the spacer after this
				// block is added in every edition.
				if (!AppConfig.isConsensysEdition()) {
					actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
					actionButtonsPanel.add(button);			
				}
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
			}
			else if (buttonLabel.equals("EVENTS") && ButtonMouseListeners.isEventsEnabled() && AppConfig.isConsensysEdition()) {
				// EVENTS appears only when events are enabled and isConsensysEdition holds.
				actionButtonsPanel.add(button);			
				actionButtonsPanel.add(Box.createRigidArea(new Dimension(10,0)));
			}
		}
	}

	/**
	 * Shared entry for the action buttons, SAVE and the SD edit/reset toggles; the command string
	 * chooses the handler.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		dispatchAction(e, e.getActionCommand());
	}

	private void dispatchAction(ActionEvent e, String evt) {

		// Every command is refused while playback runs, description edits and saves included.
		if (ConsensysMainPanel.playbackInProgress) {
			JOptionPane.showMessageDialog(null,
					 "This operation is unavailable while data playback is underway!\n\nPlease stop playback should you wish to perform this operation.",
					 "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
				
		}

		// Exact string match on the command; any unmatched command shows a warning dialog.
		if (evt.equals("DELETE")) deleteSelectedData();
		else if (evt.equals("PROCESS SD")) processSdData();
		else if (evt.equals("DOWNLOAD")) downloadFromS3();
		else if (evt.equals("REFRESH")) refreshData();
		else if (evt.equals("PROCESS")) filterSelectedData();
		else if (evt.equals("EXPORT")) exportSelectedData();
		else if (evt.equals("EVENTS")) showEventMarkers();
		else if (evt.equals("RESET")) resetDescription(e);
		else if (evt.equals("EDIT")) editDescription(e);
		else if (evt.equals("SAVE")) saveDescriptions();
		else if (evt.equals("APPLY EVENTS")) applyEvents();
		else JOptionPane.showMessageDialog(null, "No event defined to handle this button event!\n\nPanelExportData.java", "Warning", JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Will delete the entire study or a device in a study
	 */
	private void deleteSelectedData() {
		// Stops when the selected trial's database has disappeared; removeStaleSession has then
		// already refreshed the panel.
		if (removeStaleSession(selectedTrialName)) {
			return;
		}
		
		// The active trial cannot be deleted in NeuroLynQ
		if (AppConfig.isNeuroLynQ() && !selectedTrialName.isEmpty()) {
			if (ConsensysApi.getActiveTrialName().equals(selectedTrialName)) {
				JOptionPane.showMessageDialog(null,
						 "This operation is unavailable as the selected trial is currently the active trial!\n\nPress the RESET button in MANAGE DEVICES or restart the software to delete this trial.",
						 "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		
		// Counts one progress task per selected device across all sources, from the unfiltered
		// selection. Example: SD session 1 with two devices and PC session 2 with one device give
		// 3.
		deleteCount = 0;
		getSelectedTrialMap();
		if (hasSelectedSessions()) {
			HashMap sessionsMap = getRawSelectionMap();
			for (ConnectionType sourceName : ConnectionType.values()) { //Count the number of devices to be deleted
				HashMap sessionMap = (HashMap)sessionsMap.get(sourceName); 
				if (sessionMap != null) {
					for (HashMap devices : (Collection<HashMap>)sessionMap.values()) {
						deleteCount += devices.keySet().size();
					}
				}
			}
		}
		
		// A trial-level selection may go ahead with zero devices counted.
		if (deleteCount == 0 && !trialLevelSelected) {
			JOptionPane.showMessageDialog(null,
					"Select a Trial, Session or Device before trying to delete data.", 
					"No Data Selected!", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		logger.log((Object) "Devices to deleted: ");
		
		final String message = "You are about to permanently delete the selected data!\n\nAre you sure you want to proceed?";
		// In editions with studies the confirmation is prefixed with the studies that use this
		// trial.
		final String confirmMessage = getStudyNotice() + message;
		int retVal = JOptionPane.showConfirmDialog(null,
				 confirmMessage,
				 "Permanently delete selected data?",
				 JOptionPane.YES_NO_OPTION);
		if (retVal == JOptionPane.YES_OPTION) {
			String trialFolder = getSelectedTrial().folderName;
			// Study data is removed for the whole database on a trial-level selection, or per
			// device otherwise, and only in the edition where isNeuroLynQ holds.
			if (trialLevelSelected) {
				//Delete from study handler, on a trial level
				try {
					if (AppConfig.isNeuroLynQ()) {
						databaseManager.getStudyHandler().deleteStudyDataByDatabase(trialFolder);
					}
				} catch (SQLiteException se) {
					se.printStackTrace();
				}
			} else {
				System.out.println("Delete from study handler, on a session/device level");
				
				// Walks the filtered selection by source, session and device, keeping only devices
				// that exist in the session map.
				for (ConnectionType sourceName : (Set<ConnectionType>)getSelectedSessionMap().keySet()) {
					for (Integer sessionNumber : (Set<Integer>)((HashMap)getSelectedSessionMap().get(sourceName)).keySet()) {
						Set deviceSet = ((HashMap)((HashMap)getSelectedSessionMap().get(sourceName)).get(sessionNumber)).keySet();
	                	if (deviceSet.size() > 0) {
		                	Set deleteDevices = getValidDevices(sessionNumber.intValue(), deviceSet, sourceName);
		                	for (String deviceName : (Set<String>)deleteDevices) {
		                    	try {
		                    		String id = getDeviceId(sessionNumber.intValue(), deviceName, sourceName);
		                    		// Per-device study data is removed only when every channel of
		                    		// the device is selected: the filtered rows must equal the
		                    		// device's channel count, e.g. 4 of 4 but not 3 of 4. A
		                    		// failure for one device is printed and the loop moves on.
		                    		List rows = (List)((HashMap)((HashMap)trialSelection.getFilteredSelection(selectedTrialName).get(sourceName)).get(sessionNumber)).get(deviceName);
		                    		int channelCount = ((DeviceInfo)((Session2)getMapForSource(sourceName).get(sessionNumber)).devices.get(deviceName)).getChannels().size();
		                    		if (AppConfig.isNeuroLynQ() && rows.size() == channelCount)
		                    			databaseManager.getStudyHandler().deleteStudyData(trialFolder, sourceName.getValue(), sessionNumber.intValue(), id);                		
		                    	}
								catch (Exception e) {
									e.printStackTrace();
								}                		
		                    }                	
	                	}                	
					}
				}
			}
			
			// One more task for the root folder when deleting below trial level, so the earlier
			// example becomes 4 tasks.
			if (!trialLevelSelected) deleteCount++; //Count the root folder

			// Create a new progress dialogue set to the correct number of tasks
			progressDialog = new ProgressDialog();
			progressDialog.setTaskCount(deleteCount);
			// The delete runs on a separate thread while showing the progress dialog is queued on
			// the event thread.
			Thread deleteThread = new Thread(deleteTask);
			deleteThread.start();
			
			SwingUtilities.invokeLater(new ShowDeleteProgressRunnable(this));
		} else {
			logger.log((Object) "Delete cancelled");
		}
	}

	/**
	 * Processes the selected 'SD' sessions which have not been processed yet
	 */
	private void processSdData() {
		// Processes the selected SD sessions that have no processed channels yet, after checking
		// that each of their devices carries the GSR_Trend channel and asking for confirmation.
		if (removeStaleSession(selectedTrialName)) {
			return;
		}
		
		getSelectedTrialMap();
		if (!hasSelectedSessions()) {
			JOptionPane.showMessageDialog(null,
					 "Please select the 'SD' sessions you wish to process!",
					 "No 'SD Recording' selected", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Trial trial = getSelectedTrial();
		HashMap sessionsMap = getRawSelectionMap();

		// The raw selection must contain an SD entry; PC-only selections are refused.
		if (!sessionsMap.containsKey(ConnectionType.SD)) {
			JOptionPane.showMessageDialog(null,
					 "Only 'SD Recordings' are compatible with this feature!",
					 "Data source not supported!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
	    HashMap sdCardSessions = (HashMap)sessionsMap.get(ConnectionType.SD);
	    // Key view of the selected SD sessions; removing through its iterator removes the entry
	    // from sdCardSessions itself.
	    Set unprocessedKeys = sdCardSessions.keySet(); 
	    
	    StringBuilder processedRemoved = new StringBuilder();
	    // Unprocessed session numbers come from the filtered selection; a session missing from the
	    // trial map counts as unprocessed.
	    TreeMap procSessionMap = getUnprocessedSessions();
	    List unprocessedSessions = (List)procSessionMap.get(ConnectionType.SD);
	    // With no unprocessed SD session selected, control drops to the 'Already Processed'
	    // message at the end.
	    if (unprocessedSessions != null && !unprocessedSessions.isEmpty()) {	
	    	if (unprocessedSessions != null) {
				// Drops already-processed sessions from the selection and lists them: selected {1,
				// 2, 3} with unprocessed [1, 3] leaves {1, 3} and lists Session 2.
				Iterator it = unprocessedKeys.iterator();
				while (it.hasNext()) {
					Integer curKey = (Integer)it.next();
					if (!unprocessedSessions.contains(curKey)) {
						processedRemoved.append("- Session " + curKey);
						processedRemoved.append("\n");
						it.remove();
					}
				}
	    	}    		    		    	
	    
		    StringBuilder sb = new StringBuilder();
		    
		    // Each remaining device must have a channel named GSR_Trend; each device without one
		    // is listed, and a blank line follows each session.
		    for (Integer sessionKey : (Set<Integer>)sdCardSessions.keySet()) {
		    	int sessionNumber = sessionKey;
		    	HashMap channelCountInfoList = (HashMap)sdCardSessions.get(sessionNumber);
		    	for (String deviceName : (Set<String>)channelCountInfoList.keySet()) {
		    		boolean missingRequiredField = true;
		    		for (ChannelInfo ci : (List<ChannelInfo>)channelCountInfoList.get(deviceName)) {
		    			String curChannel = ci.channelName;
		    			if (curChannel.equals("GSR_Trend")) {
		    				missingRequiredField = false;			    			    
		    				break;
		    			}
		    		}
		    		if (missingRequiredField) {
		    			sb.append("- Session " + sessionNumber + " - " + deviceName);
		    			sb.append("\n");
		    		}
		    	}
		    	sb.append("\n");
		    }
		    
		    // Blank lines alone are not findings: with every device valid the text holds only
		    // newlines and processing continues.
		    boolean emptyItem = sb.toString().replaceAll("\n", "").isEmpty();
		    String appendedHdr = "The following devices do not have the data channel required\n(GSR_Trend) to process the SD card data!\n----------------------------------------------------------------------------------------------------\n";
		    
		    if (emptyItem==false) {
	    		sb.insert(0, appendedHdr);
		    	JOptionPane.showMessageDialog(null, sb.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			    return;
		    }
		    
		    // The confirmation lists the skipped sessions first, when there are any, then the
		    // sessions to be processed.
		    sb = new StringBuilder("Are you sure you want to process the SD card data on the trial \"" + trial.name + "\"?\n\n");
		    
		    if (!processedRemoved.toString().isEmpty()) {
		    	sb.append("These 'SD' sessions will NOT be processed!\n(If you wish to re-process these 'SD' sessions, delete the Aggregator channels for these 'SD' sessions and try again!)");
		    	sb.append("\n");
		    	sb.append("--------------------------------------------------------------------------------------------------------------");
		    	sb.append("\n");
		    	sb.append(processedRemoved.toString());
			    sb.append("\n");
		    }
		    
		    sb.append("These 'SD' sessions will be processed:");
	    	sb.append("\n");
	    	sb.append("--------------------------------------------------------------------------------------------------------------");
	    	sb.append("\n");
		    Iterator it = unprocessedKeys.iterator();
		    while (it.hasNext()) { 
    			sb.append("- Session " + ((Integer)it.next()).intValue());
    			sb.append("\n");
		    }
		    
			int retVal = JOptionPane.showConfirmDialog(null, sb.toString(), "Confirm", JOptionPane.OK_CANCEL_OPTION);
			if (retVal == JOptionPane.OK_OPTION) {
				// Build a filtered copy containing only the sessions to be processed
			    TreeMap sessions = new TreeMap();
			    // Keeps the trial's SD sessions whose number is still selected, ordered by session
			    // number through the TreeMap.
			    for (Integer curKey : (Set<Integer>)trial.getMapForSource(ConnectionType.SD).keySet()) {
			    	if (unprocessedKeys.contains(curKey)) {
			    		sessions.put(curKey, (Session2)trial.getMapForSource(ConnectionType.SD).get(curKey));
			    	}
			    }
			    			    
			    // The dialog receives the current trials; its progress later arrives through
			    // onSdProcessResult.
			    processDialog = new ShimmerDataProcessingPanel(trialSelection.getTrials());
			    
			    final DataProcessor ms = new DataProcessor();
			    // The processor is registered before processing starts. Progress arrives through
			    // onSdProcessResult on the event thread, after the rows are loaded below.
			    consensysApi.setWaitForData(ms);
				ms.processSdSessions(sessions, selectedTrialName, databaseManager);
			    processDialog.loadEvents(selectedTrialName, ms.getDeviceNames(), sessions);
				processDialog.setVisible(true);
			}
			return;
	    }
		JOptionPane.showMessageDialog(null,
				"All selected 'SD' sessions are already processed!\n\nIf you wish to re-process the 'SD' sessions, delete the Aggregator channels for the 'SD' sessions and try again!",
				"Already Processed!", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * A method to allow the user to select one or more sessions for processing 
	 */
	private void filterSelectedData() {
		// Opens filter or processing configuration for the selection: the raw selection must be
		// non-empty, then database filters are applied and the filtered selection must still hold
		// data.
		if (removeStaleSession(selectedTrialName)) {
			return;
		}
		getSelectedTrialMap();
		if (!hasSelectedSessions()) {
			String message = "Please select the desired sessions in order to apply filters and/or algorithms.";
			if (AppConfig.isGqOrNeuroLynQ()) {
				message = "Please select the desired sessions for signal filtering.";
			}
			JOptionPane.showMessageDialog(null,
					 message,
					 "No channel selected", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Removes aggregator and event-marker channels from the filtered selection, so a selection
		// made only of those becomes empty and is refused below.
		applyDatabaseFilters();
		if (!hasData()) {
			String message = "Please ensure to select data from a Shimmer device before trying to filter data.";
			if (AppConfig.isGqOrNeuroLynQ()) {
				message = "Aggregator channels cannot be filtered!\n\nPlease ensure to select data from a Shimmer device before trying to filter data.";
			}
			JOptionPane.showMessageDialog(null,
					 message,
					 "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		ConsensysMainPanel cmp = (ConsensysMainPanel)consensysApi;
		// Some editions go to filter configuration with a copy of all selections and default
		// FilterSettings; others go to processing selection with the selected trial.
		if (AppConfig.isGqOrNeuroLynQ()) {
			cmp.exgSetupPanel.configureFilters(selectedTrialName, new HashMap(trialSelection.getAllSelections()), new FilterSettings(), ProcessCardType.FILTERS);
			cmp.processDataCardHolder.showCard("ProcessData Configure Card");
		} else {
			cmp.connectPanel.configureProcessing(selectedTrialName, 
					trialSelection.getAllSelections(), 
					getSelectedTrial());
			cmp.processDataCardHolder.showCard("ProcessData Select Card");
		}
		cmp.processDataCardHolder.setVisible(true);
	}

	/**
	 * Only one download dialog exists at a time; a visible one is brought to the front instead of
	 * opening another.
	 */
	public final void downloadFromS3() {
		if (s3DownloadDialog != null && s3DownloadDialog.isVisible()) {
        	s3DownloadDialog.toFront();
        	return;
        }
		s3DownloadDialog = new DialogS3Download(ConsensysMainPanel.mainFrame);
		s3DownloadDialog.setVisible(true);
	}

	/**
	 * Asks the manager to rescan trials, then rebuilds the panel; errors are printed and the panel
	 * stays as it was.
	 */
	void refreshData() {
		try {
			databaseManager.refreshTrials();
			refreshAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the combo settings before anything else, then blocks the export until any required
	 * synchronisation has been done.
	 */
	private void exportSelectedData() {
		if (removeStaleSession(selectedTrialName)) {
			return;
		}
		readExportSettings();

		getSelectedTrialMap();
		if (hasSelectedSessions()) {  
			// syncRequired and newSyncRequired come from the base class and are read after
			// getSelectedTrialMap has updated the selection.
			if (syncRequired) {
				JOptionPane.showMessageDialog(null,
						"The selected dataset must be synchronised before exporting.\n\n"
						+ "Please press the sync icon in the SYNC column of the table next to this dataset to perform the synchronisation.\n\nThen try to export the dataset again.\n",
						"Warning", JOptionPane.WARNING_MESSAGE);	
				return;
			}	else if (newSyncRequired) {
				JOptionPane.showMessageDialog(null,
						"The selected dataset must be synchronised with the new and improved synchronisation technique before exporting.\n\n"
						+ "Please press the sync icon in the SYNC column of the table next to this dataset to perform the synchronisation.\n\nThen try to export the dataset again.\n", 
						"Warning", JOptionPane.WARNING_MESSAGE);	
				return;
			} else {
				showExportDialog();
			}
		}
		else {
			JOptionPane.showMessageDialog(null,
					"Select a Trial, Session or Device before trying to export data.",
					"No Data Selected!", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Turns combo indexes into export values by array position: file-format index 0 picks '.csv',
	 * data-format index 1 picks UNCAL, timestamp index 2 picks the third enum constant.
	 */
	private void readExportSettings() {
		int tempFormat = fileFormatSelector.comboBox.getSelectedIndex();
		exportFileExtension = exportFileExtensions[tempFormat];
		delimiter = updateDelimiter();
		int tempDataFormat = dataFormatSelector.comboBox.getSelectedIndex();
		dataFormat = dataFormats[tempDataFormat];
		int tempTimestampFormat = timestampFormatSelector.comboBox.getSelectedIndex();
		exportTimestampType = EXPORT_TIMESTAMP_TYPE.values()[tempTimestampFormat];
        // The chunk-size index is handed back to the selector, which applies it itself.
        int chunkSize = chunkSizeSelector.comboBox.getSelectedIndex(); 
        chunkSizeSelector.applySelectedIndex(chunkSize);
	}

	/**
	 * Will remove stale or unloadable sessions from the lists
	 * @param logName
	 * @return
	 */
	private boolean removeStaleSession(String logName) {
		// A non-empty trial name whose database no longer exists is removed from the manager,
		// reported and followed by a full refresh; true tells the caller to stop.
		if (!logName.isEmpty() && !databaseManager.databaseExists(logName)) {
			databaseManager.removeDatabase(logName);
			JOptionPane.showMessageDialog(null,
					"This database does not exist anymore!",
					"No Database", JOptionPane.ERROR_MESSAGE);	
			refreshAll();
			return true;
		}
		return false;
	}
		
	/**
	 * The options panel is built fresh for every export, so its checkboxes and fields start from
	 * their defaults.
	 */
	private void showExportDialog() {
		exportOptionsPanel = buildExportOptionsPanel();
		showExportOptions(exportOptionsPanel);
	}

	private void showExportOptions(JPanel exportOptions) {
		// Loops while the user presses OK, option 0; cancel or closing the dialog returns without
		// exporting. Going round again re-shows the same panel with the values it already holds.
		while (JOptionPane.showOptionDialog(null, exportOptions, "Export Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null) == 0) {
			// With no export option ticked the export ends instead of reopening the dialog.
			if (!isAnyExportOptionEnabled()) {
				JOptionPane.showMessageDialog(null,
						 "Export cancelled!\n\nNo export option enabled, use the checkbox beside each export option to enable the export.",
						 "Warning", JOptionPane.WARNING_MESSAGE);
				return;	
			}
			// Filters are rebuilt from this attempt's choices before data availability is checked.
			buildExportFilters();
			trialSelection.getAllFilteredSelections().size();
			// hasData is tested first, so the folder check and its own message run only when data
			// is available; in both failing cases the dialog opens again.
			if (!hasData() || checkExportFolderExists()) {
				if (!hasData()) {
					// Data unavailable
					JOptionPane.showMessageDialog(this,
							 "No data is available for the selected export options!\n\nPlease change the options and try again.",
							 "No available data", JOptionPane.INFORMATION_MESSAGE);
				}
				continue;
			}
			// Sensor export needs the timestamp check, which returns false only after a database
			// error; response export alone skips that check. If neither holds, the loop ends
			// without exporting.
			if ((isOptionChecked(ExportOption.SENSOR_DATA.getLabel()) && checkTimestampAvailability()) || isOptionChecked(ExportOption.RESPONSE_DATA.getLabel())) {
				startExport();
				return;
			}
			break;
		}
	}
	
	 /**
	  * Recomputes exportPath and returns true, after telling the user, when that folder already
	  * exists.
	  */
	 private boolean checkExportFolderExists() {
		updateExportPath();
		File newDir = new File(getExportPath());
		if (newDir.exists()) {
			JOptionPane.showMessageDialog(this,
					 "This folder already exists!\n\nPlease select another name for the folder.", 
					 "Folder already exists", JOptionPane.INFORMATION_MESSAGE);	
			return true;
		}
		return false;
	 }
	 
	 /**
	  * Builds the export dialog content: path strip, event-marker row, video row, the shared
	  * option combos and, in one edition, a field for the CSV header line. Components read later
	  * are found by name rather than kept in fields.
	  */
	 private JPanel buildExportOptionsPanel() {
		// Every new dialog starts without an event-marker filter.
		eventMarkerTime = -1;
		
		// EXPORT PATH  
		JLabel foldeLabel = new JLabel("File Path: ");
		foldeLabel.setFont(new Font("Calibri", Font.BOLD, 18));

		// The path shown is the default desktop path; building it also resets exportFolderName and
		// lastExportDir.
		JTextField dispPath = new JTextField(defaultExportPath());
		dispPath.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(0, 5, 0, 0)));

		dispPath.setBackground(new Color(230, 230, 230));
		dispPath.setEditable(false);
		dispPath.setMinimumSize(new Dimension(585, 30));
		dispPath.setPreferredSize(new Dimension(585, 30));
		JLabel pathIcon = new JLabel();
		pathIcon.setMaximumSize(new Dimension(20, 20));
		pathIcon.setMinimumSize(new Dimension(20, 20));
		pathIcon.setHorizontalAlignment(SwingConstants.LEFT);
		pathIcon.setOpaque(false);
		// A warning icon with a tooltip when that path already exists, otherwise the OK icon.
		setPathIcon(pathIcon, defaultExportPath()); 
		 
		JButton pathSelectButton = new JButton("Browse..");
		pathSelectButton.setFocusPainted(false);
		pathSelectButton.setBackground(Color.white);
		pathSelectButton.setHorizontalAlignment(SwingConstants.CENTER);
		pathSelectButton.setMaximumSize(new Dimension(100, 30));
		pathSelectButton.setPreferredSize(new Dimension(100, 30));
		pathSelectButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		pathSelectButton.addActionListener(new BrowseButtonListener(this, dispPath, pathIcon));

		FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
		layout.setAlignOnBaseline(true);
		
		JPanel pathStrip = new JPanel();
		pathStrip.setLayout(layout);
		pathStrip.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		pathStrip.setBackground(null);
		pathStrip.add(foldeLabel);
		pathStrip.add(Box.createRigidArea(new Dimension(5, 0)));
		pathStrip.add(dispPath);
		pathStrip.add(Box.createRigidArea(new Dimension(10, 0)));
		pathStrip.add(pathIcon);
		pathStrip.add(Box.createRigidArea(new Dimension(10, 0)));
		pathStrip.add(pathSelectButton);
		
		// Event marker name & description
		trialNameField = new JTextField(nameHint);
		trialNameField.setForeground(Color.lightGray);
		trialNameField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		trialNameField.setBackground(new Color(230, 230, 230));
		// The marker name and description fields are read-only; only the Set.. dialog fills them.
		trialNameField.setEditable(false);
		trialNameField.setMinimumSize(new Dimension(125, 30));
		trialNameField.setPreferredSize(new Dimension(125, 30));

		trialDescriptionArea = new JTextArea(descriptionHint);
		trialDescriptionArea.setWrapStyleWord(true);    
	    trialDescriptionArea.setLineWrap(true);
		trialDescriptionArea.setForeground(Color.lightGray);
		trialDescriptionArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		trialDescriptionArea.setBackground(new Color(230, 230, 230));
		trialDescriptionArea.setEditable(false);
		trialDescriptionArea.setMinimumSize(new Dimension(345, 42));
		trialDescriptionArea.setPreferredSize(new Dimension(345, 42));
				
		// Summary of applied event markers
		eventMarkerCheckBox = new JCheckBox("Export by event marker");
		eventMarkerCheckBox.setFocusable(false);
		eventMarkerCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 10));
		eventMarkerCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		eventMarkerCheckBox.setBackground(null);
		eventMarkerCheckBox.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		eventMarkerCheckBox.addActionListener(new EventMarkerCheckBoxListener(this));
		
		JButton setButton = new JButton("Set..");
		setButton.setFocusPainted(false);
		setButton.setBackground(Color.white);
		setButton.setHorizontalAlignment(SwingConstants.CENTER);
		setButton.setMaximumSize(new Dimension(100, 30));
		setButton.setPreferredSize(new Dimension(100, 30));
		setButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		setButton.addActionListener(new SetEventMarkerButtonListener(this));

		// Videos are looked up for the PC session ids of the filtered selection; with none found,
		// the video option is disabled and unticked.
		boolean videosAvailable = hasVideoFiles(); 

		videoCheckBox = new JCheckBox("Include video file(s) in export");
		videoCheckBox.setEnabled(videosAvailable);
		videoCheckBox.setSelected(videosAvailable);
		videoCheckBox.setFocusable(false);
		videoCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 10));
		videoCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		videoCheckBox.setBackground(null);
		videoCheckBox.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		
		JLabel numberOfVideos = new JLabel("(" + getVideoFiles().size() + " video file(s) in export)");
		numberOfVideos.setEnabled(videosAvailable);
		
		JPanel withVideosPanel = new JPanel();
		withVideosPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		withVideosPanel.setBackground(null);
		withVideosPanel.add(videoCheckBox);
		withVideosPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		withVideosPanel.add(numberOfVideos);
		
		JPanel eventMarkerPanel = new JPanel();
		eventMarkerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		eventMarkerPanel.setBackground(null);
		eventMarkerPanel.add(eventMarkerCheckBox);
		eventMarkerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		eventMarkerPanel.add(trialNameField);
		eventMarkerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		eventMarkerPanel.add(trialDescriptionArea);
		eventMarkerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		eventMarkerPanel.add(setButton);


		// With the row count fixed at 1, GridLayout adds columns as needed, so all five selectors
		// sit in a single row.
		JPanel selectorsPanel = new JPanel(new GridLayout(1, 4, 0, 0));
		selectorsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		selectorsPanel.setBackground(null);
		selectorsPanel.add(fileFormatSelector);
		selectorsPanel.add(fileDelimiterSelector);
		selectorsPanel.add(timestampFormatSelector);		
		selectorsPanel.add(dataFormatSelector);		
		selectorsPanel.add(chunkSizeSelector);		
		
		JPanel sensorPanel = new JPanel(new BorderLayout(0, 10));
		sensorPanel.setLayout(new BoxLayout(sensorPanel, BoxLayout.Y_AXIS));
		sensorPanel.add(Box.createRigidArea(new Dimension(0,10)));
		sensorPanel.add(eventMarkerPanel);
		sensorPanel.add(Box.createRigidArea(new Dimension(0,10)));
		sensorPanel.add(withVideosPanel);
		sensorPanel.add(Box.createRigidArea(new Dimension(0,10)));
		sensorPanel.add(selectorsPanel);				
		sensorPanel.setBackground(AppConfig.panelGrayColor);
		sensorPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

		JPanel sensorSection = new JPanel(new BorderLayout(0, 5));
		sensorSection.add(buildOptionHeader(ExportOption.SENSOR_DATA), BorderLayout.NORTH);
		sensorSection.add(sensorPanel, BorderLayout.CENTER);

		final JTextField csvHeader = new JTextField("Insert text here which will form the first line of the csv file..");
		// The name repeats the placeholder text because getCsvHeaderText finds the field by that
		// name.
		csvHeader.setName("Insert text here which will form the first line of the csv file..");
		csvHeader.setPreferredSize(new Dimension(200,35));
		csvHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 5, 0, 0)));		

		JPanel csv = new JPanel(new BorderLayout(0, 5));
		csv.setBackground(AppConfig.panelGrayColor);
		csv.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(15, 15, 15, 15)));
		csv.add(new JLabel("Add file header text"),BorderLayout.NORTH);
		csv.add(csvHeader,BorderLayout.CENTER);

		JPanel csvPanel = new JPanel(new BorderLayout(0, 5));
		csvPanel.add(buildOptionHeader(ExportOption.RESPONSE_DATA), BorderLayout.NORTH);
		csvPanel.add(csv,BorderLayout.CENTER);
				
		// Export sections + header added together
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		topPanel.add(pathStrip);
		topPanel.add(Box.createRigidArea(new Dimension(0,10)));
		topPanel.add(sensorSection);		
		// The response-data section, with its enable checkbox and the header-text field, is
		// attached to the dialog only in this edition.
		if (AppConfig.isNeuroLynQ()) {
			topPanel.add(Box.createRigidArea(new Dimension(0,20)));
			topPanel.add(csvPanel);
		}	
	return topPanel;
}

	/**
	 * Builds a info panel with a header a checkbox to enable an export options and an info icon
	 * @param header
	 * @return
	 */
	private JPanel buildOptionHeader(ExportOption header) {
		
		// Header row for one export option; the checkbox is named with the option label so
		// isOptionChecked can find it, and starts ticked when the option is selected by default.
		JLabel recordedDataLabel = new JLabel(header.getLabel());
		recordedDataLabel.setFont(new Font("Calibri", Font.BOLD, 18));
		
		JCheckBox sensorDataEnableChkBx = new JCheckBox();
		sensorDataEnableChkBx.setName(header.getLabel());
		sensorDataEnableChkBx.setSelected(header.selectedByDefault);
		sensorDataEnableChkBx.setBorderPainted(false);
		sensorDataEnableChkBx.setBackground(null);
		sensorDataEnableChkBx.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		sensorDataEnableChkBx.addActionListener(new ExportOptionCheckBoxListener(this, sensorDataEnableChkBx, header));
		
		JLabel optionInfoIcon = new JLabel("", infoIconGrey, SwingConstants.CENTER);
		optionInfoIcon.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		optionInfoIcon.addMouseListener(new ExportOptionInfoMouseListener(this, optionInfoIcon, header));

		JPanel a  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		a.setLayout(new BoxLayout(a, BoxLayout.X_AXIS));
		a.add(recordedDataLabel);
		a.add(Box.createRigidArea(new Dimension(10,0)));
		a.add(sensorDataEnableChkBx);
		a.add(Box.createRigidArea(new Dimension(10,0)));
		a.add(optionInfoIcon);
		return a;
	}

    /**
	 * True if all selected sessions of each source are unprocessed
	 * @return true/false
	 */
	final boolean hasUnprocessedSessions() {
		// True only when, for each source in the unprocessed map, every selected session of that
		// source is unprocessed, and at least one such source exists. Example: SD selection {1, 2}
		// with only 1 unprocessed gives false; both unprocessed gives true.
		boolean unprocessed = false;
		
		TreeMap unprocList = getUnprocessedSessions();
		for (ConnectionType curSource : (Set<ConnectionType>)unprocList.keySet()) { 
			HashMap cur = (HashMap)getSelectedSessionMap().get(curSource);
			if (cur != null) {
				List l = (List)unprocList.get(curSource);
				if (l.size() != cur.size()) return false;						
			}	
			else return false;
		}

		if (unprocList.size() > 0) {
			unprocessed = true;							
		}
		return unprocessed;
	}
	
	/**
	 * Groups the session numbers of the filtered selection that have no processed channels by
	 * source; a source appears only when it has at least one such session.
	 */
	final TreeMap getUnprocessedSessions() {
		TreeMap unfiltered = new TreeMap();
		Trial selectedFolder = getSelectedTrial(); 
		for (ConnectionType curSource : ConnectionType.values()) {
			HashMap cur = (HashMap)getSelectedSessionMap().get(curSource);
			List unprocList = null;
			TreeMap unprocMap = selectedFolder.getMapForSource(curSource);
			if (cur != null) {
				for (Integer key : (Set<Integer>)cur.keySet()) {
					Session2 session = (Session2)unprocMap.get(key);
					// A selected session absent from the trial's map is treated as unprocessed.
					if (session == null || session.processedChannels.isEmpty()) {
						if (unfiltered.containsKey(curSource) == false) {
							unfiltered.put(curSource, new ArrayList());
						}
						unprocList = (List)unfiltered.get(curSource);
						unprocList.add(key);					
					}				
				}
			}
		}
		return unfiltered;
	}
	
	/**
	 * Mirror of getUnprocessedSessions: keeps sessions that exist and already have processed
	 * channels.
	 */
	final TreeMap getProcessedSessions() {
		TreeMap unfiltered = new TreeMap();
		Trial selectedFolder = getSelectedTrial(); 
		for (ConnectionType curSource : ConnectionType.values()) {
			HashMap cur = (HashMap)getSelectedSessionMap().get(curSource);
			List unprocList = null;
			TreeMap unprocMap = selectedFolder.getMapForSource(curSource);
			if (cur != null) {
				for (Integer key : (Set<Integer>)cur.keySet()) {
					Session2 session = (Session2)unprocMap.get(key);
					if (session != null && !session.processedChannels.isEmpty()) {
						if (unfiltered.containsKey(curSource) == false) {
							unfiltered.put(curSource, new ArrayList());
						}
						unprocList = (List)unfiltered.get(curSource);
						unprocList.add(key);					
					}				
				}
			}
		}
		return unfiltered;
	}

	// Determines whether an export option is enabled / selected
	final boolean isOptionChecked (String name) {
		// Looks the checkbox up by name in the current export dialog panel; a missing or
		// non-checkbox component reads as unchecked.
		JComponent deviceOption =  ButtonMouseListeners.findComponentByName(exportOptionsPanel, name);
		if (deviceOption != null && deviceOption instanceof JCheckBox) {
			return ((JCheckBox)deviceOption).isSelected();
		}
		return false;
	}	 
	
	 /**
	  * True as soon as one option's checkbox is ticked.
	  */
	 private boolean isAnyExportOptionEnabled() {
		for (ExportOption option : ExportOption.values()) {
			if (isOptionChecked(option.getLabel())) {
				return true;
			}
		}		
		return false;
	 }
	
	final String getCsvHeaderText() {
		// Returns the header line typed by the user, or an empty string when no such text field is
		// found.
		JComponent footerOption =  ButtonMouseListeners.findComponentByName(exportOptionsPanel, "Insert text here which will form the first line of the csv file..");
		
		if (footerOption != null && footerOption instanceof JTextField) {
			return ((JTextField)footerOption).getText();
		}
		return "";
	}
	
    /**
     * Sets the up the appropriate icons in the directory path panel
     */
	 void setPathIcon (JLabel pathTip, String path) {
		Image img = null;
		String iconTip = null;

		// The icon reflects only whether the path exists at this moment; a null tooltip clears any
		// earlier one.
		File f = new File(path);
		if (f.exists()) {
			img = warningImage;
			iconTip = "This directory already exists, please choose another location.";
		}	else {
			img = okImage;
		}
	 	
		ImageIcon icon = new ImageIcon(img.getScaledInstance(17, 17, Image.SCALE_SMOOTH));
		pathTip.setIcon(icon); 
		pathTip.setToolTipText(iconTip);
	 }

	 /**
	  * Video files in the selected trial's folder that belong to the selected PC sessions, keyed
	  * by file name.
	  */
	 HashMap getVideoFiles() {
		String trialFolder = getSelectedTrial().folderName;
		return collectVideoFiles(databaseManager.getTrialFolderPath(trialFolder), trialFolder, getPcBtSessionIds());
	 }

	 private boolean hasVideoFiles() {
		return (getVideoFiles().isEmpty() == false);
	 }
	 
	/**
	 * Recomputes sessionCount and deviceCount from the filtered selection. Example: SD {1: 2
	 * devices} and PC {4: 1 device, 5: 3 devices} give 3 sessions and 6 devices; a null map leaves
	 * both at zero.
	 */
	private void countSessionsAndDevices () {
		sessionCount = 0;
		deviceCount = 0;
		HashMap sessionsMap = getSelectedSessionMap();

		if (sessionsMap != null) {
			for (Map.Entry sourceEntry : ((Set<Map.Entry>)sessionsMap.entrySet())) {
				sessionCount+=((HashMap)sourceEntry.getValue()).size();
			    for (Map.Entry sessionEntry : ((Set<Map.Entry>)((HashMap)sourceEntry.getValue()).entrySet())) {
			    	deviceCount += ((HashMap)sessionEntry.getValue()).size(); 
			    }
			}		
		}	
	 }
	 		
	/**
	 * A method to check that the selected timestamp format is available in the databases
	 */
	private boolean checkTimestampAvailability() {
		// Opens the selected trial's database, assesses each selected SD device and PC session,
		// closes the database and shows any warnings. Returns false only after a database error;
		// warnings alone still return true. Leaves databaseHandler set for compactDatabaseNow.
		String warningList = "";
		String trialFolder = databaseManager.getTrialFolderPath(selectedTrialName);
		databaseHandler = new DatabaseHandler(selectedTrialName, trialFolder);	
		try {
			databaseHandler.openConnection(); //Establishes a connection to the database
			HashMap sessionsMap = getSelectedSessionMap();
			HashMap sdSessions = (HashMap)sessionsMap.get(ConnectionType.SD);
							
			if (sdSessions!= null) {
				for (Integer curSession : (Set<Integer>)sdSessions.keySet()) {
					for (String curDevice : (Set<String>)((HashMap)sdSessions.get(curSession)).keySet()) {
						// The last three characters of the selection key are dropped to get the
						// device name used for the id lookup, so a 10-character key becomes a
						// 7-character name.
						String deviceName = curDevice.substring(0, curDevice.length() - 3);
						// Aggregator response entries are not assessed.
						if (!deviceName.equals("Aggregator_Fusion_Response")) {
							// Devices are assessed one after another and each may change
							// exportTimestampType, so later devices are judged against the already
							// changed type.
							warningList += assessTimestampAvailability(deviceName, curSession, ConnectionType.SD);	
						}
					}
				}
			}
			HashMap pcSessions = (HashMap)sessionsMap.get(ConnectionType.PC_BT);
			// PC sessions matter only when the database holds PC timestamps alone and the SHIMMER
			// type is current; each PC device is then listed and the type becomes UNIX. Since SD
			// devices run first, an SD switch to SHIMMER can lead to this switch back to UNIX.
			if (pcSessions != null && databaseHandler.isPcTimestampOnly() && exportTimestampType == EXPORT_TIMESTAMP_TYPE.SHIMMER) {
				for (Integer curSession : (Set<Integer>)pcSessions.keySet()) {
					Iterator iterator = ((HashMap)((HashMap)getSelectedSessionMap().get(ConnectionType.PC_BT)).get(curSession)).keySet().iterator();
					while (iterator.hasNext()) {
						String curDevice = (String)iterator.next();
						warningList += curDevice.substring(0, curDevice.length() - 3) + " (Session " + curSession + ConnectionType.PC_BT + "). " +
						"Unix Timestamp will be exported instead." + " \n";
						exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;
					}
				}
				exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;
			}
			
		} 	catch (SQLiteException se) {
			JOptionPane.showMessageDialog(null, 
					"There was a problem accessing this database!", 
					"Error", JOptionPane.ERROR_MESSAGE);
			se.printStackTrace();
			// The connection is closed on the error path as well.
			databaseHandler.closeConnection();
			return false;
		}
	
		// Close the database
		databaseHandler.closeConnection();
		
		if (!warningList.isEmpty()) {
			JOptionPane.showMessageDialog(null, 
					"The selected Timestamp Format is not available for the following devices:\n\n" + warningList, 
					"Timestamp Format not available", JOptionPane.WARNING_MESSAGE);
		}

		return true;
	}
	
	/**
	 * Make the necessary calculations to check that a chosen timestamp is available in a device specified  
	 * @param device	name of the device
	 * @param sessionNumber	session ID
	 * @return	updated timestamp availability assessment
	 * @throws SQLiteException 
	 */
	private String assessTimestampAvailability(String device, int sessionNumber, ConnectionType source) throws SQLiteException {
		// Returns the warning text for one device and may change exportTimestampType. Only SD
		// sources are assessed; for any other source the result is empty. The branch taken depends
		// on the current type: UNIX, SHIMMER or FORMATTED_LOCAL.
		String warningMsg = "";
		
		// Database id of the device, used by every sensor and sync query below.
		String id = databaseHandler.getMacAddressByName(device);
		if (source.equals(ConnectionType.SD)) {			    	
			if (exportTimestampType.equals(EXPORT_TIMESTAMP_TYPE.UNIX)) {
				// UNIX on a synchronized trial: a device with an RTC difference needs a calibrated
				// Real_Time_Clock sensor, otherwise it falls back to SHIMMER with a warning.
				if (databaseHandler.isTrialSynchronized()) {
					if (databaseHandler.hasRtcDifference(id, sessionNumber)) {
						// If RTC available
						if (databaseHandler.containsSdSensor(id, "Real_Time_Clock")) {
							if (!databaseHandler.isRtcCalibrated(id, sessionNumber)) {
								warningMsg += device + " (Session " + sessionNumber + source + "). " +
											"Shimmer Timestamp will be exported instead." + " \n";
								exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
							}
						} else {
							warningMsg += device + " (Session " + sessionNumber + source + "). " +
											"Shimmer Timestamp will be exported instead." + " \n";
							exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
						}
					} 
					else if (databaseHandler.containsSdSensor(id, "RealTimeSync")) {
						// RealTimeSync present but not synced: a calibrated Real_Time_Clock keeps
						// UNIX with a not-synchronized warning; otherwise the type becomes
						// SHIMMER.
						if (!databaseHandler.isClockSynced(id, sessionNumber)) {
							String alt;
							if (databaseHandler.containsSdSensor(id, "Real_Time_Clock") && databaseHandler.isRtcCalibrated(id, sessionNumber)) {
								alt = "Unix Timestamp NOT synchronized will be exported instead.";
							} else {
								alt = "Shimmer Timestamp will be exported instead.";
								exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
							}
							warningMsg += device + " (Session " + sessionNumber + source + "). " + alt + " \n";
						}
					} 
					else if (databaseHandler.containsSdSensor(id, "TimeStampSync")) {
						// TimeStampSync present and not synced: the same calibrated-clock rule
						// applies. When it is synced, the device still falls back to SHIMMER with
						// a warning.
						if (!databaseHandler.isTimestampSynced(id, sessionNumber)) {
							String alt;
							if (databaseHandler.containsSdSensor(id, "Real_Time_Clock") && databaseHandler.isRtcCalibrated(id, sessionNumber)) {
								alt = "Unix Timestamp NOT synchronized will be exported instead.";
							} else {
								alt = "Shimmer Timestamp will be exported instead.";
								exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
							}
							warningMsg += device + " (Session " + sessionNumber + source + ") was not synchronized. " + alt + "\n";
						} else {
							warningMsg += device + " (Session " + sessionNumber + source + "). " +
									"Shimmer Timestamp will be exported instead." + " \n";
							exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
						}
					}
					else {
						// No sync sensor: a not-synchronized warning is added in both cases, and
						// the type is not changed on this path.
						String alt;
						if (databaseHandler.containsSdSensor(id, "Real_Time_Clock") && databaseHandler.isRtcCalibrated(id, sessionNumber)) {
							alt = "Unix Timestamp NOT synchronized will be exported instead.";
						} else {
							alt = "Shimmer Timestamp will be exported instead.";
						}
						warningMsg += device + " (Session " + sessionNumber + source + ") was not synchronized. " + alt + "\n";
					}
				}
				else if (databaseHandler.containsSdSensor(id, "Real_Time_Clock")) {
					// UNIX on a trial that is not synchronized: a Real_Time_Clock sensor must be
					// calibrated; a device without the sensor falls back to SHIMMER.
					if (!databaseHandler.isRtcCalibrated(id, sessionNumber)) {
						warningMsg += device + " (Session " + sessionNumber + source + "). " +
								"Shimmer Timestamp will be exported instead." + " \n";
						exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
					}
				}
				else {
					warningMsg += device + " (Session " + sessionNumber + source + "). " +
							"Shimmer Timestamp will be exported instead."  + " \n";
					exportTimestampType = EXPORT_TIMESTAMP_TYPE.SHIMMER;
				}
			} 
			else if (exportTimestampType.equals(EXPORT_TIMESTAMP_TYPE.SHIMMER)) {	
				// SHIMMER on a synchronized trial: an unsynced TimeStampSync device, or a device
				// with no RTC difference, switches to UNIX when real timestamps exist, else keeps
				// SHIMMER with a warning. Other devices, and unsynchronized trials, add nothing.
				if (databaseHandler.isTrialSynchronized()) {
					if (databaseHandler.containsSdSensor(id, "TimeStampSync")) {
						if (!databaseHandler.isTimestampSynced(id, sessionNumber)) {
							if (databaseHandler.getRealTimestampCount(id, sessionNumber) > 0) {
								warningMsg += device + " (Session " + sessionNumber + source + "). " + "Unix Timestamp will be exported instead." + " \n";
								exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;
							} 												
							else {
								warningMsg += device + " (Session " + sessionNumber + source + ") was not synchronized. " + "Shimmer Timestamp NOT synchronized will be exported instead." + "\n";
							}
						}
					}			
					else if (!databaseHandler.hasRtcDifference(id, sessionNumber)) {
						if (databaseHandler.getRealTimestampCount(id, sessionNumber) > 0) {
							warningMsg += device + " (Session " + sessionNumber + source + "). " +
									"Unix Timestamp will be exported instead." + " \n";
							exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;
						} 												
						else {
							warningMsg += device + " (Session " + sessionNumber + source + ") was not synchronized. " + "Shimmer Timestamp NOT synchronized will be exported instead." + "\n";
						}
					}
				}
			} 
			else if (exportTimestampType.equals(EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL)
					&& databaseHandler.isTrialSynchronized()
					&& !databaseHandler.hasRtcDifference(id, sessionNumber)
					&& databaseHandler.getRealTimestampCount(id, sessionNumber) == 0) {
				// FORMATTED_LOCAL only warns and never changes the type, and only for a
				// synchronized trial whose device has no RTC difference and no real timestamps.
				warningMsg += device + " (Session " + sessionNumber + source + ") was not synchronized. " +
					"NOT synchronized timestamp will be exported instead." + "\n";
			}
		}
		return warningMsg;
	}
	
	/**
	 * Opens the marker picker for the selected sessions and copies the chosen marker into the
	 * dialog fields. The time is read after setVisible returns; a positive time counts as a
	 * choice, anything else restores the hint texts.
	 */
	final void selectEventMarker() {
		// Gets the selected session
		getSelectedTrialMap();
		List sessionList = UtilTrialSelection.getSessionIds(getSelectedSessionMap());
		
		trialSelectionDialog = new EventMarkerSelectionDialog(getSelectedTrial(), sessionList);
		trialSelectionDialog.setVisible(true);
		long applyEventTime = trialSelectionDialog.getSelectedTime();
		if (applyEventTime > 0) {
			// Time of the selected marker
			eventMarkerTime = applyEventTime;
			
			// Name of the selected event marker
			trialNameField.setText(trialSelectionDialog.getMarkerName());
			trialNameField.setForeground(Color.black);
			
			// Description of the selected event marker
			boolean empty = trialSelectionDialog.getMarkerDescription().isEmpty();
			// An empty marker description shows the grey hint instead.
			trialDescriptionArea.setText(empty ? descriptionHint : trialSelectionDialog.getMarkerDescription());
			trialDescriptionArea.setForeground(empty ? Color.lightGray : Color.black);
			
		} else {
			trialNameField.setText(nameHint);	
			trialNameField.setForeground(Color.lightGray);
			trialDescriptionArea.setText(descriptionHint);	
			trialDescriptionArea.setForeground(Color.lightGray);
		} 
		// The checkbox is ticked only when a marker was chosen.
		eventMarkerCheckBox.setSelected(applyEventTime > 0);
	}
	 
	/**
	 *	Return a list of the selected session ids belonging to PC data sources 
	 */
	private List getPcBtSessionIds() {
		// Session numbers of the PC_BT source in the filtered selection, in the map's key order;
		// empty when nothing is selected for that source.
		List pcBtSessions = new ArrayList();
		HashMap whole = getSelectedSessionMap();
		HashMap pcBT;
		if ((whole != null) && ((pcBT = (HashMap)whole.get(ConnectionType.PC_BT)) != null)) {
			for (Integer curKey : (Set<Integer>)pcBT.keySet()) {
				pcBtSessions.add(curKey);
			}
		}	 
		return pcBtSessions;
	}
	
	/**
	 * Re-applies the selection to the current trials; callers use it mainly for its side effect of
	 * setting selectedTrialName.
	 */
	private HashMap getSelectedTrialMap() {
		return applyTrialSelection(trialSelection.getTrials());
	}

	@Override
	public final HashMap applyTrialSelection(TreeMap trialSessions) {
		HashMap filteredSessions = super.applyTrialSelection(trialSessions);
		
		// Only the first selected trial is used; with none selected the previous name is kept.
		Iterator iterator = trialSelection.getSelectedTrials().keySet().iterator();
		if (iterator.hasNext())
			selectedTrialName = (String)iterator.next();

		return filteredSessions;
	}
		
	/**
	 * Reads pending markers afresh from the manager and starts applying them, or tells the user
	 * there is nothing to apply.
	 */
	private void showEventMarkers() {
		LinkedHashMap eventMarkersMap = databaseManager.getPendingEventMarkers();
		if (!eventMarkersMap.isEmpty()) applyEventMarkers(eventMarkersMap);
		else {
			JOptionPane.showMessageDialog(null,
					"There are no trial with events to be applied or they have already been applied",
					"Nothing to apply", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Restores one SD description from the loaded trial data, then saves whichever edit toggle is
	 * still pressed and returns all toggles and panes to read-only.
	 */
	void resetDescription(ActionEvent e) {
		if (AppConfig.isConsensysEdition()) {
			JOptionPane.showMessageDialog(null,
					"Please upgrade to use functionality.",
					"ConsensysPRO Required", JOptionPane.INFORMATION_MESSAGE);	
			return;
		}
		
		// The button name is the pair key, e.g. session 3 plus the SD suffix, so it also finds the
		// matching pane.
		AbstractButton button = (AbstractButton) e.getSource();
		JTextPane description = (JTextPane) descriptionPanes.get(button.getName());

		Trial f = getSelectedTrial();
		if (f != null) {
			// Restore the stored description for the session encoded in the button name
			int sessionNumber = Integer.parseInt(button.getName().substring(0, button.getName().length() - ConnectionType.SD.getKeySuffix().length()));
			// Session 0 restores the trial's own description; any other number reads the SD
			// session's description.
			if (sessionNumber == 0) description.setText(f.description);
			else description.setText(((Session2)f.getMapForSource(ConnectionType.SD).get(sessionNumber)).description);
		}
	
		// A small check to make sure the rest revert to their default
		for (String curKey : (Set<String>)editToggleButtons.keySet()) {
			// A pressed toggle is saved, with the source taken from its key suffix, before it is
			// released.
			JToggleButton toggleButton = (JToggleButton) editToggleButtons.get(curKey);
			JTextPane textPane = (JTextPane) descriptionPanes.get(curKey);
			
			// Should only save edit field which is currently in focus
			if (toggleButton.getModel().isSelected()) {
				saveDescription(toggleButton.getName(), sourceOf(toggleButton.getName()));
			}			

			toggleButton.setSelected(false);
			toggleButton.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
			textPane.setEditable(false);
			textPane.setFocusable(false);
		}
	}
	
	/**
	 * Toggles one SD description between editing and saved. Pressing makes its pane editable and
	 * focused, and saves and releases any other pressed toggle; releasing writes the pane as an SD
	 * description and locks it.
	 */
	void editDescription(ActionEvent e) {
		if (AppConfig.isConsensysEdition()) {
			JOptionPane.showMessageDialog(null,
					"Please upgrade to use functionality.",
					"ConsensysPRO Required", JOptionPane.INFORMATION_MESSAGE);	
			return;
			
		}

		String buttonLabels;
		JToggleButton toggleButton;
		JTextPane textpane;

        final AbstractButton selectedButton = (AbstractButton) e.getSource();
		boolean pressed = selectedButton.getModel().isSelected();
				
		if (pressed) { //Edit
			selectedButton.setIcon(new ImageIcon(editIconOrange.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
			final JTextPane selectedTextpane = (JTextPane) descriptionPanes.get(selectedButton.getName());
			selectedTextpane.setEditable(true);
			selectedTextpane.setFocusable(true);
			selectedTextpane.grabFocus();		
			
			// A small check to make sure the rest revert to their default
			for (String curKey : (Set<String>)editToggleButtons.keySet()) {
				if (curKey.equals(selectedButton.getName()) == false) {
					toggleButton = (JToggleButton) editToggleButtons.get(curKey);
					textpane = (JTextPane) descriptionPanes.get(curKey);
					
					// Should only save edit field which is currently in focus
					if (toggleButton.getModel().isSelected()) {
						buttonLabels = toggleButton.getName();
						saveDescription(buttonLabels, sourceOf(buttonLabels));
					}			
		
					toggleButton.setSelected(false);
					toggleButton.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
					textpane.setEditable(false);
					textpane.setFocusable(false);
				}
			}
			
		}	
		else { //Update 
			buttonLabels = selectedButton.getName();
			saveDescription(buttonLabels, ConnectionType.SD);
			selectedButton.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
			final JTextPane selectedTextpane = (JTextPane) descriptionPanes.get(buttonLabels);
			selectedTextpane.setEditable(false);
			selectedTextpane.setFocusable(false);
		}
	
		selectedButton.setSelected(pressed);

	}

	/**
	 * Writes every description card of the selected trial, except when isConsensysEdition holds.
	 */
	private void saveDescriptions() {
		if (AppConfig.isConsensysEdition()) {
			JOptionPane.showMessageDialog(null,
					"Please upgrade to use functionality.",
					"ConsensysPRO Required", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		saveTrialDescriptions(selectedTrialName);
	}

	/**
	 * Removes the APPLY/SKIP panel from the overlay, starts applying the stored pending markers
	 * and opens the editor, which receives their progress through onEventMarkerProcessResult.
	 */
	private void applyEvents() {
		refreshPending = true;
		setPanelEnabled(refreshPending);
		eventMarkerEditor = new ApplyEventMarkersDialog(trialSelection.getTrials());
		eventMarkerEditor.setEventMarkers(eventMarkersMap);
		applyEventMarkers(eventMarkersMap);
		eventMarkerEditor.setVisible(true);
	}
	
	/**
	 * Opens an application-modal marker dialog for one session and source, with a window listener
	 * that receives this panel.
	 */
	void showMarkerDialog(String tagName, int sessionId, ConnectionType sourceName) {
		eventMarkersDialog = new DialogAddEditDeleteEventMarkersPlayback("", consensysApi, tagName, sourceName, sessionId);
		eventMarkersDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		eventMarkersDialog.populateEventMarkers();
		eventMarkersDialog.addWindowListener(new EventMarkerDialogWindowListener(this));
		eventMarkersDialog.setVisible(true);
	}

	/**
	 * Registers a new processor with the API so its results can be routed back, then applies the
	 * given markers with it.
	 */
	private void applyEventMarkers(LinkedHashMap newEventCollection) {
    	final DataProcessor ms = new DataProcessor();
	    consensysApi.setWaitForData(ms);
	    ms.applyEventMarkers(newEventCollection);
	}

	/**
	 * Depth-first search for the first JTextField under parent; it stores that field in
	 * folderNameField and returns true, or returns false when there is none.
	 */
	private boolean findTrialField(Container parent) {
		Component[] comps = parent.getComponents();
		for (Component comp : comps) {
			if (comp instanceof JTextField) {
				folderNameField = (JTextField) comp;
                return true;
            }
            if (comp instanceof Container) {
				if (findTrialField((Container) comp)) {
                    return true;
				}
            }
		}
        return false;
    }

	/**
	 * Filters that remove aggregator channels and event-marker channels from the selection checked
	 * by filterSelectedData.
	 */
	private void applyDatabaseFilters() {
		List filters = new ArrayList();
		filters.add(new DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION.AGGREGATORS));
		filters.add(new DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION.REMOVE_CHANNEL_EVENT_MARKER));
		applySelectionFilters(filters);		
	}
	
	/**
	 * Export filters follow this dialog's choices: a chosen marker time, an UNCAL data format, and
	 * whether the video manager is active; with none of these the list is empty.
	 */
	private void buildExportFilters() {
		List filters = new ArrayList();
		if (hasEventMarker()) filters.add(new DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION.EVENT_MARKER, Long.valueOf(eventMarkerTime)));
		if (dataFormat == CalibrationType.UNCAL) filters.add(new DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION.COMPATIBLE_UNCAL));
		if (!consensysApi.activeManagers.contains(ManagerType.VIDEO_MANAGER)) filters.add(new DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION.DEVICE_WEBCAM));
		applySelectionFilters(filters);
	}

	/**
	 * Recounts sessions and devices after every filter change so buildFolderName and startExport
	 * see current numbers.
	 */
	@Override
	public final void applySelectionFilters(List selectionOptions){
		super.applySelectionFilters(selectionOptions);
		countSessionsAndDevices();
	}	
	
    /**
     * Saves every SD and PC description of the named trial and returns any shown toggle and pane
     * to read-only; an unknown trial name does nothing.
     */
    final void saveTrialDescriptions(String trialName) {
		Trial f = UtilTrialSelection.getTrial(trialSelection.getTrials(), trialName);
		if (f == null) return;
		
		JToggleButton button;
		String curKey;
		
		List sdCardSessionIds = f.sdSessionIds;
		
		if (sdCardSessionIds != null) {
			for (int i=0;i<sdCardSessionIds.size(); i++) {
				// Keys are the session number plus the source suffix, the same form used when the
				// cards were built.
				curKey = sdCardSessionIds.get(i) + ConnectionType.SD.getKeySuffix();
				saveDescription(curKey, ConnectionType.SD);	
	            // Toggle state is reset only when that source's cards are shown and the key has a
	            // toggle.
	            if (showSdSessions && (button = (JToggleButton) editToggleButtons.get(curKey)) != null) {
	            	button.setSelected(false);
					button.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));

					JTextPane description = (JTextPane) descriptionPanes.get(curKey);
					description.setEditable(false);
					description.setFocusable(false);
	            }
			}
		}
		
		List sessionIds = f.pcSessionIds;
		if (sessionIds != null) {
			for (int i=0; i<sessionIds.size(); i++) {
				curKey = sessionIds.get(i) + ConnectionType.PC_BT.getKeySuffix();
				saveDescription(curKey, ConnectionType.PC_BT);
	            if (showPcSessions && (button = (JToggleButton) editToggleButtons.get(curKey)) != null) {
	            	button.setSelected(false);
					button.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
	
					JTextPane description = (JTextPane) descriptionPanes.get(curKey);
					description.setEditable(false);
					description.setFocusable(false);
	            }
			}
		}
	}

	// Description keys end in the source's key suffix, e.g. "3_BT".
	private static ConnectionType sourceOf(String key) {
		// Any key without the PC_BT suffix is treated as SD.
		return key.endsWith(ConnectionType.PC_BT.getKeySuffix()) ? ConnectionType.PC_BT : ConnectionType.SD;
	}

	private void saveDescription(String buttonLabel, ConnectionType sessionType) {		
		// Decode the session number from the name of the button
		int sessionNumber = Integer.parseInt(buttonLabel.substring(0, buttonLabel.length() - sessionType.getKeySuffix().length()));
		Trial f = getSelectedTrial();
		JTextPane descriptionTextPane = (JTextPane) descriptionPanes.get(buttonLabel);
		// Only keys with a pane are written; after the write SAVE is disabled and trialSelection
		// is reloaded from getTrialMap for the selected trial.
		if (descriptionTextPane != null) {
			databaseManager.updateDescription(f.folderName, sessionNumber, descriptionTextPane.getText(), sessionType);
			try {
				saveEnabled = false;
				setSaveEnabled(Boolean.valueOf(saveEnabled));
				
				// Reload sessions to pick up the new description
				trialSelection.setTrials(databaseManager.getTrialMap(selectedTrialName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts on the SAVE button created by the latest buildSessionCardsHelper run.
	 */
	public final void setSaveEnabled (Boolean saveEnable) {
		saveButton.setEnabled(saveEnable);
	}

	/**
	 * A method to let the user choose an export directory for the CSV files
	 */
	final void chooseExportFolder () {
		// Keeps the current look and feel so the chooser can be created under the system look and
		// feel and the previous one put back.
		LookAndFeel previousLF = UIManager.getLookAndFeel();
		
		// Relabels the chooser's name and type fields through UIManager before the chooser is
		// created.
		UIManager.put("FileChooser.fileNameLabelText", "Folder Name");
		UIManager.put("FileChooser.filesOfTypeLabelText",	"Path Folder");
	     try {
	    	 UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	     }  
	     catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e)
	     { 
	    	 e.printStackTrace();
	     }
	
		// Proposes a folder name from the current selection before the chooser opens.
		exportFolderName = buildFolderName();	// Build initial folder path
			
		// On macOS a plain JFileChooser is used; elsewhere ExportFolderChooser with this panel.
		if (AppConfig.isMac()) folderChooser = new JFileChooser();
		else folderChooser = new ExportFolderChooser(this);
		
		  try
		  {
		    UIManager.setLookAndFeel(previousLF);	   
		  }
		  catch (UnsupportedLookAndFeelException e) {
			  e.printStackTrace();
		  }

		// Find the textfield for the folder name
		findTrialField(folderChooser);
		// The name field found in the chooser gets this panel's key and document listeners and is
		// prefilled with the proposed name below.
		folderNameField.addKeyListener(new FolderNameKeyListener(this));
		folderNameField.getDocument().addDocumentListener(new FolderNameDocumentListener(this));

		FolderFileFilter folderFilter = new FolderFileFilter(this);
		
		folderChooser.setCurrentDirectory(desktopDir);

		folderChooser.setDialogTitle("Select a folder");
		folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		folderNameField.setText(exportFolderName);
		
		/*
		 * Remove the default AcceptAllFilter and add our new select
		 * folders filter
		 */
		folderChooser.setAcceptAllFileFilterUsed(false);
		// Only directories can be chosen, and the accept-all filter is replaced by a folder
		// filter.
		folderChooser.resetChoosableFileFilters();
		if (AppConfig.isMac()) folderChooser.setFileFilter(folderFilter);
		else folderChooser.setFileFilter(new SystemFolderFileFilter(this));

		// Listen for change in directory
		folderChooser.addPropertyChangeListener(new FolderChooserPropertyListener(this, folderFilter));
		// Blocks until the chooser closes; the window holding SAVE is its parent.
		int status = folderChooser.showSaveDialog(SwingUtilities.getWindowAncestor(saveButton));

		try
		{
		   // After the dialog the cross-platform look and feel is set, not the one saved at the
		   // start.
		   UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
		
		// Only an approved dialog changes exportPath.
		if (status == JFileChooser.APPROVE_OPTION) {
			updateExportPath();
		}
	}

	/**
	 * Once a chooser has been opened, the path is its current directory plus exportFolderName;
	 * before that, the default desktop path.
	 */
	private void updateExportPath() {
		if (folderChooser != null) {
			exportPath = folderChooser.getCurrentDirectory().getAbsolutePath() + AppConfig.fileSeparator + exportFolderName;
		} else {
			exportPath = defaultExportPath();
		}
		logger.log((Object) ("export Path: " + exportPath));
	}
	
	/**
	 * Builds the default export path on the desktop
	 * @return
	 */
	private String defaultExportPath () {
		// Desktop folder plus the name from buildFolderName, also recorded in lastExportDir.
		String newExportPath = desktopDir.getPath() + AppConfig.fileSeparator + buildFolderName();
		lastExportDir = new File(newExportPath);
		return newExportPath;
	}
	
	/**
	 * Names the export folder from the trial start time, the trial name and the selection, and
	 * stores the result in exportFolderName.
	 */
	private String buildFolderName() {
		countSessionsAndDevices();

		String deviceName = "";
		String addition = "";
		
		// With zero or one session, the first source in ConnectionType order that has a selection
		// names the folder. With none selected, the name ends in "_" with no source part.
		if (sessionCount <= 1) {
			// With one selected session, e.g. SD session 3, deviceName becomes 'Session3' and
			// addition '_' plus the SD label; two or more sessions give 'MultiSession' with no
			// source part.
			for (ConnectionType curSource : ConnectionType.values()) {
				HashMap sessionsMap;
				HashMap selectedSessions;
				if ((sessionsMap = getSelectedSessionMap()) != null && (selectedSessions = (HashMap)sessionsMap.get(curSource)) != null) {
					for (Integer i : (Set<Integer>)selectedSessions.keySet()) {
						deviceName = "Session" + i;
						addition = "_" + curSource.getLabel();
					}
					break;
				}
			}
		} else {
			deviceName = "MultiSession";
		}
	
		Trial f = getSelectedTrial();
		// startTimestamp is in seconds, hence the multiplication by 1000. Afterwards '/' becomes
		// '_' and ':' becomes '.', so a trial named 'A/B' gives '..._A_B_...' and the time part
		// reads HH.mm.ss, leaving a single path segment.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		exportFolderName = sf.format(new Date(f.startTimestamp * 1000L)) + "_" + f.name + addition + "_" + deviceName;
		exportFolderName = exportFolderName.replace("/", "_");
		exportFolderName = exportFolderName.replace(":", ".");	
		
		return exportFolderName;
	}
	
	final String getExportPath() {
		return exportPath;
	}

	/**
	 * Counts devices for the progress dialog, starts ExportTask on a new thread and queues showing
	 * the dialog on the event thread.
	 */
	private void startExport() {
		logger.log((Object) ("getExportPath(): " + getExportPath()));
		countSessionsAndDevices();
		progressDialog = new ProgressDialog();
		progressDialog.setDeviceCount(deviceCount);
		
		// Start the exportDataTask
		Thread exportThread = new Thread(exportTask);
		exportThread.start();

		// Show the process dialog window
		SwingUtilities.invokeLater(new ShowExportProgressRunnable(this));
	}

	/**
	 * Creates the holder, records the old scroll position, then builds and adds the table area.
	 */
	private void initExportPanel() {
		exportPanelHolder = new JPanel();
		exportPanelHolder.setLayout(new BorderLayout());
		exportPanelHolder.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		exportPanelHolder.setBackground(null);
		saveScrollPosition();
		buildSessionCards();
		exportPanelHolder.add(availableDataPanel);
	}

	/**
	 * Rebuilds only the table area inside the holder, leaving the rest of the layout untouched.
	 */
	public final void refreshSessionCards() {
		saveScrollPosition();
		
		// Now just refresh the affected panel
		exportPanelHolder.removeAll();
		buildSessionCards();
		exportPanelHolder.add(availableDataPanel);
		exportPanelHolder.revalidate();
		exportPanelHolder.repaint();
	}
	
	/**
	 * Builds the table area when trials exist, otherwise only switches to the no-database card.
	 */
	private void buildSessionCards() {
		availableDataPanel = new JPanel(new BorderLayout());
		availableDataPanel.setBackground(Color.white);
		availableDataPanel.setBorder(new EmptyBorder(0, 10, 20, 10));    

		expandAvailableLabel = new JLabel();	
		expandAvailableLabel.setBackground(Color.white);
		expandAvailableLabel.setIcon(AppConfig.expandIcon);
		expandAvailableLabel.setToolTipText("Expand AVAILABLE DATA");
		expandAvailableLabel.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		expandAvailableLabel.addMouseListener(new ExpandAvailableDataMouseListener(this));

		if (!trialSelection.getTrials().isEmpty()) {
			buildTreeTableAndLabels();
			showCard("Export Data Card");
		} else {
			showCard("No Database Card");
		}
	}
	
	/**
	 * Creates the export tree table for the current trials, sorted by initialColumn, adds header
	 * and mouse listeners, places it beside the filter panel, restores the previous selection and
	 * shows the matching description card.
	 */
	private void buildTreeTableAndLabels() {

		DataTreeNode rootNode = buildRootNode(); 
		DataTreeTableModel exportTreeTableModel = new DataTreeTableModel(rootNode);
		manageDataTreeTable = new ExportTreeTable(this, exportTreeTableModel, TreeTableType.EXPORT);
		manageDataTreeTable.setName("Manage Data TreeTable");
		manageDataTreeTable.getToolTipText();
		manageDataTreeTable.exportMode = true;
		((SortableTreeTableModel)manageDataTreeTable.getModel()).setSortColumn(initialColumn, sortOrderAscending);
		manageDataTreeTable.setColumnWidths(DataTreeTableModel.getDefaultColumnSettings());
		
		// Make sure header height is correct
        JTableHeader header = manageDataTreeTable.getTableHeader();
        header.setPreferredSize(AppConfig.spacerSize); 
        header.addMouseListener(ButtonMouseListeners.getHandCursorListener());
        header.setDefaultRenderer(new TreeTableHeaderRenderer());
     
        manageDataTreeTable.addMouseListener(ButtonMouseListeners.getHandCursorListener());
        manageDataTreeTable.getTableHeader().addMouseListener(new TreeTableHeaderMouseListener(this));
        manageDataTreeTable.addMouseListener(new TreeTableMouseListener(this));
		   
		// Add the scroll panes
		tableScrollPane = new JScrollPane(manageDataTreeTable);
		tableScrollPane.getViewport().setBackground(Color.white);
		tableScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel tablePanel = new JPanel(new BorderLayout(0, 5));
		tablePanel.setBackground(null);
		tablePanel.add(tableScrollPane);

		JLabel note = new JLabel("", SwingConstants.CENTER);
		note.setText("Channels with a * after their name have been calibrated using default calibration parameters");
		note.setFont(smallFont);
		note.setForeground(Color.gray);
		note.setBackground(Color.white);	
		note.setOpaque(true);
		note.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20),labelBorder ));
		
		JPanel tableContainer = new JPanel(new BorderLayout());
		tableContainer.setBorder(BorderFactory.createLineBorder(Color.lightGray,2));
		tableContainer.add(getFilterPanel(),BorderLayout.WEST);
		tableContainer.add(tablePanel, BorderLayout.CENTER);
		// The calibration note is left out where isGqOrNeuroLynQ holds.
		if (!AppConfig.isGqOrNeuroLynQ()) {
			tableContainer.add(note, BorderLayout.SOUTH);			
		}
	
		// Top panel title
		JLabel availableDataTab = new JLabel("AVAILABLE DATA");
		availableDataTab.setFont(sectionFont);
		availableDataTab.setForeground(Color.gray);
		JLabel availableHint = new JLabel("(Select a dataset from the table below)".toUpperCase());
		availableHint.setFont(labelFont);
		availableHint.setForeground(Color.GRAY);

		JPanel availableDataHeader = new JPanel();
	    availableDataHeader.setLayout(new BoxLayout(availableDataHeader, BoxLayout.X_AXIS));
	    availableDataHeader.setBackground(null);
		availableDataHeader.setBorder(new EmptyBorder(0, 0, 10,10));
	    availableDataHeader.add(availableDataTab);
	    availableDataHeader.add(Box.createRigidArea(new Dimension(5,0)));
	    availableDataHeader.add(availableHint);
	    availableDataHeader.add(Box.createHorizontalGlue());
	    // The expand control is added except when isConsensysEdition holds.
	    if (!AppConfig.isConsensysEdition()) availableDataHeader.add(expandAvailableLabel);

		availableDataPanel.add(availableDataHeader, BorderLayout.NORTH);
		availableDataPanel.add(tableContainer, BorderLayout.CENTER);
		
		// Selection is restored before the description card is chosen, so the card reflects the
		// restored selection.
		restoreSelection();
		if (hasSelectedTrial())
			showSection("Trial Selected");
		else showSection("No Trial Selected");

	}

	/**
	 * Rebuilds the description cards for the selected tree paths. Each path clears both maps and
	 * the panel, so with several paths only the last one's cards remain. Returns whether that last
	 * trial has any SD or PC sessions.
	 */
	private boolean buildSessionCardsHelper() {
		boolean hasSelectedSessions = true;
		
		TreePath[] paths = manageDataTreeTable.tree.getSelectionPaths();
		
		// Save any changes from the last selected node
		if (lastSelectedNode != null && saveEnabled) {
			// Pending edits of the previous node are written before selectedTrialName changes.
			saveTrialDescriptions(lastSelectedNode.trialName);
		}
		
		for (int m=0;m<paths.length ;m++) {		        
			TreePath path = paths[m];
			lastSelectedNode = (DataTreeNode)path.getLastPathComponent();
			selectedTrialName = lastSelectedNode.trialName;

			getSelectedTrialMap();
			List allSessions = UtilTrialSelection.getSessionIds(getSelectedSessionMap());
			
			descriptionsPanel.removeAll();
			editToggleButtons.clear();
			descriptionPanes.clear();		
			
			// Panel to hold all of the session cards
			JPanel sessionCards = new JPanel();
			sessionCards.setLayout(new BoxLayout(sessionCards, BoxLayout.Y_AXIS));
			
		    // A new SAVE button per rebuild, routed through dispatchAction and starting from the
		    // shared saveEnabled state.
		    saveButton = new JButton("SAVE");
		    saveButton.setName("SAVE");
		    saveButton.setActionCommand("SAVE");
		    saveButton.setEnabled(saveEnabled);
		    saveButton.setHorizontalAlignment(SwingConstants.CENTER);
		    saveButton.setFocusPainted(false);
		    saveButton.setBackground(Color.white);
		    saveButton.setPreferredSize(new Dimension(80, 30));
		    saveButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		    saveButton.addActionListener(this);    
	
			Trial f = getSelectedTrial(); 
			boolean trialCardShown = false;
			List sdCardSessions = null;
			if (f != null) {
				sdCardSessions = f.sdSessionIds;							
			}
			// An SD card is built for session 0, which is the trial itself, and for each SD
			// session in the current selection.
			if (showSdSessions && sdCardSessions != null) {
				for (int i=0; i<sdCardSessions.size(); i++) {
					int tmpInteger = (Integer) sdCardSessions.get(i);
				  	if (allSessions.contains(tmpInteger) || tmpInteger == 0) { //If session is 'session 0' or a selected session 
				  		
						// Set the key for the button
						String pairName = sdCardSessions.get(i) + ConnectionType.SD.getKeySuffix();
	
						JPanel sessionHeader = new JPanel();
						sessionHeader.setLayout(new BoxLayout(sessionHeader, BoxLayout.X_AXIS));
						sessionHeader.setPreferredSize(new Dimension(AppConfig.spacerSize));
						sessionHeader.setBackground(AppConfig.panelGrayColor);
	
						JLabel trialHeader = new JLabel();
						if (tmpInteger == 0) {
							trialHeader.setText(f.displayName);
							trialCardShown = true;
						}
						else {
							trialHeader.setText(ConnectionType.SD.getDisplayName() + " - Session " + sdCardSessions.get(i));
						}

						trialHeader.setBorder(new MatteBorder(12, 10, 12, 10, AppConfig.panelGrayColor));
						trialHeader.setForeground(Color.gray);
						trialHeader.setFont(new Font("Calibri", Font.BOLD, 14));
	
						// SD toggles and resets use this panel as ActionListener, so their EDIT
						// and RESET commands go through dispatchAction.
						JToggleButton editToggleButton = new JToggleButton();
						editToggleButton.setPreferredSize(new Dimension(20, 20));
						editToggleButton.setName(pairName);
						editToggleButton.setActionCommand("EDIT");
						editToggleButton.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
						editToggleButton.setOpaque(false);
						editToggleButton.setBorderPainted(false);
						editToggleButton.setContentAreaFilled(false);
						editToggleButton.setFocusable(false);
						editToggleButton.setToolTipText("Edit this text description");
						editToggleButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
						editToggleButton.addActionListener(this);
						editToggleButton.addMouseListener(new SdEditButtonMouseListener(this));
	
				        editToggleButtons.put(pairName, editToggleButton);
	
						// Add a reset/revert button to the panel
						JButton restoreButton = new JButton();
						restoreButton.setPreferredSize(new Dimension(20, 20));
						restoreButton.setName(pairName);
						restoreButton.setActionCommand("RESET");
						restoreButton.setIcon(new ImageIcon(resetIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
						restoreButton.setOpaque(false);
						restoreButton.setBorderPainted(false);
						restoreButton.setContentAreaFilled(false);
						restoreButton.setFocusable(false);
						restoreButton.setToolTipText("Reset this text description");
						restoreButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
						restoreButton.addActionListener(this);
						restoreButton.addMouseListener(new SdResetButtonMouseListener(this));
	
						sessionHeader.add(trialHeader);
						sessionHeader.add(Box.createHorizontalGlue());
						sessionHeader.add(restoreButton); 	
						sessionHeader.add(Box.createRigidArea(new Dimension(10, 0)));
						sessionHeader.add(editToggleButton);  
						sessionHeader.add(Box.createRigidArea(new Dimension(10, 0)));
				    
			    	    // Text area for session description below panel here
						JScrollPane descriptionPaneScrollable = new JScrollPane();
						descriptionPaneScrollable.setBorder(new EmptyBorder(0, 0, 0, 0));
						descriptionPaneScrollable.getViewport().setBackground(Color.white);
						descriptionPaneScrollable.setPreferredSize(new Dimension(100,100));
						descriptionPaneScrollable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
						descriptionPaneScrollable.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
						JTextPane descriptionPane = new JTextPane();
						descriptionPane.setName(pairName);			
						descriptionPane.setForeground(Color.gray);
						descriptionPane.setBorder(textBorder);
						descriptionPane.setEditable(false);
						
						if (tmpInteger == 0) descriptionPane.setText(f.description); //Obtaining a description for Trial
						else {
							descriptionPane.setText(((Session2)f.getMapForSource(ConnectionType.SD).get(tmpInteger)).description);
						}
						
						// The listener is attached after the text is set, so loading the stored
						// description fires no event on it.
						DescriptionDocumentListener a = new DescriptionDocumentListener(this, descriptionPane); 
						descriptionPane.getDocument().addDocumentListener(a);
	
						descriptionPaneScrollable.setViewportView(descriptionPane);	
						descriptionPanes.put(pairName, descriptionPane);

						// Panel to hold entire session, ie header & body in one session card
						JPanel sessionPanel = new JPanel(new BorderLayout());
						sessionPanel.setBackground(null);
						sessionPanel.setBorder(panelBorder);
						sessionPanel.setMinimumSize (new Dimension(200, 250));
						sessionPanel.add(sessionHeader, BorderLayout.NORTH);
						sessionPanel.add(descriptionPaneScrollable);
						sessionCards.add(sessionPanel);
					}
				}
			}

			List pcSessions = null;
			if (f != null) {
				pcSessions = f.pcSessionIds;	
			}
			if (showPcSessions && pcSessions != null) {	
				int loopStart = 0;
				
				// The trial card has already been added with the SD sessions
				if (trialCardShown) loopStart +=1;
			
				// When the trial card was built with the SD sessions, the loop starts at index 1,
				// so the first entry of pcSessionIds is not rendered.
				for (int i=loopStart; i<pcSessions.size(); i++) {
					int tmpInteger = (Integer) pcSessions.get(i);
					if (allSessions.contains(tmpInteger) || tmpInteger == 0) {

						String pairName = pcSessions.get(i) + ConnectionType.PC_BT.getKeySuffix();
						JPanel sessionPanel = new JPanel(new BorderLayout());
						sessionPanel.setBackground(null);
						sessionPanel.setBorder(panelBorder);
						sessionPanel.setMinimumSize (new Dimension(200, 250));
				        
						// Used for each session panel title
						JPanel sessionsHeader = new JPanel();
					    sessionsHeader.setLayout(new BoxLayout(sessionsHeader, BoxLayout.X_AXIS));
					    sessionsHeader.setPreferredSize(new Dimension(AppConfig.spacerSize));
						sessionsHeader.setBackground(AppConfig.panelGrayColor);
	
					    JLabel trialHeader = new JLabel();
					    if (tmpInteger == 0) {
					    	trialHeader.setText(f.displayName);
					    }
					    else {
					    	trialHeader.setText(ConnectionType.PC_BT.getDisplayName() + " - " + "Session " + pcSessions.get(i));
					    }

					    trialHeader.setBorder(new MatteBorder(12, 10, 12, 10, AppConfig.panelGrayColor));
					    trialHeader.setForeground(Color.gray);
					    trialHeader.setFont(new Font("Calibri", Font.BOLD, 14));
	
				    	JToggleButton editToggleButton = new JToggleButton();
				    	editToggleButton.setPreferredSize(new Dimension(20, 20));
				    	editToggleButton.setName(pairName);
						editToggleButton.setIcon(new ImageIcon(editIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
						editToggleButton.setOpaque(false);
						editToggleButton.setBorderPainted(false);
						editToggleButton.setContentAreaFilled(false);
						editToggleButton.setFocusable(false);
						editToggleButton.setToolTipText("Edit this text description");
						editToggleButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
						// PC toggles and resets have their own action listeners instead of going
						// through dispatchAction.
						editToggleButton.addMouseListener(new PcEditButtonMouseListener(this));
						editToggleButton.addActionListener(new PcEditButtonActionListener(this));
	
				    	editToggleButtons.put(pairName, editToggleButton);
	
				    	JButton restoreButton = new JButton();
						restoreButton.setPreferredSize(new Dimension(20, 20));
						restoreButton.setName(pairName);
						restoreButton.setIcon(new ImageIcon(resetIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
						restoreButton.setOpaque(false);
						restoreButton.setBorderPainted(false);
						restoreButton.setContentAreaFilled(false);
						restoreButton.setFocusable(false);
						restoreButton.setToolTipText("Reset this text description");
						restoreButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
						restoreButton.addMouseListener(new PcResetButtonMouseListener(this));
						restoreButton.addActionListener(new PcResetButtonActionListener(this));

					    // Add session header
					    sessionsHeader.add(trialHeader);
					    sessionsHeader.add(Box.createHorizontalGlue());
				    	sessionsHeader.add(restoreButton);  
				    	sessionsHeader.add(Box.createRigidArea(new Dimension(10, 0)));
						sessionsHeader.add(editToggleButton);  
					    sessionsHeader.add(Box.createRigidArea(new Dimension(10, 0)));
	
						JTextPane descriptionPane = new JTextPane();
						descriptionPane.setName(pairName);			
						descriptionPane.setForeground(Color.gray);
						descriptionPane.setBorder(textBorder);
						descriptionPane.setEditable(false);
					    
					    if (tmpInteger == 0) descriptionPane.setText(f.description); //Obtaining a description for Trial
					    else {
					    	descriptionPane.setText(((Session2)f.getMapForSource(ConnectionType.PC_BT).get(tmpInteger)).description);
					    }
	
					    DescriptionDocumentListener a = new DescriptionDocumentListener(this, descriptionPane); 
					    descriptionPane.getDocument().addDocumentListener(a);
								
						JScrollPane descriptionPaneScrollable = new JScrollPane();
						descriptionPaneScrollable.setBorder(new EmptyBorder(0, 0, 0, 0));
						descriptionPaneScrollable.getViewport().setBackground(Color.white);
						descriptionPaneScrollable.setPreferredSize(new Dimension(100, 100));
						descriptionPaneScrollable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
						// PC panes never scroll sideways, unlike the SD panes.
						descriptionPaneScrollable.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
						descriptionPaneScrollable.setViewportView(descriptionPane);
					    
					    // Scrolling to the top is queued to run after the current layout work.
					    SwingUtilities.invokeLater(new ScrollToTopRunnable(this, descriptionPaneScrollable));
	
					    descriptionPanes.put(pairName, descriptionPane);
						
					    sessionPanel.add(sessionsHeader, BorderLayout.NORTH);
					    sessionPanel.add(descriptionPaneScrollable);
					    sessionCards.add(sessionPanel);
					}				
				}	
			}
			
			// Pane to allow the user to scroll between different session cards
			JScrollPane optionsPanelScrollable = new JScrollPane();
			optionsPanelScrollable.setBorder(new MatteBorder(0,0,10,0,Color.white));
			optionsPanelScrollable.getViewport().setBackground(Color.white);
			optionsPanelScrollable.setViewportView(sessionCards);
			optionsPanelScrollable.getViewport().setViewPosition(new Point(0,10));
			optionsPanelScrollable.getVerticalScrollBar().setValue(0);
			optionsPanelScrollable.getVerticalScrollBar().revalidate();
			optionsPanelScrollable.getVerticalScrollBar().repaint(); 
	
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10,10));
			buttonPanel.setBackground(null);
			buttonPanel.add(saveButton);
			
			descriptionsPanel.add(optionsPanelScrollable);
			descriptionsPanel.add(buttonPanel, BorderLayout.SOUTH);
			descriptionsPanel.revalidate();
			descriptionsPanel.repaint();
	
			// The result reflects whether the trial has sessions of either kind, not what is
			// currently selected.
			boolean hasSdSessions = (sdCardSessions != null && !sdCardSessions.isEmpty());
			boolean hasPcSessions = (pcSessions != null && !pcSessions.isEmpty());
			hasSelectedSessions = hasSdSessions || hasPcSessions;
		}

		return hasSelectedSessions;			
	}

	/**
	 * Tooltip for a table cell chosen by node type and model column, wrapped in html, or null when
	 * nothing applies. Some columns also set hover flags on the node: sync, configure, report and
	 * playback.
	 */
	static String buildCellToolTip (DataTreeNode node, int col) {
		
		String cellText = null;
		// ColumnIndex constants are one above model columns, hence the subtraction.
		if (col == ColumnIndex.NAME - 1) {
			if (node.nodeType == NodeType.TRIAL) {
				cellText = "Database Name: " + node.trialName + ".db";
			} else if (node.nodeType == NodeType.IMPORTED_SESSION) {
				cellText = "[ Session ID - Average Packets Received - Number of Devices]";
			} else if (node.nodeType == NodeType.DEVICE) {
				String nodeText = "<b>BT Radio ID:</b> " + node.radioDetails.macAddress;
				String respondentId = node.radioDetails.getRespondentId();
				String fwVersion = "";
				if (node.versionInfo != null) {
					fwVersion = " &nbsp <b>FW:</b> " + node.versionInfo.getVersionLabel();
				}
				String hwVersion = "";
				if (node.versionInfo != null) {
					hwVersion = "<b>HW:</b> " + ShimmerVersionInfo.getHardwareName(node.versionInfo.hardwareVersion);
				}
				if (!node.getDriverInstance().isEmpty()) {
					hwVersion = hwVersion + "&nbsp <b>Exp Brd:</b> " + node.getDriverInstance();
				}
				// Device tooltip: optional respondent id, radio id and firmware on one line,
				// hardware and expansion board on a second line when known, then the column
				// legend.
				cellText = "<html>" + (respondentId != null && !respondentId.isEmpty() ? "<b>Respondent ID:</b> " + respondentId + " &nbsp " : "") + nodeText + fwVersion
						+ (hwVersion.isEmpty() ? "" : ("<br>" + hwVersion))
						+ "<br>[ Shimmer Name - Sampling Rate - Packets Received ]</html>";
			} else if (node.nodeType == NodeType.CHANNEL) {
				cellText = "Channel Name - Associated Settings (if applicable)"; 
			} 
		}
		else if (col == ColumnIndex.SYNC - 1) {
			if (node.nodeType == NodeType.DATA_SOURCE) {
				if (node.newSyncAvailable) {
					// Hovering this cell marks the node's sync icon as entered.
					node.setSyncEnter(true);
					cellText = "Apply the new, improved synchronisation technique to this PC recorded dataset";
				}
			} else if (node.nodeType == NodeType.IMPORTED_SESSION) {
				if (node.source == ConnectionType.PC_BT) { 
					if (node.syncAvailable) {
						node.setSyncEnter(true);
						cellText = "Apply synchronisation to devices in this session";
					}
					else if (node.syncCompleted) { 
						cellText = "Devices in this session have been successfully synchronised to the PC";
					}
					else if (!node.syncAvailable && !node.syncCompleted) { 
						cellText = "Synchronisation is not available for devices in this session";
					}
				}
				else if (node.source == ConnectionType.SD) { 
					String syncText;
					if (node.syncIcon == IconKey.SYNC_DEVICE_YES) { 
						if (AppConfig.isGqOrNeuroLynQ()) {
							syncText = "All devices in this session have been successfully synchronised to the PC";										
						}
						else syncText = "All devices in this session have been successfully synchronised to the master device (M)";										 
					} else if (node.syncIcon == IconKey.SYNC_SESSION_SOME) {
						if (AppConfig.isGqOrNeuroLynQ()) {
							if (node.isComplete()) {
								syncText = "All of the devices in this session have been successfully synchronised to the PC but some with low sync accuracy";																		
							} else {
								syncText = "Only some of the devices in this session have been successfully synchronised to the PC";
							}		
						}
						else {
							if (node.isComplete()) syncText = "All of the devices in this session have been successfully synchronised to the PC but some with low sync accuracy";
							else syncText = "Only some of the devices in this session have been successfully synchronised to the master device (M)";
						}
					}
					else if (node.syncIcon == IconKey.SYNC_DEVICE_NO) {
						if (AppConfig.isGqOrNeuroLynQ()) {
							syncText = "None of the devices in this session have been successfully synchronised to the PC";
						}
						else syncText = "None of devices in this session have been successfully synchronised to the master device (M)";
					}
					else {
						syncText = "";
					}
					// The count follows the text. Example: 2 synced, 1 session-only and 4 devices
					// in all give '(3 of 4 devices)'.
					if (!syncText.isEmpty()) {
						syncText = syncText + " ";
					}
					
					//Add the number of devices synced / total number of devices
					cellText = syncText + "(" + (node.nodeType == NodeType.IMPORTED_SESSION ? node.sessionInfo.syncedCount + node.sessionInfo.sessionOnlyCount : 0)
							+ " of " + node.getDataCount() + " devices)";
				}
			}
			else if (node.nodeType == NodeType.DEVICE) {
				if (node.source == ConnectionType.PC_BT) { 
					if (node.syncAvailable) { 
						cellText = "Synchronisation is available for this device";
					}
					else if (node.syncCompleted) {
						cellText = "Synchronisation completed for this device";
					}
					else {
						cellText = "Synchronisation is not available for this device";
					}
				
				}
				else if (node.source == ConnectionType.SD) { 
					if (node.synced) {
						if (node.master) {
							cellText = "M indicates the master device";
						} else if (node.offsetCount > 1) {
							if (AppConfig.isConsensysGQ()) {
								cellText = "Data from this device has been successfully synchronised to the PC";										
							}
							else if (AppConfig.isNeuroLynQ()){
								cellText = "Data from this device has been successfully synchronised to the PC";
							}
							else cellText = "Data from this device has been successfully synchronised to the master device (M)";
						} else if (node.offsetCount == 1) {
							if (AppConfig.isConsensysGQ()) {
								cellText = "Data successfully synchronised to the PC with low accuracy";
							}
							else if (AppConfig.isNeuroLynQ()) {
								cellText = "Data successfully synchronised to the PC with low accuracy";
							}
							else cellText = "Data successfully synchronised with low accuracy to the master device (M)";
						}
						else {
							if (AppConfig.isConsensysEdition()) {
								cellText = "Data from this device has been not been successfully synchronised to the master device (M). Please refer to Consensys FAQs for possible reasons"; 								
							} else cellText = "Data from this device has been not been successfully synchronised to the PC"; 
						}
					}
					else if (node.offsetCount != 0) {
						if (AppConfig.isConsensysGQ()) {
							cellText = "Data from this device failed to be synchronised to the PC";
						}
						else if (AppConfig.isNeuroLynQ()) {
							cellText = "Data from this device failed to be synchronised to the PC";
						}
						else {
							cellText = "Data from this device failed to be synchronised to the master device (M)";
						}
					} 
					// SD device tooltips always end with the offset count, even when no other text
					// applies.
					cellText = (cellText == null ? "" : cellText) + "<p> Number of offsets = " + node.offsetCount;
				}
			} 
		}
		else if (col == ColumnIndex.RTC - 1) {
			if (node.nodeType == NodeType.IMPORTED_SESSION) {
				String rtcText;
				// Example: rtcCount 2 of 3 devices with an icon other than ALL_RTC reads 'Some
				// devices ... (2 of 3 devices)'.
				if (!node.rtcIcon.equals(IconKey.ALL_RTC)) {
					rtcText = "Some devices in this session have no real time clock available ";
				} else {
					rtcText = "";
				}
				cellText = rtcText + "(" + (node.nodeType == NodeType.IMPORTED_SESSION ? node.sessionInfo.rtcCount : 0) + " of " + node.getDataCount() + " devices)";
			}
			else if (node.nodeType == NodeType.DEVICE && !node.rtcValid) {
				cellText = "A Shimmer with a date of 1970/01/01 was reset or power cycled after configuration or after docking in Consensys";
			}
		}
		else if (col == ColumnIndex.START_TIME - 1) {
			if (node.nodeType == NodeType.TRIAL) cellText = "Trial configuration time";	
			else if (node.nodeType == NodeType.IMPORTED_SESSION) cellText = "Session start time";	
		}
		else if (col == ColumnIndex.DURATION - 1) {
			if (node.nodeType == NodeType.TRIAL) cellText = "Total trial duration";	
		}
		else if (col == ColumnIndex.SIZE - 1) {
			if (node.nodeType == NodeType.TRIAL) {
				if (node.source == ConnectionType.PC_BT) cellText = "Total trial size not available for live recordings";
				else cellText = "Total trial size";
			}
			else if (node.nodeType == NodeType.IMPORTED_SESSION) {
				if (node.source == ConnectionType.PC_BT) cellText = "Size not available for live recordings";
				else cellText = "Total backup binary file size";				
			}
			else if (node.nodeType == NodeType.DEVICE) {
				if (node.source == ConnectionType.PC_BT) cellText = "Size not available for live recordings";
				else cellText = "Backup binary file size per Shimmer";		
			}
		}
		 else if (col == ColumnIndex.CONFIGURE - 1) {			 
			 // The configure and report columns return no text; they only set hover flags.
			 if (node.hasIssues()) {
				 node.setConfigureOrange(true);
			 }
		 }
		 else if (col == ColumnIndex.REPORT - 1) {
			 if (node.hasPrimaryChannels() || node.hasSecondaryChannels()) {	
				 node.setReportOrange(true);
			 } 
		 }
		 else if (col == ColumnIndex.PLAYBACK - 1){
			 // Every playback hover sets the streaming flag; text is returned only for streaming
			 // nodes.
			 node.setStreamingEnter(true);
			 if (node.isStreaming()) {
				 if (node.hasWebcam()) {
					 cellText = "Playback this session with video";
				 }
				 else cellText = "Playback this session";
			 }
		 }
		
		if (cellText==null) return cellText;
		else return "<html>" + cellText + "</html>";
	}

	/**
	 * Builds the cards when a trial is selected and shows that card only if the build reports
	 * sessions; the no-selection card is always shown.
	 */
	final void showSection(String cardType) {
		boolean allVisible = true;
		
		if (cardType.equals("Trial Selected")) {
			allVisible = buildSessionCardsHelper();
		}
	    CardLayout c = (CardLayout)(descriptionCardPanel.getLayout());
	    if (allVisible) c.show(descriptionCardPanel, cardType);
	}
	
	/**
	 * Deletes '<trialName>.db' inside the trial's folder path taken from the manager.
	 */
	static void deleteTrialFolder( String trialName) {
		String trialFolderPath = DatabaseManager.getInstance().getTrialFolderPath(trialName);
		StringBuilder sb= new StringBuilder(trialFolderPath);
		sb.append(AppConfig.fileSeparator).append(trialName).append(".db");		
		File dbFile = new File(sb.toString());
		AppConfig.deleteFile(dbFile);
	}
	
	/**
	 * Creates the OPTIONS row and the five static combos, copying each selection from the matching
	 * SdExportSettings combo when that exists, and resets delimiter, timestamp type and data
	 * format to their defaults.
	 */
	private void buildOptionsPanelContent() {
		
		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		messagePanel.setBackground(Color.white);
		messagePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		JLabel messageLabel = new JLabel("OPTIONS");
		messageLabel.setFont(new Font("Calibri", Font.BOLD, 16));
		messageLabel.setForeground(Color.gray);
		messagePanel.add(messageLabel);
				
		// Options panel
		optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		optionsPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
		optionsPanel.setBackground(Color.white);
		optionsPanel.setMaximumSize(new Dimension(345, 160));
	
		// Default extension is the CSV entry, looked up by the enum ordinal.
		exportFileExtension = exportFileExtensions[ExportFileFormat.CSV.ordinal()];
		
		// file format
		fileFormatSelector = new LabelledComboBox("File Format", exportFileExtensions);
		fileFormatSelector.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 15));
		if (SdExportSettings.fileFormatSelector!=null) fileFormatSelector.comboBox.setSelectedIndex(SdExportSettings.fileFormatSelector.comboBox.getSelectedIndex());
		fileFormatSelector.comboBox.addActionListener(new FileFormatListener(this));

		// delimiter
		delimiter = "\t";
		fileDelimiterSelector = new LabelledComboBox("File Delimiter", delimiterOptions);
		if (SdExportSettings.delimiterSelector!=null) fileDelimiterSelector.comboBox.setSelectedIndex(SdExportSettings.delimiterSelector.comboBox.getSelectedIndex());
		// The delimiter combo is disabled while the MAT format is selected.
		fileDelimiterSelector.comboBox.setEnabled(fileFormatSelector.comboBox.getSelectedIndex()!= ExportFileFormat.MAT.ordinal());
		fileDelimiterSelector.comboBox.addActionListener(new FileDelimiterListener(this));

		// timestamp format
		exportTimestampType = EXPORT_TIMESTAMP_TYPE.UNIX;

		timestampFormatSelector = new LabelledComboBox("Timestamp Format", timestampOptions);
		if (SdExportSettings.timestampFormatSelector!=null) timestampFormatSelector.comboBox.setSelectedIndex(SdExportSettings.timestampFormatSelector.comboBox.getSelectedIndex());
		timestampFormatSelector.comboBox.addActionListener(new TimestampFormatListener(this));

		// A data format
		dataFormat = dataFormats[0];
		// Combo texts are each calibration type's label, in dataFormats order.
		String [] formats = new String[dataFormats.length];
		for (int i = 0; i < dataFormats.length; i++) {
			formats[i] = dataFormats[i].getLabel();
		}
		dataFormatSelector =  new DataFormatSelector(this, "Data Format", formats);
		if (SdExportSettings.dataFormatSelector!=null) dataFormatSelector.comboBox.setSelectedIndex(SdExportSettings.dataFormatSelector.comboBox.getSelectedIndex());
		dataFormatSelector.comboBox.addActionListener(new DataFormatListener(this));

		// A chunk size
		chunkSizeSelector =  new LabelledComboBox("File Chunk Size (MB)", SdExportSettings.chunkSizeOptions);
		if (SdExportSettings.chunkSizeSelector!=null) {
			// When the SD chunk checkbox is ticked, SD index n becomes n+1 here, e.g. 2 becomes 3;
			// otherwise index 0 is chosen. Without an SD selector the combo keeps its default.
			if (SdExportSettings.chunkEnabledCheckBox!=null && SdExportSettings.chunkEnabledCheckBox.isSelected()) chunkSizeSelector.comboBox.setSelectedIndex(SdExportSettings.chunkSizeSelector.comboBox.getSelectedIndex()+1);
			else { 
				chunkSizeSelector.comboBox.setSelectedIndex(0);
			}
		}

		optionsPanel.add(fileFormatSelector);
		optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsPanel.add(fileDelimiterSelector);
		optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsPanel.add(timestampFormatSelector);
		optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsPanel.add(dataFormatSelector);		
		optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsPanel.add(chunkSizeSelector);	
		optionsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
	}

	/**
	 * Maps the delimiter combo index to tab, comma or semicolon and stores it in the static field;
	 * any other index, such as -1 with no selection, keeps the previous delimiter.
	 */
	final String updateDelimiter() {
		final int value = fileDelimiterSelector.comboBox.getSelectedIndex();
		switch (value) {
		case 0:
			delimiter =  "\t";
			break;
		case 1:
			delimiter =  ",";
			break;
		case 2:
			delimiter =  ";";
			break;
		default:
			break;
		}
		logger.log((Object)delimiter);
		return delimiter;
	}	

	/**
	 * Marker-processing progress goes to the apply editor while it is visible, otherwise to the
	 * add/edit marker dialog if one has been opened.
	 */
	public final void onEventMarkerProcessResult(ProcessResult result) {
		if (eventMarkerEditor!=null && eventMarkerEditor.isVisible()) {
			eventMarkerEditor.updateProgress(result);
			return;
		}
		if (eventMarkersDialog!=null) eventMarkersDialog.updateProgress(result);
	}
	
	/**
	 * SD processing progress goes to the processing dialog when one exists.
	 */
	public final void onSdProcessResult(ProcessResult result) {
		if (processDialog != null) {
			processDialog.updateProgress(result);
		}
	}

	// Saves pending description edits of the last selected node
	public final void compactDatabase() {		
		// Does nothing when no edits are pending or no node has been selected.
		if (saveEnabled && lastSelectedNode != null) {	
			saveTrialDescriptions(lastSelectedNode.trialName);
		}
	}
	
	/**
	 * Fills the progress table for one session: a row per device with its estimated size, one per
	 * processed channel, one for response data when given and ticked, one for compaction when
	 * enabled. Example: 2 devices, 3 channels and ticked response files give 6 rows.
	 */
	final void setProgressRows(int sessionNumber, String title, Set deviceNames, Set channelNames, Set responseFiles, ConnectionType source) {
		TreeMap sessions = getMapForSource(source);
	    
	    // The row count uses exactly the conditions of the filling below, so every allocated row
	    // is written.
	    int length = deviceNames.size();
	    if (channelNames!=null) length+=channelNames.size();  
	    if (responseFiles!=null && isOptionChecked(ExportOption.RESPONSE_DATA.getLabel())) length+=1;
	    if (compactDatabase) length += 1;
	    String [][] rows = new String[length][2];

	    int k = 0;
	    for (String deviceName : (Set<String>)deviceNames) {
	    	// Every device name must exist in the session's devices map.
	    	DeviceInfo device = (DeviceInfo)((Session2)sessions.get(sessionNumber)).devices.get(deviceName);
	    	rows[k][0] = device.deviceName;
	    	rows[k][1] = device.estimatedSize;
	    	k++;
	    }

        if (channelNames!=null) {
        	for (String channelName : (Set<String>)channelNames) {
                ProcessedChannel channel = (ProcessedChannel)((Session2)sessions.get(sessionNumber)).processedChannels.get(channelName);
        		rows[k][0] = channel.name;
        		rows[k][1] = "";
        		k++;
        	}
        }
        
        if (responseFiles!=null && isOptionChecked(ExportOption.RESPONSE_DATA.getLabel())) {        	
        		rows[k][0] = ExportOption.RESPONSE_DATA.getLabel();
        		rows[k][1] = "";
        		k++;		        
        }

        if (compactDatabase) {
    		rows[k][0] = "Process compact database";
    		rows[k][1] =  "Several mins";
        }

        progressDialog.setCurrentItem(title);
        progressDialog.setTaskRows(rows);	
	}

	/**
	 * Returns the device id or throws when the session has no such device; deleteSelectedData
	 * catches that and skips the device.
	 */
	private String getDeviceId(int sessionNumber, String deviceName, ConnectionType infoType) throws Exception {
    	final TreeMap sessions = getMapForSource(infoType);
    	if (((Session2)sessions.get(sessionNumber)).devices.containsKey(deviceName))
    		return ((DeviceInfo)((Session2)sessions.get(sessionNumber)).devices.get(deviceName)).deviceId;
    	
		throw new Exception("Device Not Found");
	}

	/**
	 * Keeps only the selected names that are devices of an existing session; a missing session
	 * gives an empty set.
	 */
	private Set getValidDevices(int sessionNumber, Set deletionSelections, ConnectionType infoType) {
		Set deleteDevices = new HashSet();
		
		final TreeMap sessions = getMapForSource(infoType);
		for (String currentDeviceName : (Set<String>)deletionSelections) {
			Session2 currentSession = (Session2)sessions.get(sessionNumber);
			if (currentSession != null) {
				DeviceInfo currentDevice = (DeviceInfo)currentSession.devices.get(currentDeviceName);
				if (currentDevice != null) {
					deleteDevices.add(currentDeviceName);
				}
			}
		}
		return deleteDevices;
	}

	/**
	 * Same filtering as getValidDevices, but against the session's processed channels.
	 */
	final Set getValidChannels(int sessionNumber, Set deletionSelections, ConnectionType infoType) {
		Set deleteChannels = new HashSet();
		
		final TreeMap sessions = getMapForSource(infoType);
		for (String currentDeviceName : (Set<String>)deletionSelections) {
			Session2 currentSession = (Session2)sessions.get(sessionNumber);
			if (currentSession != null && currentSession.processedChannels != null) {
				ProcessedChannel currentChannels = (ProcessedChannel)currentSession.processedChannels.get(currentDeviceName);
				if (currentChannels != null) {
					deleteChannels.add(currentDeviceName);
				}
			}
		}
		return deleteChannels;
	}

	/**
	 * -1 is the no-marker value.
	 */
	private boolean hasEventMarker() {
		return (eventMarkerTime != -1);
	}
	
	/**
	 * Returns the video files of the trial folder which belong to the given sessions
	 * @param trialPath - The trial folder selected for this export
	 * @param trialName - The name of the trial folder
	 * @param videoFilesToCopy - The session ids whose videos are exported
	 * @return
	 */
    private HashMap collectVideoFiles(String trialPath, String trialName, List videoFilesToCopy){
    	// Lists the trial folder only when hasVideoFolder reports videos for it, keeping video
    	// files whose names match a selected session.
    	HashMap  videoFileSrcRef = new HashMap();

	    if (VideoFileUtils.hasVideoFolder(trialPath, trialName)) {
			File thisFolder =  new File(trialPath);
			for (File f : thisFolder.listFiles()) {
				if (VideoFileUtils.isVideoFile(f) && checkExportVideo(f.getName(), videoFilesToCopy)) {
					videoFileSrcRef.put(f.getName(), f);
				}
			}
	    }
	    return videoFileSrcRef;
	} 

	// Compares individual file names to determine whether to export a Consensys video or not
	private boolean checkExportVideo(String tempF, List videoFilesToCopy) {		
		 // A file matches when its first two '_'-separated parts equal '<trial>_<n>' or
		 // '<trial>_Session<n>'. Example: trial T1 and session 4 match 'T1_4_cam.avi' and
		 // 'T1_Session4_cam.avi' but not 'T1_40_cam.avi'.
		 for (Integer sn : ((List<Integer>)videoFilesToCopy)) {
		     String sessionNumberUnique = selectedTrialName + "_" + sn;
		     String sessionNameUnique = selectedTrialName + "_Session" + sn;
		     String[] s = Arrays.copyOfRange(tempF.split("_"), 0, 2);
		     String prefix = "";
		     if (s.length >= 2) {
		    	 prefix = s[0] + "_" + s[1];
		     }
		     if (prefix.equals(sessionNumberUnique) || prefix.equals(sessionNameUnique)) {
		     	return true;
		     }
		 }
		return false;
	}

	final CalibrationType getDataFormatValue() {
		return dataFormat;
	}

	/**
	 * Selection after filters for the current trial; hasData and the counts read this.
	 */
	final HashMap getSelectedSessionMap() {
		return trialSelection.getFilteredSelection(selectedTrialName);
	}

	/**
	 * Selection before filters; used for the 'anything selected' checks and for delete counting.
	 */
	private HashMap getRawSelectionMap() {
		return trialSelection.getSelection(selectedTrialName);
	}
	
	public final Trial getSelectedTrial() {
		return UtilTrialSelection.getTrial(trialSelection.getTrials(), selectedTrialName);		
	}

	public final Trial getTrial (String trialName) {
		return UtilTrialSelection.getTrial(trialSelection.getTrials(), trialName);		
	}

	//Ensures each set of callbacks are independent of the data source in use
	private TreeMap getMapForSource (ConnectionType infoType) {
		// Sessions of one source for the current trial, so callers need not pass the trial name.
		return super.getSessionsForSource(trialSelection.getTrials(), selectedTrialName, infoType);
	}
	
	/**
	 * True when the filtered selection has at least one source.
	 */
	private boolean hasData() {
		return getSelectedSessionMap() != null && getSelectedSessionMap().size() > 0;
	}

	/**
	 * True when the unfiltered selection has at least one source.
	 */
	private boolean hasSelectedSessions() {
		return (getRawSelectionMap() != null && getRawSelectionMap().size() > 0);
	}
	
	/**
	 * Sorts by the key matching initialColumn, which is name, start time, duration or size; other
	 * columns leave the comparator's default key. Descending order uses the reversed comparator.
	 */
	@Override
	public final List sortTrials(List trialSessions) {
		TrialComparator comparator = new TrialComparator();
		if (initialColumn == ColumnIndex.NAME - 1) {
			comparator.setSortKey(SortKey.NAME);
		}
		else if (initialColumn == ColumnIndex.START_TIME - 1) {
			comparator.setSortKey(SortKey.START_TIME);
		}
		else if (initialColumn == ColumnIndex.DURATION - 1) {
			comparator.setSortKey(SortKey.DURATION);			
		}
		else if (initialColumn == ColumnIndex.SIZE - 1) {
			comparator.setSortKey(SortKey.SIZE);
		}
		
		if (sortOrderAscending) {
			Collections.sort(trialSessions, comparator);
		} else {
			Collections.sort(trialSessions, Collections.reverseOrder(comparator));
		}
		return trialSessions;
	}

	/**
	 * For each selected session number, the enabled markers from all sources, each marker id at
	 * most once; sessions without markers get an empty list, and the map is empty without a trial
	 * or marker data.
	 */
	final LinkedHashMap getEventMarkersByTrial() {
		LinkedHashMap a = new LinkedHashMap();
    	
    	Trial trialSelectionFolder = getSelectedTrial(); 
		if (trialSelectionFolder!=null) {    	    	
			LinkedHashMap eventMarkersBySource = trialSelectionFolder.eventsBySource;
			List sessions = UtilTrialSelection.getSessionIds(getSelectedSessionMap());
			    			
			if (eventMarkersBySource != null) {
				for (Integer sess : (List<Integer>)sessions) {
			    	List a1 = new ArrayList();

					for (ConnectionType sType : ((Set<ConnectionType>)eventMarkersBySource.keySet())) {
				    	LinkedHashMap eventMarkerLists = (LinkedHashMap)eventMarkersBySource.get(sType);
				    	List eventMarkerList = (List)eventMarkerLists.get(sess);
				    	if (eventMarkerList != null) {
				    		for (EventMarker pem : (List<EventMarker>)eventMarkerList) {
				    			// Skip markers already added for this session
				    			if (pem.isEnabled()) {   	
				    				boolean found = false;
				    				for (EventMarker s : (List<EventMarker>)a1) {					    		
				    					if (s.getId() == pem.getId()) {
				    						found = true;
				    						break;
				    					}        					
				    				}
				    				if (!found) a1.add(pem);
				    			}
							} 
				    	}
					}
					// Example: session 2 with marker ids 5 and 7 under SD and 7 under PC_BT yields
					// [5, 7].
					a.put(sess, a1);
				}	    			
			}	    		
		}
		return a;
	}
	
	/**
	 * Builds a notice naming the studies that contain the selected trial, in editions with
	 * studies; returns empty when the trial is in none or on any error.
	 */
	private String getStudyNotice() {
		if (!AppConfig.isGqOrNeuroLynQ()) return "";
		
		try {
			String trialFolder = getSelectedTrial().folderName;
			boolean partOfStudy = databaseManager.getStudyHandler().hasStudyData(trialFolder);
			if (!partOfStudy) return "";
	
			String trialName = getSelectedTrial().name;
	
			ArrayList studies = new ArrayList();
			// A failure to read study names still produces the notice, with an empty list.
			try {
				studies = databaseManager.getStudyHandler().getStudyNamesForDatabase(trialFolder);
			} catch (Exception x) {
				x.printStackTrace();
			}
			
			StringBuilder sb = new StringBuilder();
			
			Iterator iterator = studies.iterator();
			while (iterator.hasNext()) {
				sb.append("\n- " + (String)iterator.next());
			}
			return "Components of the trial \"" + trialName
					+ "\" are part of the following Studies: \n--------------------------------------------------------------------------------------------------------"
					+ sb.toString()
					+ "\n--------------------------------------------------------------------------------------------------------\n\n";
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return "";
	}

	/**
	 * Compacts the database held by databaseHandler, which checkTimestampAvailability set, and
	 * needs progressDialog to exist already. The connection is closed here only if compaction
	 * fails.
	 */
	public final void compactDatabaseNow() { 
		progressDialog.showStatus("Compacting database...", "Compacting database & rebuilding indexes. This could take several minutes to complete");
		try {
			databaseHandler.compactDatabase(); 
		} catch (SQLiteException se) {
			se.printStackTrace();
			databaseHandler.closeConnection();
		}
		progressDialog.setStatusText("");
    }
	
	public static DialogS3Download getS3DownloadDialog() {
		return s3DownloadDialog;
	}

}
