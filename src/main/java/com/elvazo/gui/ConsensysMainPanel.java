package com.elvazo.gui;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.gui.gqTab.DialogNumberOfShimmerGQsLogging;
import com.elvazo.gui.progressImport.ImportProgressCard;
import com.elvazo.gui.progressImport.ImportProgressPanel;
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

/**
 * Main Consensys panel. Most fields are static, so every instance shares them and they stay alive
 * as long as the class is loaded. Instance fields hold this panel's widgets, images and timers.
 */
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

	/**
	 * Shared by every instance. Iteration follows the order in which cards were put in.
	 */
	public static LinkedHashMap cardRegistry = new LinkedHashMap();
	public String currentCard = "Home Card";
	private String brAmpExpansionImagePath = "/expansion info br amp.png";
	private String gsrExpansionImagePath = "/expansion info gsr.png";
	private String exgShimmerImagePath = "/exgshimmer.png";
	/**
	 * These label-bundle lookups run once, when the class first loads. An exception from any of
	 * them aborts class initialization, and every later use of the class then fails. The final
	 * fields are not compile-time constants, so other classes read their values at run time and do
	 * not copy the text in.
	 */
	public static final String dongleImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");
	private static String turnOnSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("TURN_ON_SENSOR_IMG_PATH");
	private static String putOnFingerBandImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_FINGER_BAND_IMG_PATH");
	public static final String opticalSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_OPTICAL_SENSOR_IMG_PATH");
	public static final String gsrOnlyMessage = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_SENSORS_GSR_ONLY");
	private static String pairGetSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PAIR_GET_SENSOR_IMG_PATH");
	public static final String connectSensorImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("CONNECT_SENSOR_IMG_PATH");
	private static String trialCompletedImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("TRIAL_COMPLETED");
	private javax.swing.JToolBar toolBar;
    private javax.swing.JToggleButton recordButton;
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

	private javax.swing.JLayeredPane badgeLayer;
	private Image backgroundImage;
	private Image foregroundImage;
	public Image homeIconN;
	public Image homeIconO;
	public Image homeIcon;
	public Image homeIconQ;
	public Image homeIconR;
	public Image analyticsGreyImage;
	public Image analyticsIconActive;
	public Image homeIconU;
	public Image hideHomeImage;
	public Image bellGreyImage;
	public Image bellOrangeImage;
	public Image homeIconY;
	public Image homeIconZ;
	public Image homeIconAa;
	public Image homeIconAb;
	private Image backGreyImage;
	private Image nextGreyImage;
	private Image fingerBandIcon;
	private Image gsrIcon;
	public Image bluetoothGreyImage;
	public Image bluetoothIconActive;
	public Image disconnectedImage;
	public Image analyticsIcon;
	public static Image iconAg;
	public Image iconAh;
	public Image downloadGreyImage;
	private PanelHome homePanel;
	/**
	 * Static, so each assignment replaces the controller for every instance. The same holds for
	 * configurePanel and dataManager.
	 */
	public static CardController cardController;
	public DockManager dockManager;
	public CardLayoutHelper cardLayoutHelper = new CardLayoutHelper();
	public static PanelConfigure configurePanel;
	public static DataManager dataManager;
	public com.elvazo.demographics.DemographicsUiFactory demographicsUiFactory;
	private com.elvazo.gui.gqTab.GqLoggingPanel gqLoggingPanel;
	private com.elvazo.gui.gqTab.EventPanel eventPanel;
	private com.elvazo.gui.gqTab.GqSettingsPanel gqSettingsPanel;
	private com.elvazo.gui.gqTab.GqStatusPanel gqStatusPanel;
	private DataManagementPanel dataManagementPanel;
	public LiveDataCard liveDataCard;
	public CalibratePanel calibratePanel;
	public com.elvazo.gui.gqTab.GqPanel gqPanel;
	public GqListener gqListener;
	private com.elvazo.gui.dialogs.ConfigDialogHelper configDialogHelper;
	private com.elvazo.gui.gqTab.GqPlotConfig gqPlotConfig;
	private com.elvazo.neuhome.NeuHomePanel neuHomePanel;
	private DialogNumberOfShimmerGQsLogging gqLoggingDialog;
	public DataLogDialog dataLogDialog;
	private ProgressConfigureHolder progressConfigureHolder;
	public DialogProgressConfigure configureProgressDialog;
	public DialogProgressBtPairUnpair pairingDialog;
	public com.elvazo.demographics.AlgorithmProgressPanel algorithmProcess;
	private ImportProgressCard importCard;
	public ImportProgressPanel importPanel;
	public com.elvazo.gui.progressImport.SessionProgressPanel addSessionsCard;
	public static DeviceListTable deviceListPanel2;
	public DeviceListPanel deviceListPanel;
	public SensorGuidePanel sensorOnePanel;
	public SensorGuidePanel gsrGuide;
	public SensorGuidePanel extraGuide;
	public AboutPanel aboutPanel;
	com.elvazo.gui.gqTab.GqLoggingTable gqLoggingTable;
	public CardHolder processDataCardHolder;
	public CardHolder scanCardHolder;
	public CardHolder syncCardHolder;
	public ExgSetupPanel exgSetupPanel;
	public FilterPanel filterPanel;
	public SyncPanel syncPanel;
	public ConnectPanel connectPanel;
	private JPanel cardPanel;
	private JPanel cardPanel2;
	public com.elvazo.gui.dialogs.AboutInfoPanel aboutPanel2;
	private static javax.swing.JLabel titleLabel;
	private javax.swing.JButton closeButton;
	private javax.swing.JLabel notificationBadgeLabel;
	JLabel helpLabel;
	JLabel aboutLabel;
	JLabel labelQ;
	JLabel labelR;
	JLabel endTrialLabel;
	JLabel faqLabel;
	JLabel labelU;
	JLabel labelV;
	private javax.swing.JLabel elapsedTimeLabel;
	public JLabel gqStatusLabel;
	JDialog helpDialog;
	private Dimension smallDimension;
	/**
	 * Buttons are 2 pixels wider and 4 pixels taller than the icons they carry: 40x38 against
	 * 38x34. Both Dimension objects are shared through static fields, so changing one changes it
	 * for every user.
	 */
	public static Dimension iconSize = new Dimension(38, 34);
	public static Dimension buttonSize = new Dimension(40, 38);
	TreeMap sortedMap;
	com.elvazo.updates.info.UpdateDetails sensorDeviceDriver;
	/**
	 * Starts null. shimmerDevice below has no initializer, so it is null as well until set.
	 */
	public static com.elvazo.updates.UpdateManager deviceConfig = null;
	public static DeviceModel shimmerDevice;
	public static boolean autoUpdateEnabled = true;
	public static boolean flagTwo = false;
	private static boolean flagThree = false;
	private static boolean flagFour = true;
	public static boolean flagFive = false;
	public static boolean autoTrialEnabled = true;
	public static boolean configSaved = true;
	/**
	 * Has no initializer, so it starts false.
	 */
	public static boolean flagEight;
	public static boolean flagNine = false;
	public static boolean databaseFailed = false;
	private static String osxSplashKey = "showDialog";
	private boolean flatRecordButton = true;
	boolean dialogFlag = false;
	/**
	 * transient keeps this timer out of the serialized form. After deserialization the field is
	 * null and must be recreated before use. The same holds for sdTimer and blinkTimer.
	 */
	private transient Timer refreshTimer;
	/**
	 * timerDelayTwo and timerDelay both start at 1000 but are separate fields, so changing one
	 * leaves the other as it was.
	 */
	private int timerDelayOne = 14;
	private int timerDelayTwo = 1000;
	private int timerDelay = 1000;
	long gqStartTime = 0;
	protected transient Timer sdTimer;
	public long lastUpdateTwo = 0;
	private transient Timer blinkTimer;
	public long dbStartTime = 0;
	/**
	 * These static descriptors are created once per class load, in declaration order. Each sets
	 * only a Swing type name; the other two arguments are an empty string and null.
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
	 * Starts empty. As a LinkedHashMap it returns keys in the order they were put in when
	 * iterated.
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
	public DataHolder dataHolder;
	DockTimer dockTimer;
	/**
	 * Neither this map nor newUpdates has an initializer, so both are null until assigned, and
	 * readers must allow for that.
	 */
	static HashMap componentMap;
	public static LinkedHashMap newUpdates;
	public static DatabaseTable dbTable;
	private static boolean componentsReady = true;
	/**
	 * The logger is built during class initialization and is given componentsReady. That field is
	 * declared above, so it is already true here. If it were moved below this line, the logger
	 * would be built with the default false.
	 */
	static com.elvazo.driverUtilities.DebugLogger logger = new com.elvazo.driverUtilities.DebugLogger("PanelMain", componentsReady);
	public static boolean debugEnabled = true;
	public static boolean discoveryDone = true;
	private boolean dockInitialised;
	private boolean closing;
	List enabledManagers;
	private Set itemSet;
	private JDialog progressDialog;
	private JLabel progressLabel;
	private JButton dockResetButton;
	private JProgressBar progressBar;

	/**
	 * Does nothing unless closing and dockInitialised are both true, and both start false. Once
	 * they are true, LauncherConsensys.launcherFrame must already be set, or this throws a
	 * NullPointerException.
	 */
	private void disposeLauncher() {
		if (closing && dockInitialised) {
			LauncherConsensys.launcherFrame.dispose();
			LauncherConsensys.launcherFrame.setVisible(false);
		}
	}
}
