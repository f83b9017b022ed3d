/*
 * Builds the main window content and connects the session manager's callbacks to the toolbar, the
 * card stack and the dialogs. The constructor works in order: conditional analytics and macOS
 * notices, a library-folder check that ends the process on failure, manager selection by edition,
 * toolbar and card building, a background dock worker and an optional update check. Toolbar action
 * commands go through actionPerformed into switchCard, which shows a named card and restyles the
 * tab buttons. The overridden callbacks pass device, dock, transfer, playback, pairing and
 * algorithm events to whichever panels the edition built, and null-check most of them.
 */
package com.elvazo.gui;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.gui.gqTab.DialogNumberOfShimmerGQsLogging;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import com.elvazo.demographics.AnalyticsPanel;
import com.elvazo.plot.PlotFrame;
import com.elvazo.managerPlatformHw.ShimmerOsInfo;
import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.HoverEffects;
import com.elvazo.gui.progressImport.ImportDataPanel;
import com.elvazo.gui.progressImport.ScanSdPanel;
import com.elvazo.updates.DriverInitializer;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import javax.swing.AbstractButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.gui.gqTab.GqPanel;
import com.elvazo.gui.gqTab.GqTabState;
import com.elvazo.gui.gqTab.RespondentTable;
import com.elvazo.managers.devices.ShimmerDeviceManager;
import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.span.SpanState;
import com.elvazo.treeTable.device.ShimmerNode;
import com.elvazo.session.Trial;
import java.util.Collection;
import java.util.concurrent.ConcurrentSkipListMap;
import javax.swing.Icon;
import javax.swing.JTextArea;
import com.elvazo.managers.plotPanelManager.PlotWindowManager;
import com.elvazo.video.VideoFrame;
import java.awt.event.ActionEvent;
import javax.swing.JInternalFrame;
import javax.swing.ToolTipManager;
import com.elvazo.algorithms.gsr.GsrAlgorithm;
import com.elvazo.state.DeviceState;
import com.elvazo.comms.RequestItem;
import com.elvazo.database.SingleTrialShimmerBTDatabase;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.driverUtilities.BoardInfo;
import com.elvazo.driverUtilities.BtComPortEntry;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.gui.gqTab.GqView;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.managers.dock.DockManager2;
import com.elvazo.modes.AppMode;
import com.elvazo.progress.DeviceEntry;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.JobType;
import com.elvazo.progress.ProcessResult;
import com.elvazo.progress.ProcessType;
import com.elvazo.progress.TransferProgress;
import com.elvazo.renderedSlotsAndDocks.SlotItem;
import com.elvazo.renderedSlotsAndDocks.SlotView;
import com.elvazo.views.ViewType;
import java.util.Locale;
import com.elvazo.algorithms.resultAggregator.AggregatorChannels;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.events.StatusUpdate;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.gui.gqTab.FusionStatsPanel;
import com.elvazo.gui.gqTab.GqDebug;
import com.elvazo.gui.gqTab.GqPlotCard;
import com.elvazo.gui.gqTab.ResponsePanel;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamDevice;
import com.elvazo.managers.video.WebcamDevice2;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.plot.PlotSeries;
import com.elvazo.session.ConnectionType;
import com.elvazo.video.VideoMode;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;
import static com.elvazo.consensys.common.AppConfig.labelBundle;
import com.amazonaws.services.s3.transfer.Transfer.TransferState;
import com.elvazo.demographics.AlgorithmProgressPanel;
import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.consensys.common.DeviceSortKey;
import com.elvazo.consensys.common.RadioIdComparator;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.consensysApi.Abstract.DeviceAction;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DeviceDescriptor;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.managers.bluetoothManagerPc.PairingEntry;
import com.elvazo.managers.bluetoothManagerPc.PairingState;
import com.elvazo.neuhome.DialogShimmerPairWithHint;
import com.elvazo.neuhome.NeuHomeController;
import com.elvazo.neuhome.SetupStep;
import com.elvazo.neuhome.StepAction;
import com.elvazo.neuhome.StepContentType;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.StageInfo;
import com.elvazo.verisense.communication.SyncPayload;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Main window content: toolbar at the top, a CardLayout stack of panels in the centre and a footer
 * at the bottom. It also handles the toolbar buttons' action commands. Many fields are static, so
 * building a second instance replaces cardController, configurePanel, dataManager,
 * deviceListPanel2, titleLabel and mainFrame for every user of them.
 *
 * Main Consensys panel. Most fields are static, so every instance shares them and they stay alive
 * as long as the class is loaded. Instance fields hold this panel's widgets, images and timers.
 *
 * Main panel of the GUI. It takes session callbacks from ConsensysSessionManager and passes data,
 * status, timers, playback and webcam selection on to the cards and panels.
 *
 * Main Consensys panel: device discovery and pairing, analytics and algorithm progress callbacks,
 * data transfer callbacks and the Verisense sync dialog.
 *
 * Class for managing the main consensys UI and interface to the application
 */
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

	public static LinkedHashMap cardRegistry = new LinkedHashMap();

	/**
	 * Name of the card last shown through switchCard. actionPerformed compares each incoming
	 * command with it, so clicking the tab that is already active switches nothing. A value here
	 * must match a name given to cardPanel2.add, because switchCard passes it straight to
	 * CardLayout.show.
	 */
	public String currentCard = "Home Card";
	private String brAmpExpansionImagePath = "/expansion info br amp.png";
	private String gsrExpansionImagePath = "/expansion info gsr.png";
	private String exgShimmerImagePath = "/exgshimmer.png";
	/**
	 * Read from labelBundle once, while the class is initialised. Because it is static final, a
	 * later change to the bundle does not reach it.
	 */
	public static final String dongleImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");

	/**
	 * Image for the NeuHome wizard step that asks the user to take the sensor off its cable.
	 * createSetupSteps passes it to the Step 2 image step.
	 */
	private static String turnOnSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("TURN_ON_SENSOR_IMG_PATH");
	/**
	 * Image passed to the Step 3 finger-band step that createSetupSteps builds.
	 */
	private static String putOnFingerBandImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_FINGER_BAND_IMG_PATH");
	public static final String opticalSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_OPTICAL_SENSOR_IMG_PATH");
	public static final String gsrOnlyMessage = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_SENSORS_GSR_ONLY");
	/**
	 * Image shown by showManualPairingStep when the user picks manual pairing after a failed scan
	 * or a failed pairing.
	 */
	private static String pairGetSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PAIR_GET_SENSOR_IMG_PATH");
	public static final String connectSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("CONNECT_SENSOR_IMG_PATH");
	/**
	 * Image for the final Step 11 wizard step, which tells the user the trial is completed.
	 */
	private static String trialCompletedImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("TRIAL_COMPLETED");
	private javax.swing.JToolBar toolBar;

	/**Record Button         */
    private javax.swing.JToggleButton recordButton;
    /**
     * Respondent-id button. Only isGqOrNeuroLynQ builds place it on the toolbar, but every edition
     * creates it, because updateWebcamButton and setControlsVisible touch it. Its enabled state is
     * set only by updateWebcamButton.
     */
    JButton enableWebcamButton;
    /**
     * Tab buttons whose action commands are card names. styleButton registers this panel as their
     * ActionListener, so a click reaches actionPerformed and, unless something vetoes it,
     * switchCard. applyCardStyles recolours all five on every card change, so each one must be
     * built even when the edition leaves it off the toolbar.
     */
    public JButton connectButton;
    public JButton manageDataButton;
    public JButton analyticsButton;
    public JButton bluetoothButton;
    public JButton gqButton;
    public JButton homeButton;
    /**
     * Bell button inside badgeLayer. Its Notifications command opens the deviceListPanel2 popup,
     * or closes it when it is already open.
     */
    public JButton notificationsButton;
    /**
     * Opens Settings rather than refreshing anything. Its Settings command makes actionPerformed
     * reload the dockTimer settings dialog and show it on its default page.
     */
    public JButton refreshButton;
    /**
     * Opens helpDialog just below itself. actionPerformed lines up the popup's right edge with
     * this button's right edge.
     */
    public JButton helpButton;

	/**
	 * Pane that stacks the notification count badge over the bell button. A JLayeredPane has no
	 * layout manager by default, so the constructor positions and sizes both children by hand.
	 */
	private javax.swing.JLayeredPane badgeLayer;
	/**
	 * Toolbar images, loaded once in the constructor from classpath resources. Most are scaled
	 * again to 28x28 (18x24 for Bluetooth, 30x30 for GQ) each time an icon is built from them.
	 */
	private Image backgroundImage;
	private Image foregroundImage;
	public Image manageDevicesGreyImage;
	public Image manageDevicesOrangeImage;
	/**
	 * Holds the grey manage-data image scaled to 96x96, not a home image. applyCardStyles puts it
	 * on manageDataButton whenever that tab is not selected.
	 */
	public Image homeIcon;
	public Image manageDataOrangeImage;
	/**
	 * Normal home icon. setNotificationsIcon shows it while any card other than Home is open;
	 * hideHomeImage is shown while Home is open.
	 */
	public Image homeGreyImage;
	public Image analyticsGreyImage;
	public Image analyticsIconActive;
	public Image homeOrangeImage;
	public Image hideHomeImage;
	public Image bellGreyImage;
	public Image bellOrangeImage;
	public Image settingsGreyImage;
	public Image settingsOrangeImage;
	public Image questionGreyImage;
	public Image questionOrangeImage;
	private Image backGreyImage;
	private Image nextGreyImage;
	/**
	 * fingerBandIcon and gsrIcon hold the grey and the orange process-data images, both scaled to
	 * 96x96.
	 */
	private Image fingerBandIcon;
	private Image gsrIcon;
	public Image bluetoothGreyImage;
	public Image bluetoothIconActive;
	/**
	 * disconnectedImage holds the grey GQ image and analyticsIcon the orange one. applyCardStyles
	 * uses them to mark gqButton as unselected or selected.
	 */
	public Image disconnectedImage;
	public Image analyticsIcon;
	/**
	 * Static, because the version-check placeholder notification built at the end of the
	 * constructor shows it. A later construction replaces it for every user.
	 */
	public static Image noDataGreyImage;
	public Image successGreyImage;
	public Image downloadGreyImage;
	private PanelHome homePanel;
	/**
	 * Static, so every static helper, such as refreshGqTab, reaches the controller built by the
	 * most recent constructor. It is null until the constructor creates it, which is why helpers
	 * that can run earlier check it first.
	 */
	public static CardController cardController;
	/**
	 * Dock manager panel. The constructor links it to cardController in both directions and passes
	 * it to DataLogDialog in initDialogsAndPanels, so it must exist before that method runs.
	 */
	public DockManagerPanel dockManager;
	/**
	 * Set only for NeuHome builds. It drives the single NeuHome card through the steps that
	 * createSetupSteps returns.
	 */
	public com.elvazo.neuhome.NeuHomeController neuHomeController;
	public CardLayoutHelper cardLayoutHelper = new CardLayoutHelper();
	/**
	 * Static configure panel. cardController and the settings dialog hold references to it, and
	 * onDeviceUpdated pushes a device change into it only while it is the current card, shows that
	 * device and has no unsaved edits.
	 */
	public static PanelConfigure configurePanel;
	/**
	 * Static export data panel, reached by stopDataManager, getDeviceManager and the playback
	 * code. It is the Manage Data card whenever isConsensysEdition is false.
	 */
	public static ExportDataPanel dataManager;
	/**
	 * Analytics tab. Its data model receives onDataAdded, onDataRemoved and algorithm updates, and
	 * checkAnalyticsChanges reads its unsaved-changes state before a tab switch.
	 */
	public AnalyticsPanel analyticsPanel;
	/** The panel built last; the analytics panels reach the study database through it. */
	private static ConsensysMainPanel instance;
	/**
	 * Study database handler. It is null until getStudyDatabase first runs and is reused after
	 * that.
	 */
	private com.elvazo.database.StudyDatabaseHandler studyDatabase;
	/** Runs the analytics algorithms (GSR Z-score, peak count) the Analytics tab starts. */
	public com.elvazo.analytics.AnalyticsModule analyticsModule = new com.elvazo.analytics.AnalyticsModule(this);
	/**
	 * GQ tab sub-panels handed to ManageDataTreePanel, which is the Manage Data card when
	 * isConsensysEdition holds.
	 */
	private com.elvazo.gui.gqTab.EventTrialsPanel eventTrialsPanel;
	private com.elvazo.gui.gqTab.TrialsTabPanel trialsTabPanel;
	private com.elvazo.gui.gqTab.ResultsPanel resultsPanel;
	private com.elvazo.gui.gqTab.SummaryPanel summaryPanel;
	private ManageDataTreePanel manageDataTreePanel;
	/**
	 * Created only for licensed editions, which is why most callbacks null-check it before
	 * forwarding live data events.
	 */
	public LiveDataCard liveDataCard;
	/**
	 * Calibration card. onRequestFinished clears its calibration result when a request reports
	 * progressCode 100 while the calibration task has not completed.
	 */
	public CalibratePanel calibratePanel;
	/**
	 * Created only for isGqOrNeuroLynQ builds. The null checks on it throughout the callbacks let
	 * the same handlers serve editions without a GQ tab.
	 */
	public com.elvazo.gui.gqTab.GqPanel gqPanel;
	/**
	 * Receives device, dock, slot and streaming updates forwarded from the callbacks. It is
	 * created for every edition, and the first onDockReady installs it as the GQ view's listener.
	 */
	public GqListener gqListener;
	/**
	 * Toolbar helper for trial settings. It is created only in GQ builds, and before refreshPanels
	 * runs, because refreshPanels pushes trial info into it whenever it is non-null.
	 */
	private com.elvazo.gui.components.ConfigDialogHelper configDialogHelper;
	/**
	 * GQ plot settings, created only in GQ builds. onCardOpened hands them to the GQ panel or to
	 * the setup controller, whichever card is being opened.
	 */
	private com.elvazo.gui.gqTab.GqPlotConfig gqPlotConfig;
	private com.elvazo.neuhome.NeuHomePanel neuHomePanel;
	/**
	 * Dialog listing devices for GQ logging. tryStartGqLogging opens it, and while it is visible
	 * refreshRecordToggle keeps the record toggle disabled and unselected.
	 */
	private DialogNumberOfShimmerGQsLogging gqLoggingDialog;
	/**
	 * Receives dock job progress and status updates, but only while it is visible.
	 */
	public DataLogDialog dataLogDialog;
	private ProgressConfigureHolder progressConfigureHolder;
	/**
	 * Configure progress dialog. onDockJobProgress, onRequestFinished and onMessage update it
	 * while it is visible. onMessage reads it without a null check, so messages must not arrive
	 * before initDialogsAndPanels has run.
	 */
	public DialogProgressConfigure configureProgressDialog;
	/**
	 * Bluetooth pair and unpair progress dialog. onPairingProgress feeds it in builds other than
	 * NeuHome.
	 */
	public DialogProgressBtPairUnpair pairingDialog;
	/**
	 * Replaced by a new progress panel on every onAlgorithmStart. onAlgorithmUpdate and
	 * onAlgorithmStop use it without a null check, so they rely on a start callback having come
	 * first.
	 */
	public com.elvazo.demographics.AlgorithmProgressPanel algorithmProcess;
	/**
	 * Final stage of the SD import flow. onSyncList, onSyncPayload, onSyncCompleted and
	 * onDeviceMapUpdated call it directly, so they assume initDialogsAndPanels has run.
	 */
	private ImportDataPanel importCard;
	/**
	 * First stage of the SD import flow. The dock job callbacks update it while scanCardHolder is
	 * visible, and onDeviceUpdated adds devices to it when the holder's card name contains SD.
	 */
	public ScanSdPanel importPanel;
	/**
	 * Sessions stage of the import flow. onDeviceUpdated reaches it when the scan holder's card
	 * name contains Session.
	 */
	public com.elvazo.gui.progressImport.SessionProgressPanel addSessionsCard;

    // Notifications pop-up
    public static NotificationsPopup deviceListPanel2;
	/**
	 * Dialog for the update list. showUpdateDialog fills it from sortedMap and the catalog and
	 * then makes it visible.
	 */
	public DeviceListPanel deviceListPanel;
	/**
	 * Sensor guide dialogs built in initDialogsAndPanels. An IOException while building them
	 * leaves every guide not yet built as null.
	 */
	public SensorGuideDialog sensorOnePanel;
	public SensorGuideDialog gsrGuide;
	public SensorGuideDialog extraGuide;
	public AboutPanel aboutPanel;
	com.elvazo.gui.gqTab.GqLoggingTable gqLoggingTable;
	/**
	 * Holders for the processing, SD import and sync flows. initDialogsAndPanels fills each one's
	 * cardPanel with the named stage panels.
	 */
	public CardHolderPanel processDataCardHolder;
	public CardHolderPanel scanCardHolder;
	public CardHolderPanel syncCardHolder;
	public ProcessDataConfigurePanel exgSetupPanel;
	public ProcessDataProgressPanel filterPanel;
	public SyncBtDataProgressPanel syncPanel;
	public ProcessDataSelectPanel connectPanel;
	/**
	 * Outer container returned by getCardPanel. It holds the toolbar in North, the card stack in
	 * Center and the playback panel in South.
	 */
	private JPanel cardPanel;
	/**
	 * CardLayout stack. The string passed with each add is the name switchCard later shows.
	 * CardLayout.show ignores a name that was never added, so a mistyped command leaves the
	 * current card in place.
	 */
	private JPanel cardPanel2;
	/**
	 * Playback controls panel in the South slot. setNavigationVisible hides it outside playback,
	 * and the playback callbacks drive its play state and seek position.
	 */
	public com.elvazo.gui.playback.PlaybackPanel aboutPanel2;
	/**
	 * Static so that setTitleText can run without an instance. It is added to the toolbar only
	 * outside GQ builds, but its text is still set there.
	 */
	private static javax.swing.JLabel titleLabel;
	private javax.swing.JButton closeButton;
	/**
	 * Count badge. refreshUpdateNotifications sets its text and its visibility.
	 */
	private javax.swing.JLabel notificationBadgeLabel;
	/**
	 * Rows of the helpDialog popup. Which rows are added depends on the edition flags checked in
	 * the constructor.
	 */
	JLabel helpLabel;
	JLabel aboutLabel;
	JLabel upgradeLabel;
	JLabel manageLicensesLabel;
	JLabel endTrialLabel;
	JLabel faqLabel;
	JLabel userGuideLabel;
	JLabel videoAssistantLabel;
	/**
	 * Elapsed-time label, created only in GQ builds. setElapsedTime does nothing while it is null.
	 */
	private javax.swing.JLabel elapsedTimeLabel;
	/**
	 * Minimise control, created hidden. switchCard sets its visibility from GqPanel.statusVisible
	 * on every card change, though only GQ builds put it on the toolbar.
	 */
	public JLabel gqStatusLabel;
	JDialog helpDialog;
	private Dimension smallDimension;
	/**
	 * Fixed 38x34 size for the record toggle, used as its minimum, preferred and maximum size.
	 */
	public static Dimension iconSize = new Dimension(38, 34);
	/**
	 * 40x38 size for the respondent-id button.
	 */
	public static Dimension buttonSize = new Dimension(40, 38);
	/**
	 * Sorted update entries that showUpdateDialog displays and copies into the catalog when
	 * saving. It must be set before showUpdateDialog runs.
	 */
	TreeMap sortedMap;
	/**
	 * Update catalog whose entries showUpdateDialog replaces and openApplicationUpdate reads. It
	 * must be set before either method runs.
	 */
	UpdateCatalog sensorDeviceDriver;
	/**
	 * Created only when checkForUpdatesCheckBox holds true at startup and null otherwise.
	 * showUpdateDialog saves through it when asked to save state.
	 */
	public static com.elvazo.updates.UpdateManager updateManager = null;
	/**
	 * Update-check listener handed to updateManager. It is created with this panel before any
	 * sub-panel exists.
	 */
	public static UpdateCheckHandler shimmerDevice;

	/**
	 * Passed to UpdateManager as autoUpdate: the check follows the initialisation at startup.
	 */
	public static boolean autoUpdateEnabled = true;

	/**
	 * When set, the next CONFIG_WRITE job finishing in onDockJobFinished resets the GQ view and
	 * adds ExG devices to the open trial database. The flag is cleared afterwards.
	 */
	public static boolean flagTwo = false;
	private static boolean flagThree = false;
	private static boolean flagFour = true;
	public static boolean flagFive = false;
	/**
	 * Mirrors the home icon state: setNotificationsIcon sets it true while the Home card is shown
	 * and false for every other card.
	 */
	public static boolean autoTrialEnabled = true;
	/**
	 * When false, actionPerformed may warn about unsaved device configuration before switching
	 * tabs. It becomes true once the user accepts losing the changes.
	 */
	public static boolean configSaved = true;
	public static boolean flagEight;
	/**
	 * While set, tryStartGqLogging refuses to open the logging dialog and startRecording skips the
	 * respondent dialog. startGqRecording clears it.
	 */
	public static boolean flagNine = false;
	/**
	 * Set when the database failed. It blocks tryStartGqLogging, and finishTrial clears it before
	 * each attempt to close the trial database.
	 */
	public static boolean databaseFailed = false;
	/**
	 * Preference key under the ConsensysOSXSplashScreenSettings node. It defaults to true, and
	 * choosing Do Not Show Again stores false, which suppresses the macOS notice on later
	 * launches.
	 */
	private static String osxSplashKey = "showDialog";
	private boolean flatRecordButton = true;
	boolean dialogFlag = false;
	/**
	 * GQ trial timer. java.util.Timer runs GqTimerTask on the timer's own background thread, not
	 * on the event dispatch thread.
	 */
	private transient Timer refreshTimer;
	private int timerDelayOne = 14;
	/**
	 * startTimerTask uses timerDelay as the first-run delay and this value as the period, so every
	 * timer first fires after 1000 ms and then every 1000 ms.
	 */
	private int timerDelayTwo = 1000;
	private int timerDelay = 1000;
	/**
	 * Start time of the current GQ timer in epoch milliseconds, set when startTimerTask creates
	 * that timer.
	 */
	long gqStartTime = 0;
	/**
	 * SD recording timer. Unlike the GQ and DB timers it is not restarted when already running.
	 */
	protected transient Timer sdTimer;
	/**
	 * Time the SD timer was last created, set only when startTimerTask makes a new SD timer.
	 */
	public long lastUpdateTwo = 0;
	/**
	 * DB recording timer, named DB_timer in startTimer and stopTimer.
	 */
	private transient Timer blinkTimer;
	/**
	 * Start time of the current DB timer, reset each time that timer is recreated.
	 */
	public long dbStartTime = 0;
	/**
	 * Setting descriptors: each holds a component type name and a string value. Callers parse the
	 * value where needed, for example Boolean.parseBoolean(accelCheckBox.value) near the end of
	 * the constructor.
	 */
	public static com.elvazo.widgets.ComponentDetails checkBoxOne = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTwo = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxThree = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxFour = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxFive = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxSix = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails accelCheckBox = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxEight = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxNine = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTen = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxEleven = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTwelve = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxState = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxFourteen = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxFifteen = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);

	static {
		// Created without being kept; runs before the remaining descriptors
		new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	}

	public static com.elvazo.widgets.ComponentDetails primaryDataSet = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails radioTwo = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails radioThree = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails ppgCheckBox = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails displayModeSetting = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails bluetoothCheckBox = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails gpsCheckBox = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails pairPanel = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails parsePanel = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails radioTen = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails radioEleven = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails dongleCheckBox = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTypeE = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTypeF = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxTypeG = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	/**
	 * Filled in the constructor with one radio-button descriptor per PlotFrame display mode.
	 * Because it is static, a second construction puts the same keys again and replaces the
	 * entries rather than adding new ones.
	 */
	public static LinkedHashMap checkBoxMap = new LinkedHashMap();
	public static com.elvazo.widgets.ComponentDetails radioSixteen = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails lowPowerCheckBox = new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null);
	public static com.elvazo.widgets.ComponentDetails checkBoxSixteen = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);
	public static com.elvazo.widgets.ComponentDetails dbCheckBox = new com.elvazo.widgets.ComponentDetails("JTextField", "", null);
	public static com.elvazo.widgets.ComponentDetails textFieldTwo = new com.elvazo.widgets.ComponentDetails("JTextField", "", null);
	public static com.elvazo.widgets.ComponentDetails textFieldThree = new com.elvazo.widgets.ComponentDetails("JTextField", "", null);
	public static com.elvazo.widgets.ComponentDetails loggingSetting = new com.elvazo.widgets.ComponentDetails("JTextField", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxOne = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxTwo = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxThree = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxFour = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxFive = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails comboBoxSix = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	public static com.elvazo.widgets.ComponentDetails auxDataSet = new com.elvazo.widgets.ComponentDetails("JComboBox", "", null);
	/**
	 * Startup dialog. The constructor creates it, centres it and keeps it hidden.
	 */
	public StartupDialog dataHolder;
	/**
	 * The settings dialog, despite its name. It is created while the static configurePanel may
	 * still be unset, which is why the constructor assigns its mainPanel and configurePanel again
	 * after the cards are built.
	 */
	SettingsPanel dockTimer;
	/**
	 * Notifications keyed by integer. Key 0 holds a placeholder (still checking, or All up to
	 * date!) that refreshUpdateNotifications leaves out of its counts, and key 3 can be removed on
	 * request through clearNotificationEntry.
	 */
	static HashMap componentMap;
	/**
	 * Updates that getNewUpdates reports as new among DriverInitializer.availableUpdates. It is
	 * recomputed on every refreshUpdateNotifications and may be null.
	 */
	public static LinkedHashMap newUpdates;
	/**
	 * Frame that holds this panel. addListener and removeListener switch its busy cursor,
	 * registerSensor copies its size into the settings, and a later construction replaces it for
	 * every static user.
	 */
	public static ConsensysFrame mainFrame;
	/**
	 * Passed to the logger constructor on the next line. Static initialisers run top to bottom, so
	 * it must be declared above logger to be read as true rather than as the default false.
	 */
	private static boolean componentsReady = true;
	static com.elvazo.driverUtilities.DebugLogger logger = new com.elvazo.driverUtilities.DebugLogger("PanelMain", componentsReady);
	/**
	 * In isCompactEdition builds, initDialogsAndPanels uses the shorter two-stage import flow only
	 * while this is true.
	 */
	public static boolean debugEnabled = true;
	/**
	 * Returned by isPairingComplete.
	 */
	public static boolean discoveryDone = true;

	/**
	 * Set by onDockReady or onDockFailed. disposeLauncher closes the launcher only after this is
	 * set and closing is also set.
	 */
	private boolean dockInitialised;
	/**
	 * Set by onReset just before it calls disposeLauncher.
	 */
	private boolean closing;
	/**
	 * Managers chosen for this edition. The constructor replaces the initial empty list with
	 * alwaysActive and passes it to applyManagers.
	 */
	List enabledManagers;
	/**
	 * Busy view states currently active. addListener and removeListener keep the frame's busy
	 * cursor shown while the set is not empty.
	 */
	private Set itemSet;
	/**
	 * Sync dialog widgets, created on the first onSyncPayload. The Done button clears the dialog,
	 * the label and the button, so the next sync builds new ones.
	 */
	private JDialog progressDialog;
	private JLabel progressLabel;
	private JButton dockResetButton;
	private JProgressBar progressBar;

	/**
	 * Closes the launcher window only when both conditions hold. onReset sets closing and then
	 * calls this, so if the dock has not yet reported ready or failed, the launcher stays open.
	 */
	private void disposeLauncher() {
		if (closing && dockInitialised) {
			LauncherConsensys.launcherFrame.dispose();
			LauncherConsensys.launcherFrame.setVisible(false);
		}
	}

	/**
	 * Its value decides whether the constructor creates updateManager and runs the update check,
	 * and which time the last-check label shows.
	 */
	public static com.elvazo.widgets.ComponentDetails checkForUpdatesCheckBox = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);

	/**
	 * Builds the whole window in one pass on the calling thread. Because mainFrame,
	 * cardController, configurePanel, dataManager and deviceListPanel2 are static, a second
	 * construction redirects every static user to the new objects.
	 */
	public ConsensysMainPanel(ConsensysFrame referenceToLocalFrame) {
		// Set first, so that getInstance and refreshDevice reach this panel even while the rest of
		// construction is still running.
		instance = this;
		// Registers one radio descriptor per display mode. PlotFrame.displayModes must already be
		// loaded, because its length bounds the loop.
		for (int i = 0; i < PlotFrame.displayModes.length; i++) {
			checkBoxMap.put(PlotFrame.displayModes[i],new com.elvazo.widgets.ComponentDetails("JRadioButton", "", null));
		}
		this.dataHolder = new StartupDialog();
		this.dockInitialised = false;
		this.closing = false;
		this.enabledManagers = new ArrayList();
		this.itemSet = new HashSet();
		// Analytics is set up only for licensed editions whose release type is not FACTORY. Every
		// other build just turns the tracker off.
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()
				&& com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.releaseType != com.elvazo.driverUtilitiesClosed.ReleaseType.FACTORY) {
			// Platform detection runs only when the OS has not yet been determined. The same guard
			// appears again before the library list is loaded.
			if (ShimmerOsInfo.OS_CURRENT == OS.UNCHECKED) {
				com.elvazo.consensys.common.AppConfig.initPlatform();
			}
			// The notice is shown on every launch until the preferences record it as acknowledged.
			// It appears before initialise runs.
			if (!com.elvazo.googleAnalytics.AnalyticsPreferences.isNoticeAcknowledged()) {
				JOptionPane.showMessageDialog(null,
						"<html><div style='text-align: center;'>" +
								"We collect anonymous usage data to help improve this application.<br>" +
								"No personal information is stored or shared.<br><br>" +
								"You may disable this within application settings." +
								"</div></html>",
						"Analytics Notice",
						JOptionPane.PLAIN_MESSAGE);
			}
			// initialise runs whether or not the notice was shown, and before the client id and
			// the launch count are read from the preferences.
			com.elvazo.googleAnalytics.AnalyticsPreferences.initialise();

			// The stored client id also works as the opt-out switch: the literal value
			// nopermissionforanalytics disables the tracker, and any other id enables it.
			com.elvazo.googleAnalytics.AnalyticsTracker.clientId = com.elvazo.googleAnalytics.AnalyticsPreferences.getClientId();
			if (com.elvazo.googleAnalytics.AnalyticsTracker.clientId.equals("nopermissionforanalytics")) {
				com.elvazo.googleAnalytics.AnalyticsTracker.enabled = false;
			} else {
				com.elvazo.googleAnalytics.AnalyticsTracker.enabled = true;
			}
			// The launch count is copied to the tracker before save writes the preferences back.
			// The tracker starts last, so it sees the final enabled flag and client id.
			com.elvazo.googleAnalytics.AnalyticsTracker.launchCount = com.elvazo.googleAnalytics.AnalyticsPreferences.getLaunchCount().intValue();
			com.elvazo.googleAnalytics.AnalyticsPreferences.save();

			com.elvazo.googleAnalytics.AnalyticsTracker.start();

		}
		else {
			// Unlicensed builds and FACTORY releases do not start the tracker here; only the flag
			// is cleared.
			com.elvazo.googleAnalytics.AnalyticsTracker.enabled = false;
		}
		String title = "";
		Object[] options = new Object[]{"Close", "Do Not Show Again"};
		Preferences prefs;
		String text;
		int selection;
		// The macOS notice appears only for licensed editions on Mac while the preference under
		// osxSplashKey is still true, which is its default. The assignment inside the condition
		// runs only after the first two tests pass, so prefs is always set when the body runs.
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition() && com.elvazo.consensys.common.AppConfig.isMac()
			&& (prefs = Preferences.userRoot().node("ConsensysOSXSplashScreenSettings")).getBoolean(osxSplashKey, true)) {
			title = "";
			// HTML text, so that JOptionPane renders the bold text, line breaks and bullets. The
			// closing div and html tags are appended after the optional second note.
			text = "" +
					"<html>"
					+ "<div style='text-align: center;'>"
					+ "<b>1) </b>"
					+ "Consensys for Mac only supports Bluetooth connection with BLE-compatible Shimmer devices.<br><br>"
					+ "This includes all <b>Shimmer3R</b> devices, as well as only specific <b>Shimmer3</b> devices with the RN4678 radio.<br><br>"
					+ "To check the radio your <b>Shimmer3</b> is using, dock it and then check the Manage Devices panel, hovering your cursor over the BT Radio ID column."
					+ "<br><br>"
					+ "<div style=\"padding-left: 20px;\">"
					+ "Additional notes: "
					+ "<br>"
					+ "<div>"
					+ "&bull; <b>Shimmer3</b> BLE has approximately 50% of the connection throughput compared to <b>Shimmer3</b> Bluetooth Classic (Windows-only)."
					+ "<div>"
					+ "&bull; <b>Shimmer3R</b> BLE has almost equivalent connection throughput compared to <b>Shimmer3</b> Bluetooth Classic (Windows-only).</div>";

			// A second note about firmware programming is added only when ProgrammingSupport
			// reports that the newer hardware is not supported on Mac.
			if (!com.elvazo.programming.ProgrammingSupport.isShimmer3RSupportedOnMac()) {
				text += "<br><br>"
						+ "<b>2) Shimmer3R</b> firmware programming on Mac is currently only supported on the Basic Dock";
			}
			text += "</div></html>";
			// Options are {Close, Do Not Show Again}. showOptionDialog returns the index of the
			// clicked option, or -1 when the window is closed, so only the second button (index 1)
			// stores false and suppresses the notice.
			selection = JOptionPane.showOptionDialog(
					null,
					text,
					"Before You Start",
					0,
					1,
					null,
					options,
					options[0]
			);
			if (selection == 1) {
				prefs.putBoolean(osxSplashKey, false);
			}
		}

		// The startup dialog is centred on the screen but stays hidden.
		this.dataHolder.setLocationRelativeTo(null);
		this.dataHolder.setVisible(false);
		// Verify the required external libraries are present before continuing
		Boolean libraryMissing = false;
		// Two folders can hold the external libraries: AppConfig.consensysLibDir and
		// installDir/<appName>_lib. The first is used when it exists, otherwise the second.
		File libraryFile = new File(com.elvazo.consensys.common.AppConfig.consensysLibDir);
		logger.log((Object) ("libraryFileConsensys: " + libraryFile));
		File libraryFileConsensysGQ = new File(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.installDir + com.elvazo.consensys.common.AppConfig.fileSeparator + com.elvazo.consensys.common.AppConfig.appName + "_lib");
		logger.log((Object) ("libraryFileConsensysGQ: " + libraryFileConsensysGQ));
		logger.log((Object) ("exe32feetapps: " + com.elvazo.consensys.common.AppConfig.bluetooth32feetToolsDir));
		logger.log((Object) "Check For Required External Lib Files BEGIN");
		logger.log((Object) ("Checking in folder: " + libraryFile));
		// Any failure below sets libraryMissing: no folder, a listing that returns null, an empty
		// folder, or the first required name not found among the file names.
		if (libraryFile.exists() || libraryFileConsensysGQ.exists()) {
			File libraryFolder;
			if (libraryFile.exists()) {
				libraryFolder = libraryFile;
			} else {
				libraryFolder = libraryFileConsensysGQ;
			}
			// File.listFiles returns null when the path is not a readable directory. That case is
			// logged separately but, like an empty folder, marks the libraries as missing.
			if (libraryFolder.listFiles() != null) {
				if (libraryFolder.listFiles().length > 0) {
					// The required-library list is loaded for the current OS type only when it is
					// still empty. The OS is determined first if needed, because load depends on
					// osType.
					if (com.elvazo.consensys.common.RequiredLibraries.fileNames.size() == 0) {
						if (ShimmerOsInfo.OS_CURRENT == OS.UNCHECKED) {
							com.elvazo.consensys.common.AppConfig.initPlatform();
						}
						com.elvazo.consensys.common.RequiredLibraries.load(com.elvazo.consensys.common.AppConfig.osType);
					}
					// Only file names, not paths, are collected, because the required list is
					// compared by name.
					File[] files = libraryFolder.listFiles();
					List fileArray = new ArrayList();

					for (int i = 0; i < files.length; ++i) {
						fileArray.add(files[i].getName());
					}

					// Only the first name in the required list is looked up. If the list is still
					// empty after loading, the check passes.
					if (0 < com.elvazo.consensys.common.RequiredLibraries.fileNames.size()) {
						String requiredLibrary = (String) com.elvazo.consensys.common.RequiredLibraries.fileNames.get(0);
						if (!fileArray.contains(requiredLibrary)) {
							logger.log((Object) ("Libary Not Found: " + requiredLibrary));
							libraryMissing = true;
						}
					}
				} else {
					logger.log((Object) "libraryFile.listFiles() is Empty");
					libraryMissing = true;
				}
			} else {
				logger.log((Object) "libraryFile.listFiles() is Null");
				libraryMissing = true;
			}
		} else {
			logger.log((Object) "libraryFile.listFiles() does not exist");
			libraryMissing = true;
		}

		// A missing library ends the process with status 0 right after the error dialog, before
		// any window content is built.
		if (libraryMissing) {
			JOptionPane.showMessageDialog(null, "All required library files not found. Exiting application..", "Error", 0);
			System.exit(0);
		}

		logger.log((Object) "Check For Required External Lib Files FINISHED");
		logger.log((Object) "Create Update Check Object");
		// Created before any panel so that the update manager can be given this listener at the
		// end of the constructor.
		shimmerDevice = new UpdateCheckHandler(this);


		logger.log((Object) "Create Default Folders If Required BEGIN");
		com.elvazo.consensys.common.SettingsDefaults.createDefaultFolders();
		logger.log((Object) "Default Folders If Required FINISHED");
		// mainFrame must be set before anything below that shows the busy cursor, such as
		// refreshViews through setRecordState, and before the resize listener is attached.
		mainFrame = referenceToLocalFrame;
		this.cardPanel = new JPanel();
		this.cardPanel.setSize(1024, 650);
		this.cardPanel.setLayout(new BorderLayout());
		this.cardPanel.setBackground(Color.white);
		// Global UIManager setting: a click that closes a popup menu is consumed and does not also
		// reach the component under the pointer, anywhere in the application.
		UIManager.put("PopupMenu.consumeEventOnClose", Boolean.valueOf(true));
		// The same object, viewed as its ConsensysSessionManager base, used here to set
		// neuHomeMode.
		ConsensysSessionManager session = this;

		// Manager list by edition. Dock, import, algorithm and database managers are always added.
		// Bluetooth is added for licensed or NeuHome builds. Licensed builds add HID and BLE
		// support, video for pro or pro-evaluation licences, and the gRPC server outside PUBLIC
		// releases. isGqOrNeuroLynQ builds add span, result aggregator and S3 download. GQ,
		// internal and NeuHome builds add video. NeuHome adds aggregator, its server and S3
		// upload.
		List alwaysActive;
		(alwaysActive = new ArrayList()).add(com.elvazo.consensysApi.Abstract.ManagerType.DOCK_MANAGER);
		alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.IMPORT_MANAGER);
		alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.ALGORITHM_MANAGER);
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition() || com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			if (com.elvazo.consensys.common.AppConfig.isNeuHome()) {
				session.neuHomeMode = true;
			}
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.BLUETOOTH_MANAGER);
		}
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
			if (com.elvazo.consensys.common.AppConfig.isProLicensed() || com.elvazo.consensys.common.AppConfig.isProEvaluation()) {
				alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.VIDEO_MANAGER);
			}
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.HID_MANAGER);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.BLE_SUPPORT);
			if (!com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.releaseType.equals(com.elvazo.driverUtilitiesClosed.ReleaseType.PUBLIC)) {
				alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.GRPC_SERVER);
			}
		}
		alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.DATABASE_MANAGER);
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.SPAN_MANAGER);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.S3_DOWNLOAD_MANAGER);
		}
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ() || com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.isInternalBuild() || com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.VIDEO_MANAGER);
		}
		if (com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.NEUROHOME_SERVER);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.S3_UPLOAD_MANAGER);
		}
		this.enabledManagers = alwaysActive;
		// Applied before the toolbar and the cards are built, because both later test
		// activeManagers for the result aggregator.
		this.applyManagers(this.enabledManagers);
		logger.log((Object) "Setup Sub Panels and Dialogs BEGIN");
		ConsensysMainPanel imgSelf = this;
		// The third argument of getScaledInstance, 4, is Image.SCALE_SMOOTH. A resource missing
		// from the classpath makes getResource return null and the ImageIcon constructor fail, so
		// every listed image must be packaged with the application.
		imgSelf.backgroundImage = (new ImageIcon(imgSelf.getClass().getResource("/quick grey.png"))).getImage();
		imgSelf.foregroundImage = (new ImageIcon(imgSelf.getClass().getResource("/quick orange.png"))).getImage();
		imgSelf.manageDevicesGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/manageDevices grey.png"))).getImage();
		imgSelf.manageDevicesOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/manageDevices orange.png"))).getImage();
		imgSelf.homeIcon = (new ImageIcon(imgSelf.getClass().getResource("/manageData grey.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.manageDataOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/manageData orange.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.analyticsGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/analytics_grey.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.analyticsIconActive = (new ImageIcon(imgSelf.getClass().getResource("/analytics_orange.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.fingerBandIcon = (new ImageIcon(imgSelf.getClass().getResource("/processData grey.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.gsrIcon = (new ImageIcon(imgSelf.getClass().getResource("/processData orange.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.bluetoothGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/bluetooth grey.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.bluetoothIconActive = (new ImageIcon(imgSelf.getClass().getResource("/bluetooth orange.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.disconnectedImage = (new ImageIcon(imgSelf.getClass().getResource("/GQ grey.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.analyticsIcon = (new ImageIcon(imgSelf.getClass().getResource("/GQ orange.png"))).getImage().getScaledInstance(96, 96, 4);
		imgSelf.homeGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/home grey.png"))).getImage();
		imgSelf.homeOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/home orange.png"))).getImage();
		imgSelf.hideHomeImage = (new ImageIcon(imgSelf.getClass().getResource("/hide home.png"))).getImage().getScaledInstance(28, 28, 4);
		imgSelf.bellGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/bell grey.png"))).getImage();
		imgSelf.bellOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/bell orange.png"))).getImage();
		imgSelf.settingsGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/settings grey.png"))).getImage();
		imgSelf.settingsOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/settings orange.png"))).getImage();
		imgSelf.questionGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/question grey.png"))).getImage();
		imgSelf.questionOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/question orange.png"))).getImage();
		imgSelf.backGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/back grey.png"))).getImage();
		imgSelf.nextGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/next grey.png"))).getImage();
		noDataGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/no data grey.png"))).getImage();
		imgSelf.successGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/success grey.png"))).getImage();
		imgSelf.downloadGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/download grey.png"))).getImage();
		ConsensysMainPanel self = this;
		// JToolBar(0) builds a horizontal bar. It is made non-floatable so it cannot be dragged
		// off the window.
		self.toolBar = new JToolBar(0);
		self.toolBar.setBackground(Color.white);
		self.toolBar.setBorder(null);
		self.toolBar.setFloatable(false);
		self.toolBar.setRollover(true);
		// GQ builds fix the toolbar's preferred height at 60 px. Other builds keep the height the
		// toolbar computes from its contents.
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.setPreferredSize(new Dimension(100, 60));
		}

		self.smallDimension = new Dimension(75, 100);
		// Despite its name, this button shows the toolbar logo and sends Home Card, just like
		// homeButton.
		ImageIcon icon = new ImageIcon(com.elvazo.consensys.common.AppConfig.toolbarLogo);
		self.closeButton = new JButton();
		self.closeButton.setIcon(icon);
		self.closeButton.setBackground((Color) null);
		self.closeButton.setBorderPainted(false);
		self.closeButton.setFocusPainted(false);
		self.closeButton.setOpaque(false);
		self.closeButton.setContentAreaFilled(false);
		self.closeButton.setActionCommand("Home Card");
		self.closeButton.addActionListener(self);
		self.closeButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.closeButton.addMouseListener(new LogoHoverListener(self));

		// Home button fixed at 32x32. setHorizontalAlignment(2) is SwingConstants.LEFT, and
		// setNotificationsIcon replaces its icon on every card change.
		self.homeButton = new JButton();
		self.homeButton.setPreferredSize(new Dimension(32, 32));
		self.homeButton.setMaximumSize(new Dimension(32, 32));
		self.homeButton.setIcon(new ImageIcon(self.homeGreyImage.getScaledInstance(28, 28, 4)));
		self.homeButton.setHorizontalAlignment(2);
		self.homeButton.setBorderPainted(false);
		self.homeButton.setFocusPainted(false);
		self.homeButton.setOpaque(false);
		self.homeButton.setContentAreaFilled(false);
		self.homeButton.setActionCommand("Home Card");
		self.homeButton.addActionListener(self);
		self.homeButton.setToolTipText("Home");
		self.homeButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.homeButton.addMouseListener(new HomeButtonHoverListener(self));
		// Created before its icon and listeners so that updateWebcamButton can set its enabled
		// state at once. The state changes later whenever refreshRecordToggle runs.
		self.enableWebcamButton = new JButton();

		self.updateWebcamButton();
		self.enableWebcamButton.setToolTipText("Set Respondent ID");
		self.enableWebcamButton.setPreferredSize(buttonSize);
		self.enableWebcamButton.setMaximumSize(buttonSize);
		self.enableWebcamButton.setIcon(ToolbarIcons.respondentIdIcon);
		self.enableWebcamButton.setBorderPainted(false);
		self.enableWebcamButton.setFocusPainted(false);
		self.enableWebcamButton.setOpaque(false);
		self.enableWebcamButton.setContentAreaFilled(false);
		self.enableWebcamButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.enableWebcamButton.addMouseListener(new RespondentButtonHoverListener(self));
		self.enableWebcamButton.addActionListener(new RespondentButtonActionListener(self));

		Dimension buttonDim;
		(buttonDim = new Dimension()).width = 160;
		buttonDim.height = 50;
		// Each tab button gets its card name as action command. styleButton is called after the
		// command is set and adds this panel as the listener.
		self.connectButton = new JButton("MANAGE DEVICES");
		self.connectButton.setIcon(new ImageIcon(self.manageDevicesGreyImage.getScaledInstance(28, 28, 4)));
		self.connectButton.setActionCommand("Setup Card");
		self.connectButton.addMouseListener(new ManageDevicesHoverListener(self));
		self.styleButton(self.connectButton);
		self.manageDataButton = new JButton("MANAGE DATA");
		self.manageDataButton.setIcon(new ImageIcon(self.homeIcon.getScaledInstance(28, 28, 4)));
		self.manageDataButton.setActionCommand("ManageData Card");
		self.manageDataButton.addMouseListener(new ManageDataHoverListener(self));
		self.styleButton(self.manageDataButton);
		self.analyticsButton = new JButton("ANALYTICS");
		self.analyticsButton.setIcon(new ImageIcon(self.analyticsGreyImage.getScaledInstance(28, 28, 4)));
		self.analyticsButton.setActionCommand("Analytics Panel");
		self.analyticsButton.addMouseListener(new AnalyticsHoverListener(self));
		self.styleButton(self.analyticsButton);
		// bluetoothButton and gqButton both read LIVE DATA, but they send different card names.
		// Licensed builds place bluetoothButton and isGqOrNeuroLynQ builds place gqButton.
		self.bluetoothButton = new JButton("LIVE DATA");
		self.bluetoothButton.setIcon(new ImageIcon(self.bluetoothGreyImage.getScaledInstance(18, 24, 4)));
		self.bluetoothButton.setActionCommand("Live Data Card");
		self.bluetoothButton.addMouseListener(new LiveDataHoverListener(self));
		self.styleButton(self.bluetoothButton);
		self.gqButton = new JButton("LIVE DATA");
		self.gqButton.setIcon(new ImageIcon(self.disconnectedImage.getScaledInstance(30, 30, 4)));
		self.gqButton.setActionCommand("GQ Card");
		self.gqButton.addMouseListener(new GqHoverListener(self));
		self.styleButton(self.gqButton);
		// JLabel alignment 2 is SwingConstants.LEFT. The label stays hidden until switchCard
		// copies GqPanel.statusVisible to it.
		self.gqStatusLabel = new JLabel("", ToolbarIcons.minimiseIcon, 2);
		self.gqStatusLabel.setToolTipText("Minimise visualisation");
		self.gqStatusLabel.setVisible(false);
		self.gqStatusLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.gqStatusLabel.addMouseListener(new MinimiseLabelMouseListener(self));
		// Font style 0 is Font.PLAIN. Minimum, preferred and maximum sizes are all 210x50, so the
		// label keeps its width whatever text it holds.
		titleLabel = new JLabel("");
		titleLabel.setForeground(Color.gray);
		titleLabel.setFont(new Font("Calibri", 0, 11));
		titleLabel.setOpaque(false);
		titleLabel.setFocusable(false);
		titleLabel.setHorizontalAlignment(2);
		titleLabel.setPreferredSize(new Dimension(210, 50));
		titleLabel.setMaximumSize(new Dimension(210, 50));
		titleLabel.setMinimumSize(new Dimension(210, 50));
		// setTitleText is static and writes to titleLabel, so it can run only once the label above
		// exists.
		setTitleText("");
		// The bell button is opaque but leaves its content area unfilled. Its Notifications
		// command toggles the popup.
		self.notificationsButton = new JButton();
		self.notificationsButton.setActionCommand("Notifications");
		self.notificationsButton.setIcon(new ImageIcon(self.bellGreyImage.getScaledInstance(28, 28, 4)));
		self.notificationsButton.setHorizontalAlignment(2);
		self.notificationsButton.setBorderPainted(false);
		// badgeLayer does not lay out its children, so the button needs an explicit size to be
		// painted at all; 50x50 fills the pane.
		self.notificationsButton.setSize(50, 50);
		self.notificationsButton.setFocusPainted(false);
		self.notificationsButton.setOpaque(true);
		self.notificationsButton.setContentAreaFilled(false);
		self.notificationsButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.notificationsButton.addActionListener(self);
		self.notificationsButton.addMouseListener(new NotificationsHoverListener(self));
		// Despite the name this is the Settings button: action command Settings, with a grey cog
		// icon that changes on hover.
		self.refreshButton = new JButton();
		self.refreshButton.setActionCommand("Settings");
		self.refreshButton.setToolTipText("Settings");
		self.refreshButton.setIcon(new ImageIcon(self.settingsGreyImage.getScaledInstance(28, 28, 4)));
		self.refreshButton.setHorizontalAlignment(2);
		self.refreshButton.setBorderPainted(false);
		self.refreshButton.setFocusPainted(false);
		self.refreshButton.setOpaque(false);
		self.refreshButton.setContentAreaFilled(false);
		self.refreshButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.refreshButton.addActionListener(self);
		self.refreshButton.addMouseListener(new SettingsHoverListener(self));
		self.helpButton = new JButton();
		self.helpButton.setActionCommand("Help");
		self.helpButton.setToolTipText("Help");
		self.helpButton.setIcon(new ImageIcon(self.questionGreyImage.getScaledInstance(28, 28, 4)));
		self.helpButton.setHorizontalAlignment(2);
		self.helpButton.setBorderPainted(false);
		self.helpButton.setFocusPainted(false);
		self.helpButton.setOpaque(false);
		self.helpButton.setContentAreaFilled(false);
		self.helpButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.helpButton.addActionListener(self);
		self.helpButton.addMouseListener(new HelpHoverListener(self));
		// Each help entry is an opaque light-grey label with a hand cursor and its own mouse
		// listener. Together they form the rows of the undecorated helpDialog built below.
		self.helpLabel = new JLabel("Help");
		self.helpLabel.setOpaque(true);
		self.helpLabel.setBackground(new Color(233, 233, 233));
		self.helpLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.helpLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.helpLabel.addMouseListener(new HelpLabelMouseListener(self));
		self.aboutLabel = new JLabel("About");
		self.aboutLabel.setOpaque(true);
		self.aboutLabel.setBackground(new Color(233, 233, 233));
		self.aboutLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.aboutLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.aboutLabel.addMouseListener(new AboutLabelMouseListener(self));
		self.upgradeLabel = new JLabel("Upgrade to PRO");
		self.upgradeLabel.setOpaque(true);
		self.upgradeLabel.setBackground(new Color(233, 233, 233));
		self.upgradeLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.upgradeLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.upgradeLabel.addMouseListener(new UpgradeLabelMouseListener(self));
		self.manageLicensesLabel = new JLabel("Manage Licenses");
		self.manageLicensesLabel.setOpaque(true);
		self.manageLicensesLabel.setBackground(new Color(233, 233, 233));
		self.manageLicensesLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.manageLicensesLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.manageLicensesLabel.addMouseListener(new ManageLicensesLabelMouseListener(self));
		self.endTrialLabel = new JLabel("End Free Trial");
		self.endTrialLabel.setOpaque(true);
		self.endTrialLabel.setBackground(new Color(233, 233, 233));
		self.endTrialLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.endTrialLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.endTrialLabel.addMouseListener(new EndTrialLabelMouseListener(self));
		self.faqLabel = new JLabel("FAQ");
		self.faqLabel.setOpaque(true);
		self.faqLabel.setBackground(new Color(233, 233, 233));
		self.faqLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.faqLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.faqLabel.addMouseListener(new FaqLabelMouseListener(self));
		self.userGuideLabel = new JLabel("User Guide");
		self.userGuideLabel.setOpaque(true);
		self.userGuideLabel.setBackground(new Color(233, 233, 233));
		self.userGuideLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.userGuideLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.userGuideLabel.addMouseListener(new UserGuideLabelMouseListener(self));
		self.videoAssistantLabel = new JLabel("Video Assistant");
		self.videoAssistantLabel.setOpaque(true);
		self.videoAssistantLabel.setBackground(new Color(233, 233, 233));
		self.videoAssistantLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		self.videoAssistantLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.videoAssistantLabel.addMouseListener(new VideoAssistantLabelMouseListener(self));
		// Non-modal, undecorated popup with a rounded grey border. GridLayout(0, 1) gives one
		// column with as many rows as there are labels.
		self.helpDialog = new JDialog();
		self.helpDialog.setSize(new Dimension(120, 80));
		((JComponent) self.helpDialog.getContentPane()).setBorder(new com.elvazo.guiComponents.RoundedBorder(Color.gray, 1, 1, 12));
		((JComponent) self.helpDialog.getContentPane()).setOpaque(true);
		self.helpDialog.setVisible(false);
		self.helpDialog.setModal(false);
		self.helpDialog.setUndecorated(true);
		self.helpDialog.getContentPane().setLayout(new GridLayout(0, 1, 0, 0));
		boolean dialogFlag = self.dialogFlag;
		self.helpDialog.getContentPane().add(self.userGuideLabel);
		if (com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
			self.helpDialog.getContentPane().add(self.videoAssistantLabel);
		}
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
			self.helpDialog.getContentPane().add(self.faqLabel);
		}
		// isConsensysEdition or pro-evaluation builds get the Upgrade row, other pro editions get
		// Manage Licenses, and pro evaluation also gets End Free Trial. JDialog.add forwards to
		// the content pane, the same as getContentPane().add.
		if (com.elvazo.consensys.common.AppConfig.isConsensysEdition() || com.elvazo.consensys.common.AppConfig.isProEvalEdition()) {
			self.helpDialog.add(self.upgradeLabel);
		} else if (com.elvazo.consensys.common.AppConfig.isProEdition() || com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
			self.helpDialog.add(self.manageLicensesLabel);
		}

		if (com.elvazo.consensys.common.AppConfig.isProEvalEdition()) {
			self.helpDialog.add(self.endTrialLabel);
		}
		// About is added last, so it is always the bottom row of the popup.
		self.helpDialog.getContentPane().add(self.aboutLabel);
		self.helpDialog.addWindowFocusListener(new HelpDialogFocusListener(self));
		// Pane fixed at 50x50 that holds the bell button and the count badge.
		self.badgeLayer = new JLayeredPane();
		self.badgeLayer.setMinimumSize(new Dimension(50, 50));
		self.badgeLayer.setPreferredSize(new Dimension(50, 50));
		self.badgeLayer.setMaximumSize(new Dimension(50, 50));
		self.badgeLayer.setVisible(true);
		self.badgeLayer.add(self.notificationsButton);
		// Badge text starts at "0", hidden; refreshUpdateNotifications sets the real count and
		// shows it.
		self.notificationBadgeLabel = new JLabel("0");
		self.notificationBadgeLabel.setVisible(false);
		self.notificationBadgeLabel.setSize(15, 15);
		self.notificationBadgeLabel.setVerticalAlignment(0);
		self.notificationBadgeLabel.setHorizontalAlignment(0);
		self.notificationBadgeLabel.setForeground(Color.WHITE);
		self.notificationBadgeLabel.setOpaque(true);
		// The white 1 px line border frames the RGB(187,89,19) background, and the 2 px top inset
		// moves the digits down inside the 15x15 label.
		self.notificationBadgeLabel.setBackground(new Color(187, 89, 19));
		self.notificationBadgeLabel.setFont(new Font("Calibri", 0, 12));
		self.notificationBadgeLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 1), new EmptyBorder(2, 0, 0, 0)));
		// Horizontal offset of the badge from the bell: 35 px, or 25 px on Mac. The bell sits at
		// (0,0) in the pane, so the badge lands at (35,35) or (25,35) inside the 50x50 pane.
		int posValue = 35;
		if (com.elvazo.consensys.common.AppConfig.isMac()) {
			posValue = 25;
		}

		self.notificationBadgeLabel.setLocation(self.notificationsButton.getLocation().x + posValue, self.notificationsButton.getLocation().y + 35);
		self.badgeLayer.add(self.notificationBadgeLabel, 2);
		// Toolbar order from the left: a gap and the logo; then Manage Devices (not NeuHome); Live
		// Data plus Analytics when the aggregator is active (licensed); the GQ tab (GQ builds);
		// Manage Data (not NeuHome); Analytics again for GQ builds; and the title label outside GQ
		// builds.
		self.toolBar.addSeparator(new Dimension(10, 0));
		self.toolBar.add(self.closeButton);
		if (!com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			self.toolBar.addSeparator(new Dimension(9, 0));
			self.toolBar.add(createSeparator());
			self.toolBar.addSeparator(new Dimension(5, 0));
			self.toolBar.add(self.connectButton);
			self.toolBar.add(createSeparator());
		}

		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
			self.toolBar.addSeparator(new Dimension(5, 0));
			self.toolBar.add(self.bluetoothButton);
			self.toolBar.add(createSeparator());
			// Licensed builds add the Analytics tab only when applyManagers left the result
			// aggregator active.
			if (self.activeManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {
				self.toolBar.add(self.analyticsButton);
			}
		}

		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator();
			self.toolBar.add(self.gqButton);
			self.toolBar.add(createSeparator());
		}


		if (!com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			self.toolBar.addSeparator(new Dimension(5, 0));

			self.toolBar.add(self.manageDataButton);
			self.toolBar.add(createSeparator());
		}

		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator(new Dimension(5, 0));
			self.toolBar.add(self.analyticsButton);
			self.toolBar.add(createSeparator());
		}

		// The title label appears only outside GQ builds. setTitleText still updates the text in
		// GQ builds, where it is not shown.
		if (!com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator(new Dimension(20, 0));
			self.toolBar.add(titleLabel);
		}

		// Glue takes up the spare width, so everything added after it sits at the right edge of
		// the toolbar.
		self.toolBar.add(Box.createHorizontalGlue());

		// GQ builds get a record toggle, the respondent-id button and the elapsed-time label,
		// stacked in small panels, followed by the config helper.
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			ConsensysMainPanel main = self;

			ConsensysMainPanel mainAlias = main;
			JToggleButton button;

			(button = new JToggleButton("")).setEnabled(false);
			// The record toggle is borderless and transparent and starts disabled.
			// refreshRecordToggle decides when it becomes enabled.
			button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			button.setName("recordBtn");

			button.setBackground(Color.white);
			button.setMinimumSize(iconSize);
			button.setPreferredSize(iconSize);
			button.setMaximumSize(iconSize);

			if (mainAlias.flatRecordButton) {
				button.setFocusPainted(false);
				button.setBorderPainted(false);
			}

			button.setBorderPainted(true);
			button.setContentAreaFilled(false);
			button.setIcon(ToolbarIcons.recordIcon);
			// recordingIcon is used both while the toggle is pressed and while it is selected.
			// refreshRecordToggle selects it whenever a trial database is loaded.
			button.setPressedIcon(ToolbarIcons.recordingIcon);
			button.setSelectedIcon(ToolbarIcons.recordingIcon);
			button.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
			button.addMouseListener(new RecordButtonMouseListener(mainAlias, button));
			button.addActionListener(new RecordButtonActionListener(mainAlias, button));
			self.recordButton = button;

			// The config helper must exist before refreshPanels runs, because refreshPanels passes
			// it the current trial info.
			main.configDialogHelper = new com.elvazo.gui.components.ConfigDialogHelper();
			main.refreshPanels();
			JLabel label;
			(label = new JLabel("", 0)).setFont(new Font("Calibri", 0, 17));
			label.setForeground(Color.gray);
			main.elapsedTimeLabel = label;
			// Writes the formatted zero elapsed time into the label just created.
			main.resetElapsedTime();
			main.toolBar.addSeparator(new Dimension(10, 0));
			JToolBar toolBar = main.toolBar;
			ConsensysMainPanel host = main;
			JPanel panel;
			(panel = new JPanel()).setLayout(new BoxLayout(panel, 0));
			// BoxLayout axis 0 is X_AXIS, so the respondent button and the record toggle sit side
			// by side. The time label goes below them in a BorderLayout, and FlowLayout(2)
			// (FlowLayout.RIGHT) packs the group to the right.
			panel.setBackground(null);
			panel.add(host.enableWebcamButton);
			panel.add(host.recordButton);

			JPanel panel1;
			(panel1 = new JPanel(new BorderLayout(0, 0))).setBackground(null);
			panel1.add(panel, "North");
			panel1.add(host.elapsedTimeLabel, "Center");

			JPanel panel2;
			(panel2 = new JPanel(new FlowLayout(2, 0, 0))).setBackground(null);
			panel2.add(panel1);
			toolBar.add(panel2);
			main.toolBar.addSeparator(new Dimension(5, 0));
			// The config helper sits to the right of the record controls, followed by a 10 px gap
			// before the home button.
			main.toolBar.add(main.configDialogHelper);
			main.toolBar.addSeparator(new Dimension(10, 0));

		}

		// Right-hand group, present in every edition: the home button, then in GQ builds the
		// minimise label, and outside NeuHome the bell and settings buttons. The help button is
		// always last.
		self.toolBar.add(self.homeButton);
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator(new Dimension(10, 0));
			self.toolBar.add(self.gqStatusLabel);
		}

		// Mac builds get an extra 10 px rigid gap before the bell.
		if (com.elvazo.consensys.common.AppConfig.isMac()) {
			self.toolBar.add(Box.createRigidArea(new Dimension(10, 0)));
		}

		if (!com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			self.toolBar.add(self.badgeLayer);
			self.toolBar.add(self.refreshButton);
		}

		self.toolBar.add(self.helpButton);
		// The toolbar takes the North slot of cardPanel. The card stack goes in Center and the
		// playback panel in South further down.
		self.cardPanel.add(self.toolBar, "North");
		// With a result aggregator, NeuHome and licensed builds set updateDelay to 400 ms. Only
		// unlicensed builds start the aggregator here; licensed builds leave it to
		// onDeviceConnected, which calls startAggregator once a device with the GSR algorithm is
		// registered.
		if (this.enabledManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {
			if (com.elvazo.consensys.common.AppConfig.isNeuHome() || com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				updateDelay = 400L;
			}

			if (!com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				this.startResultAggregator();
			}
		}

		ConsensysMainPanel main = this;
		// Created with the static configurePanel, which is still null on the first construction.
		// The constructor assigns it again once the configure panel exists.
		this.dockTimer = new SettingsPanel(main, configurePanel);
		// The home panel and gqListener are built for every edition; gqPlotConfig only for GQ
		// builds.
		main.homePanel = new PanelHome();
		main.homePanel.setMainPanel(main);
		main.gqListener = new GqListener(main);
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			main.gqPlotConfig = new com.elvazo.gui.gqTab.GqPlotConfig(main);
		}

		// The controller and the dock manager reference each other. setSelectedIndex(-1) is
		// applied before configurePanel is created and wired into the controller.
		cardController = new CardController(main);
		main.dockManager = new DockManagerPanel(main);
		main.dockManager.setMainPanel(main);
		main.dockManager.setCardController(cardController);
		main.dockManager.setSelectedIndex(-1);
		(configurePanel = new PanelConfigure()).setMainPanel(main);
		// cards and cardCtrl are aliases of the static cardController. Setting mainPanel ties the
		// controller to this panel.
		CardController cards = cardController;
		CardController cardCtrl = cards;
		cards.mainPanel = main;
		cardController.setDockManager(main.dockManager);
		cardController.setConfigurePanel(configurePanel);
		main.calibratePanel = new CalibratePanel(main);
		dataManager = new ExportDataPanel(main);

		// The trial panels group trials per event and are told whether this is an internal build.
		main.eventTrialsPanel = new com.elvazo.gui.gqTab.EventTrialsPanel(main, com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.isInternalBuild(), com.elvazo.gui.gqTab.TrialGrouping.TRIALS_PER_EVENT);
		main.trialsTabPanel = new com.elvazo.gui.gqTab.TrialsTabPanel(main);
		main.resultsPanel = new com.elvazo.gui.gqTab.ResultsPanel();
		main.summaryPanel = new com.elvazo.gui.gqTab.SummaryPanel();
		// The tree panel wraps the export panel and the four GQ tab panels built just above, so it
		// must be created after them.
		main.manageDataTreePanel = new ManageDataTreePanel(main, dataManager, main.eventTrialsPanel, main.trialsTabPanel, main.resultsPanel, main.summaryPanel);
		// Always built, though it becomes a card only in some editions. checkAnalyticsChanges and
		// the algorithm callbacks use it in every edition.
		main.analyticsPanel = new AnalyticsPanel(main);
		main.neuHomePanel = new com.elvazo.neuhome.NeuHomePanel();
		// The live data card and the GQ panel exist only in their editions. Their absence
		// elsewhere is why so many callbacks null-check liveDataCard and gqPanel.
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
			main.liveDataCard = new LiveDataCard(main);
		}

		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			main.gqPanel = new com.elvazo.gui.gqTab.GqPanel(main);
		}

		// Static notifications popup. actionPerformed fills it from componentMap before showing
		// it.
		deviceListPanel2 = new NotificationsPopup(main);
		main.aboutPanel = new AboutPanel();
		// Respondent id table. showRespondentIdDialog refreshes and shows it, and onExgDevice adds
		// devices while it is visible.
		main.gqLoggingTable = new com.elvazo.gui.gqTab.GqLoggingTable("Add Respondant ID Panel", "Add Respondent ID(s)", "Add a text identifier for each Shimmer in this session", main);
		// NeuHome builds register only the NeuHome card and drive it through NeuHomeController
		// with the steps from createSetupSteps. Other builds register the cards below under the
		// names the toolbar commands use.
		main.cardPanel2 = new JPanel(new CardLayout());
		if (com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			main.cardPanel2.add(main.neuHomePanel, "NeuHome Card");
			neuHomeController = new com.elvazo.neuhome.NeuHomeController(main.neuHomePanel, createSetupSteps(), main);
		} else {
			main.cardPanel2.add(main.homePanel, "Home Card");
			main.cardPanel2.add(cardController, "Setup Card");
			main.cardPanel2.add(configurePanel, "Configure Panel");
			main.cardPanel2.add(main.calibratePanel, "Calibrate Panel");
			// isConsensysEdition builds use the tree panel as the Manage Data card; other editions
			// use the export panel directly.
			if (com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
				main.cardPanel2.add(main.manageDataTreePanel, "ManageData Card");
			} else {
				main.cardPanel2.add(dataManager, "ManageData Card");
			}

			// Licensed builds add the Live Data card, plus Analytics when the aggregator is
			// active. The Analytics Panel name is added again below for isConsensysEdition or GQ
			// builds.
			if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				main.cardPanel2.add(main.liveDataCard, "Live Data Card");
				if (main.activeManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {
					main.cardPanel2.add(main.analyticsPanel, "Analytics Panel");
				}
			}

			if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
				main.cardPanel2.add(main.gqPanel, "GQ Card");
			}

			if (com.elvazo.consensys.common.AppConfig.isConsensysEdition() || com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
				main.cardPanel2.add(main.analyticsPanel, "Analytics Panel");
			}
		}

		main.cardPanel.add(main.cardPanel2, "Center");
		// Runs after the dock manager exists, because DataLogDialog is given it.
		main.initDialogsAndPanels();
		ConsensysMainPanel host = this;
		// The playback panel takes the South slot and is hidden at once by
		// setNavigationVisible(false) until playback starts.
		aboutPanel2 = new com.elvazo.gui.playback.PlaybackPanel(host);
		host.cardPanel.add(host.aboutPanel2, "South");
		host.setNavigationVisible(false);
		// refreshViews recomputes the record toggle and removes RECORD from the busy set, which
		// clears the busy cursor while no other view state is active.
		this.refreshViews();
		// Passing FALSE shows the hide-home icon and sets autoTrialEnabled, matching the Home card
		// shown at start.
		setNotificationsIcon(Boolean.FALSE);
		logger.log((Object) "Setup Sub Panels and Dialogs FINISHED");
		// Points the settings dialog at this panel and at the now-created configurePanel, which
		// was still unset when dockTimer was built on the first construction.
		this.dockTimer.mainPanel = this;
		this.dockTimer.configurePanel = configurePanel;
		// Splash status text. The dock worker below runs in the background, so the constructor
		// continues without waiting for the docks.
		StartupStatus.setText("Initialising Docks and Bases..");
		// Copies the edition flag into SpanManager2's static field before the dock worker starts.
		com.elvazo.managers.span.SpanManager2.consensysEdition = com.elvazo.consensys.common.AppConfig.isConsensysEdition();

		(new DockInitialisationWorker(this)).execute();
		// Boolean.parseBoolean gives true only for "true", ignoring case, and false for anything
		// else, including null.
		setVisibleState(Boolean.valueOf(Boolean.parseBoolean(accelCheckBox.value)));
		SettingsPanel.initialise();
		// componentMap is created here, so refreshUpdateNotifications must not run before this
		// line. Key 0 starts as the "Version Checking still running..." placeholder.
		componentMap = new HashMap();
		NotificationItem versionCheckCard = new NotificationItem("Version Checking still running...", noDataGreyImage, null, null);
		componentMap.put(0, versionCheckCard);
		logger.log((Object) "Update Check BEGIN");
		// The update manager is created and started only when the check-for-updates setting is
		// true. The title text announces the check while it runs.
		if (Boolean.parseBoolean(checkForUpdatesCheckBox.value)) {
			setTitleText("Checking for Updates..");
			(updateManager = new com.elvazo.updates.UpdateManager(com.elvazo.consensys.common.AppConfig.appName,
					com.elvazo.consensys.common.AppConfig.appVersion,
					com.elvazo.googleAnalytics.AnalyticsTracker.clientId,
					com.elvazo.consensys.common.AppConfig.releaseVersion,
					com.elvazo.consensys.common.AppConfig.binDir,
					com.elvazo.consensys.common.AppConfig.workspaceDir,
					com.elvazo.consensys.common.AppConfig.appLogsDir,
					com.elvazo.consensys.common.AppConfig.binDir,
					com.elvazo.consensys.common.AppConfig.backupDir,
					com.elvazo.consensys.common.AppConfig.shimmerAppDir,
					System.getProperty("update.server.url", ""),
					com.elvazo.consensys.common.AppConfig.upgradeUrl,
					com.elvazo.consensys.common.AppConfig.shimmerAppDirWithSeparator,
					autoUpdateEnabled, com.elvazo.googleAnalytics.AnalyticsTracker.enabled)).setListener(shimmerDevice);
			// new_day is reported only when the last update check (whose time is kept) was on an earlier day.
			updateManager.startInitialisation(!java.time.LocalDate.now().equals(java.time.Instant.ofEpochMilli(Long.parseLong(SettingsPanel.lastUpdateCheckSetting.value)).atZone(java.time.ZoneId.systemDefault()).toLocalDate()));
		}

		logger.log((Object) "Update Check FINISHED");
		// With checking on, the label shows the current time as the last check. Otherwise it shows
		// the stored last-check time.
		if (Boolean.parseBoolean(checkForUpdatesCheckBox.value)) {
			this.dockTimer.lastUpdateCheckLabel.setText("<html> <font style= color:#464646;'>Last Update Check:  </font>" + com.elvazo.driverUtilities.DebugLogger.formatTimestamp(Long.toString(Calendar.getInstance().getTimeInMillis()), Boolean.FALSE, 0) + "</html>");
		} else {
			JLabel lastCheckLabel = this.dockTimer.lastUpdateCheckLabel;
			SettingsPanel settings = this.dockTimer;
			// The stored value must be decimal epoch milliseconds; Long.parseLong throws
			// NumberFormatException for anything else.
			lastCheckLabel.setText("<html> <font style= color:#464646;'>Last Update Check:  </font>" + com.elvazo.driverUtilities.DebugLogger.formatTimestamp(Long.toString(Long.parseLong(SettingsPanel.lastUpdateCheckSetting.value)), Boolean.FALSE, 0) + "</html>");
		}

		// The resize listener is attached last, after every panel it might lay out exists.
		mainFrame.addComponentListener(new FrameResizeListener(this));
	}

	
	public final JPanel getCardPanel() {
		return cardPanel;
	}
	
	/**
	 * Forwards to the session listener when one is set; otherwise the call is ignored.
	 */
	public static void setVisibleState(Boolean visibleStateBoolean) {
		if (sessionListener != null) {
			sessionListener.setVisibleState(visibleStateBoolean);
		}
	}

	/**
	 * Its value is passed to saveUpdateState when showUpdateDialog saves.
	 */
	public static com.elvazo.widgets.ComponentDetails updateStateCheckBoxSetting = new com.elvazo.widgets.ComponentDetails("JCheckBox", "", null);

	/**
	 * Builds the dialogs and the three progress flows: the SD import flow in scanCardHolder,
	 * processing in processDataCardHolder, and sync in syncCardHolder. Stage maps are TreeMaps
	 * keyed by ProgressStage, so stages are listed in the enum's declaration order, not in the
	 * order they are added.
	 */
	private void initDialogsAndPanels() {
		TreeMap importStages = new TreeMap<>();
		// Compact debug builds leave out the sessions stage, giving two stages labelled 1 and 2.
		// Other builds number scan, sessions and import as 1, 2 and 3.
		if (AppConfig.isCompactEdition() && debugEnabled) {
			importStages.put(ProgressStage.SCAN, new ProgressStageCard(new JPanel(), "1", "SCANNING SD CARDS"));
			importStages.put(ProgressStage.IMPORT, new ProgressStageCard(new JPanel(), "2", "IMPORTING/DELETING SESSIONS"));
		} else {
			importStages.put(ProgressStage.SCAN, new ProgressStageCard(new JPanel(), "1", "SCANNING SD CARDS"));
			importStages.put(ProgressStage.SESSIONS, new ProgressStageCard(new JPanel(), "2", "ADD OR REMOVE SESSIONS"));
			importStages.put(ProgressStage.IMPORT, new ProgressStageCard(new JPanel(), "3", "IMPORTING/DELETING SESSIONS"));
		}
		TreeMap processStages = new TreeMap<>();
		// The select stage is added only when processing selection is enabled. The channels and
		// process stages keep the labels 2 and 3 either way.
		if (AppConfig.isProcessingSelectEnabled()) {
			processStages.put(ProgressStage.NONE, new ProgressStageCard(new JPanel(), "1", "SELECT PROCESSING OPTION"));
		}
		processStages.put(ProgressStage.CHANNELS, new ProgressStageCard(new JPanel(), "2", "SELECT SIGNALS TO PROCESS"));
		processStages.put(ProgressStage.PROCESS, new ProgressStageCard(new JPanel(), "3", "APPLY PROCESSING"));
		// The dialogs are created before the progress panels, and all of them receive this panel
		// as their owner.
		gqLoggingDialog = new DialogNumberOfShimmerGQsLogging(this);
		dataLogDialog = new DataLogDialog(this, dockManager);
		progressConfigureHolder = new ProgressConfigureHolder(this);
		configureProgressDialog = new DialogProgressConfigure(this);
		pairingDialog = new DialogProgressBtPairUnpair(this);
		deviceListPanel = new DeviceListPanel(this);
		String guideHint = "Press the VIEW GUIDE button below to view the device's user guide which illustrates recommended electrode placement and tips for signal acquisition.";
		// SensorGuideDialog construction can throw IOException. The catch only prints the trace,
		// so any guide not built yet stays null and construction continues.
		try {
			sensorOnePanel = new SensorGuideDialog(811, 540);
			sensorOnePanel.setGuideContent("Skin Temperature Probe",
					"The skin surface temperature probe is a Philips 21091A probe that is connected to the Lumen3 Bridge Amplifier+ expansion module to monitor body temperature of a subject. \n\nInsert the skin temperature surface probe jack into the yellow connector of the Bridge Amplifier+ enclosure and place the heart shaped electrode onto the desired monitoring site on the skin.",
					guideHint, new String[]{"https://vendor.example/product/skin-surface-temperature-probe/"},
					new String[]{AppConfig.skinTemperatureProductName},
					new String[]{"Insert the skin temperature surface probe jack into the yellow connector and place the heart shaped electrode onto the monitoring site on the skin."},
					new String[]{"/expansion info br amp.png"}, new Dimension[]{new Dimension(192, 330)});
			gsrGuide = new SensorGuideDialog(878, 583);
			gsrGuide.setGuideContent("GSR (Galvanic Skin Response)",
					"The Lumen GSR+ monitors skin conductivity between two reusable electrodes attached to two fingers of one hand caused by a stimulus the sweat glands become more active. \n\nThe Lumen Optical Pulse Sensing Probe provides a photoplethysmogram (PPG) signal from a finger, ear-lobe (or other capillary tissue location on the body), which, with some processing, can be used to estimate pulse, or heart-rate. ",
					guideHint,
					new String[]{"https://vendor.example/product/gsr-unit/",
					"https://vendor.example/product/optical-pulse-ear-clip/"},
					new String[]{AppConfig.gsrProductName, AppConfig.ppgProductName},
					new String[]{"GSR", "PPG"}, new String[]{"/expansion info gsr.png", "/expansion info ppg.png"},
					new Dimension[]{new Dimension(280, 292), new Dimension(380, 324)});
			extraGuide = new SensorGuideDialog(878, 583);
		} catch (IOException e) {
			e.printStackTrace();
		}
		connectPanel = new ProcessDataSelectPanel(this, processStages);
		exgSetupPanel = new ProcessDataConfigurePanel(this, processStages);
		filterPanel = new ProcessDataProgressPanel(this, processStages);
		syncPanel = new SyncBtDataProgressPanel(this, processStages);
		// All three import panels share importStages and scanCardHolder. Each gets the same
		// (sessions, import) pair as linked panels, so any stage can hand over to the next.
		scanCardHolder = new CardHolderPanel(this);
		importPanel = new ScanSdPanel(this, scanCardHolder, importStages);
		addSessionsCard = new com.elvazo.gui.progressImport.SessionProgressPanel(this, scanCardHolder, importStages);
		importCard = new ImportDataPanel(this, scanCardHolder, importStages);
		importPanel.setLinkedPanels(addSessionsCard, importCard);
		addSessionsCard.setLinkedPanels(addSessionsCard, importCard);
		importCard.setLinkedPanels(addSessionsCard, importCard);
		// onDeviceUpdated routes devices by whether the holder's card name contains SD or Session,
		// so these card names decide that routing.
		scanCardHolder.cardPanel.add(importPanel, "Scan SD Panel");
		scanCardHolder.cardPanel.add(addSessionsCard, "Add Sessions Card");
		scanCardHolder.cardPanel.add(importCard, "Import Data Card");
		processDataCardHolder = new CardHolderPanel(this);
		// The select card is registered only when processing selection is enabled; the configure
		// and progress cards always are.
		if (AppConfig.isProcessingSelectEnabled()) {
			processDataCardHolder.cardPanel.add(connectPanel, "ProcessData Select Card");
		}
		processDataCardHolder.cardPanel.add(exgSetupPanel, "ProcessData Configure Card");
		processDataCardHolder.cardPanel.add(filterPanel, "ProcessData Progress Card");
		syncCardHolder = new CardHolderPanel(this);
		syncCardHolder.cardPanel.add(syncPanel, "SyncBTData Progress Card");
	}
	
	/**
	 * Builds the NeuHome wizard steps in display order: the list order is the order of the add
	 * calls. Each step gets a bundle-translated label of Step plus a number, a description key, an
	 * action (SCAN, CONNECT, START, STOP or NULL) and a content type (LOAD, VIDEO, IMAGE, CUSTOM,
	 * LABEL or NULL).
	 */
	private static ArrayList createSetupSteps() {
		ArrayList steps = new ArrayList();

		// First step, a LOAD step that waits for the survey software. Unlike the video step it
		// sets the second boolean flag.
		com.elvazo.neuhome.SetupStep step = new com.elvazo.neuhome.SetupStep(AppConfig.labelBundle.getString("Step") + " 0",
		        AppConfig.labelBundle.getString("WaitingForSurveySoftware"),
		        0,
		        false,
		        true,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.LOAD,
		        true);
		
		com.elvazo.neuhome.SetupStep videoStep = new com.elvazo.neuhome.SetupStep(AppConfig.labelBundle.getString("Step") + " 1",
		        AppConfig.labelBundle.getString("WatchVideoGuide"),
		        0,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.VIDEO);

		// Image steps take the path of the picture to show, here the static bundle paths read when
		// the class loads.
		com.elvazo.neuhome.SetupStep imageStep = new com.elvazo.neuhome.SetupStep(AppConfig.labelBundle.getString("Step") + " 2",
		        AppConfig.labelBundle.getString("RemoveSensorFromChargingCable"),
		        2,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.IMAGE,
		        turnOnSensorImagePath,
		        false);
		
		com.elvazo.neuhome.SetupStep imageStep2 = new com.elvazo.neuhome.SetupStep(AppConfig.labelBundle.getString("Step") + " 3",
				AppConfig.labelBundle.getString("PutOnFingerBands"),
		        3,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.IMAGE,
		        putOnFingerBandImagePath,
		        false);

		// The scan, connect, test, start, stop and ending steps use their own SetupStep
		// subclasses. SCAN, CONNECT, START and STOP carry the matching StepAction.
		com.elvazo.neuhome.ScanStep scanStep = new com.elvazo.neuhome.ScanStep(AppConfig.labelBundle.getString("Step") + " 5",
		        AppConfig.labelBundle.getString("ScanAndPairSensor"),
		        5,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.SCAN,
		        com.elvazo.neuhome.StepContentType.CUSTOM,
		        true);

		com.elvazo.neuhome.ConnectStep connectStep = new com.elvazo.neuhome.ConnectStep(AppConfig.labelBundle.getString("Step") + " 6",
				AppConfig.labelBundle.getString("ConnectToSensor"),
		        7,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.CONNECT,
		        com.elvazo.neuhome.StepContentType.CUSTOM,
		        true);

		com.elvazo.neuhome.TestSensorStep  testStep = new com.elvazo.neuhome.TestSensorStep(AppConfig.labelBundle.getString("Step") + " 7",
				AppConfig.labelBundle.getString("TestSensor"),
		        7,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.CUSTOM,
		        true);
		
		com.elvazo.neuhome.StartTrialStep startStep = new com.elvazo.neuhome.StartTrialStep (AppConfig.labelBundle.getString("Step") + " 8",
				AppConfig.labelBundle.getString("StartTrial"),
		        8,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.START,
		        com.elvazo.neuhome.StepContentType.NULL,
		        true);

		com.elvazo.neuhome.StopTrialStep stopStep = new com.elvazo.neuhome.StopTrialStep (AppConfig.labelBundle.getString("Step") + " 9",
				AppConfig.labelBundle.getString("StopTrial"),
		        9,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.STOP,
		        com.elvazo.neuhome.StepContentType.LABEL,
		        true);

		com.elvazo.neuhome.TrialEndingStep endStep  = new com.elvazo.neuhome.TrialEndingStep (AppConfig.labelBundle.getString("Step") + " 10",
				AppConfig.labelBundle.getString("TrialEnding"),
		        10,
		        false,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.CUSTOM,
		        true);

		// The completed step uses the longer constructor, which adds an empty string and the
		// close-the-app message, and shows the trial-completed image.
		com.elvazo.neuhome.SetupStep completedStep = new com.elvazo.neuhome.SetupStep(AppConfig.labelBundle.getString("Step") + " 11",
				AppConfig.labelBundle.getString("TrialCompleted"),
				"",
		        AppConfig.labelBundle.getString("YouCanCloseTheAppNow"),
		        11,
		        false,
		        false,
		        true,
		        false,
		        false,
		        com.elvazo.neuhome.StepAction.NULL,
		        com.elvazo.neuhome.StepContentType.IMAGE,
		        trialCompletedImagePath,
		        false);

		// Adding order is display order. The labels read Step 0, 1, 2, 3, 5, 6, 7, 8, 9, 10 and
		// 11.
		steps.add(step);
		steps.add(videoStep);
		steps.add(imageStep);
		steps.add(imageStep2);
		steps.add(scanStep);
		steps.add(connectStep);
		steps.add(testStep);
		steps.add(startStep);
		steps.add(stopStep);
		steps.add(endStep);
		steps.add(completedStep);
		
		return steps;
	}

	/**
	 * Recomputes the notification badge, the bell tooltip and the settings status text from
	 * componentMap and DriverInitializer.availableUpdates. Key 0, the placeholder, is left out of
	 * the counts: with keys {0, 3} and 2 available updates the tooltip reads 3 Notifications.
	 */
	public final void refreshUpdateNotifications(){
		
		// Removes key 3 once when clearNotificationEntry is set. The flag is cleared so the
		// removal happens only once per request.
		if(componentMap.containsKey(3) && clearNotificationEntry){
			componentMap.remove(3);
			clearNotificationEntry=false;
		}
		newUpdates =UpdateHelper.getNewUpdates(DriverInitializer.availableUpdates);

		//add the components to the component map & update notification button bell
		int newSize=0;
		if(componentMap !=null){
			newSize=componentMap.size();
		}
		if(newUpdates!=null){
			newSize=newSize+newUpdates.keySet().size();
		}
		
	if(componentMap !=null || newUpdates!=null){
		if (newSize > 0){
			
			// Without a placeholder the badge count is componentMap size plus all available
			// updates; for example, 2 notifications and 3 updates show 5. When
			// showNotificationBadge is false, the badge stays hidden and only the bell icon is
			// reset.
			if(!(componentMap.containsKey(0))){
				notificationBadgeLabel.setVisible(showNotificationBadge);
				if(showNotificationBadge){
					int nums=componentMap.size()+DriverInitializer.availableUpdates.keySet().size();
					if(nums<0){
						nums=0;
					}
					String current = String.valueOf(nums);
					notificationBadgeLabel.setText(current);
					dockTimer.statusLabel.setText(current+" updates found");
				}else{
					//update icon
					notificationsButton.setIcon(new ImageIcon(bellGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
				}
			}else if(newUpdates!=null){
				// With the placeholder present, the first new update removes it and shows the
				// badge. Without new updates the placeholder and the hidden badge stay as they
				// are.
				if(newUpdates.keySet().size()>0){
					componentMap.remove(0);
					//Components have been added
					notificationBadgeLabel.setVisible(true);
					int nums=componentMap.size()+DriverInitializer.availableUpdates.keySet().size();
					if(nums<0){
						nums=0;
					}
					String current = String.valueOf(nums);
					notificationBadgeLabel.setText(current);
					dockTimer.statusLabel.setText(current+" updates found");
				}
			}

		}else{
			notificationBadgeLabel.setVisible(false);
			NotificationItem  component = new NotificationItem("All up to date!",successGreyImage,null,null);
			componentMap.put(0, component);
			
			dockTimer.statusLabel.setText("No updates found.");
		}
		//Set label
		int valueCount = 0;
		// valueCount leaves out the placeholder, so the tooltip and the status text count only
		// real entries.
		if (componentMap.containsKey(0)){
			valueCount  = componentMap.size()-1;
		} else {
			valueCount = componentMap.size();
		}
		
		// With no available-updates map the tooltip reads 0 Notifications and the status text
		// reads No updates found.
		if(DriverInitializer.availableUpdates!=null){
			notificationsButton.setToolTipText(String.valueOf(valueCount +DriverInitializer.availableUpdates.keySet().size()) + " Notifications");
			
			if ((valueCount +DriverInitializer.availableUpdates.keySet().size() == 0)){
				dockTimer.statusLabel.setText("No updates found.");
			}else{
				String nums= String.valueOf(valueCount+DriverInitializer.availableUpdates.keySet().size());
				// A negative total would format with a minus sign; this text check shows 0
				// instead.
				if(nums.contains("-")) {
					nums="0";
				}
				dockTimer.statusLabel.setText(nums +" updates found");
			}
		}else{
			notificationsButton.setToolTipText("0 Notifications");
			
			dockTimer.statusLabel.setText("No updates found.");
		}
		}
		
	}
	/**
	 * When false, refreshUpdateNotifications keeps the badge hidden and only resets the bell icon.
	 */
	private static boolean showNotificationBadge=true;
	/**
	 * Set by callers to have the next refreshUpdateNotifications remove notification key 3.
	 */
	public static boolean clearNotificationEntry=false;
	
	/**
	 * Shows the update list. With saveState, the catalog entries are replaced by sortedMap, each
	 * entry not marked ignored becomes acknowledged, and the catalog is saved, so ignored entries
	 * stay unacknowledged. Saving needs sortedMap, sensorDeviceDriver and updateManager to be
	 * non-null.
	 */
	@SuppressWarnings("unchecked")
	public final void showUpdateDialog(Boolean saveState){

		deviceListPanel.showUpdates(sortedMap, sensorDeviceDriver,saveState);
		
		if(saveState){
			//update device map
			sensorDeviceDriver.entries.clear();
			sensorDeviceDriver.entries.putAll(sortedMap);
			for(String name:sensorDeviceDriver.entries.keySet()){
				if (!sensorDeviceDriver.entries.get(name).ignored){
					sensorDeviceDriver.entries.get(name).acknowledged=true;
				}
			}
			
			updateManager.saveUpdateState(sensorDeviceDriver, Boolean.parseBoolean(updateStateCheckBoxSetting.value));
		}
		deviceListPanel.setVisible(true);
	}

	@SuppressWarnings("unchecked")
	public final void openApplicationUpdate(){
		// For each notification whose title contains Application Update, opens the web link of the
		// catalog's first entry (lowest key) in the default browser. A link containing the
		// <splitMe> marker is cut to the part before it: "a<splitMe>b" opens "a". A bad URI or a
		// browse failure only prints a stack trace.
		for(Integer keyIn:(Set<Integer>) componentMap.keySet()){
			if(((NotificationItem) componentMap.get(keyIn)).title.contains("Application Update")){
				try {
					UpdateEntry driver = sensorDeviceDriver.entries.get(sensorDeviceDriver.entries.firstKey());
					String webLink = driver.webLink;
					if(webLink.contains("<splitMe>")){
						String[] parts = webLink.split("<splitMe>");
						webLink=parts[0];
					}
					URI uri = new URI(webLink);
					Desktop desktop = Desktop.getDesktop();
	                desktop.browse(uri);
				} catch (URISyntaxException|IOException ex) {
	                ex.printStackTrace();
	            }
			}
		}

	}
    
	/**
	 * Vertical separator (orientation 1 is VERTICAL) fixed at 1x40 in light grey. The toolbar's
	 * box-style layout respects the maximum size, so it does not stretch.
	 */
	private static JSeparator createSeparator() {
    	JSeparator separator = new JSeparator(1);
    	
		separator.setSize(new Dimension(1,40));
		separator.setPreferredSize(new Dimension(1,40));
		separator.setMaximumSize(new Dimension(1,40));
		separator.setForeground(Color.lightGray);
    	return separator;
    }

	/**
	 * Shared look for the tab buttons: 160x50 minimum and preferred size, left-aligned text with a
	 * 10 px gap after the icon, no border or fill. It adds this panel as ActionListener, so the
	 * button's action command reaches actionPerformed.
	 */
	private void styleButton(AbstractButton button) {
    	
    	Dimension buttonDimension = new Dimension();
    	buttonDimension.width = 160;
		buttonDimension.height = 50;
    	
    	button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setOpaque(false);
		button.setContentAreaFilled(false);
		button.setHorizontalAlignment(SwingConstants.LEFT);
    	button.setMinimumSize(buttonDimension);
    	button.setPreferredSize(buttonDimension);
    	button.setIconTextGap(10);
    	button.addActionListener(this);
    	button.addMouseListener(HoverEffects.getHoverListener());
    }
    
	/**
	 * Opens the respondent id table only when anyGqChecked finds a docked node in
	 * RespondentTable.shimmerNodes. Otherwise it warns that ids need sensors paired to a span.
	 */
	final void showRespondentIdDialog() {
		if (anyGqChecked()) {
			gqLoggingTable.refresh();
			gqLoggingTable.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(null,
					"Respondent ID(s) can only be set after Lumen(s) have been paired to a span!" + "\n\n"+
					"Please start a trial to pair Lumens with a span.", "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}
	
    /**
     * Playback switch: b true shows the playback navigation and hides the record toggle, the
     * respondent button, the elapsed time and the config helper; false reverses all of this. The
     * null checks cover editions that never build these controls.
     */
    private void setControlsVisible(boolean b) {
    	setNavigationVisible(b);

		boolean sessionVisibility = !b;
		ConsensysMainPanel n = ConsensysMainPanel.this;
		if (n.recordButton != null)     n.recordButton.setVisible(sessionVisibility);
		if (n.enableWebcamButton != null)     n.enableWebcamButton.setVisible(sessionVisibility);

		boolean deviceSettingsVisibility = !b;
		ConsensysMainPanel n1 = ConsensysMainPanel.this;

		if (n1.elapsedTimeLabel != null)        n1.elapsedTimeLabel.setVisible(deviceSettingsVisibility);
		if (n1.configDialogHelper != null)      n1.configDialogHelper.setVisible(deviceSettingsVisibility);
	}
	
	/**
	 * Needs aboutPanel2 to exist. The constructor calls this only after creating the playback
	 * panel.
	 */
	private void setNavigationVisible(boolean visible) {
		aboutPanel2.setVisible(visible);
	}
	
	/**
	 * Returns the dialog only when the user selected at least one session. It returns null after a
	 * warning when there are no trials, and null when nothing was chosen. The selection is read
	 * right after setVisible returns.
	 */
	public static TrialSelectionDialog selectTrialDialog(boolean noPlotPanelDialog, TreeMap sessionMapOnline) {
		TrialSelectionDialog sd = null;

		if (sessionMapOnline != null) {
			sessionMapOnline.isEmpty();
		}

		if (sessionMapOnline == null || sessionMapOnline.isEmpty()) {
		    JOptionPane.showMessageDialog(null,
		            "No " + AppConfig.appName + " trials available to load." +
		                    "\n\n" +
		                    "Press 'START' to set up a new trial,",
                    "Warning", JOptionPane.WARNING_MESSAGE);
		    return null;
		}
		sd = new TrialSelectionDialog(sessionMapOnline);
		
		sd.setVisible(true);

		boolean sessionIdsSelected = sd.getSelectedSessionIds() != null && !sd.getSelectedSessionIds().isEmpty();
		
		if (sessionIdsSelected) {
			return sd;
		}

		return null;
	}

	/**
	 * Handles the record action. Without a created or loaded trial it only informs the user.
	 * RECORD stays in the busy set until the end. With a trial database loaded it refreshes
	 * session state, resets the views and may open the logging dialog. Otherwise it may open the
	 * logging dialog, ask about a missing webcam, show the respondent dialog and call finishTrial,
	 * then move to the GQ card.
	 */
	public final void startRecording() {
		if(isTrialReady()) { //check if trial is created or loaded
			setRecordState(true);

			// A loaded trial database skips all webcam and respondent questions: the views are
			// reset for the new trial before logging is offered.
			if(DatabaseManager.isTrialDatabaseLoaded()) { //no more dialogs and webcam checks, if db exists already
				refreshSessionState();  
				resetForNewTrial();  
				tryStartGqLogging();
			}
			else {//confirm dialog: ask user to continue without webcam if he has enabled one but is not ready.
				// Captured before any dialog opens, so later steps use the pending state as it was
				// when recording was requested.
				boolean recordPending = hasSessions();

				boolean gqLoggingOpened = tryStartGqLogging();
				// proceedWithTrial is false whenever the logging dialog opened, so the trial
				// set-up below waits for that dialog.
				boolean proceedWithTrial = !gqLoggingOpened; //if the trial proceeds
				if(!gqLoggingOpened) { //start the trial
					boolean showWebcamDialog = false;
					// The webcam question is asked only when a webcam is selected, the session
					// index is 0 or less, and the database reports no recorded data.
					if(isWebcamSelected() && getSessionInfo().getCurrentIndex() <= 0) {
						DatabaseManager.getInstance();
						showWebcamDialog = !DatabaseManager.hasRecordedData();  //the trial has not started yet
					}
					if(showWebcamDialog) {
						Object[] options={"Cancel","Proceed without Webcam"};

						// create a custom JLabel for the header message
						JLabel headerLabel = new JLabel("No Webcam Enabled!", SwingConstants.CENTER);
						headerLabel.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createMatteBorder(0, 0, 1, 0, AppConfig.lightGrayColor), // add a bottom border of light gray color
								BorderFactory.createEmptyBorder(0, 0, 5, 0) // add some empty space below the border to separate it from the text
								));
						headerLabel.setFont(new Font("Calibri", Font.BOLD, 20)); // set the font size and family

						// create a custom JLabel for the question text
						JLabel questionLabel = new JLabel("How do you wish to proceed?", SwingConstants.CENTER);
						questionLabel.setFont(new Font("Calibri", Font.PLAIN, 20)); // set the font size and family

						// create a JTextArea for the note text
						JTextArea noteTextArea = new JTextArea();
						noteTextArea.setText("Note: If a webcam is not enabled for the first session in the trial, you will not be able to enable one for subsequent sessions!");
						noteTextArea.setFont(new Font("Calibri", Font.PLAIN, 14)); // set the font size and family
						noteTextArea.setForeground(AppConfig.grayColor); // set the text color

						noteTextArea.setLineWrap(true); // enable line wrapping
						noteTextArea.setWrapStyleWord(true); // wrap at the word level rather than character level

						noteTextArea.setEditable(false); // make the text area read-only

						// arrange the components in a panel
						JPanel panel = new JPanel(new BorderLayout(30, 15)); // add 30 pixels of horizontal spacing and 15 pixels of vertical spacing
						panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15)); // add 15 pixels of padding around the inside of the panel
						panel.setPreferredSize(new Dimension(400, 200));
						panel.add(headerLabel, BorderLayout.NORTH);
						panel.add(new JLabel("",(Icon) LiveDataCard.icons.get(IconKey.DISABLED_WEBCAM_GREY), JLabel.CENTER), BorderLayout.WEST);//display webcam icon next to message
						panel.add(questionLabel, BorderLayout.CENTER);
						panel.add(noteTextArea, BorderLayout.SOUTH);

						int AnswerInt=JOptionPane.showOptionDialog(null, panel ,"", JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,options,options[1]);//options[0] for cancel option and options[1] for proceed without webcam
						// The result is normalised: closing the dialog (-1) or Cancel becomes 2,
						// and Proceed without Webcam becomes 0. For example, Cancel is option
						// index 0, which maps to 2 and stops the trial. The default button is
						// Proceed without Webcam.
						AnswerInt = AnswerInt < 0 ? 2 : options[AnswerInt].equals("Cancel") ? 2 :
							options[AnswerInt].equals("Proceed without Webcam") ? 0 : AnswerInt;		
						if(AnswerInt==2) {
							proceedWithTrial =false;
						}
					}
					if(proceedWithTrial) {
						// With video recording on and flagNine clear, the respondent dialog opens.
						// The trial goes on only when the logging table then has no rows; with a
						// recording pending, respondents are stored and the plot mode applied
						// first. With video recording off, the trial always goes on.
						if (ConsensysPreferences.videoRecordingCheckBox.isSelected() && !flagNine) {
							showRespondentIdDialog();

						  if(gqLoggingTable.getRowCount()==0) {
								//store respondents
								if(recordPending) {
									storeRespondents();
									//optionally start recording
									setRecordingState(ConsensysPreferences.plotModeCheckBox.isSelected());
								}
								proceedWithTrial = true;
	                    }
						  else
	                    	proceedWithTrial = false;
						}
						
						
					  else
						proceedWithTrial = true;
						
						if (proceedWithTrial) {
							finishTrial(recordPending); 
						}
					}
				
				}

				// Moves to the GQ card only from Manage Data or Analytics; other cards stay as
				// they are.
				if(proceedWithTrial) {
					if(currentCard.equals("ManageData Card") || currentCard.equals("Analytics Panel")) {
						switchCard("GQ Card");
					}
					// The logging dialog is refreshed, but shown only when some device is not
					// connected or not streaming. An empty device map leaves it closed.
					gqLoggingDialog.refreshDevices(ShimmerDeviceManager.getDeviceMap());

					Collection<ShimmerDevice> shimmerDevices = ShimmerDeviceManager.getDeviceMap().values();
					boolean showDialogIfDevicesArePresent  = false;
					for(ShimmerDevice device : shimmerDevices) {
						if(!device.isConnected() || !device.isStreaming()) {
							showDialogIfDevicesArePresent = true;
							break;
						}
					}	        
					// open dialog if any device is not connected or not streaming
					if (showDialogIfDevicesArePresent){
						gqLoggingDialog.setVisible(true);
					}
				}
			}

			// RECORD is removed on every path through the trial branch, which hides the busy
			// cursor when no other view state is active.
			setRecordState(false);
		}else {
			JOptionPane.showMessageDialog(null,"The trial was not created neither loaded. Please select or create a trial to record data to the pc.","No trial",JOptionPane.INFORMATION_MESSAGE);

		}
	}

	/**
	 * With a pending recording, the database stays open, the session's respondents are stored (with
	 * the webcam setting off nothing else stores them) and recording resumes. Otherwise the trial
	 * database is closed.
	 */
	private void finishTrial(boolean recordPending) {
		if (recordPending) {
			ConsensysSessionManager.beginRecording();
			storeRespondents();
			afterRecordSaved();
			return;
		}
		try {
			// Cleared before every close attempt. A SQLiteException from closing is passed to
			// reportDatabaseError.
			databaseFailed=false;
		    closeTrialDatabase();
		} catch (SQLiteException sqlEx) {
			sqlEx.printStackTrace();
			reportDatabaseError();
		}
	}

	/**
	 * Order matters: the session resumes first, the DB timer starts only if the database now
	 * reports recording, the panels refresh, and then the GQ timer starts and the tree tables
	 * freeze.
	 */
	private void afterRecordSaved() {
		super.resumeSession();
		if (DatabaseManager.isRecording()) {
			startTimer("DB_timer");
		}
		refreshPanels();
		startGqRecording();
	}

	/**
	 * Removes the RECORD busy state and recomputes the toggle before the modal error dialog, so
	 * the cursor and the toggle are already correct while it is shown.
	 */
	private void reportDatabaseError() {
		setRecordState(false);
		refreshRecordToggle();
		JOptionPane.showMessageDialog(null, "There was a problem loading the database. Therefore, data will not be inserted in the database","Database error",JOptionPane.ERROR_MESSAGE);
	}

	public static void logRecordStopped() {
		   logger.log((Object) "Record stopped");
	}


	public final void stopStreaming() {
		// Needs a GQ panel, so it is usable only in isGqOrNeuroLynQ builds.
		gqPanel.streamHandler.stopStreaming();
	}

	/**
	 * Reads the respondents from the GQ tab panel of the static cardController. A SQLiteException
	 * while storing them shows an error and prints the trace.
	 */
	final void storeRespondents() { 
		LinkedHashMap respondentsMap = cardController.gqTabPanel.getRespondents();
		try {
			addRespondentsToMap(respondentsMap);
		} catch (SQLiteException sqlEx) {
			showRespondentIdError();
			sqlEx.printStackTrace();
		}
	}

	private static void showRespondentIdError() {
		JOptionPane.showMessageDialog(null, "There was a problem storing the respondents id.","Database error",JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Adds or removes RECORD in the busy set, so the busy cursor follows the recording state.
	 */
	public final void setRecordState(boolean recording) { 
		if(recording) {
			addListener(ViewState.RECORD);
		}else {
			removeListener(ViewState.RECORD);
		}
	}

	/**
	 * Runs only for pro licences. Order of checks: an open logging dialog disables and clears the
	 * toggle; a loaded trial database selects and enables it; otherwise it is cleared and, when
	 * spans, devices and a ready trial are missing, disabled. When the span map or the device list
	 * is null the readiness test is skipped. A streaming span then enables it.
	 */
	public final void refreshRecordToggle() {
		if(!AppConfig.isProLicensed()) return;

		updateWebcamButton();

		//GQ logging dialog is open
		if(gqLoggingDialog.isVisible()) {
			recordButton.setEnabled(false);
			recordButton.setSelected(false);
			repaintRecordToggle();
			return;
		}
		if(DatabaseManager.isTrialDatabaseLoaded()) {
			recordButton.setSelected(true);
			recordButton.setEnabled(true);
			repaintRecordToggle();
			return;
		}
		recordButton.setSelected(false);
		if(getSpanMap() != null && getDeviceList() != null) { //skip these conditions if there are no nodes.
			boolean isReady = getSpanMap().keySet().size() > 0 && getDeviceList().keySet().size() > 0 && isTrialReady();

			if(!isReady) {
				recordButton.setEnabled(false);
				repaintRecordToggle();
				return;
			}
		}
		if(anyDeviceStreaming() ) { 
			recordButton.setEnabled(true);
		}
		repaintRecordToggle();
	}

	public final void repaintRecordToggle() { 
		recordButton.repaint();
		recordButton.revalidate();
	}

	/**
	 * Returns whether the logging dialog was opened. The dialog is closed and false returned when
	 * the database failed, no device is connected or flagNine is set; otherwise the dialog is
	 * filled, reset and shown.
	 */
	private boolean tryStartGqLogging() {
		if(databaseFailed || !anyDeviceConnected() || flagNine) { //If the db failed, GQ Logging should not be available
			gqLoggingDialog.setVisible(false);
			return false;
		}

		//once the devices are connected, then with update them in the dialog table
		updateGqLogging();

		//Refresh Devices
		gqLoggingDialog.reset();
		gqLoggingDialog.setVisible(true);

		return true;
	}


	/**
	 * Without a loaded database, it lists connected devices, or clears an open dialog when none is
	 * connected. With a database loaded, it only refreshes a dialog that is already visible.
	 */
	private void updateGqLogging() {
		if(!DatabaseManager.isTrialDatabaseLoaded()) {

			if(anyDeviceConnected()) {
				gqLoggingDialog.showDevices(ShimmerDeviceManager.getDeviceMap()); //Showing the devices Appointed
			}
			else if(gqLoggingDialog.isVisible()) {
				gqLoggingDialog.clearDevices();
			}

		}
		else if(gqLoggingDialog.isVisible()) { //update the devices list
			gqLoggingDialog.refreshDevices(ShimmerDeviceManager.getDeviceMap());
		}
	
	}

        /**
         * Returns true at the first connected device; an empty device map gives false.
         */
        private boolean anyDeviceConnected() {
		//update devices info
		Collection<ShimmerDevice> shimmerDevices = ShimmerDeviceManager.getDeviceMap().values(); 

		boolean showDialog = false;
		for (ShimmerDevice shimmerDevice : shimmerDevices) {
			if (shimmerDevice.isConnected()) {
				showDialog = true;
				break;
			}
		}
		return showDialog;
	}

	/**
	 * Tests the docked flag of each non-null respondent node, skipping null entries. An empty map
	 * gives false.
	 */
	public static boolean anyGqChecked() {
		
		Collection<ShimmerNode> nodes = (Collection<ShimmerNode>) RespondentTable.shimmerNodes.values();
		
		for(ShimmerNode node : nodes) {
			if(node!=null)
			if(node.docked) return true;
		}
		return false;
	}

	/**
	 * Returns false without asking when data was recorded or a recording is pending. Otherwise it
	 * asks; showConfirmDialog returns 0 for Yes, so the result is false for Yes and true for No or
	 * for closing the dialog (-1).
	 */
	public final boolean confirmSaveTrial() {
		DatabaseManager.getInstance();
		if(DatabaseManager.hasRecordedData()) 
            return false;
            
        if(ConsensysSessionManager.recordingPending) 
			return false;

		int dialogButton = JOptionPane.YES_NO_OPTION;
		boolean gqFlag = GqTabState.flag;
		int dialogResult = JOptionPane.showConfirmDialog(null,"No data was recorded for the previous trial!\n\nDo you want to save that trial?", "Save Trial?", dialogButton);
		return dialogResult != 0;
	}

	/**
	 * A trial with no data closes the whole database (argument true); otherwise only the named
	 * trial is closed.
	 */
	public static void deleteTrialDatabase() {
		if(DatabaseManager.getInstance().isTrialEmpty(trialName)) {
			DatabaseManager.getInstance().closeDatabase(true);
        } else {
            DatabaseManager.getInstance().closeTrial(trialName);
        }
    }

    /**
     * Reports whether the database holds recorded data, not whether a connection is open.
     */
    static boolean isDatabaseOpen() {
		DatabaseManager.getInstance();
		return DatabaseManager.hasRecordedData();
    }
	
	/**
	 * True when the database lists at least one respondent id. Both licence branches run the same
	 * test.
	 */
	public static boolean hasStoredData() {
		if(AppConfig.isProLicensed()) {
			List<Integer> respondentIds = DatabaseManager.getInstance().getRespondentIds();
			if(respondentIds.size() > 0) {
				return true;
			}
		}
		else {//free version
			List<Integer> respondentIds =  DatabaseManager.getInstance().getRespondentIds();
			if(respondentIds.size() > 0) {
				return true;
			}
		}
        return false;
    }

	/**
	 * refreshing is raised for the duration so that table code can tell a reset is under way. The
	 * order is: grey the toggle, clear the GQ view, reset live data, stop the GQ and DB timers,
	 * unfreeze the tree tables, reset the controller, recompute the toggle, then update the GQ
	 * panel's database flag.
	 */
	public final void resetForNewTrial() { 
		refreshing = true; //table is being refreshed.
		if(recordButton != null) recordButton.setEnabled(false); //set record button grey
		
		if(gqPanel != null) gqPanel.clear(); 

		resetLiveData();
		stopTimer("GQ_timer");
		stopTimer("DB_timer");
		setTreeTablesFrozen(false);

		cardController.reset();

			
		refreshRecordToggle();

		if(gqPanel != null) gqPanel.setDatabaseReady(DatabaseManager.isTrialDatabaseLoaded());
		refreshing = false; //table is updated.
	}

	/**
	 * Clears the GQ panel when one exists, then refreshes the table in any edition.
	 */
	public final void refreshGqPanel() {
		if(gqPanel != null) gqPanel.clear();
		refreshTable();
    }

	/**
	 * True when any span manager is STREAMING. A null or empty span map gives false.
	 */
	private boolean anyDeviceStreaming() { 
		ConcurrentSkipListMap spanMap = getSpanMap();

		if(spanMap == null || spanMap.isEmpty()) {
			return false;
		}

		Collection<SpanManager> spans = spanMap.values();
		for (SpanManager span : spans) {
			if(span.spanState == SpanState.STREAMING) return true;
		}
		return false;
	}

	/**
	 * Pushes the current trial info and respondents to the config helper, reloads the GQ panel
	 * with its database-ready flag, and in span debug mode refreshes the GQ tab table. The null
	 * checks allow the call from the constructor before these are built.
	 */
	public final void refreshPanels() {
		if (configDialogHelper != null) {
			configDialogHelper.applyTrialSettings(ConsensysSessionManager.trialInfo, ConsensysSessionManager.trialName, currentRespondents());
		}
		if (gqPanel != null) {
			gqPanel.reload();
			gqPanel.setDatabaseReady(DatabaseManager.isTrialDatabaseLoaded());
		}
		if (SpanManager2.debugMode && cardController != null) {
			cardController.gqTabPanel.refreshTable();
		}
	}

	static void checkDatabaseVersion() { 
		logger.log((Object) "Check DB Version BEGIN");
		// Every trial in the session map is checked. A null versionLimit counts as incompatible,
		// and the first incompatible trial stops the loop, so one warning covers all of them.
		TreeMap map = sessionManager.getSessionMap();
		if(map.size() != 0) {
			boolean compatibleVersions = true;
			for (Object value : map.values()) {
				Trial session = (Trial) value;
				String appVersion = AppConfig.appVersion;
				String dbVersion = session.versionLimit;
				if(dbVersion == null) {
					compatibleVersions = false;
				} else {
					//compare the second version component of the app and the database
					String[] appParts = appVersion.replace("v", ".").split("\\.");
					// Each 'v' becomes '.' before splitting on dots: "v1.5.0" gives ["", "1", "5",
					// "0"], so index 1 is "1". App "v1.5.0" with database "v1.4.0" compares 1 <= 1
					// and passes. Non-numeric parts make Integer.parseInt throw
					// NumberFormatException.
					String[] dbParts = dbVersion.replace("v", ".").split("\\.");
					compatibleVersions = Integer.parseInt(appParts[1]) <= Integer.parseInt(dbParts[1]);
				}
				if(!compatibleVersions) {
					break;
				}
			}
			if(!compatibleVersions) {
				String message = "Some of the Databases are deprecated. This might cause errors when importing, exporting, deleting data from these databases";
				JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
		logger.log((Object) "Check DB Version FINISHED");
	}

    /* === Card / panel configuration helpers === */
    private void applyCardStyles(String selectedCard) {
        // Restyles the five tab buttons for the chosen card: the matching tab gets white opaque
        // fill, the selected colour and its orange image, and the others black text, no fill and
        // grey images. Configure Panel highlights Manage Devices or Live Data depending on
        // PanelConfigure.configureSource. Calibrate Panel shares Live Data's style, ProcessData
        // Configure Card highlights none, and an unknown name changes nothing.
        if (selectedCard.equals("Setup Card")) {
            // Setup tab
            connectButton.setOpaque(true);
            connectButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
            connectButton.setBackground(Color.white);
            connectButton.setIcon(new ImageIcon(manageDevicesOrangeImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("Configure Panel")) {
            // Setup tab
            if (PanelConfigure.configureSource == ConfigureSource.DOCKED || PanelConfigure.configureSource == ConfigureSource.DOCKED_REVIEW) {
                connectButton.setOpaque(true);
                connectButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
                connectButton.setBackground(Color.white);
                connectButton.setIcon(new ImageIcon(manageDevicesOrangeImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            } else {
                connectButton.setOpaque(false);
                connectButton.setForeground(Color.black);
                connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            }
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            if (PanelConfigure.configureSource == ConfigureSource.BLUETOOTH || PanelConfigure.configureSource == ConfigureSource.BLUETOOTH_REVIEW) {
                bluetoothButton.setOpaque(true);
                bluetoothButton.setBackground(Color.white);
                bluetoothButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
                bluetoothButton.setIcon(new ImageIcon(bluetoothIconActive.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            } else {
                bluetoothButton.setOpaque(false);
                bluetoothButton.setForeground(Color.black);
                bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            }

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("ManageData Card")) {
            // Manage data tab
            manageDataButton.setOpaque(true);
            manageDataButton.setBackground(Color.white);
            manageDataButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
            manageDataButton.setIcon(new ImageIcon(manageDataOrangeImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("Live Data Card") || selectedCard.equals("Calibrate Panel")) {
            // Bluetooth tab
            bluetoothButton.setOpaque(true);
            bluetoothButton.setBackground(Color.white);
            bluetoothButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
            bluetoothButton.setIcon(new ImageIcon(bluetoothIconActive.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("ProcessData Configure Card")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("GQ Card")) {
            // GQ tab
            gqButton.setOpaque(true);
            gqButton.setBackground(Color.white);
            gqButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
            gqButton.setIcon(new ImageIcon(analyticsIcon.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        } else if (selectedCard.equals("Home Card")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // GQ tab
            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        } else if (selectedCard.equals("Analytics Panel")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(manageDevicesGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(true);
            analyticsButton.setBackground(Color.white);
            analyticsButton.setForeground(com.elvazo.consensys.common.AppConfig.selectedTabColor);
            analyticsButton.setIcon(new ImageIcon(analyticsIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        }
    }

    // Common method to set title bar text
    public static void setTitleText(String text) {
        // Repaints and revalidates at once so that a new title is visible even during long
        // operations. titleLabel must already exist, so this cannot run before the constructor
        // creates it.
        titleLabel.setText(text);
        titleLabel.repaint();
        titleLabel.revalidate();
    }

    /**
     * Sets the home button icon and the related flag.
     *
     * @param pressed
     */
    private void setNotificationsIcon(Boolean pressed) {
        // pressed true shows the normal home image and clears autoTrialEnabled; false shows the
        // hide-home image and sets it. switchCard passes false only for the Home card.
        if (pressed) {
            homeButton.setIcon(new ImageIcon(homeGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            autoTrialEnabled = false;
        } else {
            homeButton.setIcon(new ImageIcon(hideHomeImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            autoTrialEnabled = true;
        }
    }

    /**
     * Starts or ends the backup management operation.
     */
    public final void toggleBackupManagement(boolean newState) {
        // BACKUP_MANAGEMENT goes in or out of the busy set like the other view states, so the busy
        // cursor stays while it is set.
        if (newState) {
            addListener(ViewState.BACKUP_MANAGEMENT);
        } else {
            removeListener(ViewState.BACKUP_MANAGEMENT);
        }

    }

    /**
     * Handles every toolbar command. Notifications toggles the popup, Settings and Help open their
     * dialogs, and any other command is a card name that is switched to only if nothing vetoes it:
     * unsaved configuration, a live recording, unsaved analytics changes, a database recording,
     * unsaved calibration, or asking for the current card.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ConsensysMainPanel topLevelPanel = this;

        // Notifications pop-up
        if (e.getActionCommand().equals("Notifications")) {
            // Not available during playback or recording
            if (ConsensysMainPanel.isDataBusy()) {
                showBusyMessage();
                return;
            }

            // If already open then close
            if (deviceListPanel2.isVisible()) {
                // An already open popup is closed and nothing else happens, so the bell works as a
                // toggle.
                deviceListPanel2.setVisible(false);
                return;
            }

            // The popup is refilled from componentMap on each opening and placed 430 px left of
            // and 58 px below the bell's screen position. Its background is light grey over the
            // Home card and white elsewhere.
            deviceListPanel2.setNotifications(componentMap);
            // Set the location of the component to the current location of the invoking component
            deviceListPanel2.setLocation(notificationsButton.getLocationOnScreen().x - 430, notificationsButton.getLocationOnScreen().y + 58);

            if (topLevelPanel.currentCard.equals("Home Card")) {
                deviceListPanel2.setBackground(Color.lightGray);
            } else {
                deviceListPanel2.setBackground(Color.white);
            }

            deviceListPanel2.setVisible(true);
            return;
        }
        if (e.getActionCommand().equals("Settings") || e.getActionCommand().equals("Help")) {
            if (e.getActionCommand().equals("Settings")) {
                topLevelPanel = this;
                // The settings dialog is reloaded and opened on its default page each time, in
                // read-only mode when isReadOnly holds.
                topLevelPanel.dockTimer.setReadOnly(isReadOnly());
                topLevelPanel.dockTimer.reload();
                topLevelPanel.dockTimer.selectPage(SettingsPanel.defaultPage);
                topLevelPanel.dockTimer.setVisible(true);
            } else if (e.getActionCommand().equals("Help")) {

                topLevelPanel = this;
                // Determine which background to use
                if (topLevelPanel.currentCard.equals("Home Card")) {
                    topLevelPanel.helpDialog.setBackground(Color.lightGray);
                } else {
                    topLevelPanel.helpDialog.setBackground(Color.white);
                }

                // Showing help dialog
                topLevelPanel.helpDialog.setVisible(true);
                // Positioned after it becomes visible, with its right edge under the help button's
                // right edge and 52 px below it. For example, a 120 px wide dialog and a 32 px
                // button at screen x 900 give a left edge of 900 - 120 + 32 = 812.
                topLevelPanel.helpDialog.setLocation(helpButton.getLocationOnScreen().x - topLevelPanel.helpDialog.getWidth() + helpButton.getWidth(),
                        helpButton.getLocationOnScreen().y + 52);
            }
        } else {
            // createTab collects the vetoes from the checks below. Only the analytics check
            // returns at once.
            boolean createTab = true;

            if (configSaved == false) {
                // The warning appears only when configSaved is false, the configure panel reports
                // unsaved changes and the view is not read-only. Choosing OK marks the
                // configuration as saved.
                if (configurePanel.isSaved() == true || isReadOnly() == true) {
                    // Do nothing
                } else {
                    int response = JOptionPane.showConfirmDialog(null, "If you leave this window any unsaved Shimmer configuration will be lost!", "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (response != JOptionPane.OK_OPTION) {
                        createTab = false;
                    } else {
                        configSaved = true;
                    }
                }
            }

            // Block tab changes while recording
            if (liveDataCard != null) {
                // A live recording into a database blocks every tab change and shows a warning.
                if (liveDataCard.isRecording() == true) {
                    JOptionPane.showMessageDialog(null,
                            "One or more Shimmers are still recording data into a database.\n\nPlease stop the recording before trying to change tabs.", "Warning", JOptionPane.WARNING_MESSAGE);
                    createTab = false;
                }
            }

            if (!com.elvazo.consensys.common.AppConfig.isAdvancedMode()) {
                //Do nothing
            } else {
                // In advanced mode, leaving Analytics or Manage Data with unsaved analytics
                // changes asks first. A result of 2 (cancel or failed save) returns at once,
                // before the calibration prompt.
                if (((!e.getActionCommand().equals("Analytics Panel") && currentCard.equals("Analytics Panel"))
                        || (!e.getActionCommand().equals("ManageData Card") && currentCard.equals("ManageData Card")))
                        && checkAnalyticsChanges() == 2) {
                    return;
                }
                // Not available while a database recording is running
                if (e.getActionCommand().equals("ManageData Card")
                        || e.getActionCommand().equals("Analytics Panel")) {
                    // Manage Data and Analytics cannot be opened while the database is recording.
                    // Otherwise the export panel is refreshed before the switch.
                    if (DatabaseManager.isRecording()) {
                        JOptionPane.showMessageDialog(null,
                                "One or more sensors are still recording data into a database.\n\nPlease stop the recording before trying to change to this tab.", "Warning", JOptionPane.WARNING_MESSAGE);
                        createTab = false;
                    } else {
                        dataManager.refreshAll();
                    }

                }
            }

            // Asking for the card already shown changes nothing.
            if (e.getActionCommand().equals(currentCard) || e.getActionCommand().equals("Help")) {
                createTab = false;
            }
            if (createTab) {
                boolean response = true;
                // Check for unsaved settings in the calibrate panel
                if (CalibratePanel.accelCalibrationChanged || CalibratePanel.gyroCalibrationChanged
                        || CalibratePanel.magCalibrationChanged || CalibratePanel.wrAccelCalibrationChanged) {
                    // Unsaved calibration changes prompt once for all four sensor kinds. A refusal
                    // aborts the switch; acceptance clears every flag and both change lists, so
                    // the prompt does not come back.
                    response = CalibratePanel.promptUnsavedChanges();
                    if (response == false) {
                        return;
                    } else {
                        CalibratePanel.accelCalibrationChanged = false;
                        CalibratePanel.gyroCalibrationChanged = false;
                        CalibratePanel.magCalibrationChanged = false;
                        CalibratePanel.wrAccelCalibrationChanged = false;
                        CalibratePanel.changedCalibrations.clear();
                        CalibratePanel.changedDevices.clear();
                    }
                }
                // Live Data activates its card and Manage Data refreshes the export panel just
                // before switchCard shows them.
                if (e.getActionCommand().equals("Live Data Card")) {
                    if (liveDataCard != null) {
                        liveDataCard.activate(true);
                    }
                } else if (e.getActionCommand().equals("ManageData Card")) {
                    if (dataManager != null) {
                        dataManager.refreshAll();
                    }
                }

                switchCard(e.getActionCommand());
            }
        }
    }

    public static ConsensysMainPanel getInstance() {
        return instance;
    }

    /** The study (analytics) database, opened on first use. */
    public final com.elvazo.database.StudyDatabaseHandler getStudyDatabase() {
        if (studyDatabase == null) {
            // mkdirs returns false when the folder already exists, and its result is not needed
            // because the handler is created either way.
            new File(AppConfig.analyticsDatabaseDir).mkdirs();
            studyDatabase = new com.elvazo.database.StudyDatabaseHandler("study", AppConfig.analyticsDatabaseDir);
            studyDatabase.open();
        }
        return studyDatabase;
    }

    /** The algorithm the analytics module is running (NONE when idle). */
    public final com.elvazo.progress.ProgressStage getActiveStage() {
        // Reads the stage from the module's algorithm runner on each call.
        return analyticsModule.algorithmRunner.getActiveStage();
    }

    /** Passes a device whose respondent data changed on to the cards that show it. */
    public static void refreshDevice(String deviceId) {
        // Before any panel is built, instance is null and the call is ignored.
        if (instance != null) {
            instance.refreshDevices(deviceId, deviceId);
        }
    }

    /**
     * Called for each respondent when the demographics are saved. The demographics editor does not
     * change respondent ids, so there is nothing to write back to the trial databases.
     */
    public final void updateRespondent(String deviceId, String respondentId, ConnectionType connectionType, int sessionNumber) {
    }

    /**
     * Returns 0 when there were no changes or they were saved, 1 when they were discarded, and 2
     * on Cancel, on a closed dialog or on a failed save. actionPerformed treats only 2 as a veto.
     * Cancel also restores the active analytics icon, since the user stays on that tab.
     */
    public final int checkAnalyticsChanges() {
        int returnVal = 0;
        // If analytics panel has unsaved changes
        if (analyticsPanel.hasUnsavedChanges()) {
            int response = JOptionPane.showConfirmDialog(null,
                    "There are unsaved changes in the 'Analytics' tab!\n\nDo you wish to save these changes before continuing?", "Unsaved changes!", JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes do want to save changes
            if (response == JOptionPane.YES_OPTION) {
                // Saving runs inside a PLAYBACK operation; if saveChanges throws, removeListener is
                // never reached.
                addListener(ViewState.PLAYBACK);
                boolean result = analyticsPanel.saveChanges();
                removeListener(ViewState.PLAYBACK);
                if (!result) {
                    return JOptionPane.CANCEL_OPTION;
                }
                returnVal = response;
            } else if (response == JOptionPane.NO_OPTION) {
                analyticsPanel.discardChanges();
                returnVal = response;
            } else {
                analyticsButton.setIcon(new ImageIcon(analyticsIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
                returnVal = JOptionPane.CANCEL_OPTION;
            }
        }

        return returnVal;
    }

    /**
     * Busy means playback is running or the database is recording.
     */
    static boolean isDataBusy() {
        if (playbackInProgress || DatabaseManager.isRecording()) {
            return true;
        } else {
            return false;
        }
    }

    static void showBusyMessage() {
        // The message depends on which condition holds, checked playback first. The fallback error
        // shows only when neither holds at the time of the call.
        if (playbackInProgress) {
            JOptionPane.showMessageDialog(null, "This operation is unavailable while data playback is underway!\n\nPlease stop data playback first before trying to perform this operation.", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else if (DatabaseManager.isRecording()) {
            JOptionPane.showMessageDialog(null, "This operation is unavailable while data is recording!\n\nPlease stop recording first before trying to perform this operation.", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "No dialog defined for this operation.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /* === Card-switching helpers === */
    public final void switchCard(String cardName) {
        // Non-home cards run onCardOpened even when the card is already shown, so plots and video
        // frames refresh on every click. The CardLayout and currentCard change only when the name
        // differs.
        ConsensysMainPanel topLevelPanel = this;

        // Making tooltips show up instantly
        ToolTipManager.sharedInstance().setInitialDelay(2);

        // Also flips the home button icon and autoTrialEnabled through setNotificationsIcon, and
        // the playback panel's home view.
        if (cardName.equals("Home Card")) {
            setNotificationsIcon(false);
        } else {
            setNotificationsIcon(true);
            onCardOpened(cardName);
        }
        if (aboutPanel2 != null) {
            if (cardName.equals("Home Card")) {
                aboutPanel2.setHomeView(true);
            } else {
                aboutPanel2.setHomeView(false);
            }

        }

        // Runs for every card; the status label follows GqPanel.statusVisible whatever card is
        // opened.
        gqStatusLabel.setVisible(com.elvazo.gui.gqTab.GqPanel.statusVisible);
        homeButton.setVisible(true);
        CardLayout layout = (CardLayout) cardPanel2.getLayout();
        if (!topLevelPanel.currentCard.equals(cardName)) {
            if (calibratePanel != null) {
                boolean checkPlot = CalibratePanel.hasUnsavedChanges;
            }

            // currentCard is updated before applyCardStyles, which reads it, and before the layout
            // shows the card.
            topLevelPanel.currentCard = cardName;
            applyCardStyles(topLevelPanel.currentCard);

            // Showing the card that corresponds to the button pressed
            layout.show(cardPanel2, cardName);
        }
    }

    /**
     * In advanced mode with GQ active, the plot settings move to the card being opened: the other
     * side releases them, the opened side takes gqPlotConfig, and the video frames are re-tiled.
     * Every video frame and plot is then refreshed, in every mode.
     */
    private void onCardOpened(String cardName) {
        // Move the GQ plot settings to the panel being opened
        if (com.elvazo.consensys.common.AppConfig.isAdvancedMode() && isGqModeActive()) {

            if (cardName.equals("Setup Card")) {
                ConsensysMainPanel topLevelPanel = this;
                topLevelPanel.gqPanel.releasePlotSettings();
                topLevelPanel.refreshSetupCard();
            } else if (cardName.equals("GQ Card")) {
                cardController.releasePlotSettings();
                refreshGqCard2();
            }
        }
        for (VideoFrame frame : (Collection<VideoFrame>) getVideoPlotManager().getVideoFrames()) {
            VideoFrame liveData = frame;
            liveData.refresh();
        }
        getVideoPlotManager().refreshAllPlots();
    }

    /**
     * Hands the shared plot settings to the GQ panel and re-tiles the video frames.
     */
    private void refreshGqCard2() {
        gqPanel.setPlotSettings(gqPlotConfig);
        getVideoPlotManager().tileFrames();
    }

    /**
     * Hands the shared plot settings to the setup controller and re-tiles the video frames.
     */
    private void refreshSetupCard() {
        cardController.setPlotSettings(gqPlotConfig);
        getVideoPlotManager().tileFrames();
    }

    /**
     * In extended mode, resets, reloads and rebuilds the controller's plots before relayout. The
     * selected device is then passed to gqListener when one exists.
     */
    private void refreshProcessing() {
        if (com.elvazo.consensys.common.AppConfig.isExtendedMode()) {
            cardController.resetView();
            cardController.reloadSettings();
            cardController.rebuildPlots();
            cardController.refreshLayout();
        }
        if (gqListener != null) {
            gqListener.addDevice(getSelectedDevice());
        }
    }

    public static void stopDataManager() {
        // Compacts the database through the export panel; ignored before that panel exists.
        if (dataManager != null) {
            dataManager.compactDatabase();
        }
    }

    /**
     * Applies the GQ plot mode. Heart Rate frames show for GSR_AND_HR or HR_ONLY, GSR frames for
     * GSR_AND_HR or GSR_ONLY, and other frames are left alone before tiling. Secondary plots show
     * all signals, heart rate only or GSR only. The status panel flags follow isHrPlot and
     * isGsrPlot, and the GQ panel updates unless playback runs.
     */
    public final void refreshPlots() {
        GqPlotMode plotConfig = SettingsPanel.getGqPlotMode();

        PlotWindowManager deviceAPlotManager = getPlotManager();
        for (PlotFrame plotFrame : deviceAPlotManager.getAllPlots()) {
            String plotName = plotFrame.internalFrame.getName();
            JInternalFrame frame = plotFrame.internalFrame;
            if (plotName.equals("Heart Rate")) {
                // Check GQ plot configuration
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR || plotConfig == GqPlotMode.GQ_PLOT_HR_ONLY) {
                    frame.setVisible(true);
                } else {
                    frame.setVisible(false);
                }
            } else if (plotName.equals("GSR")) {
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR || plotConfig == GqPlotMode.GQ_PLOT_GSR_ONLY) {
                    frame.setVisible(true);
                } else {
                    frame.setVisible(false);
                }
            }
        }
        deviceAPlotManager.tileFrames();

        PlotWindowManager dockedPlotManager = getSecondaryPlotManager();
        if (dockedPlotManager != null) {
            for (PlotFrame plotFrame : dockedPlotManager.getAllPlots()) {
                // Any mode other than the three listed leaves the secondary charts as they are.
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR) {
                    com.elvazo.plot.PlotChart chartHandler = plotFrame.getChart();
                    chartHandler.showSignal("all");
                } else if (plotConfig == GqPlotMode.GQ_PLOT_HR_ONLY) {
                    com.elvazo.plot.PlotChart chartHandler = plotFrame.getChart();
                    chartHandler.showSignal(com.elvazo.driver.ChannelLabels.heartRate);
                } else if (plotConfig == GqPlotMode.GQ_PLOT_GSR_ONLY) {
                    com.elvazo.plot.PlotChart chartHandler = plotFrame.getChart();
                    chartHandler.showSignal(com.elvazo.algorithms.gsr.core.GsrSignalNames.gsr);
                }
            }
        }

        if (cardController != null) {
            if (cardController.statusPanel != null) {
                com.elvazo.gui.gqTab.GqStatusPanel.setSignalsShown(isHrPlot(plotConfig), isGsrPlot(plotConfig));
            }
        }

        if (gqPanel != null) {
            if (!playbackInProgress) {
                gqPanel.updatePlots();
            }
        }

    }

    /**
     * GSR_AND_HR counts for both signals, so isGsrPlot(GSR_AND_HR) and isHrPlot(GSR_AND_HR) are
     * both true, while isGsrPlot(HR_ONLY) is false.
     */
    public static boolean isGsrPlot(GqPlotMode plotConfig) {
        if (plotConfig != GqPlotMode.GQ_PLOT_GSR_ONLY
                && plotConfig != GqPlotMode.GQ_PLOT_GSR_AND_HR) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isHrPlot(GqPlotMode plotConfig) {
        if (plotConfig != GqPlotMode.GQ_PLOT_HR_ONLY
                && plotConfig != GqPlotMode.GQ_PLOT_GSR_AND_HR) {
            return false;
        } else {
            return true;
        }
    }

    public static void registerSensor(String sensorID, String bluetoothAddress, com.elvazo.driver.SensorDevice shimmerDevice) {

        // Copies the accelerometer and gyroscope settings, version, type, label, Bluetooth
        // sampling rate, current time and expansion board id into a new record for the settings
        // panel.
        int accelConfigValueVal = shimmerDevice.accelConfig.configValue;
        int accelLPMode = shimmerDevice.accelConfig.lowPowerMode;
        int accelcutoff = shimmerDevice.accelConfig.cutoff;
        int accelHPFC = shimmerDevice.accelConfig.hpfc;
        int accelRate = shimmerDevice.accelConfig.rate;
        int gyroRate = shimmerDevice.gyroConfig.rate;
        int gyroRange = shimmerDevice.gyroConfig.range;
        int gyroFilter = shimmerDevice.gyroConfig.filter;
        String versionString = shimmerDevice.getVersionString();
        long shimmerType = shimmerDevice.getShimmerType();

        // Create sensor entry
        com.elvazo.records.SensorRecord newSensorEntry = new com.elvazo.records.SensorRecord(sensorID, bluetoothAddress, accelConfigValueVal, accelLPMode, accelcutoff, accelHPFC, accelRate, gyroRate, gyroRange, gyroFilter, versionString,
                shimmerType, shimmerDevice.getDeviceLabel(), shimmerDevice.getSamplingRate(com.elvazo.driver.ConnectionType.BLUETOOTH), System.currentTimeMillis(), shimmerDevice.getExpansionBoardId());

        SettingsPanel.addSensorRecord(newSensorEntry);

        // The table is refreshed only when the apply button is named "APPLY". doClick runs its
        // listeners at once, before pendingUpdate is cleared; the size fields then copy mainFrame's
        // current size, so mainFrame must be set.
        if (SettingsPanel.applyButton.getName().equals("APPLY")) {
            // Pressing button to update table
            SettingsPanel.applyButton.doClick();
            SettingsPanel.pendingUpdate = false;
            SettingsPanel.heightField.setText(Integer.toString(mainFrame.getHeight()));
            SettingsPanel.widthField.setText(Integer.toString(mainFrame.getWidth()));
        }
    }

    /**
     * Static, so it works from any thread that calls it. The status panel and the GQ table are
     * refreshed only when they exist.
     */
    public static void refreshGqTab() {

        if (cardController != null) {
            if (cardController.statusPanel != null) {
                cardController.statusPanel.refresh();
            }
            if (cardController.gqTabPanel != null) {
                cardController.gqTabPanel.refreshTable();
            }
        }
    }

    /**
     * Runs on every device update, not only on connection. The device is added to the controller
     * and the listener; in advanced mode it is marked streaming only when both connected and
     * streaming. That branch uses gqListener without a null check and relies on the constructor
     * having created it.
     */
    private void onSensorConnected(com.elvazo.driver.SensorDevice devAdded) {
        if (devAdded != null) {
            cardController.addDevice(devAdded);
            if (gqListener != null) {
                gqListener.addDevice(devAdded);
            }
            if (com.elvazo.consensys.common.AppConfig.isAdvancedMode()) {
                if (devAdded.isConnected() && devAdded.isStreaming()) {
                    gqListener.setStreaming(devAdded, true);
                } else {
                    gqListener.setStreaming(devAdded, false);
                }
            }
        }
    }


    /**
     * Each id is looked up separately and each one found is forwarded, so a device found under
     * both a label and an address is passed on twice.
     */
    private void refreshDevices(String deviceId1, String deviceId2) {
        ConcurrentSkipListMap deviceMap = getDeviceMap();
        if (deviceMap != null) {
            if (deviceMap.containsKey(deviceId1)) {
                onSensorConnected((SensorDevice) deviceMap.get(deviceId1));
            }
            if (deviceMap.containsKey(deviceId2)) {
                onSensorConnected((SensorDevice) deviceMap.get(deviceId2));
            }
        }
    }


    /**
     * Passes the dock manager on to the gqListener, if there is one.
     *
     * @param dockManager the {@link DockManager} to pass on
     */
    private void notifyGqListener(DockManager dockManager) {
        if (gqListener != null) gqListener.addDockManager(dockManager);
    }


    /**
     * Routes a dock event to the gqListener.
     * <p>
     * Looks the device name up in the dock managers first, then in the multi dock managers.
     *
     * @param deviceName the name of the device associated with the event
     */
    private void routeDockEvent(String deviceName) {

        // Dock managers are searched first, then multi-dock managers. A name found in neither is
        // ignored.
        if (dockRegistry.getDockManagers().containsKey(deviceName)) {

            DockManager dockManager = (DockManager) dockRegistry.getDockManagers().get(deviceName);
            notifyGqListener(dockManager);

        }else if(dockRegistry.getMultiDockManagers().containsKey(deviceName))  {

            DockManager2 multiDockManager = (DockManager2) dockRegistry.getMultiDockManagers().get(deviceName);

            if (gqListener != null) {
                gqListener.addMultiDockManager(multiDockManager);
            }
        }
    }

    /**
     * Updates the cards and panels that show the given device.
     * @param device the device being passed in
     */
    @Override
    public final void onDeviceUpdated(SensorDevice device) {

        // Every update first goes through onSensorConnected, so the controller and the listener
        // stay in step before the cards are updated.
        onSensorConnected(device);

        // The SD scan and session stages receive the device only while Setup or Home is the
        // current card and the scan holder is visible. The holder's current card name decides
        // which stage gets it.
        if (currentCard.equals("Setup Card") || currentCard.equals("Home Card") )
        {
            if (scanCardHolder.isVisible()){
                if (scanCardHolder.getCardName().contains("SD")){
                    importPanel.addDevice(device);
                } else if (scanCardHolder.getCardName().contains("Session")){
                    addSessionsCard.addDevice(device);
                }
            }
        }

        // The configure panel is updated only when it is current, shows this device and has no
        // unsaved edits, so a user's changes are not overwritten. The calibrate panel refreshes
        // when it is current.
        if (currentCard.equals("Configure Panel") && configurePanel.shows(device) && configurePanel.isSaved()) {
            configurePanel.updateDevice(device);
        } else if (currentCard.equals("Calibrate Panel")) {
            calibratePanel.refresh();
        }

        if (liveDataCard != null){
            liveDataCard.updateDevice(device);
        }

        if (configureProgressDialog != null) {
            configureProgressDialog.isVisible();
        }

        // ExG devices are also added to the GQ view and refreshed in the logging dialog.
        if (device instanceof ExgSensorDevice) {
            if (gqPanel != null) {
                if (cardController.gqView != null) {
                    cardController.gqView.addDevice((ExgSensorDevice) device);
                }
            }
            updateGqLogging();
        }

        // Pro editions refresh the GQ view and the whole controller on every update, which needs
        // the controller's GQ view to exist.
        if(AppConfig.isProEdition()) {
            cardController.gqView.refresh();
            cardController.refreshAll();

        }
    }

    /**
     * Triggered when a slot changes its index
     *
     * @param slotKey  unique id of the slot being updated
     * @param newIndex the new index of the slot
     */

    @Override
    public final void onSlotChanged(String slotKey, int newIndex) {

        //select the item of this slot, deselect all others

        SlotView currentSlotView;

        // Selects the item whose key equals slotKey and deselects the rest of that slot view. The
        // listeners below are told the new index even when no slot view matched.
        if ((currentSlotView = cardController.findSlot(slotKey)) != null) {
            currentSlotView.setSlot(newIndex);
            for (SlotItem slotItem : (Collection<SlotItem>) currentSlotView.items.values()) {

                if (slotItem.key.equals(slotKey)) {
                    slotItem.setSelected(true);
                } else {
                    slotItem.setSelected(false);
                }
            }

        }

        if (gqListener != null) {
            gqListener.setSlotIndex(slotKey, newIndex);

        }

        if (gqPanel != null) {

            if (cardController != null) {
                if (cardController.gqView.listener != null) cardController.gqView.listener.setSlotIndex(slotKey, newIndex);
            }
        }
    }

    /**
     * Called once the dock manager is up; on the first call the gqListener
     * is attached to the GQ view panel.
     */
    @Override
    public final void onDockReady(List dockEntries) {

        // Slots are updated before and after the first-call set-up, so the view built during
        // set-up sees the current slot state.
        updateConnectedSlots();

        // First call only: sleeps 500 ms on the thread that delivered the callback, then installs
        // gqListener as the GQ view's listener by replacing the shared panel's content.
        // dockInitialised is set afterwards, so later calls skip this block.
        if (!dockInitialised) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (gqPanel != null) {
                cardController.gqView.listener = gqListener;

                GqView.panel.removeAll();
                GqView.panel.add(cardController.gqView.listener);

                GqView.panel.revalidate();
                GqView.panel.repaint();

                cardController.gqView.refresh();
                cardController.refreshAll();
            }
        }

        updateConnectedSlots();
        dockInitialised = true;

        refreshDock();

        logger.log("DOCK MANAGER INITIALISED!!!");
    }

    @Override
    public final void onDockFailed() {

        // Failure also counts as initialised, so that disposeLauncher can close the launcher on
        // reset even when the dock never became ready.
        dockInitialised = true;

        JOptionPane.showMessageDialog(null, "Dock Manager failed to initialise", "Fail", JOptionPane.ERROR_MESSAGE);
    }



    @Override
    public final void onStartDock() {
        refreshDockStatus();
        refreshRecordToggle();

    }

    @Override
    public final void onDockRecovered() {
        refreshDockStatus();
        refreshRecordToggle();
    }

    /**
     * Used by both the start and the recovery callbacks: it updates the connected slots and stops
     * the GQ view, and the callers then recompute the record toggle.
     */
    private void refreshDockStatus() {
        updateConnectedSlots();
        if (cardController.gqView != null) cardController.gqView.stop();
    }


    @Override
    public final void onLiveDataReady() {
        refreshLiveDataFlag();
    }

    @Override
    public final void onLiveDataStopped() {
        refreshLiveDataFlag();
    }

    /**
     * Ready and stopped both call this, and it sets the live data card's flag to true in either
     * case.
     */
    private void  refreshLiveDataFlag(){

        if (liveDataCard != null) {
            liveDataCard.setLiveDataEnabled(true);
        }

    }

    @Override
    public final void onDockMessage(String s) {
        // Dock messages, progress and errors all just route the dock name to the listener; none of
        // them changes a card.
        routeDockEvent(s);
    }

    @Override
    public final void onDockProgress(String s) {
        routeDockEvent(s);
    }

    @Override
    public final void onDockError(String s) {
        routeDockEvent(s);
    }

    //For GqListeners
    @Override
    public final void onDeviceEvent(DockManager dockManager) {
        notifyGqListener(dockManager);
    }

    @Override
    protected final void onDeviceMapUpdated(TreeMap deviceMap) {
        // Passes the updated device map to the import card, which must already exist.
        importCard.setDevices(deviceMap);
    }


    @Override
    public final void onDockJobProgress(DockJob dockJob) {
        // Updates only the progress windows that are open. For DOCK_JOB it logs "progress" when
        // num_done equals num_item and "started" otherwise, so 3 of 3 logs progress and 1 of 3
        // logs started.
        if (dataLogDialog != null) {
            if (dataLogDialog.isVisible()) {
                dataLogDialog.updateJob(dockJob);
            }
        }
        if (configureProgressDialog != null) {
            if (configureProgressDialog.isVisible()) {
                configureProgressDialog.updateJob(dockJob);
            }
        }
        if (scanCardHolder != null) {
            if (scanCardHolder.isVisible()) {
                importPanel.updateJob(dockJob);

            }
        }

        if (dockJob.jobType == JobType.DOCK_JOB) {
            if (dockJob.num_done == dockJob.num_item) {
                logger.log("DOCK_JOB progress, " + dockJob.dockType);
            } else {
                logger.log("DOCK_JOB started, " + dockJob.dockType);
            }

        }
    }

    @Override
    public final void onDockJobFinished(DockJob dockJob) {
        onDockJobProgress(dockJob); // the open progress windows show how the job ended

        // With the scan holder visible, the SD panel receives all job items in isConsensysEdition
        // builds, or the items ImportManager.filterItems keeps in pro editions. A pro job with
        // nothing done also refreshes the list.
        if (scanCardHolder != null) {
            if (scanCardHolder.isVisible()) {
                //update the SD panel...
                List importItems = new ArrayList(dockJob.items.values());
                if (AppConfig.isConsensysEdition()) {
                    importPanel.setItems(importItems);
                } else if (AppConfig.isProEdition()) {
                    List subItems = ImportManager.filterItems(importItems, 9);
                    importPanel.setItems(subItems);
                    if (dockJob.num_done == 0){
                        importPanel.refreshItems();
                    }
                }
            }
        }
        // For DOCK_JOB, every item that was cancelled, failed outright or succeeded is marked
        // done. The controller is set busy and the listener deactivated for each one.
        if (dockJob.jobType == JobType.DOCK_JOB) {
            setTitleText("");
            logger.log("DOCK_JOB finished, " + dockJob.dockType);
            for (String key : (Set<String>) dockJob.items.keySet()) {
                DeviceEntry deviceEntry = (DeviceEntry) dockJob.items.get(key);
                if ((deviceEntry.status == ItemStatus.CANCELLED) ||
                        (deviceEntry.status == ItemStatus.FAIL_OUTRIGHT) ||
                        (deviceEntry.status == ItemStatus.SUCCESS)) {
                    cardController.markDone(key, Boolean.TRUE);
                    CardController.setBusy(true);
                    if (gqListener != null)
                        gqListener.setActive(false);
                }
            }

            // SD card access opens each successful device's SD path in the desktop file manager,
            // multi-dock managers first. An item that did not succeed, or an error opening the
            // path, shows Unable to access Drive, one dialog per item. A success with no known
            // path shows nothing.
            if (dockJob.dockType == DeviceTask.ACCESS_SD_CARD) {

                for (String key : (Set<String>) dockJob.items.keySet()) {
                    //if no errors, open file browser
                    DeviceEntry deviceEntry = (DeviceEntry) dockJob.items.get(key);
                    if (deviceEntry.status == ItemStatus.SUCCESS) {
                        String drivePath = null;
                        //get the drive path...
                        if (dockRegistry.getMultiDockManagers().containsKey(key)) {
                            drivePath = ((DockManager2) dockRegistry.getMultiDockManagers().get(key)).sdCardPath;
                        } else if (dockRegistry.getDockManagers().containsKey(key)) {
                            drivePath = ((DockManager) dockRegistry.getDockManagers().get(key)).getDock(key).sdCardPath;
                        }
                        if (drivePath != null){
                            try{
                                Desktop.getDesktop().open(new File(drivePath));
                            } catch (IOException ioExcp){
                                JOptionPane.showMessageDialog(null, "Unable to access Drive.",
                                        AppConfig.appName, JOptionPane.WARNING_MESSAGE);
                            } catch (Exception e){
                                JOptionPane.showMessageDialog(null, "Unable to access Drive.",
                                        AppConfig.appName, JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "Unable to access Drive.",
                                AppConfig.appName, JOptionPane.WARNING_MESSAGE);
                    }
                }
            } else if (dockJob.dockType == DeviceTask.SHIMMER_RESET_ALL || dockJob.dockType == DeviceTask.SHIMMER_RESET_SINGLE) {
                updateConnectedSlots();
            }

        } else if (dockJob.jobType == JobType.CONFIG_WRITE) {
            // After a configuration write the GQ tab refreshes. When flagTwo is set, the GQ view
            // is reset and each ExG live device is added to the active trial database if that
            // database is open.
            refreshGqTab();

            if (gqPanel != null) {
                if (flagTwo) {
                    gqPanel.resetView();
                    gqPanel.refreshView();
                    if (hasDevices()) {
                        for (SensorDevice device : (Collection<SensorDevice>) getLiveDevices().values()) {
                            if (device instanceof ExgSensorDevice) {
                                ExgSensorDevice exgSensorDevice = (ExgSensorDevice) device;
                                String deviceTaskKey = device.getDeviceLabel().toLowerCase(Locale.ENGLISH);
                                String address = exgSensorDevice.getConnectionAddress();
                                SingleTrialShimmerBTDatabase shimmerDatabase = DatabaseManager.getInstance().getTrialDatabase(activeDbName);
                                //if database open,
                                if ( shimmerDatabase != null) {
                                    shimmerDatabase.addDevice(exgSensorDevice);
                                }
                            }
                        }
                    }
                    flagTwo = false;
                }
            }
        } else if (dockJob.jobType == JobType.FW_WRITE_SHIMMER) {
            // A firmware write refreshes the slots only when at least one item completed.
            if (dockJob.num_done > 0){
                updateConnectedSlots();
            }
        }
    }

    @Override
    public final void onTransferProgress(TransferProgress transferProgress) {
        // A visible import card receives the progress. Otherwise isConsensysEdition builds reload
        // the whole controller instead.
        if (importCard != null) {
            logger.log("pnlProgressImport.isVisible(): " + importCard.isVisible());
            if (importCard.isVisible()) {
                importCard.updateProgress(transferProgress);
            } else {
                if (AppConfig.isConsensysEdition()){
                    cardController.reloadAll();
                }
            }

        } else {
            logger.log("Dialog progress import is null ");
        }
    }

    @Override
    protected final void onSyncList(List transferProgresses) {
        // Sync callbacks go straight to the import card, which must already exist.
        importCard.setTransfers(transferProgresses);
    }

    @Override
    protected final void onSyncPayload(TransferProgress transferProgress) {
        importCard.addTransfer(transferProgress);
    }

    @Override
    protected final void onSyncCompleted(TransferProgress transferProgress) {
        importCard.completeTransfer(transferProgress);
    }

    @Override
    public final void onSummaryRequested() {


        // In NeuroLynQ builds the dock and wired device maps are merged, with wired entries
        // replacing dock entries of the same key. Each port is printed, the list is pushed to the
        // bridge and the licence mode is set to NEUHOME.
        if(liveDataCard!= null){

            liveDataCard.refreshSummary();

        }

        if (com.elvazo.consensys.common.AppConfig.isNeuroLynQ()) {

            TreeMap wirelessDevices = collectDockDevices();
            wirelessDevices.putAll(collectWiredDevices());

            for (Object comEntry : wirelessDevices.values()) {
                System.out.println(((BtComPortEntry) comEntry).portName + " : " + ((BtComPortEntry) comEntry).toggleComPort);
            }

            bridge.setDevices(wirelessDevices.values());

        }
        if (com.elvazo.consensys.common.AppConfig.isNeuroLynQ()) {
            getLicenseManager().setMode(AppMode.NEUHOME);
        }
    }

    @Override
    public final void onDeviceNameChanged(String deviceLabel) {
        if (liveDataCard != null) {
            liveDataCard.updateDeviceName(deviceLabel);
        }
    }

    @Override
    public final void onMessage(String content) {

        if (liveDataCard != null) {
            liveDataCard.showMessage(content);
        }
        // Reads the configure dialog without a null check, so messages must not arrive before
        // initDialogsAndPanels has run.
        if (configureProgressDialog.isVisible()) {
            configureProgressDialog.showMessage(content);
        }

        if (com.elvazo.consensys.common.AppConfig.isNeuroLynQ()) {
            bridge.refresh();
        }
    }

    @Override
    public final void onDeviceConnected(String deviceLabel,
                                        String address,
                                        DeviceState deviceState,
                                        DevicePacket devicePacketType,
                                        com.elvazo.driverUtilities.DaughterCardId daughterCardId,
                                        String fwVersion,
                                        boolean newFw,
                                        boolean newExp,
                                        boolean dataStatus,
                                        boolean multiHr,
                                        boolean lostTimestamp,
                                        boolean gsrError,
                                        boolean ppgError,
                                        boolean usingEcgCalibration,
                                        boolean firstDataValid,
                                        boolean wideBand,
                                        Double chargePercent,
                                        BoardInfo boardInfo,
                                        Double hrVal,
                                        int sampleCount, String rawValue) {
        // The full status goes to the live data card whatever the state. Only CONNECTED and
        // CONNECTION_LOST trigger more work below.
        if (liveDataCard != null) {
            liveDataCard.updateDeviceStatus(deviceLabel, address, deviceState, devicePacketType, daughterCardId, fwVersion, newFw, newExp, dataStatus, multiHr, lostTimestamp, gsrError, ppgError, usingEcgCalibration, firstDataValid, wideBand, chargePercent,
                    boardInfo, hrVal, sampleCount, rawValue);
        }


        if (deviceState == DeviceState.CONNECTED) {

            deviceRegistry.getDevice(deviceLabel);

            //checks for an aggregator
            if (activeManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {

                String agName = GsrAlgorithm.ALGORITHM_NAME;

                //look for a registered device that supports the algorithm
                boolean isConnectedDevice = false;
                // With the aggregator active, the registry is scanned for any device supporting
                // the GSR algorithm. If one is found and nothing is pending, the aggregator
                // starts; if none is found, the pending list is cleared.
                for (Object key : DeviceRegistry.devices.keySet()) {

                    SensorDevice device = deviceRegistry.getDevice((String) key);
                    if (device.hasAlgorithm(agName)) {
                        isConnectedDevice = true;
                        break;
                    }
                }

                //only go ahead if have a device present for the aggregator.
                if (isConnectedDevice) {
                    if (pendingList.size() == 0) {
                        startAggregator();
                    }
                } else {
                    pendingList.clear();
                }
            }
        }

        // Losing the connection in Bluetooth server mode while the licence manager is disconnected
        // shows an error asking for a restart.
        if (deviceState == DeviceState.CONNECTION_LOST && AppConfig.isBtServerMode() && !getLicenseManager().isConnected()) {
            JOptionPane.showMessageDialog(null,"Consensys lost connection to the Bluetooth Server. Please restart Consensys before attempting connection again.","Connection Lost",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Call back to indicate that device state has changed.
     */
    @Override
    public final void onDeviceStateChanged(String id, DeviceState state) {
        if (liveDataCard != null) {
            liveDataCard.refreshStates();
        }
    }

    @Override
    public final void onDeviceRemoved(String id) {
        // A removed device leaves the controller, the live data card and, in NeuroLynQ builds, the
        // bridge.
        if (cardController != null) {
            cardController.removeDevice(id);
        }
        if (liveDataCard != null) {
            liveDataCard.removeDevice(id);
        }
        if (com.elvazo.consensys.common.AppConfig.isNeuroLynQ()) {
            bridge.deviceRemoved();
        }
    }

    @Override
    public final void onAddressChanged(String id) {
        if (liveDataCard != null) {
            liveDataCard.updateAddress(id);
        }
    }

    @Override
    public final void onBatteryChanged(String id) {
        if (liveDataCard != null) {
            liveDataCard.updateBattery(id);
        }
    }

    @Override
    public final void onProgressValue(String deviceLabel, double progressValue) {
        if (liveDataCard != null) {
            liveDataCard.updateProgress(deviceLabel, progressValue);
        }
    }

    @Override
    public final void onRateValue(String deviceLabel, double baudeRate) {
        if (liveDataCard != null) {
            liveDataCard.updateRate(deviceLabel, baudeRate);
        }
    }

    @Override
    public final void onRequestFinished(RequestItem requestItem) {
        // The configure dialog shows each finished request while it is visible.
        if (configureProgressDialog != null) {
            if (configureProgressDialog.isVisible()) {
                configureProgressDialog.updateRequest(requestItem);
            }
        }
        // When progressCode is 100 and the calibration task has not completed, its result is set
        // to null.
        if (requestItem.progressCode == 100) {
            if (calibratePanel != null) {

                //if we haven't stopped...
                if (!calibratePanel.calibrationTask.getTask().isCompleted()) {
                    calibratePanel.calibrationTask.setResult(null);
                }
            }
        }
    }

    @Override
    public final void onProcessResult(ProcessResult results) {
        // Results are routed by process type. Filter and sync results go only to visible panels,
        // event results go to the GQ panel (pro editions) and the export panel, and aggregator
        // results go to the export panel.
        if (results.processType == ProcessType.FILTER_AND_ALGORITHMS) {
            if (filterPanel.isVisible()) {
                filterPanel.showResult(results);
            }
        } else if (results.processType == ProcessType.SYNC) {
            if (syncPanel.isVisible()) {
                syncPanel.showResult(results);
            }
        } else if (results.processType == ProcessType.EVENTS) {
            if (AppConfig.isProEdition()) {
                gqPanel.showEvents(results);
            }
            dataManager.onEventMarkerProcessResult(results);

        } else if (results.processType == ProcessType.PROCESSING_AGGREGATOR) {
            dataManager.onSdProcessResult(results);
        }
    }

    @Override
    public final void onStatusDone() {
       refreshGqLogging();
    }

    @Override
    public final void onPlotChanged(ViewType listener, String id, boolean autoscale) {
        // LIVE_DATA events go to the live data card and WEBCAM events to the GQ plot settings.
        // Hidden and closed events also reach the GQ group metrics.
        if (listener == ViewType.LIVE_DATA) {
            if (liveDataCard != null) liveDataCard.refreshPlot();
        } else if (listener == ViewType.WEBCAM) {
            if (gqPlotConfig != null) gqPlotConfig.updatePlot(id, autoscale);
        }
    }

    @Override
    public final void onPlotShown(ViewType listener, String id) {
        if (listener == ViewType.LIVE_DATA) {
            if (liveDataCard != null) liveDataCard.showPlot(id);
        } else if (listener == ViewType.WEBCAM) {
            if (gqPlotConfig != null) gqPlotConfig.showPlot();
        }
    }

    @Override
    public final void onPlotHidden(ViewType listener, String id) {
        if (listener == ViewType.LIVE_DATA) {
            if (liveDataCard != null) liveDataCard.stopPlot();
        } else if (listener == ViewType.WEBCAM) {
            if (gqPlotConfig != null) gqPlotConfig.hidePlot();
        } else if (listener == ViewType.GQ_GROUP_METRICS) {
            if (gqPanel != null) gqPanel.groupMetrics.pause();
        }
    }

    @Override
    public final void onPlotClosed(ViewType listener, String id) {
        if (listener == ViewType.LIVE_DATA) {
            if (liveDataCard != null) liveDataCard.stopPlot();
        } else if (listener == ViewType.WEBCAM) {
            if (gqPlotConfig != null) gqPlotConfig.closePlot();
        } else if (listener == ViewType.GQ_GROUP_METRICS) {
            if (gqPanel != null) gqPanel.groupMetrics.close();
        }
    }

    @Override
    public final void onPlotValue(String messageStr, double dValue) {
        if (liveDataCard != null) liveDataCard.plotValue(messageStr, dValue);
    }

    @Override
    public final void onPlotDone(String messageStr) {
        if (liveDataCard != null) liveDataCard.plotDone(messageStr);
    }

    @Override
    public final void onSeriesData(double[][] seriesData) {
        // The first series marks the controller's first load as done, then the GQ view takes the
        // data, is marked ready and the controller updates its view.
        if(cardController != null) {
            if (cardController.gqView != null) {
                CardController.firstLoad = false;
                cardController.gqView.setSeriesData(seriesData);
                cardController.gqView.setReady(true);
                cardController.updateView();
            }
        }

    }

    @Override
    public final void onPlaybackStopped() {
        refreshGqTab();
    }

    @Override
    public final void onPlaybackPaused() {
        // While playback is still marked as in progress the controller is reset; otherwise only
        // the GQ tab is refreshed.
        if (playbackInProgress) {
            cardController.reset();
        } else {
            refreshGqTab();
        }
    }

    @Override
    public final void onDataPackets(DataPacket[] dataPackets) {
        if (cardController != null) {
            // Packets go only to the controller's GQ view, which is marked ready afterwards.
            if (cardController.gqView != null) {
                cardController.gqView.addDataPackets(dataPackets);
                cardController.gqView.setReady(true);
            }
        }
    }

    @Override
    public final void onExgDevice(ExgSensorDevice device) {
        // a sensor paired to a span gets its row in the respondent table and the GQ plot tree
        ShimmerNode node = new ShimmerNode(com.elvazo.treeTable.device.NodeType.DEVICE, device, (java.util.HashMap) LiveDataCard.icons, null, false, true, true);
        // One node object is shared by both maps under node.name, so a later device with the same
        // name replaces the entry in both. The table refresh is queued with invokeLater, so it
        // runs on the event dispatch thread.
        RespondentTable.shimmerNodes.put(node.name, node);
        GqPlotCard.treeNodes.put(node.name, node);
        if (cardController != null && cardController.gqTabPanel != null) {
            SwingUtilities.invokeLater(cardController.gqTabPanel::refreshTable);
        }
        if (gqPanel != null) {

            // connectedOnly suppresses the GQ tab refresh; the device is still registered and
            // added to the GQ panel.
            if (!ConsensysSessionManager.connectedOnly) {
                refreshGqTab();
            }
            refreshDevices(device.getDeviceLabel(),device.id);
            gqPanel.addDevice(device);
        }


        // The logging table receives the device only while it is visible.
        if (gqLoggingTable != null) {
            if(gqLoggingTable.isVisible()) {
                gqLoggingTable.addDevice(device);
            }
        }
    }

    /**
     * The spans' messages show in the STATUS tab (the spectrum result (4), the span log (24 without a
     * sensor)) and in the paired sensors' rows (their data, their status every 3 s (22)).
     */
    @Override
    public final void onSpanMessage(com.elvazo.driver.exg.SpanMessage message) {
        // Each tree node is checked against the message: msgId 24 updates the node whose macId
        // matches from the packet, and msgId 22 updates each node that has a span config.
        for (ShimmerNode node : (Collection<ShimmerNode>) GqPlotCard.treeNodes.values()) {
            if (message.msgId == 24 && node.macId.equals(message.macId)) {
                node.updateCalibration((DataPacket) message.payload);
            } else if (message.msgId == 22 && SpanManager2.getAllSpanConfigs().get(node.macId) != null) {
                node.updateFromDevice((ExgSensorDevice) SpanManager2.getAllSpanConfigs().get(node.macId));
            }
        }
        if (message.msgId == 4) {
            com.elvazo.gui.gqTab.GqStatusPanel.spectrum = (double[][]) message.payload;
        } else if (message.msgId == 24 && message.macId == null) {
            com.elvazo.gui.gqTab.GqStatusPanel.spanLogTime = ((DataPacket) message.payload).getValue(com.elvazo.driver.ChannelLabels.ACCUMULATED_TIME, "CAL");
        }
        // The GQ tab refresh is queued on the event dispatch thread for every message, whatever
        // its id.
        SwingUtilities.invokeLater(ConsensysMainPanel::refreshGqTab);
        if (message.msgId == 2) { // a span's state changed: the record toggle follows its streaming
            SwingUtilities.invokeLater(this::refreshRecordToggle);
        }
    }

    @Override
    public final void onSensorsRegistered(String deviceLabel,String address,String primaryId) {

        // Registers the sensors with the GQ panel, updates the static GQ view entry, refreshes the
        // tab, then forwards the devices found under the label or the address.
        if (gqPanel != null) {
            gqPanel.registerSensors(deviceLabel,address,primaryId);
        }
        if (cardController != null) {
            if(cardController.gqView != null) {
                GqView.updateDevice(deviceLabel);
            }
            refreshGqTab();
        }

        refreshDevices(deviceLabel,address);
    }

    @Override
    public final void onDeviceFlagged(String deviceName) {
        // Flags the device in the controller's GQ view when that view exists.
        if (cardController != null) {
            if(cardController.gqView != null) {
                cardController.gqView.flagDevice(deviceName);
            }
        }
    }

    @Override
    public final void onDeviceReady(java.lang.String deviceName,
                                    OperatingState operatingState,
                                    boolean remoteEnabled,
                                    boolean loggingEnabled,
                                    boolean isDongle,
                                    java.lang.Double batteryValue,
                                    int packetSuccess,
                                    boolean isSDPresent,
                                    java.lang.String userLabel,
                                    long startTimestamp,
                                    int millisPassed){
        // Passes the device state, together with whether a trial database is loaded, to the static
        // GQ view, then refreshes the controller and the logging dialog.
        if (cardController != null) {
            boolean databaseOpen = DatabaseManager.isTrialDatabaseLoaded();
            if(cardController.gqView != null) {
                GqView.updateDeviceState(deviceName,
                        operatingState,
                        remoteEnabled,
                        loggingEnabled,
                        isDongle,
                        databaseOpen,
                        batteryValue,
                        packetSuccess,
                        isSDPresent,
                        userLabel,
                        startTimestamp,
                        millisPassed
                    );
            }
            cardController.refreshAll();
        }
        updateGqLogging();
    }

	@Override
	public final void onDataObject(Object o) {
		// The plot card receives every object and logs each one in span debug mode. The GQ panel
		// receives objects only while the GQ card is shown.
		if (cardController != null) {
			CardController cctl = cardController;
			Object obj = o;
			CardController ctl = cctl;
			if (cctl.gqPlotCard != null) {
				ctl.gqPlotCard.addDataObject(obj);
				if (SpanManager2.debugMode) {
					ctl.gqPlotCard.logDataObject(obj);
				}
			}
		}
		
		if (gqPanel != null) {
			if (currentCard.equals("GQ Card")) {
				gqPanel.addDataObject(o);
			}
		}
	}

	@Override
	public final void onFusionResponse(DataPacket p) {
		if (gqPanel != null) {
			DataPacket aggregatedPayload = p;
			// Only packets whose device name contains Fusion_Response update the response list and
			// the stats panel.
			if (aggregatedPayload.getDeviceName().contains("Fusion_Response")) {
				GqPanel gqPanelIn = gqPanel;
				DataPacket p1 = aggregatedPayload;
				gqPanelIn.responsePanel.addResponse(p1);
				FusionStatsPanel statsPanel = gqPanel.statsPanel;
				DataPacket packet = aggregatedPayload;
				int successResponses = (int) packet.getValue(AggregatorChannels.SUCCESS_RESPONSES);
				int totalResponses = (int) packet.getValue(AggregatorChannels.TOTAL_RESPONSES);

				double fusionResponseAOUS = packet.getValue(AggregatorChannels.FUSION_RESPONSE_AOUS);
				double fusionResponseGSRkOhms = packet.getValue(AggregatorChannels.FUSION_RESPONSE_GSR_KOHMS);
				double fusionResponseGSRuS = packet.getValue(AggregatorChannels.FUSION_RESPONSE_GSR_US);
				double indivAggRatio = packet.getValue(AggregatorChannels.INDIV_AGG_RATIO);
				String objName = packet.getDeviceName();
				if (objName.contains("Fusion_Response")) {
					statsPanel.setAous(fusionResponseAOUS);
					statsPanel.setGsrKOhms(fusionResponseGSRkOhms);
					statsPanel.setGsrMicroSiemens(fusionResponseGSRuS);
				}
				double responseRate = 0;
				// INDIV_AGG_RATIO is used unless it is NaN; then the rate is success/total × 100.
				// For example, 3 of 4 gives 75.0, and a total of 0 leaves 0.
				if (Double.isNaN(indivAggRatio)) {
					if (totalResponses > 0) {
						responseRate = ((double) successResponses/totalResponses)*100;
					}
				} else {
					responseRate = indivAggRatio;
				}
				statsPanel.setResponseRate(successResponses,totalResponses,responseRate);
			}
		}

		// Pro and pro-evaluation licences plot the aggregate. Creation needs at least one GQ
		// device, and the packet that creates the plot is not itself added to it.
		if(com.elvazo.consensys.common.AppConfig.isProLicensed() || com.elvazo.consensys.common.AppConfig.isProEvaluation()) {
			// The aggregator plot is created on the first response; later responses are added to it
			if(getPlotManager().getPlotByName("Aggregator_Fusion_Response")==null && gqDevices.size()>0){
				getPlotManager().addPlot("Aggregator_Fusion_Response");
				PlotFrame plotFrameIn = getPlotManager().getPlotByName("Aggregator_Fusion_Response");
				ConcurrentSkipListMap<String,PlotSeries> localSeriesMap = new ConcurrentSkipListMap<String,PlotSeries>();

				ConfigChannel channelQ = new ConfigChannel("Aggregator_Fusion_Response",AggregatorChannels.FUSION_RESPONSE);
				ConfigChannel channelO = new ConfigChannel("Aggregator_Fusion_Response",AggregatorChannels.TOTAL_RESPONSES);
				ConfigChannel channelP = new ConfigChannel("Aggregator_Fusion_Response", AggregatorChannels.SUCCESS_RESPONSES);

				// One series of 256 points carries the fusion response, total responses and
				// successful responses channels.
				PlotSeries tempSeries = new PlotSeries("Aggregator_Fusion_Response", "Aggregator_Fusion_Response", 256);
				tempSeries.channels.add(channelQ);
				tempSeries.channels.add(channelO);
				tempSeries.channels.add(channelP);

				localSeriesMap.put("Aggregator_Fusion_Response", tempSeries);
				plotFrameIn.setData(localSeriesMap); 
			} else {
				PlotFrame PF = getPlotManager().getPlotByName("Aggregator_Fusion_Response");


				try {
					PF.getChart().addDataPacket(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Starts the GQ timer, clears flagNine, marks recording as started and freezes the tree tables
	 * before the controller is told.
	 */
	private void startGqRecording() {		
		startTimer("GQ_timer"); 

		flagNine = false;
		CardController.recordingStarted = true;
		setTreeTablesFrozen(true);
		
		cardController.onRecordStarted();
	}
	
	public final void startTimer(String name) {
		long start = System.currentTimeMillis();
		String n = name;
		startTimerTask(start, n);
	}

	/**
	 * GQ and DB timers restart: a running one is stopped and replaced, and its start time reset.
	 * The SD timer is created only when none is running. An unknown name does nothing, and
	 * startTime is used only for the GQ timer.
	 */
	private void startTimerTask(long startTime, String timerName) {
		long startTimeIn = startTime;
		String timerNameIn = timerName;
		if (timerNameIn.equals("GQ_timer")) {
			if(refreshTimer != null) {
				stopTimer("GQ_timer");
			}
			if (refreshTimer==null) {
				gqStartTime = startTimeIn;
				refreshTimer = new Timer("Consensys_TimerTrial");
				refreshTimer.schedule(new GqTimerTask(this), timerDelay, timerDelayTwo);
				logger.log((Object) "Record started");
			}
		} else if (timerNameIn.equals("SD_timer")) {
			if (sdTimer==null) {
				lastUpdateTwo = System.currentTimeMillis();
				sdTimer = new Timer("Consensys_SD_Record");
				sdTimer.schedule(new SdTimerTask(this), timerDelay, timerDelayTwo);
			}
		} else if (timerNameIn.equals("DB_timer")) {
			if (blinkTimer != null) {
				stopTimer("DB_timer");
			}
			if (blinkTimer==null) {
				dbStartTime = System.currentTimeMillis();
				blinkTimer = new Timer("Consensys_DB_Record");
				blinkTimer.schedule(new DbTimerTask(this), timerDelay, timerDelayTwo);
			}
		}
	}
	
	/**
	 * Cancels, purges and drops the named timer so that the next start creates a new one. Stopping
	 * SD or DB also resets its live-data label to 00:00:00.
	 */
	public final void stopTimer(String name) {
		String nameIn = name;
		if (nameIn.equals("GQ_timer")) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
		} else if (nameIn.equals("SD_timer")) {
			if (sdTimer != null) {
				sdTimer.cancel();
				sdTimer.purge();
				sdTimer = null;
				if (LiveDataCard.sdTimerLabel != null) {
					LiveDataCard.sdTimerLabel.setText("00:00:00");
				}
			}
		} else if (nameIn.equals("DB_timer")) {
			if (blinkTimer != null) {
				blinkTimer.cancel();
				blinkTimer.purge();
				blinkTimer = null;
				if (LiveDataCard.dbTimerLabel != null) {
					LiveDataCard.dbTimerLabel.setText("00:00:00");
				}
			}
		}
	}
	
	public final void setElapsedTime(long millis) {
		long milliseconds = millis;
		// In builds without the label the elapsed time is ignored.
		if (elapsedTimeLabel != null) {
			String timeAsString = DebugLogger.formatElapsedTime(milliseconds);
			elapsedTimeLabel.setText(timeAsString);
			boolean debugEnabled = GqDebug.enabled;
		}
	}
	
	public final void resetElapsedTime() {
		setElapsedTime(0);
	}
	
	/**
	 * The static frozen flag is set first, so each node's icon update reads the new value.
	 */
	private static void setTreeTablesFrozen(boolean frozen) {
		boolean isFrozen = frozen;
		ShimmerNode.frozen = isFrozen;
		for (ShimmerNode shimmerNode : (Collection<ShimmerNode>) GqPlotCard.treeNodes.values()) {
			shimmerNode.updateStatusIcons();
		}
	}

	@Override
	public final void onStatusUpdate(StatusUpdate status) {
		if (dataLogDialog != null) {
			if (dataLogDialog.isVisible()) {
				DataLogDialog dialog = dataLogDialog;
				StatusUpdate statusIn = status;
				dialog.updateStatus(statusIn);
			}
		}
		// GQ builds pass the status to the plot card. This branch uses cardController without a
		// null check, so it relies on the constructor having run.
		if (AppConfig.isGqOrNeuroLynQ()) {
			CardController cctl = cardController;
			StatusUpdate s = status;
			CardController ctl = cctl;
			if (cctl.gqPlotCard != null) {
				ctl.gqPlotCard.updateStatus(s);
			}
		}
	}

	@Override
	public final void onLogMessage(String logMessage) {
		String message = logMessage;
		// Appends the message to the GQ plot card's log, then recomputes the record toggle.
		if (cardController != null) {
			if (cardController.gqPlotCard != null) {
				cardController.gqPlotCard.appendLog(message);
			}
		}
		refreshRecordToggle();
	}

	@Override
	public final void showMessageLater(final String message) {
		// Queued with invokeLater, so it is safe to call from any thread.
		SwingUtilities.invokeLater(new ShowMessageRunnable(this, message));
	}

	/**
	 * Skipped when ignoreSpans is set. Every span that is not ready switches to the Setup card and
	 * gets its own dialog; each dialog shows and resets the span named by the argument.
	 */
	final void checkUnresponsiveSpans(final String name) {
		final String spanName = name;
		if (ignoreSpans) {
			return;
		}

		Collection<SpanManager> spans = getSpanManagers().values();
		for (final SpanManager span : spans) {
			SpanManager spanIn = span;
			String spanNameIn = spanName;

			if (!spanIn.isReady()) {
				switchCard("Setup Card");
				
				Object[] options = {"Reset Span", "Cancel"};
				int choice = JOptionPane.showOptionDialog(
						mainFrame, spanNameIn + " has stopped responding - press Reset to try and recover it. \n\nIf the problem persists, please unplug the Span's USB connector and plug it back in.", "Warning",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						options,
						options[0]);
				if (choice == 0) {
					resetSpan(spanName);
				}
			}
		}
	}

	@Override
	public final void onProgressPercent(int percent) {
		int progress = percent;
		// Splash updates apply only while the splash screen exists and is visible; otherwise they
		// are ignored.
		if (LauncherConsensys.splashScreen != null && LauncherConsensys.splashScreen.isVisible()) {
			LauncherConsensys.splashScreen.setProgress(progress);
		}
	}

	@Override
	public final void onStatusText(String text) {
		String text1 = text;
		if (LauncherConsensys.splashScreen != null && LauncherConsensys.splashScreen.isVisible()) {
			LauncherConsensys.splashScreen.setStatusText(text1);
		}
	}

	@Override
	public final void onDone(String message) {
		if (LauncherConsensys.splashScreen != null && LauncherConsensys.splashScreen.isVisible()) {
			LauncherConsensys.splashScreen.close();
		}
	}
	
	
	@Override
	public final void onReset() {
		// closing must be set before disposeLauncher, which checks it together with
		// dockInitialised.
		closing = true;
		disposeLauncher();
	}
	
	
	@Override
	public final void onConnectionChanged(final boolean connected) {
		final boolean connOrDis = connected;
		
		// Only GQ builds react. On connect, trials and respondents are loaded from the database; a
		// failure reports the error. On success with no loaded trial and no logged rows,
		// respondents are stored and the plot mode applied before afterRecordSaved resumes the
		// session.
		if (AppConfig.isGqOrNeuroLynQ()) {
			if (connOrDis) {
				ConsensysMainPanel self = this;
				boolean loaded = true;
				try {
					super.loadTrialsFromDb();
					super.loadRespondentsFromDb();
				} catch (SQLiteException e) {
					e.printStackTrace();
					self.reportDatabaseError();
					loaded = false;
				}
				if (loaded) {
					if (!hasLoadedTrial() && self.gqLoggingTable.getLoggedCount() == 0) {
						self.storeRespondents();
						self.setRecordingState(ConsensysPreferences.plotModeCheckBox.isSelected());
					}
					self.afterRecordSaved();
				}
			}			

			// In GQ builds the toggle is recomputed and RECORD removed on both connect and
			// disconnect.
			refreshRecordToggle();
			setRecordState(false);
		}
	}
	
	@Override
	public final void refreshViews() {
		refreshRecordToggle();
		setRecordState(false);
	}
	
	
	/**
	 * Every add shows the busy cursor; removeListener hides it only once the set is empty. With
	 * RECORD and PLAYBACK both added, removing RECORD keeps the cursor busy until PLAYBACK is
	 * removed too, and adding a state twice needs only one remove.
	 */
	public final void addListener(ViewState listener) {
		ViewState taskIn = listener;
		itemSet.add(taskIn);
		mainFrame.showBusyCursor();
	}

	
	public final void removeListener(ViewState listener) {
		ViewState taskIn = listener;
		itemSet.remove(taskIn);
		if (itemSet.isEmpty()) {
			mainFrame.hideBusyCursor();
		}
	}
	
	public final void updateWebcamButton() {
		// Enabled only when a span is streaming, a trial is in progress, video recording is on and
		// the database is not recording.
		boolean allowed = anyDeviceStreaming() && isTrialInProgress() && ConsensysPreferences.videoRecordingCheckBox.isSelected() && !DatabaseManager.isRecording();
		enableWebcamButton.setEnabled(allowed);
	}
	

	@Override
	public final void refreshPanels2() {
		refreshGqTab();
	}
	
	public static boolean isTrialSupported() {
		// Returns a constant false.
		return false;
	}
	
	public final void startPlayback(String trialNameIn, int numberRespondents, ConnectionType type) {
		// Sets the loading flag and marks every device recorded in the trial as a playback device,
		// before the compatibility checks.
		com.elvazo.gui.playback.PlaybackPanel.setLoading(true);
		String trialName = trialNameIn;
		int numberReplicates = numberRespondents;
		ConnectionType connectionTypeIn = type;
		
		List<ShimmerDevice> disabledDevicesInTrial = new ArrayList<ShimmerDevice>();
		DatabaseManager db = null;
		if ((db = DatabaseManager.getInstance()) != null) {
			String name = trialName;
			int reps = numberReplicates;
			ConnectionType conType = connectionTypeIn;
			disabledDevicesInTrial = db.getDevicesForTrial(name, reps, conType, null);
			for (ShimmerDevice shimmerDevice : disabledDevicesInTrial) {
				ShimmerDevice device = shimmerDevice;
				device.setPlaybackDevice(true);
			}
		}
		
		List<ShimmerDevice> deviceList = disabledDevicesInTrial;
		
		// GQ builds set resetOnPlayback to true for the duration and keep its previous value in
		// savedResetOnPlayback, unless the session is fresh.
		if (AppConfig.isGqOrNeuroLynQ()) {
			boolean freshSession = isFreshSession();
			if (!freshSession) {
				savedResetOnPlayback = resetOnPlayback;
				resetOnPlayback = true;
			}
		}
		
		if (AppConfig.isGqOrNeuroLynQ()) {
			// GQ playback accepts only ExG and video devices; any other device type rejects the
			// whole trial. A running trial also blocks playback.
			for (ShimmerDevice shimmerDevice : deviceList) {
				ShimmerDevice device = shimmerDevice;
				if (!(device instanceof ExgSensorDevice) &&
						!(device instanceof IterationVideoDevice)) {
					JOptionPane.showMessageDialog(null,
							"This trial contains non Shimmer GQs  and is therefore not compatible with this application.",
							"Incompatible software",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			} 

			boolean isBusy = isTrialInProgress();
			if (isBusy) {
				JOptionPane.showMessageDialog(null,
						"Please reset your current trial before this feature is available.",
						"Application busy",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		} else {
			// Other editions refuse playback while any live device is present.
			int deviceCount = getLiveDevices().size();
			if (deviceCount > 0) {
				JOptionPane.showMessageDialog(null,
						"Please disconnect from all Live Data devices before this feature is available.",
						"Application busy",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		
		// A trial with no devices cannot be played. Otherwise a PlaybackLoader worker loads it in
		// the background.
		if (deviceList == null || deviceList.isEmpty()) {
			JOptionPane.showMessageDialog(null,
					"Playback not supported when no Shimmer devices are present in the data recording!",
					"Playback operation fail",
					JOptionPane.WARNING_MESSAGE);
		} else {
			PlaybackLoader loading = new PlaybackLoader(this, trialName, numberReplicates, connectionTypeIn, null, deviceList);
			loading.execute();
		}
	}

	final void startPlaybackMode(String s) {
		String currentTrial = s;
		// Playback controls replace the recording controls before the card switch.
		setControlsVisible(true);
		if (AppConfig.isGqOrNeuroLynQ()) {
			if (gqPanel != null) {
				gqPanel.setPlaybackMode(true);
				gqPanel.refreshLayout();
				switchCard("GQ Card");
				logger.log((Object) "EVENT BUTTON PRESSED: PLAYBACK START");
				logger.log((Object) "Playback started");
				
				// The trial's description falls back to the default when it is null, and
				// useDefaultDescription forces the default either way.
				String description = dataManager.getTrial(currentTrial).description;
				if (description == null) {
					description = AppConfig.defaultDescription;
				}
				if (useDefaultDescription()) {
					description = AppConfig.defaultDescription;
				}
				ResponsePanel.setDescription(description);

				gqPanel.responsePanel.startPlayback();
			}
			if (gqPlotConfig != null) {
				gqPlotConfig.setVideoMode(VideoMode.PLAYBACK);
			}
			
			com.elvazo.session.Trial currentTrialObject = dataManager.getTrial(currentTrial);
			// Markers are shown only when the trial has responses.
			if (currentTrialObject.hasResponses()) {
				gqPanel.markerPanel.showMarkers();
			} else {
				gqPanel.markerPanel.hideMarkers();
			}
			
			setRecordingState(ConsensysPreferences.plotModeCheckBox.isSelected());
		} else {
			if (liveDataCard != null) {
				liveDataCard.refresh();
				switchCard("Live Data Card");
				getPlotManager().resetAllPlots();
				getPlotManager().refreshAllPlots();
			}
		}
		
		if (aboutPanel2 != null) {
			aboutPanel2.startPlayback();
		}
	}
	
	@Override
	public final void stopPlayback() {
		logger.log((Object) "EVENT BUTTON PRESSED: PLAYBACK STOP");
		try {
			// If the base stop fails, a warning is shown and everything else stays in playback
			// state.
			super.stopPlayback();
		} catch (ShimmerException e) {
			JOptionPane.showMessageDialog(
					null,
					"Failed to stop playback, please try again.\n" + e.getMessage(),
					"Playback operation fail", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Restores the recording controls, resets the GQ or live data views by edition, then shows
		// Manage Data.
		setControlsVisible(false);
		if (AppConfig.isGqOrNeuroLynQ()) {
			setElapsedTime(0);
			refreshPanels();
			gqPlotConfig.reset();
			if (gqPanel != null) {
				gqPanel.resetPlayback();
				gqPanel.setPlaybackMode(false);
				gqPanel.refreshLayout();
			}
			logger.log((Object) "Playback stopped");
		} else {
			liveDataCard.resetPlayback();
			liveDataCard.refresh();
			getPlotManager().resetAllPlots();
			getPlotManager().refreshAllPlots();
		}
		switchCard("ManageData Card");
	}
	
	@Override
	public final void onPlaybackSeek(boolean isPlaying, double seek, double totalTrialTime) {
		// Updates the play state and refreshes the GQ plots on each seek.
		if (aboutPanel2 != null) {
			aboutPanel2.setPlaying(isPlaying);
			GqPlotCard.refreshPlots();
		}
	}
	
	@Override
	public final void onPlaybackTime(double d, double e, double seek) {
		if (aboutPanel2 != null) {
			aboutPanel2.setSeekPosition(seek);
		}
	}
	
	public static JLabel createWebcamLabel(final ConsensysSessionManager cMain, boolean enableIt) {
		boolean enable = enableIt;
		// The label starts with the grey add-webcam icon; its mouse listener decides what a click
		// does.
		final JLabel webcamLabel = LiveDataCard.createIconLabel((ImageIcon) LiveDataCard.icons.get(IconKey.ADD_WEBCAM_GREY), "Enable Webcam", enable);

		webcamLabel.addMouseListener(new WebcamLabelMouseListener(webcamLabel, cMain, enable));
		return webcamLabel;
	}
	
	/**
	 * result starts as CANCEL_OPTION, so with no webcam nothing is enabled. Only a result of
	 * YES_OPTION (0) enables the chosen video device together with its audio source.
	 */
	static void chooseWebcam(final ConsensysSessionManager cMain) {
		final ConsensysSessionManager cMainIn = cMain;
		Set all = getWebcams().keySet();
		Collection<String> videoDevices = all;
		String selectedVideoDeviceName;
		int result = JOptionPane.CANCEL_OPTION;
		
		if (videoDevices.size() > 0) {
			String[] videoDeviceNames = videoDevices.toArray(new String[videoDevices.size()]);
			String[] audioDeviceNames = com.elvazo.managers.video.WebcamManager.getFreeMixerNames().toArray(new String[0]);

			final PanelWebcamAndAudioSourceSelect selectAudioSourcePanel = new PanelWebcamAndAudioSourceSelect(videoDeviceNames, audioDeviceNames);

			final JButton butStart = new JButton("   Ok   ");
			butStart.setPreferredSize(new Dimension(75, 25));
			butStart.addActionListener(new OkButtonActionListener(butStart));
			butStart.addMouseListener(new OkButtonMouseListener(butStart));
			
			final JButton butCancel = new JButton("Cancel");
			butCancel.setPreferredSize(new Dimension(75, 25));
			butCancel.addActionListener(new CancelButtonActionListener(butCancel));

			Object[] array = { butStart, butCancel };
			result = JOptionPane.showOptionDialog(null, selectAudioSourcePanel, "Choose webcam and audio source", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, array, null);
			// The selection panel is closed once the dialog returns; the choices are read
			// afterwards from its static getters.
			selectAudioSourcePanel.close();
		} else {
			JOptionPane.showMessageDialog(
					null,
					"No Webcam has been detected.",
					"No Webcam",
					JOptionPane.WARNING_MESSAGE);
		}

		int ret = result;
		if (ret == JOptionPane.YES_OPTION) {
			ConsensysSessionManager consensysMain = cMainIn;
			selectedVideoDeviceName = PanelWebcamAndAudioSourceSelect.getSelectedVideoDevice();
			String selectedAudioDeviceName = PanelWebcamAndAudioSourceSelect.getSelectedAudioDevice();

			if (selectedVideoDeviceName != null && !selectedVideoDeviceName.isEmpty()) {
				consensysMain.enableWebcam(selectedVideoDeviceName, selectedAudioDeviceName, true);
			}
		}
	}
	
	/**
	 * Always returns 0. With free mixers it shows the selection panel. Otherwise it offers a
	 * rescan and calls itself again on Scan (index 0), until a mixer appears or Continue is
	 * chosen.
	 */
	private static int chooseAudioSource(String webcamName) {
		List<String> audioSourceList = com.elvazo.managers.video.WebcamManager.getFreeMixerNames();
		PanelWebcamAndAudioSourceSelect.setWebcamName(webcamName);

		if (audioSourceList.size() > 0) {
			String[] audioSourceNames = audioSourceList.toArray(new String[0]);
			PanelWebcamAndAudioSourceSelect audioSelect = new PanelWebcamAndAudioSourceSelect(webcamName, audioSourceNames);
			JOptionPane.showMessageDialog(null, audioSelect, "Choose audio source", JOptionPane.PLAIN_MESSAGE, null);
			audioSelect.close();
		} else {
			String audioFailString = "Audio source not found!\n\n" + "Please scan for an Audio source again!\n\n" + "or continue without the Audio source..";
			Object[] options = { "Scan for Audio source", "Continue without Audio" };
			int choice = JOptionPane.showOptionDialog(null, audioFailString, "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					options, null);

			if (choice == JOptionPane.YES_OPTION) {
				chooseAudioSource(webcamName);
			}
		}

		return 0;
	}
	
	/**
	 * Lists free audio mixers despite its name. It returns the chosen one, null when the dialog is
	 * cancelled, or "" when there are none. message is the value selected at first.
	 */
	public static String selectWebcam(String message) {
		List<String> temp  = com.elvazo.managers.video.WebcamManager.getFreeMixerNames();
		String selectedDeviceName = "";
		
		if (temp.size() > 0) {
			Object[] audioSourceNames = temp.toArray(new Object[temp.size()]);
			selectedDeviceName = (String) JOptionPane.showInputDialog(null, "Please choose the Webcam to enable:",
					"Webcam Selection", JOptionPane.PLAIN_MESSAGE, null, audioSourceNames, message);
		} else {
			JOptionPane.showMessageDialog(
					null,
					"No Audio sources have been detected.",
					"No Audio sources",
					JOptionPane.WARNING_MESSAGE);
		}

		return selectedDeviceName;
	}
	
	/**
	 * Returns a new list of webcam devices for the trial and respondent; it is empty when the
	 * trial has no video.
	 */
	public final List getDevices(String trialName, int respondent) {
		String trialNameIn = trialName;
		int selectedAttempt = respondent;
		ArrayList list = new ArrayList();
		ArrayList videoList = list;
		collectDevices(trialNameIn, selectedAttempt, videoList);
		return videoList;
	}

	private void collectDevices(String trialNameIn, int selectedAttemptIn, List videoList) {
		String trialName = trialNameIn;
		int selectedAttempt = selectedAttemptIn;
		List list = videoList;
		List<WebcamDevice> videoCams = null;
		// Each recorded webcam becomes a WebcamDevice2 with underscores turned into spaces, so
		// HD_Cam becomes HD Cam. If its audio source is missing, the user picks one and the
		// panel's current choices are used.
		if (trialHasVideo(trialName, selectedAttempt)) {
			videoCams = getTrialVideoDevices(trialName, selectedAttempt);
			if (!videoCams.isEmpty()) {
				for (WebcamDevice selectedVideoDevice : videoCams) {
					if (selectedVideoDevice != null) {
						WebcamDevice vDev = selectedVideoDevice;
						String videoDeviceName = vDev.getDeviceName().replaceAll("_", " ");
						String audioDeviceName = vDev.getMixerName().replaceAll("_", " ");
						if (!isAudioSourceAvailable(audioDeviceName)) {
							chooseAudioSource(videoDeviceName);
							String selectedVideoSourceName = PanelWebcamAndAudioSourceSelect.getSelectedVideoDevice();
							String selectedAudioSourceName = PanelWebcamAndAudioSourceSelect.getSelectedAudioDevice();
							list.add(new WebcamDevice2(0, selectedVideoSourceName, selectedAudioSourceName));
						} else {
							list.add(new WebcamDevice2(0, videoDeviceName, audioDeviceName));
						}
					} else {
						// A null entry or an empty list asks the user; Scan runs collectDevices
						// again, appending to the same list.
						promptMissingWebcam(trialName, selectedAttempt, list);
					}
				}
			} else {
				promptMissingWebcam(trialName, selectedAttempt, videoList);
			}	
		}
	}

	private void promptMissingWebcam(String trialNameIn, int selectedAttemptIn, List videoListIn) {
		final String trialName = trialNameIn;
		final int selectedAttempt = selectedAttemptIn;
		final List videoList = videoListIn;
		String videoDeviceName = getTrialVideoDeviceName(trialName, selectedAttempt);
		final String audioFailString = "Webcam: " + 
				videoDeviceName + 
				" not found!\n\n" + 
				"Please insert this webcam and try again!\n\n" + 
				"or continue without the webcam..";
		final Object[] options = new Object[]{"Scan for Webcam", "Continue without Webcam"};
		int choise = JOptionPane.showOptionDialog(null,
				audioFailString,
				"Warning",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				null);
	
		// Choosing Scan (option 0) retries collection for the same trial and respondent; Continue
		// adds nothing.
		if (choise == JOptionPane.YES_OPTION) {
			collectDevices(trialName, selectedAttempt, videoList);
		}
	}
	
	@Override	
	public final void refreshGqCard() {
		// The base class refreshes first; GQ builds then refresh the header title.
		super.refreshGqCard();
		
	    if (AppConfig.isGqOrNeuroLynQ()) {
	    	if (gqPanel != null) {
				if (gqPanel.headerPanel != null) {
		    		gqPanel.headerPanel.refreshTitle();
		    	}
	    	}
		}
	}

	
	@Override
	public final void saveScreenshot(BufferedImage image) {

		BufferedImage bufferedImage = image;

		// Saves the image as PNG through the shared save helper.
		ButtonMouseListeners.saveImage(null, null, "png", bufferedImage);
	}
	
	
	@Override
	public final void onLiveDataChanged(boolean liveDataEnabled) {
		// Licensed editions refresh the live data card. GQ builds do nothing. Any other edition
		// shows an error.
		if (AppConfig.isLicensedEdition()) {
			liveDataCard.refresh();
		} else if (AppConfig.isGqOrNeuroLynQ()) {
			if (liveDataEnabled) {
				return;
			}
		}else{
			JOptionPane.showMessageDialog(null, "No plot manager defined", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public final void setRecordingState(boolean flag) {
		boolean enabled = flag;
		// The plot series map is copied to the GQ panel before the plot card's mode changes. true
		// shows all channels and false only the selected ones.
		if (cardController != null) {
			if (cardController.gqPlotCard != null) {
				refreshPlotMap();
				cardController.gqPlotCard.setPlotMode(enabled);
			}
		}
		
		if (gqPanel != null) {
			gqPanel.clearPlots();
			if (enabled) {
				gqPanel.showAllChannels();
			} else {
				gqPanel.showSelectedChannels();
			}
		}
	}
	private void refreshPlotMap() {
		GqPlotCard plotCard = cardController.gqPlotCard;
		LinkedHashMap b = GqPlotCard.getPlotSeriesMap();
		LinkedHashMap newPlotSeries = b;
		if(gqPanel!=null){
			gqPanel.setPlotSeries(newPlotSeries);
		}
	}

    
    @Override
    public final void onDevicesFound(boolean pairingStartSuccess, List<ShimmerDevice> shimmerDevices){
    	// sort shimmer DEVICE according to BtRadioIds
    	Collections.sort(shimmerDevices, new RadioIdComparator(DeviceSortKey.BT_RADIO_ID));
    	// The device list is sorted in place by Bluetooth radio id, so the caller's list is
    	// reordered. Outside NeuHome the MAC addresses are posted to the UI before the base class
    	// runs.
    	if(!AppConfig.isNeuHome()) {
            List<ShimmerDevice> deviceList = shimmerDevices;
            boolean isConnected = pairingStartSuccess;

            ConsensysMainPanel self = this;
            List<String> devices = new ArrayList<>();
            for(ShimmerDevice d : deviceList) devices.add(d.getMacAddress());
            self.postDeviceList(devices, isConnected);
    	}
        super.onDevicesFound(pairingStartSuccess, shimmerDevices);
    }

    @Override
    public final void onDeviceListChanged(List<String> devices, boolean isConnected){
    	// Sorts the caller's list in place alphabetically, then posts it to the UI and calls the
    	// base class.
    	Collections.sort(devices);
        postDeviceList(devices, isConnected);
        super.onDeviceListChanged(devices, isConnected);
    }

    private void postDeviceList(final List<String> devices, final boolean isConnected) {
            // The update runs later on the event dispatch thread.
            SwingUtilities.invokeLater(new DeviceListUpdateTask(this, devices, isConnected));
    }


    @Override
    public final void onPairingProgress(final PairingState state) {
        // NeuHome sums completed and total over all items; progress is current/total × 100 cut to
        // an int, so 3 of 4 gives 75. With no items, 0/0 is NaN and the int cast gives 0. Any item
        // failing outright resets pairing and offers Retry or Manual.
        if (AppConfig.isNeuHome()) {
            double total = 0.0;
            double current = 0;
            String deviceName="";
            boolean failed=false;
            for (ProgressBase item : state.items.values()) {
                PairingEntry progress = (PairingEntry) item;
                current += progress.completed;
                total += progress.total;
                if (progress.status == ItemStatus.FAIL_OUTRIGHT){
                    failed = true;
                }
                deviceName = progress.name;
            }
            if(failed){
                NeuHomeController.resetPairing();
                String[] options = {labelBundle.getString("Retry"),  labelBundle.getString("ManualPairing")};
                int n = JOptionPane.showOptionDialog(null, labelBundle.getString("NoShimmer3DeviceFound") + labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (n == 1) showManualPairingStep();
            }
            int progressInt = (int) ((current / total) * 100);
            // Only a complete, failure-free pairing passes the last item's name, with colons
            // removed, to the controller.
            if (progressInt == 100 && !failed) {
                logger.log("Pairing to " + deviceName + " completed");
                deviceName = deviceName.replace(":","");
                NeuHomeController.updatePairingProgress(progressInt,failed, deviceName);
            } else {
                NeuHomeController.updatePairingProgress(progressInt,failed, null);
            }
        } else {
            if (pairingDialog != null) {
                pairingDialog.onProgress(state);
            }
        }
    }

    private static void showManualPairingStep() {
        // The manual pairing step is labelled Step 6 and shows the pair-and-get-sensor image.
        SetupStep manual_pairing = new SetupStep(labelBundle.getString("Step") + " 6", labelBundle.getString("ManualPairSensorGetSensorName"),6, false, false,false, StepAction.NULL , StepContentType.IMAGE, pairGetSensorImagePath  , false);
        NeuHomeController.showStep(manual_pairing);
    }

    public static boolean isPairingComplete() {
        return discoveryDone;
    }

    @Override
    public final void onDevicesDiscovered(TreeMap<String, BtComPortEntry> allDevices) {
        // Collect on existing devices
        TreeMap<String, BtComPortEntry> existingDevices = getPairedDevices();


        // Collect on unpaired devices
        TreeMap<String, BtComPortEntry> unpairedDevices = new TreeMap<>();
        // A device is not paired if the name doesn't exist in the existing devices
        List<BtComPortEntry> shimmer3List = new ArrayList<>();
        // Entries whose kind is supported become candidates before the paired check, so paired
        // devices can be candidates too. Entries whose friendly name matches no paired device are
        // unpaired. The summary lists paired names then unpaired ones: 3 found with 1 paired gives
        // Total Found = 3 Unpaired = 2.
        allds:
        for (String key : allDevices.keySet()) {
            BtComPortEntry name = allDevices.get(key);

            // Find the supported device in the list of devices
            dd: for (DeviceKind kind : SupportedDevices.kinds) {
                if (name.kind == kind) {
                    shimmer3List.add(name);
                    break dd;
                }
            }
            for (BtComPortEntry existing : existingDevices.values()) {
                if (name.friendlyName.equals(existing.friendlyName)) {
                    continue allds;
                }
            }
            unpairedDevices.put(key, name);
        }
        String result = "Total Found = " + allDevices.size() + " Unpaired = " + unpairedDevices.size() + "\n";
        for (BtComPortEntry device : allDevices.values()) {
            for (BtComPortEntry existingDevice : existingDevices.values()) {
                if (device.friendlyName.equals(existingDevice.friendlyName)) {
                    result += device.friendlyName + "(Paired),";
                }
            }
        }
        for (BtComPortEntry btComPortEntry : unpairedDevices.values()) {
            result += btComPortEntry.friendlyName + ",";
        }
        // NeuHome: no candidate resets pairing and offers Retry or Manual. One candidate is taken
        // directly, and several let the user pick by name.
        if (AppConfig.isNeuHome()) {
            Boolean singleDeviceConnection = false;
            ShimmerDevice device = null;
            if (shimmer3List.size() <=0) {
                NeuHomeController.resetPairing();
                String[] options = {labelBundle.getString("Retry"), labelBundle.getString("ManualPairing")};
                int n = JOptionPane.showOptionDialog(null, labelBundle.getString("NoShimmer3DeviceFound") + labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (n == 1) showManualPairingStep();
            } else { // one or more devices found
                Object shimmerName = shimmer3List.get(0).friendlyName;
                Object[] possibleValues = new Object[shimmer3List.size()];
                int iterator = 0;
                for (BtComPortEntry possibleValue : shimmer3List) {
                    possibleValues[iterator] = possibleValue.friendlyName;
                    iterator++;
                }
                if (shimmer3List.size() > 1) {
                    // multiple shimmers detected, let the user pick one
                    shimmerName = JOptionPane.showInputDialog(null, new DialogShimmerPairWithHint(labelBundle.getString("MultipleShimmerDevicesDetected")), labelBundle.getString("PleaseSelectShimmerDevice"), JOptionPane.PLAIN_MESSAGE, null, possibleValues, "");
                    singleDeviceConnection = true;
                }
                // A cancelled choice gives null and resets pairing. Otherwise every candidate with
                // a different name is removed and the chosen one becomes an AdvancedPcDevice.
                if (shimmerName == null) {
                    NeuHomeController.resetPairing();
                } else {
                    Iterator<BtComPortEntry> it = shimmer3List.iterator();
                    while (it.hasNext()) {
                        BtComPortEntry pair = it.next();
                        if (!pair.friendlyName.equals(shimmerName)) {
                            it.remove();
                        } else {
                            device = new AdvancedPcDevice(pair.portName, pair.macAddress, pair.friendlyName, null);
                            DevicePacket dev = new DevicePacket(3, 0, 0, 0, 0);
                            device.setDevicePacket(dev);
                            ((AdvancedPcDevice) device).setMacAddress(pair.macAddress);
                        }
                    }
                }
            }
            NeuHomeController.setScanning(false);
            // A device whose MAC, without colons, matches a paired entry goes to maintenance with
            // progress 100; a new one is registered.
            if (device != null) { // time is right to pair
                // check if the device is paired with the system
                ArrayList<ShimmerDevice> deviceList = new ArrayList<>();
                deviceList.add(device);
                boolean nameExists = false;
                for (BtComPortEntry btComPortEntry : existingDevices.values()){
                    BtComPortEntry pair = btComPortEntry;
                    if (pair.macAddress.equals(device.getMacAddress().replace(":",""))) {
                        nameExists = true;
                        singleDeviceConnection = true;
                        break;
                    }
                }
                if (!nameExists) { // trial new setup
                    registerNewDevice(device.getMacAddress().replace(":",""));
                } else {// maintenance case on device
                    String shimmerIdentifier = device.getShimmerName() + "-" +  device.getBtRadioId();
                    if (!singleDeviceConnection) {
                        int a = JOptionPane.showConfirmDialog(null,new DialogShimmerPairWithHint(labelBundle.getString("DoesYourDeviceHasBTRadioID") + device.getBtRadioId() + "?"), "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (a == JOptionPane.YES_OPTION) {
                            NeuHomeController.updatePairingProgress(100,false, device.getMacAddress().replace(":",""));
                            NeuHomeController.startMaintenance(existingDevices.values()); // maintenance activities
                        } else if (a == JOptionPane.NO_OPTION){
                            NeuHomeController.resetPairing();
                            String[] options = {labelBundle.getString("Retry"),  labelBundle.getString("ManualPairing")};
                            int n = JOptionPane.showOptionDialog(null, labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            if (n == 1) showManualPairingStep();
                        } else if (a == JOptionPane.CLOSED_OPTION){
                            NeuHomeController.resetPairing();// reset the pairing initiate/pairing stage
                        }
                    } else {
                        NeuHomeController.updatePairingProgress(100,false, device.getMacAddress().replace(":",""));
                        NeuHomeController.startMaintenance(existingDevices.values()); // maintenance activities
                    }
                }

            }
        } else {
            // Other builds only show the discovery summary.
            JOptionPane.showMessageDialog(null,
                    result, "Bluetooth Device Discovery - IN DEVEL", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public final void onScanStarted() {
        // Display the dialog
        if (!AppConfig.isNeuHome()) {
            // showMessageDialog blocks until OK is pressed, so the base scan start runs only after
            // the user dismisses the notice.
            JOptionPane.showMessageDialog(null,
                    "Starting scan, click ok and wait approx. 10 seconds...", "Bluetooth Device Discovery - IN DEVEL", JOptionPane.INFORMATION_MESSAGE);
        }
        super.onScanStarted();
    }



    @Override
    public final void onStop(){
        // Settings go back to their defaults when the session stops.
        SettingsDefaults.restoreDefaults();
    }

    @Override
    public final void onAnalyticsDbStart(){        
        try{
            // invokeLater only queues the task, so the catch covers failures to queue it, not
            // failures inside the task.
            SwingUtilities.invokeLater(new AnalyticsDbStartTask(this));
        }catch(Exception e){
            logger.log("Database manager (Analytics DB) failed to be created");
        }
    }

    
    @Override
    public final void onAlgorithmStart(MultiStageProgress progress) {
    	// A new progress panel replaces the previous one. Stage names are collected in the stages
    	// map's iteration order; the panel's stage set-up is queued on the event thread, while the
    	// first progress update runs at once on the calling thread.
    	algorithmProcess = new AlgorithmProgressPanel("Process Algorithm", "", this);
    	String[] currentStages = new String[progress.getStages().size()];
    	 
    	int count = 0;
    	for(Object stage : progress.getStages().values()) {
    		currentStages[count] = ((StageInfo) stage).getName();
    		count++;
    	}
    	SwingUtilities.invokeLater(new AlgorithmStagesTask(this, currentStages));
    	algorithmProcess.updateProgress(progress);
    }

    @Override
    public final void onAlgorithmUpdate(MultiStageProgress progress) {
    	
    	// When the group-level stage is current and its progress is exactly 0.0, the analytics
    	// data model is cleared, so a new group pass starts empty.
    	if (progress.getCurrentStage().equals("Group-level GSR Z-Score")
    			&& ((StageInfo) progress.getStages().get("Group-level GSR Z-Score")).getProgress() == 0.0) {
    		this.analyticsPanel.dataModel.clear();
    	}
    	
    	algorithmProcess.updateProgress(progress);
    
    }

    @Override
    public final void onAlgorithmResult(MultiStageProgress progress) {
    	 // The result is applied later on the event dispatch thread.
    	 SwingUtilities.invokeLater(new AlgorithmResultTask(this, progress));		
    }

    
    @Override
    public final void onSeriesData(ProgressCollection deltaList) {
    	// Only the three GSR stages pass series data to the UI, read from currentProgress rather
    	// than from the argument.
    	if (currentProgress.getCurrentStage().equals("Device-level GSR Z-Score") || currentProgress.getCurrentStage().equals("Group-level GSR Z-Score") || currentProgress.getCurrentStage().equals("GSR Peak Count")) {    		
        	 SwingUtilities.invokeLater(new SeriesDataTask(this, deltaList));
    	}
    }

    @Override
    public final void onAlgorithmStop(MultiStageProgress progress) {
    	// The panel is marked cancelled for every stage; the stop task is queued only for the
    	// three GSR stages.
    	algorithmProcess.markCancelled();
    	
    	if ((progress.getCurrentStage().equals("Device-level GSR Z-Score") || progress.getCurrentStage().equals("Group-level GSR Z-Score") || progress.getCurrentStage().equals("GSR Peak Count")))
    		SwingUtilities.invokeLater(new AlgorithmStopTask(this));		
    }

    // analytics callbacks
    @Override
    public final void onDataAdded(HashMap parsedData) {    	
        // Parsed data goes straight into the analytics data model on the calling thread.
        this.analyticsPanel.dataModel.addData(parsedData);
    }
    
    @Override
    public final void onDataRemoved(HashMap deletedData) {
        this.analyticsPanel.dataModel.removeData(deletedData);
    }

    @Override
    public final MultiStageProgress getCurrentResults(){    	
        return currentProgress;
    }


    


    @Override
    public final void onDisconnected(){
        NeuHomeController.handleDisconnected();
    }

    @Override
    public final void notifyCallbackListener(CallbackMessage2 msg) {
        // Every callback message is handled later on the event dispatch thread.
        SwingUtilities.invokeLater(new CallbackMessageTask(this, msg));
    }


    @Override
    public final void onTransferCompleted(CallbackMessage2 callback){
    	// The UI update is always queued. Only a Completed transfer that the download dialog did
    	// not cancel shuts the downloader down and compacts the database.
    	SwingUtilities.invokeLater(new TransferUpdateTask(this, callback));
    	if(callback.payload instanceof TransferState) {
    		TransferState state = (TransferState) callback.payload;
    		if(state.equals(TransferState.Completed) &&
    				!DialogS3Download.cancelled) {
    			try {
					s3Download.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				} 
    			stopDataManager();
    		}
    	}
    }

    @Override
    public final void onTransferDone() {
    	// A finished transfer always shuts the downloader down, printing any error, and then
    	// compacts the database.
    	try {
			s3Download.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	stopDataManager();
    }
    
    @Override
    public final void onStreamStopped(){
        NeuHomeController.handleStreamStopped();
    }

    @Override
    public final void onSessionClosed(){
        // The session is stopped before it is cleared, then the NeuHome controller is told.
        dataSession.stopSession();
        dataSession.clearSession();
        NeuHomeController.handleSessionClosed();
    }
    
    @Override
    public final void onCleanup() {
    	// Cleanup reuses the new-trial reset.
    	this.resetForNewTrial();	
    }

    

	public static ExportDataPanel getDeviceManager() {
		// Returns the static export data panel, despite the name.
		return dataManager;
	}


	@Override
	public final void onDeviceEvent(CallbackMessage2 cb) {

		// Check the event type
		if (cb.msgId == 0) {
			// Only msgId 2 acts: its packet goes to the NeuHome live values, the calibrate panel
			// and the live data card. The other ids cast their payloads but change nothing.
			DeviceDescriptor dev = (DeviceDescriptor) cb.payload;
			if (dev.connectionState == DeviceState.CONNECTING) {
			} else if (dev.connectionState == DeviceState.CONNECTED) {

			} else if (dev.connectionState == DeviceState.DISCONNECTED || dev.connectionState == DeviceState.CONNECTION_LOST) {
			}
		} else if (cb.msgId == 1) {
			DeviceDescriptor dev = (DeviceDescriptor) cb.payload;
			int deviceType = dev.deviceType;
		} else if (cb.msgId == 2) {
			DataPacket packet = (DataPacket) cb.payload;
			NeuHomeController.showLiveValues(packet);

			if (calibratePanel != null) {
				calibratePanel.onDataPacket(packet);
			}
			if (liveDataCard != null) {
				liveDataCard.onDataPacket(packet);
			}
		}

	}

	@Override
	public final DeviceAction chooseAction() {
		String[] options = {"Start Streaming", "Start Syncing", "Delete Memory"};
		// The three choices map to indices 0–2. Closing the dialog returns -1, which falls to
		// CANCELLED.
		int selectedAction = JOptionPane.showOptionDialog(null, "Choose an action for the Verisense device:", "Device Actions", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		switch (selectedAction) {
			case 0:
				return DeviceAction.START_STREAMING;
			case 1:
				return DeviceAction.START_SYNCING;
			case 2:
				return DeviceAction.DELETE_MEMORY;
			default:
				return DeviceAction.CANCELLED;
		}
	}

	@Override
	public final void onSyncPayload(DeviceDescriptor device) {

		// The first payload builds a 1000x150 always-on-top dialog with a spinning bar and a Done
		// button that stays disabled until onSyncCompleted; later payloads reuse it.
		if (this.progressDialog == null) {
            this.progressDialog = new JDialog();
            this.progressDialog.setTitle("Verisense Device Syncing");
            this.progressDialog.setIconImage(AppConfig.appIcon);
            this.progressDialog.setLayout(new BorderLayout());
            this.progressDialog.setSize(1000, 150);
            this.progressDialog.setLocationRelativeTo(null);
            this.progressDialog.setAlwaysOnTop(true);

            // Create progress label
            this.progressLabel = new JLabel("Waiting for payload...");
            this.progressLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
            this.progressLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.progressDialog.add(this.progressLabel, BorderLayout.CENTER);

            this.progressBar = new JProgressBar();
			this.progressBar.setIndeterminate(true); // Make it indeterminate
            this.progressDialog.add(this.progressBar, BorderLayout.NORTH);

			// Create done button
            this.dockResetButton = new JButton("Done");
            this.dockResetButton.setEnabled(false); // Disabled until the sync completes
            // Done disposes the dialog and clears the dialog, label and button references on the
            // event thread, so the next payload builds a fresh dialog.
            this.dockResetButton.addActionListener(e -> {
				if (this.progressDialog != null) {
					SwingUtilities.invokeLater(() -> {
						this.progressDialog.dispose();
						this.progressDialog = null;
						this.progressLabel = null;
						this.dockResetButton = null;
					});
				}
			});

			JPanel buttonPanel = new JPanel();
            buttonPanel.add(this.dockResetButton);
            this.progressDialog.add(buttonPanel, BorderLayout.SOUTH);

            this.progressDialog.setVisible(true);
        }

        // Double.toString always prints a decimal point: an index of 12 and a rate of 2048 show as
        // Payload Index : 12.0, Transfer Rate (bytes/s) : 2048.0.
        final String progressText = "Payload Index : " + Double.toString(((SyncPayload) device.userData).payloadIndex) + ", Transfer Rate (bytes/s) : " + Double.toString(((SyncPayload) device.userData).transferRate);

        if (this.progressDialog != null && this.progressLabel != null) {
            SwingUtilities.invokeLater(() -> this.progressLabel.setText(progressText));
        }
    }

	@Override
	public final void onSyncCompleted(DeviceDescriptor device) {
		SyncPayload payload = (SyncPayload) device.userData;
		final String syncPath = payload.binaryPath;

		// Update the progress dialog to indicate completion
        if (this.progressDialog != null && this.progressLabel != null) {
            // The completion text and the button and bar updates are each queued on the event
            // thread. The bar stops spinning and shows 100.
            SwingUtilities.invokeLater(() -> this.progressLabel.setText("<html>Sync Completed. Proceeding with file parsing.<br>Binary File can be found in:<br>" + syncPath + "</html>"));
			if (this.dockResetButton != null) SwingUtilities.invokeLater(() -> this.dockResetButton.setEnabled(true));
			if (this.progressBar != null) SwingUtilities.invokeLater(() -> {
				this.progressBar.setIndeterminate(false); // Stop the spinning bar
            	this.progressBar.setValue(100); // Set to 100% to indicate done
			});
        }

		// The binary path is the single argument to a parser jar run with the bundled Java runtime
		// under FileParser in the working directory, in a new log window.
		String parserArg = payload.binaryPath;
		try {
			JFrame logFrame = new JFrame("File Parser Logs");
			logFrame.setSize(1000, 600);
			logFrame.setIconImage(AppConfig.proIcon);
			JTextArea logArea = new JTextArea(20, 60);
			logArea.setEditable(false);
			logFrame.add(new JScrollPane(logArea), BorderLayout.CENTER);
			logFrame.pack();
			logFrame.setLocationRelativeTo(null);
			logFrame.setVisible(true);
			File userDir = new File(System.getProperty("user.dir"));
			File javaExe = new File(userDir, "FileParser/jre1.8.0_141/bin/java.exe");
			File jar = new File(userDir, "FileParser/VerisenseFileParserPC.jar");
			ProcessBuilder pb = new ProcessBuilder(javaExe.getAbsolutePath(), "-jar", jar.getAbsolutePath(), parserArg);
			pb.directory(userDir);
			Process process = pb.start();
			// Separate threads drain stdout and stderr so the child process cannot block on a full
			// pipe. A third thread waits for the exit and appends the exit code.
			Thread stdoutThread = new Thread(() -> pipeToArea(process.getInputStream(), logArea));
			Thread stderrThread = new Thread(() -> pipeToArea(process.getErrorStream(), logArea));
			stdoutThread.start();
			stderrThread.start();
			Thread waitThread = new Thread(() -> {
				try {
					int exitCode = process.waitFor();
					SwingUtilities.invokeLater(() -> logArea.append("\nProcess finished with exit code: " + exitCode));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			});
			waitThread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Appends every line of the stream to the text area on the event dispatch thread
	private static void pipeToArea(InputStream input, JTextArea area) {
		// try-with-resources closes the reader, and with it the stream, at end of output or on
		// error.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// finalLine is a copy because a lambda can capture only effectively final locals.
				// Moving the caret to the end keeps the newest line in view.
				String finalLine = line;
				SwingUtilities.invokeLater(() -> {
					area.append(finalLine + "\n");
					area.setCaretPosition(area.getDocument().getLength());
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
