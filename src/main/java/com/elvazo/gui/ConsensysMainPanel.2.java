package com.elvazo.gui;
import com.elvazo.demographics.DemographicsUiFactory;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.plot.PlotFrame;
import com.elvazo.managerPlatformHw.ShimmerOsInfo;
import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Main window content: toolbar at the top, a CardLayout stack of panels in the centre and a footer
 * at the bottom. It also handles the toolbar buttons' action commands. Many fields are static, so
 * building a second instance replaces cardController, configurePanel, dataManager,
 * deviceListPanel2, titleLabel and mainFrame for every user of them.
 */
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

	public static LinkedHashMap cardRegistry = new LinkedHashMap();

	public static final String dongleImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");
	private static String putOnFingerBandImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_FINGER_BAND_IMG_PATH");
	public static final String opticalSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_OPTICAL_SENSOR_IMG_PATH");
	private JToolBar toolBar;
	private JToggleButton recordButton;
	JButton enableWebcamButton;
	public JButton connectButton;
	public JButton manageDataButton;
	public JButton analyticsButton;
	public JButton bluetoothButton;
	public JButton gqButton;
	public JButton homeButton;
	public JButton notificationsButton;
	public JButton refreshButton;
	public JButton helpButton;
	private JLayeredPane badgeLayer;

	private Image backgroundImage;
	private Image foregroundImage;
	public Image manageDevicesGreyImage;
	public Image manageDevicesOrangeImage;
	public Image homeIcon;
	public Image manageDataOrangeImage;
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
	private Image fingerBandIcon;
	private Image gsrIcon;
	public Image bluetoothGreyImage;
	public Image bluetoothIconActive;
	public Image disconnectedImage;
	public Image analyticsIcon;
	public static Image noDataGreyImage;
	public Image successGreyImage;
	public Image downloadGreyImage;
	private PanelHome homePanel;
	public static ManageDevicesPanel cardController;
	public DockManagerPanel dockManager;
	public static PanelConfigure configurePanel;
	public static ManageDataPanel dataManager;
	public DemographicsUiFactory analyticsPanel;
	private com.elvazo.gui.gqTab.EventTrialsPanel eventTrialsPanel;
	private com.elvazo.gui.gqTab.TrialsTabPanel trialsTabPanel;
	private com.elvazo.gui.gqTab.ResultsPanel resultsPanel;
	private com.elvazo.gui.gqTab.SummaryPanel summaryPanel;
	private ManageDataTreePanel manageDataTreePanel;
	public LiveDataPanel liveDataCard;
	public CalibratePanel calibratePanel;
	public com.elvazo.gui.gqTab.GqPanel gqPanel;
	public GqListener gqListener;
	private com.elvazo.gui.components.ConfigDialogHelper configDialogHelper;
	private com.elvazo.gui.gqTab.GqPlotConfig gqPlotConfig;
	private com.elvazo.neuhome.NeuHomePanel neuHomePanel;
	public static DeviceListPanel deviceListPanel2;
	public AboutPanel aboutPanel;
	com.elvazo.gui.gqTab.RespondentIdPanel respondentIdPanel;
	private JPanel cardPanel;
	private JPanel cardPanel2;
	public com.elvazo.gui.components.FooterPanel aboutPanel2;
	private static JLabel titleLabel;

	private JButton closeButton;
	private JLabel notificationBadgeLabel;
	JLabel helpLabel;
	JLabel aboutLabel;
	JLabel upgradeLabel;
	JLabel manageLicensesLabel;
	JLabel endTrialLabel;
	JLabel faqLabel;
	JLabel userGuideLabel;
	JLabel videoAssistantLabel;
	private JLabel elapsedTimeLabel;
	public  JLabel gqStatusLabel;
	JDialog helpDialog;
	private Dimension smallDimension;

	/**
	 * Fixed size of the record toggle button in GQ builds.
	 */
	public static Dimension iconSize = new Dimension(38, 34);
	/**
	 * Fixed size of the respondent ID (webcam) button.
	 */
	public static Dimension buttonSize = new Dimension(40, 38);

	public static com.elvazo.updates.UpdateManager updateManager = null;
	public static UpdateCheckHandler shimmerDevice;

	/**
	 * Passed to UpdateManager.startInitialisation when the update check runs at startup.
	 */
	public static boolean autoUpdateEnabled = true;
	/**
	 * Preference key under node "ConsensysOSXSplashScreenSettings". It defaults to true, so the
	 * Mac notice shows until the user picks "Do Not Show Again".
	 */
	private static String osxSplashKey = "showDialog";

	private boolean flatRecordButton = true;
	boolean dialogFlag = false;

	/**
	 * These settings are read as text through Boolean.parseBoolean(value), so anything other than
	 * "true" (any case), including null, counts as off.
	 */
	public static com.elvazo.settings.SettingEntry checkForUpdatesCheckBox = new com.elvazo.settings.SettingEntry("JCheckBox", "", null);
	public static com.elvazo.settings.SettingEntry accelCheckBox = new com.elvazo.settings.SettingEntry("JCheckBox", "", null);
	public static com.elvazo.settings.SettingEntry generalCheckBox = new com.elvazo.settings.SettingEntry("JCheckBox", "", null);
	public static com.elvazo.settings.SettingEntry displayModeSetting;
	public static com.elvazo.settings.SettingEntry bluetoothCheckBox;
	public static com.elvazo.settings.SettingEntry primaryModeSetting;
	public static com.elvazo.settings.SettingEntry secondaryModeSetting;
	public static com.elvazo.settings.SettingEntry tertiaryModeSetting;
	public static LinkedHashMap checkBoxMap;
	public static com.elvazo.settings.SettingEntry radioButtonSetting;
	public static com.elvazo.settings.SettingEntry loggingSetting;
	public StartupDialog dataHolder;
	SettingsPanel dockTimer;

	static HashMap componentMap;
	public static LinkedHashMap newUpdates;
	public static ConsensysFrame mainFrame;
	static com.elvazo.driverUtilities.DebugLogger logger;
	private boolean dockInitialised;
	private boolean closing;



	List enabledManagers;

	private Set itemSet;

	/**
	 * Builds the whole UI in a fixed order: analytics setup, the Mac notice, the required library
	 * check (which can end the process), manager selection, images, toolbar, panels and cards,
	 * dock initialisation, then the update check. Later steps read fields set by earlier ones, so
	 * keep the order when moving code.
	 */
	public ConsensysMainPanel(ConsensysFrame referenceToLocalFrame) {
		// One radio-button setting per plot display mode, keyed by the mode. Because checkBoxMap
		// is static, a later construction overwrites the same keys.
		for (int i = 0; i < PlotFrame.displayModes.length; i++) {
			checkBoxMap.put(PlotFrame.displayModes[i],new com.elvazo.settings.SettingEntry("JRadioButton", "", null));
		}
		this.dataHolder = new StartupDialog();
		this.dockInitialised = false;
		this.closing = false;
		this.enabledManagers = new ArrayList();
		this.itemSet = new HashSet();
		// Analytics only runs in licensed editions that are not FACTORY releases. Every other
		// build leaves tracking disabled.
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()
				&& com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.releaseType != com.elvazo.driverUtilitiesClosed.ReleaseType.FACTORY) {
			// Platform detection runs once. OS_CURRENT stays UNCHECKED only until initPlatform has
			// run.
			if (ShimmerOsInfo.OS_CURRENT == OS.UNCHECKED) {
				com.elvazo.consensys.common.AppConfig.initPlatform();
			}
			// The notice is modal, so tracking cannot start until the user dismisses it.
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
			com.elvazo.googleAnalytics.AnalyticsPreferences.initialise();

			com.elvazo.googleAnalytics.AnalyticsTracker.clientId = com.elvazo.googleAnalytics.AnalyticsPreferences.getClientId();
			// This client ID value acts as the opt-out marker. Any other ID turns tracking on.
			if (com.elvazo.googleAnalytics.AnalyticsTracker.clientId.equals("nopermissionforanalytics")) {
				com.elvazo.googleAnalytics.AnalyticsTracker.enabled = false;
			} else {
				com.elvazo.googleAnalytics.AnalyticsTracker.enabled = true;
			}
			com.elvazo.googleAnalytics.AnalyticsTracker.launchCount = com.elvazo.googleAnalytics.AnalyticsPreferences.getLaunchCount().intValue();
			// Saved after the client ID and launch count are read, before the tracker starts.
			com.elvazo.googleAnalytics.AnalyticsPreferences.save();

			com.elvazo.googleAnalytics.AnalyticsTracker.start();

		}
		else {
			com.elvazo.googleAnalytics.AnalyticsTracker.enabled = false;
		}
		String title = "";
		Object[] options = new Object[]{"Close", "Do Not Show Again"};
		Preferences prefs;
		String text;
		int selection;
		// The assignment to prefs inside the condition only happens for licensed Mac builds,
		// because && short-circuits. prefs is used only inside this branch.
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition() && com.elvazo.consensys.common.AppConfig.isMac()
			&& (prefs = Preferences.userRoot().node("ConsensysOSXSplashScreenSettings")).getBoolean(osxSplashKey, true)) {
			title = "";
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

			// Adds a second numbered note when Shimmer3R programming is not supported on Mac.
			if (!com.elvazo.programming.ProgrammingSupport.isShimmer3RSupportedOnMac()) {
				text += "<br><br>"
						+ "<b>2) Shimmer3R</b> firmware programming on Mac is currently only supported on the Basic Dock";
			}
			// Closes the outer centred div opened at the start of the text.
			text += "</div></html>";
			// Option type 0 is YES_NO_OPTION and message type 1 is INFORMATION_MESSAGE. The
			// buttons come from options, and the return value is the chosen index.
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
			// Index 1 is "Do Not Show Again". Picking "Close" or closing the window (which returns
			// -1) keeps the notice for the next launch.
			if (selection == 1) {
				prefs.putBoolean(osxSplashKey, false);
			}
		}

		// The startup dialog is created and centred but stays hidden here.
		this.dataHolder.setLocationRelativeTo(null);
		this.dataHolder.setVisible(false);
		// Verify the required external libraries are present before continuing
		Boolean libraryMissing = false;
		File libraryFile = new File(com.elvazo.consensys.common.AppConfig.consensysLibDir);
		logger.log((Object) ("libraryFileConsensys: " + libraryFile));
		File libraryFileConsensysGQ = new File(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.rootDir + com.elvazo.consensys.common.AppConfig.fileSeparator + com.elvazo.consensys.common.AppConfig.appName + "_lib");
		logger.log((Object) ("libraryFileConsensysGQ: " + libraryFileConsensysGQ));
		logger.log((Object) ("exe32feetapps: " + com.elvazo.consensys.common.AppConfig.bluetooth32feetToolsDir));
		logger.log((Object) "Check For Required External Lib Files BEGIN");
		logger.log((Object) ("Checking in folder: " + libraryFile));
		// The main lib folder is preferred. The appName + "_lib" folder under rootDir is only a
		// fallback.
		if (libraryFile.exists() || libraryFileConsensysGQ.exists()) {
			File libraryFolder;
			if (libraryFile.exists()) {
				libraryFolder = libraryFile;
			} else {
				libraryFolder = libraryFileConsensysGQ;
			}
			// listFiles() returns null when the path is not a directory or cannot be read. That
			// counts as a missing library, the same as an empty folder.
			if (libraryFolder.listFiles() != null) {
				if (libraryFolder.listFiles().length > 0) {
					// The required list is loaded once, and the platform is set up first because
					// loading is keyed by AppConfig.osType.
					if (com.elvazo.consensys.common.RequiredLibraries.fileNames.size() == 0) {
						if (ShimmerOsInfo.OS_CURRENT == OS.UNCHECKED) {
							com.elvazo.consensys.common.AppConfig.initPlatform();
						}
						com.elvazo.consensys.common.RequiredLibraries.load(com.elvazo.consensys.common.AppConfig.osType);
					}
					File[] files = libraryFolder.listFiles();
					List fileArray = new ArrayList();

					for (int i = 0; i < files.length; ++i) {
						fileArray.add(files[i].getName());
					}

					// Only the first name in RequiredLibraries.fileNames is compared with the
					// folder contents. If that list is empty, the check passes.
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

		if (libraryMissing) {
			// Message type 0 is ERROR_MESSAGE. The process exits before any UI is built.
			JOptionPane.showMessageDialog(null, "All required library files not found. Exiting application..", "Error", 0);
			System.exit(0);
		}

		logger.log((Object) "Check For Required External Lib Files FINISHED");
		logger.log((Object) "Create Update Check Object");
		// Passed to UpdateManager as its listener further down.
		shimmerDevice = new UpdateCheckHandler(this);


		logger.log((Object) "Create Default Folders If Required BEGIN");
		// Default folders are created before any panel is constructed.
		com.elvazo.consensys.common.SettingsDefaults.createDefaultFolders();
		logger.log((Object) "Default Folders If Required FINISHED");
		mainFrame = referenceToLocalFrame;
		this.cardPanel = new JPanel();
		this.cardPanel.setSize(1024, 650);
		this.cardPanel.setLayout(new BorderLayout());
		this.cardPanel.setBackground(Color.white);
		// A click that closes an open popup menu is consumed, so it does not also trigger the
		// component under the cursor.
		UIManager.put("PopupMenu.consumeEventOnClose", Boolean.valueOf(true));
		ConsensysSessionManager session = this;

		List alwaysActive;
		(alwaysActive = new ArrayList()).add(com.elvazo.consensysApi.Abstract.ManagerType.DOCK_MANAGER);
		alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.IMPORT_MANAGER);
		alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.ALGORITHM_MANAGER);
		// NeuHome builds also set neuHomeMode on the session.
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
			// The gRPC server is added for every licensed release that is not PUBLIC.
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
		// VIDEO_MANAGER can be added twice, for example in a Pro-licensed internal build.
		// applyManagers receives the list as built.
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ() || com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.isInternalBuild() || com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.VIDEO_MANAGER);
		}
		if (com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.NEUROHOME_SERVER);
			alwaysActive.add(com.elvazo.consensysApi.Abstract.ManagerType.S3_UPLOAD_MANAGER);
		}
		// Replaces the empty list created earlier.
		this.enabledManagers = alwaysActive;
		// This runs before the toolbar and cards are built, and both of those check
		// activeManagers.
		this.applyManagers(this.enabledManagers);
		logger.log((Object) "Setup Sub Panels and Dialogs BEGIN");
		ConsensysMainPanel imgSelf = this;
		// Every image is loaded from the classpath root. If a resource is missing, getResource
		// returns null and ImageIcon(URL) throws, which aborts construction.
		imgSelf.backgroundImage = (new ImageIcon(imgSelf.getClass().getResource("/quick grey.png"))).getImage();
		imgSelf.foregroundImage = (new ImageIcon(imgSelf.getClass().getResource("/quick orange.png"))).getImage();
		imgSelf.manageDevicesGreyImage = (new ImageIcon(imgSelf.getClass().getResource("/manageDevices grey.png"))).getImage();
		imgSelf.manageDevicesOrangeImage = (new ImageIcon(imgSelf.getClass().getResource("/manageDevices orange.png"))).getImage();
		// Scale hint 4 is Image.SCALE_SMOOTH. These 96x96 copies are scaled again to toolbar size
		// (28x28, 18x24 or 30x30) when the buttons are made.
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
		// Orientation 0 is horizontal. Items are added left to right in the order below.
		self.toolBar = new JToolBar(0);
		self.toolBar.setBackground(Color.white);
		self.toolBar.setBorder(null);
		self.toolBar.setFloatable(false);
		self.toolBar.setRollover(true);
		// GQ builds give the toolbar a preferred height of 60.
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.setPreferredSize(new Dimension(100, 60));
		}

		self.smallDimension = new Dimension(75, 100);
		ImageIcon icon = new ImageIcon(com.elvazo.consensys.common.AppConfig.toolbarLogo);
		self.closeButton = new JButton();
		self.closeButton.setIcon(icon);
		self.closeButton.setBackground((Color) null);
		self.closeButton.setBorderPainted(false);
		self.closeButton.setFocusPainted(false);
		self.closeButton.setOpaque(false);
		self.closeButton.setContentAreaFilled(false);
		// The logo and the home button send the same "Home Card" command.
		self.closeButton.setActionCommand("Home Card");
		self.closeButton.addActionListener(self);
		self.closeButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.closeButton.addMouseListener(new LogoHoverListener(self));

		self.homeButton = new JButton();
		self.homeButton.setPreferredSize(new Dimension(32, 32));
		self.homeButton.setMaximumSize(new Dimension(32, 32));
		self.homeButton.setIcon(new ImageIcon(self.homeGreyImage.getScaledInstance(28, 28, 4)));
		// Alignment 2 is SwingConstants.LEFT.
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
		self.enableWebcamButton = new JButton();

		// This is called before the tooltip and icon lines below, so those lines take effect after
		// it.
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
		self.connectButton = new JButton("MANAGE DEVICES");
		self.connectButton.setIcon(new ImageIcon(self.manageDevicesGreyImage.getScaledInstance(28, 28, 4)));
		// Action commands must match the card names used when cards are added to cardPanel2
		// ("Setup Card", "ManageData Card", "Analytics Panel", "Live Data Card", "GQ Card").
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
		self.bluetoothButton = new JButton("LIVE DATA");
		self.bluetoothButton.setIcon(new ImageIcon(self.bluetoothGreyImage.getScaledInstance(18, 24, 4)));
		self.bluetoothButton.setActionCommand("Live Data Card");
		self.bluetoothButton.addMouseListener(new LiveDataHoverListener(self));
		self.styleButton(self.bluetoothButton);
		// Shares the "LIVE DATA" text with bluetoothButton but opens the GQ card. It is only
		// placed on the toolbar in GQ builds.
		self.gqButton = new JButton("LIVE DATA");
		self.gqButton.setIcon(new ImageIcon(self.disconnectedImage.getScaledInstance(30, 30, 4)));
		self.gqButton.setActionCommand("GQ Card");
		self.gqButton.addMouseListener(new GqHoverListener(self));
		self.styleButton(self.gqButton);
		// Hidden at start. It is only placed on the toolbar in GQ builds.
		self.gqStatusLabel = new JLabel("", ToolbarIcons.minimiseIcon, 2);
		self.gqStatusLabel.setToolTipText("Minimise visualisation");
		self.gqStatusLabel.setVisible(false);
		self.gqStatusLabel.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.gqStatusLabel.addMouseListener(new MinimiseLabelMouseListener(self));
		titleLabel = new JLabel("");
		titleLabel.setForeground(Color.gray);
		// Style 0 is Font.PLAIN.
		titleLabel.setFont(new Font("Calibri", 0, 11));
		titleLabel.setOpaque(false);
		titleLabel.setFocusable(false);
		titleLabel.setHorizontalAlignment(2);
		// Minimum, preferred and maximum are all 210x50, so changing the title text never resizes
		// the label or shifts the toolbar.
		titleLabel.setPreferredSize(new Dimension(210, 50));
		titleLabel.setMaximumSize(new Dimension(210, 50));
		titleLabel.setMinimumSize(new Dimension(210, 50));
		setTitle("");
		self.notificationsButton = new JButton();
		self.notificationsButton.setActionCommand("Notifications");
		self.notificationsButton.setIcon(new ImageIcon(self.bellGreyImage.getScaledInstance(28, 28, 4)));
		self.notificationsButton.setHorizontalAlignment(2);
		self.notificationsButton.setBorderPainted(false);
		// JLayeredPane has no layout manager, so the button and badge need explicit sizes to be
		// visible.
		self.notificationsButton.setSize(50, 50);
		self.notificationsButton.setFocusPainted(false);
		self.notificationsButton.setOpaque(true);
		self.notificationsButton.setContentAreaFilled(false);
		self.notificationsButton.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
		self.notificationsButton.addActionListener(self);
		self.notificationsButton.addMouseListener(new NotificationsHoverListener(self));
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
		// Undecorated, non-modal single-column menu. Its entries depend on the edition: User Guide
		// first and About last.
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
		if (com.elvazo.consensys.common.AppConfig.isStandardEdition() || com.elvazo.consensys.common.AppConfig.isProEvalEdition()) {
			self.helpDialog.add(self.upgradeLabel);
		} else if (com.elvazo.consensys.common.AppConfig.isProEdition() || com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
			self.helpDialog.add(self.manageLicensesLabel);
		}

		if (com.elvazo.consensys.common.AppConfig.isProEvalEdition()) {
			self.helpDialog.add(self.endTrialLabel);
		}
		self.helpDialog.getContentPane().add(self.aboutLabel);
		self.helpDialog.addWindowFocusListener(new HelpDialogFocusListener(self));
		self.badgeLayer = new JLayeredPane();
		self.badgeLayer.setMinimumSize(new Dimension(50, 50));
		self.badgeLayer.setPreferredSize(new Dimension(50, 50));
		self.badgeLayer.setMaximumSize(new Dimension(50, 50));
		self.badgeLayer.setVisible(true);
		self.badgeLayer.add(self.notificationsButton);
		// The badge starts hidden with the count "0".
		self.notificationBadgeLabel = new JLabel("0");
		self.notificationBadgeLabel.setVisible(false);
		self.notificationBadgeLabel.setSize(15, 15);
		// Alignment 0 is SwingConstants.CENTER.
		self.notificationBadgeLabel.setVerticalAlignment(0);
		self.notificationBadgeLabel.setHorizontalAlignment(0);
		self.notificationBadgeLabel.setForeground(Color.WHITE);
		self.notificationBadgeLabel.setOpaque(true);
		self.notificationBadgeLabel.setBackground(new Color(187, 89, 19));
		self.notificationBadgeLabel.setFont(new Font("Calibri", 0, 12));
		self.notificationBadgeLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 1), new EmptyBorder(2, 0, 0, 0)));
		// The button has not been positioned yet, so its location is (0,0). On Mac the 15x15 badge
		// lands at (25,35), elsewhere at (35,35). At x=35 its right edge meets the 50-wide layer.
		int posValue = 35;
		if (com.elvazo.consensys.common.AppConfig.isMac()) {
			posValue = 25;
		}

		self.notificationBadgeLabel.setLocation(self.notificationsButton.getLocation().x + posValue, self.notificationsButton.getLocation().y + 35);
		// The constraint 2 is boxed to Integer, so the badge goes on layer 2, above the button on
		// the default layer 0.
		self.badgeLayer.add(self.notificationBadgeLabel, 2);
		self.toolBar.addSeparator(new Dimension(10, 0));
		self.toolBar.add(self.closeButton);
		// NeuHome builds show no Manage Devices or Manage Data buttons.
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
			// The analytics button in licensed builds depends on RESULT_AGGREGATOR being active.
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

		// The title label only appears in non-GQ builds.
		if (!com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator(new Dimension(20, 0));
			self.toolBar.add(titleLabel);
		}

		// The glue pushes everything added after it to the right edge.
		self.toolBar.add(Box.createHorizontalGlue());

		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			ConsensysMainPanel main = self;

			ConsensysMainPanel mainAlias = main;
			JToggleButton button;

			(button = new JToggleButton("")).setEnabled(false);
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
			// The recording icon shows both while the button is pressed and while it is selected.
			button.setPressedIcon(ToolbarIcons.recordingIcon);
			button.setSelectedIcon(ToolbarIcons.recordingIcon);
			button.addMouseListener(com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.createHandCursorListener());
			button.addMouseListener(new RecordButtonMouseListener(mainAlias, button));
			button.addActionListener(new RecordButtonActionListener(mainAlias, button));
			self.recordButton = button;

			main.configDialogHelper = new com.elvazo.gui.components.ConfigDialogHelper();
			main.refreshPanels();
			JLabel label;
			(label = new JLabel("", 0)).setFont(new Font("Calibri", 0, 17));
			label.setForeground(Color.gray);
			main.elapsedTimeLabel = label;
			main.resetElapsedTime();
			main.toolBar.addSeparator(new Dimension(10, 0));
			JToolBar toolBar = main.toolBar;
			ConsensysMainPanel host = main;
			JPanel panel;
			(panel = new JPanel()).setLayout(new BoxLayout(panel, 0));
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
			main.toolBar.add(main.configDialogHelper);
			main.toolBar.addSeparator(new Dimension(10, 0));

		}

		self.toolBar.add(self.homeButton);
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			self.toolBar.addSeparator(new Dimension(10, 0));
			self.toolBar.add(self.gqStatusLabel);
		}

		// Adds an extra 10 px gap before the notification badge on Mac.
		if (com.elvazo.consensys.common.AppConfig.isMac()) {
			self.toolBar.add(Box.createRigidArea(new Dimension(10, 0)));
		}

		// NeuHome builds have no notifications or settings buttons.
		if (!com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			self.toolBar.add(self.badgeLayer);
			self.toolBar.add(self.refreshButton);
		}

		self.toolBar.add(self.helpButton);
		self.cardPanel.add(self.toolBar, "North");
		// updateDelay is set to 400L only when RESULT_AGGREGATOR is enabled and the build is
		// NeuHome or licensed. The aggregator is started here only in unlicensed builds.
		if (this.enabledManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {
			if (com.elvazo.consensys.common.AppConfig.isNeuHome() || com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				updateDelay = 400L;
			}

			if (!com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				this.startResultAggregator();
			}
		}

		ConsensysMainPanel main = this;
		// configurePanel may not exist yet on the first construction. The dockTimer fields are set
		// again once all panels are built.
		this.dockTimer = new SettingsPanel(main, configurePanel);
		main.homePanel = new PanelHome();
		main.homePanel.setMainPanel(main);
		main.gqListener = new GqListener(main);
		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			main.gqPlotConfig = new com.elvazo.gui.gqTab.GqPlotConfig(main);
		}

		cardController = new ManageDevicesPanel(main);
		main.dockManager = new DockManagerPanel(main);
		main.dockManager.setMainPanel(main);
		main.dockManager.setCardController(cardController);
		main.dockManager.setSelectedIndex(-1);
		(configurePanel = new PanelConfigure()).setMainPanel(main);
		ManageDevicesPanel cards = cardController;
		ManageDevicesPanel cardCtrl = cards;
		cards.mainPanel = main;
		cardController.setDockManager(main.dockManager);
		cardController.setConfigurePanel(configurePanel);
		main.calibratePanel = new CalibratePanel(main);
		dataManager = new ManageDataPanel(main);

		main.eventTrialsPanel = new com.elvazo.gui.gqTab.EventTrialsPanel(main, com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.isInternalBuild(), com.elvazo.gui.gqTab.TrialGrouping.TRIALS_PER_EVENT);
		main.trialsTabPanel = new com.elvazo.gui.gqTab.TrialsTabPanel(main);
		main.resultsPanel = new com.elvazo.gui.gqTab.ResultsPanel();
		main.summaryPanel = new com.elvazo.gui.gqTab.SummaryPanel();
		main.manageDataTreePanel = new ManageDataTreePanel(main, dataManager, main.eventTrialsPanel, main.trialsTabPanel, main.resultsPanel, main.summaryPanel);
		main.analyticsPanel = new DemographicsUiFactory(main);
		main.neuHomePanel = new com.elvazo.neuhome.NeuHomePanel();
		if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
			// liveDataCard stays null outside licensed editions and is only added as a card there.
			main.liveDataCard = new LiveDataPanel(main);
		}

		if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
			// gqPanel stays null outside GQ builds and is only added as a card there.
			main.gqPanel = new com.elvazo.gui.gqTab.GqPanel(main);
		}

		deviceListPanel2 = new DeviceListPanel(main);
		main.aboutPanel = new AboutPanel();
		main.respondentIdPanel = new com.elvazo.gui.gqTab.RespondentIdPanel("Add Respondant ID Panel", "Add Respondent ID(s)", "Add a text identifier for each Shimmer in this session", main);
		// CardLayout shows the first card added, so startup shows "NeuHome Card" in NeuHome builds
		// and "Home Card" otherwise.
		main.cardPanel2 = new JPanel(new CardLayout());
		if (com.elvazo.consensys.common.AppConfig.isNeuHome()) {
			main.cardPanel2.add(main.neuHomePanel, "NeuHome Card");
			neuHomeController = new com.elvazo.neuhome.NeuHomeController(main.neuHomePanel, createNeuHomeConfig(), main);
		} else {
			main.cardPanel2.add(main.homePanel, "Home Card");
			main.cardPanel2.add(cardController, "Setup Card");
			main.cardPanel2.add(configurePanel, "Configure Panel");
			main.cardPanel2.add(main.calibratePanel, "Calibrate Panel");
			if (com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
				// The Consensys edition uses the tree view under the same card name that other
				// editions use for dataManager.
				main.cardPanel2.add(main.manageDataTreePanel, "ManageData Card");
			} else {
				main.cardPanel2.add(dataManager, "ManageData Card");
			}

			if (com.elvazo.consensys.common.AppConfig.isLicensedEdition()) {
				main.cardPanel2.add(main.liveDataCard, "Live Data Card");
				if (main.activeManagers.contains(com.elvazo.consensysApi.Abstract.ManagerType.RESULT_AGGREGATOR)) {
					main.cardPanel2.add(main.analyticsPanel, "Analytics Panel");
				}
			}

			if (com.elvazo.consensys.common.AppConfig.isGqOrNeuroLynQ()) {
				main.cardPanel2.add(main.gqPanel, "GQ Card");
			}

			if (com.elvazo.consensys.common.AppConfig.isConsensysEdition()) {
				main.cardPanel2.add(main.analyticsPanel, "Analytics Panel");
			}
		}

		main.cardPanel.add(main.cardPanel2, "Center");
		ConsensysMainPanel host = this;
		aboutPanel2 = new com.elvazo.gui.components.FooterPanel(host);
		host.cardPanel.add(host.aboutPanel2, "South");
		// Navigation starts hidden.
		host.setNavigationVisible(false);
		this.refreshViews();
		setNotificationsIcon(Boolean.FALSE);
		logger.log((Object) "Setup Sub Panels and Dialogs FINISHED");
		// Set again now that configurePanel and every card exist.
		this.dockTimer.mainPanel = this;
		this.dockTimer.configurePanel = configurePanel;
		StartupStatus.setText("Initialising Docks and Bases..");
		// The static edition flag is set before the dock worker starts.
		com.elvazo.managers.span.SpanManager2.consensysEdition = com.elvazo.consensys.common.AppConfig.isConsensysEdition();

		(new DockInitialisationWorker(this)).execute();
		// The visible state follows accelCheckBox. Any value other than "true" hides it.
		setVisibleState(Boolean.valueOf(Boolean.parseBoolean(accelCheckBox.value)));
		SettingsPanel.initialise();
		componentMap = new HashMap();
		NotificationEntry versionCheckCard = new NotificationEntry("Version Checking still running...", noDataGreyImage, null, null);
		// Key 0 holds a placeholder notification while the version check runs.
		componentMap.put(0, versionCheckCard);
		logger.log((Object) "Update Check BEGIN");
		// updateManager stays null when update checks are off.
		if (Boolean.parseBoolean(checkForUpdatesCheckBox.value)) {
			setTitle("Checking for Updates..");
			(updateManager = new com.elvazo.updates.UpdateManager(com.elvazo.consensys.common.AppConfig.appName,
					com.elvazo.consensys.common.AppConfig.releaseVersion,
					com.elvazo.consensys.common.AppConfig.appVersion,
					com.elvazo.consensys.common.AppConfig.osType.toString(),
					com.elvazo.consensys.common.AppConfig.shimmer3SamplesDir,
					com.elvazo.consensys.common.AppConfig.shimmer3UsersDir,
					com.elvazo.consensys.common.AppConfig.shimmer3RSamplesDir,
					com.elvazo.consensys.common.AppConfig.shimmer3RUsersDir,
					com.elvazo.consensys.common.AppConfig.shimmer4SamplesDir,
					com.elvazo.consensys.common.AppConfig.shimmer4UsersDir,
					com.elvazo.consensys.common.AppConfig.binDir,
					com.elvazo.consensys.common.AppConfig.documentationDir,
					com.elvazo.consensys.common.AppConfig.shimmerAppDirWithSeparator,
					com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.isInternalBuild(), com.elvazo.driverUtilitiesClosed.ButtonMouseListeners.getBuildChannel())).setListener(shimmerDevice);
			updateManager.startInitialisation(autoUpdateEnabled);
		}

		logger.log((Object) "Update Check FINISHED");
		if (Boolean.parseBoolean(checkForUpdatesCheckBox.value)) {
			// With checks on, the label shows the current time as the last check.
			this.dockTimer.lastUpdateCheckLabel.setText("<html> <font style= color:#464646;'>Last Update Check:  </font>" + com.elvazo.driverUtilities.DebugLogger.formatTimestamp(Long.toString(Calendar.getInstance().getTimeInMillis()), Boolean.FALSE) + "</html>");
		} else {
			JLabel lastCheckLabel = this.dockTimer.lastUpdateCheckLabel;
			SettingsPanel settings = this.dockTimer;
			// With checks off, the stored setting must hold a number of milliseconds.
			// Long.parseLong throws on anything else.
			lastCheckLabel.setText("<html> <font style= color:#464646;'>Last Update Check:  </font>" + com.elvazo.driverUtilities.DebugLogger.formatTimestamp(Long.toString(Long.parseLong((String) SettingsPanel.lastUpdateCheckSetting.getValue())), Boolean.FALSE) + "</html>");
		}

		// The resize listener is added last, after every component it could affect exists.
		mainFrame.addComponentListener(new FrameResizeListener(this));
	}

}
