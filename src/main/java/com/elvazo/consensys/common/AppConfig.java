/*
 * Holds the application's global settings as static fields: edition, version strings, file-system
 * locations, Swing colours, borders, icons and help links, plus the license and platform checks
 * that choose between editions. Class loading fills these fields with defaults for the base
 * Consensys edition, using an AppData\Local folder layout. initPlatform then detects the OS and,
 * on macOS, moves the app data directory and replaces the option-pane icons. setEdition swaps the
 * version, logos and derived names for the chosen edition, and updateConfigFileName rebuilds the
 * configuration path from that result. License data flows from the encrypted license file through
 * loadLicenseFile into the shared licenseProperties map, where the license checks compare the
 * stored machine name and hardware ID with this machine's.
 */
package com.elvazo.consensys.common;

import com.elvazo.driverUtilities.SoftwareVersion;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.Encryptor;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.licensingdemo.LinuxSystemId;
import com.elvazo.licensingdemo.MacSystemId;
import com.elvazo.licensingdemo.WindowsSystemId;
import com.elvazo.managerPlatformHw.ShimmerOsInfo;
import com.elvazo.managerPlatformHw.ShimmerOsInfo.OS;
import com.elvazo.utilShimmerSoftware.SoftwareImages;
import com.elvazo.video.recording.VideoFormat;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * All members are static, so every caller shares one configuration. Derived path fields are plain
 * copies built from other fields, so a change to a base value reaches them only through
 * initPlatform, setEdition, updateConfigFileName or setWorkspaceDir.
 */
public class AppConfig {
	// begin Edition Setup
	private static AppEdition edition = AppEdition.Consensys;

	/**
	 * Starts as the string form of AppEdition.Consensys; setEdition replaces it with the string
	 * form of the chosen edition.
	 */
	public static String appName = AppEdition.Consensys.toString();
	public static String releaseVersion = "1.14";

	// Edition Versions
	private static String consensysVersion = "v2.2.11";
	private static String gqVersion = "v3.2.0";
	private static String neuroLynQVersion = "v3.2.0";
	private static String neuHomeVersion = "v1.5.0";

	/**
	 * Starts as consensysVersion; setEdition swaps in the version string of the chosen edition,
	 * and the names and version numbers below are rebuilt from it.
	 */
	public static String appVersion = consensysVersion;
	/**
	 * Built once from appVersion at class load; setEdition does not rebuild it.
	 */
	public static SoftwareVersion currentVersion = new SoftwareVersion(appVersion);
	/** The major and minor numbers of appVersion, written into each trial database. */
	public static int versionMajor = Integer.parseInt(appVersion.substring(1).split("\\.")[0]);
	/**
	 * Worked example: "v2.2.11" loses its leading "v" to give "2.2.11", and splitting on dots
	 * gives major 2 and minor 2. Any appVersion without a leading character and at least two
	 * dot-separated integers fails here with an exception.
	 */
	public static int versionMinor = Integer.parseInt(appVersion.substring(1).split("\\.")[1]);
	public static SoftwareVersion legacyVersion = new SoftwareVersion("v2.0.0");
	
	public static String videoAssistantVersion = "v0.5.3";
	public static String videoConverterVersion = "v0.0.2";
	public static String appTitle = "Shimmer Video Assistant";
	public static String videoAssistantOldVersion = "v0.5.2";
	
	private static Locale defaultLocale = Locale.UK;

	public static String videoPlayerVersion = "v0.4.3";

	// end Edition Setup
	public static OS osType = OS.UNCHECKED;

	/**
	 * The user's home, documents root and file separator all come from ButtonMouseListeners and
	 * are read when this class loads.
	 */
	public static final String userRoot = ButtonMouseListeners.userHome;

	private static String documentsRoot = ButtonMouseListeners.documentsRoot;

	public final static String fileSeparator = ButtonMouseListeners.fileSeparator;

	/**
	 * Null until an AppConfig instance is constructed.
	 */
	public static String pathSeparator;

	/**
	 * Built at class load from the initial appName and appVersion; updateConfigFileName rebuilds
	 * it after the edition changes.
	 */
	public static String configFileName = AppConfig.appName + "_" + appVersion + ".xml";
	private static String readmeFileName = AppConfig.appName + "_" + appVersion + ".txt";

	/**
	 * Every licensed edition reads the ConsensysPro license file name; setEdition switches this
	 * name only for NeuroLynQ and NeuHome.
	 */
	private static String licenseFileName = AppEdition.ConsensysPro.toString() + "_license.txt";

	/**
	 * Default app data folder under the user's home; initPlatform replaces it only on macOS, so
	 * Linux keeps this layout.
	 */
	public static String shimmerAppDir = userRoot + fileSeparator + "AppData" + fileSeparator + "Local" + fileSeparator
			+ "Shimmer";
	public static String configFilePath = shimmerAppDir + fileSeparator + configFileName;
	public static String readmeFilePath = shimmerAppDir + fileSeparator + readmeFileName;
	public static String licenseFilePath = shimmerAppDir + fileSeparator + licenseFileName;
	public static String analyticsUuidFilePath = shimmerAppDir + fileSeparator + "analyticsUUID.txt";

	public static String fullAppName = appName + " " + appVersion;

	/**
	 * A shared empty border, for components that should draw no border.
	 */
	public final static Border emptyBorder = (BorderFactory.createEmptyBorder());

	static {
		BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0),
				BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.lightGray),
						BorderFactory.createEmptyBorder(5, 0, 2, 0)));
	}

	/**
	 * Outer 3-pixel gap above, then a 2-pixel light gray line along the top edge, then a 5-pixel
	 * gap between that line and the content.
	 */
	public final static Border headerBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0),
			BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, Color.lightGray),
					BorderFactory.createEmptyBorder(5, 0, 0, 0)));

	/**
	 * Same as headerBorder but without the outer 3-pixel gap above the line.
	 */
	public final static Border sectionBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(2, 0, 0, 0, Color.lightGray), BorderFactory.createEmptyBorder(5, 0, 0, 0));

	public static Image appIcon = (new ImageIcon(AppConfig.class.getResource("/app icon.png")).getImage());

	public static Image appLogo = (new ImageIcon(AppConfig.class.getResource("/app logo.png")).getImage());

	/**
	 * Starts as the same image as appLogo; only the NeuroLynQ and NeuHome branches of setEdition
	 * give it a separate image.
	 */
	public static Image splashLogo = (new ImageIcon(AppConfig.class.getResource("/app logo.png")).getImage());

	public static Image toolbarLogo = (new ImageIcon(AppConfig.class.getResource("/toolbar logo.png")).getImage());

	public static Image shimmerLogo = (new ImageIcon(AppConfig.class.getResource("/shimmer_logo.png")).getImage());

	public static Image consensysWithShimmerLogo = (new ImageIcon(
			AppConfig.class.getResource("/consensys_with_shimmer_logo.png")).getImage());

	public static Image proLogo = (new ImageIcon(AppConfig.class.getResource("/consensysPRO_logo.png")).getImage());

	static {
		new ImageIcon(AppConfig.class.getResource("/consensysBASIC_logo.png")).getImage();
	}

	public static Image proIcon = (new ImageIcon(AppConfig.class.getResource("/consensysPRO_icon.png")).getImage());

	public static Image basicIcon = (new ImageIcon(AppConfig.class.getResource("/consensysBASIC_icon.png")).getImage());

	/** The icon of the Manage Data tab's label that widens the AVAILABLE DATA table. */
	public static final Icon expandIcon = new ImageIcon(new ImageIcon(AppConfig.class.getResource("/expand grey.png")).getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));
	/**
	 * The four small images are all scaled to 20 by 15 pixels with smooth scaling.
	 */
	public final static Icon firstSmallIcon = new ImageIcon(SoftwareImages.firstSmallIconImage.getScaledInstance(20, 15, Image.SCALE_SMOOTH));
	public final static Icon secondSmallIcon = new ImageIcon(SoftwareImages.secondSmallIconImage.getScaledInstance(20, 15, Image.SCALE_SMOOTH));
	public final static Icon thirdSmallIcon = new ImageIcon(SoftwareImages.thirdSmallIconImage.getScaledInstance(20, 15, Image.SCALE_SMOOTH));
	public final static Icon fourthSmallIcon = new ImageIcon(SoftwareImages.fourthSmallIconImage.getScaledInstance(20, 15, Image.SCALE_SMOOTH));

	/**
	 * Default main window size; initPlatform switches it to 1280 by 600 on macOS.
	 */
	public static Dimension windowSize = new Dimension(1125, 610);
	public static Dimension largeWindowSize = new Dimension(1280, 800);

	/**
	 * The three help texts differ only in which timestamp entry is bold. Index 0 highlights Unix
	 * time, index 1 the formatted local time and index 2 the Shimmer clock, so callers pick the
	 * entry by the index of the selected timestamp kind.
	 */
	public static String[] timestampHelpTexts = {
		// Unix timestamp highlighted
		"<html><font size='3'><b>Timestamps:</b></font><hr>"

		+ "<b> 1: Unix - ms elapsed since Jan 1st 1970 (UTC).  </b><br> "
		+ "2: Formatted Local Time - Formatted time/date string (yyyy/mm/dd hh:mm:ss.000) based on local PC time. <br> "
		+ "3: Shimmer - ms elapsed since the Shimmer's internal clock was power cycled or reset. </html>",

		// Formatted local time highlighted
		"<html><font size='3'><b>Timestamps:</b></font><hr> 1: Unix - ms elapsed since Jan 1st 1970 (UTC). <br>"
		+ " <b>2: Formatted Local Time - Formatted time/date string (yyyy/mm/dd hh:mm:ss.000) based on local PC time. <br></b>"
		+ " 3: Shimmer - ms elapsed since the Shimmer's internal clock was power cycled or reset. </html>",

		// Shimmer timestamp highlighted
		"<html><font size='3'><b>Timestamps:</b></font><hr> 1: Unix - ms elapsed since Jan 1st 1970 (UTC). <br>"
		+ " 2: Formatted Local Time - Formatted time/date string (yyyy/mm/dd hh:mm:ss.000) based on local PC time.<br>"
		+ "<b> 3: Shimmer - ms elapsed since the Shimmer's internal clock was power cycled or reset. </b> </html>"

	};

	/**
	 * Default workspace under the documents root; setWorkspaceDir replaces it and rebuilds every
	 * path that hangs off it.
	 */
	public static String workspaceDir = documentsRoot + fileSeparator + "Shimmer_Workspace";

	/**
	 * These folder fragments end with a separator, so the directories built from them also end
	 * with one.
	 */
	private static String shimmer3SamplesFolder = "Firmware" + fileSeparator + "Shimmer3 Samples" + fileSeparator;
	private static String shimmer3UsersFolder = "Firmware" + fileSeparator + "Shimmer3 Users" + fileSeparator;
	private static String consensysBaseFolder = "Firmware" + fileSeparator + "Consensys Base" + fileSeparator;
	private static String shimmer4SamplesFolder = "Firmware" + fileSeparator + "Shimmer4 Samples" + fileSeparator;
	private static String shimmer4UsersFolder = "Firmware" + fileSeparator + "Shimmer4 Users" + fileSeparator;

	private static String shimmer3RSamplesFolder = "Firmware" + fileSeparator + "Shimmer3R Samples" + fileSeparator;
	private static String shimmer3RUsersFolder = "Firmware" + fileSeparator + "Shimmer3R Users" + fileSeparator;

	/**
	 * The directories below are computed at class load from the default workspace and must be kept
	 * in step with setWorkspaceDir, which recomputes them.
	 */
	public static String shimmer3SamplesDir = workspaceDir + fileSeparator + shimmer3SamplesFolder;
	public static String shimmer3UsersDir = workspaceDir + fileSeparator + shimmer3UsersFolder;
	public static String consensysBaseDir = workspaceDir + fileSeparator + consensysBaseFolder;
	public static String shimmer4SamplesDir = workspaceDir + fileSeparator + shimmer4SamplesFolder;
	public static String shimmer4UsersDir = workspaceDir + fileSeparator + shimmer4UsersFolder;

	public static String shimmer3RSamplesDir = workspaceDir + fileSeparator + shimmer3RSamplesFolder;
	public static String shimmer3RUsersDir = workspaceDir + fileSeparator + shimmer3RUsersFolder;

	public static String binDir = workspaceDir + fileSeparator + "Bin" + fileSeparator;

	public static String shimmerAppDirWithSeparator = shimmerAppDir + fileSeparator;

	public static String placeholderText = "";
	
	public static String placeholderTextTwo = "";

	public static String databaseDir = workspaceDir + fileSeparator + "Database";

	public static String analyticsDatabaseDir = workspaceDir + fileSeparator + "AnalyticsDatabase";

	public static String documentationDir = workspaceDir + fileSeparator + "Documentation";

	public static String backupDir = workspaceDir + fileSeparator + "Backup";

	private static String exportFolderName = "Export";
	public static String exportDir = workspaceDir + fileSeparator + exportFolderName;

	private static String appLogsFolderName = "App Logs";
	public static String appLogsDir = workspaceDir + fileSeparator + appLogsFolderName;

	/**
	 * Lives under the install directory, so setWorkspaceDir leaves it alone.
	 */
	public static String consensysLibDir = ButtonMouseListeners.installDir + fileSeparator + "Consensys_lib";

	public static String bluetoothToolsDir = workspaceDir + fileSeparator + "BluetoothCommandLineTools" + fileSeparator;
	
	public static String bluetooth32feetToolsDir = ButtonMouseListeners.installDir + fileSeparator + "bluetooth32feetCommandLineTools" + fileSeparator;

	public static String dockGuideUrl = "https://docs.example/wp-content/docs/support/documentation/Shimmer_Dock_User_Guide_rev1.8.pdf";

	public static String opticalPulseGuideUrl = "https://docs.example/wp-content/docs/support/documentation/Optical_Pulse_Sensor_User_Guide_rev1.6.pdf";

	public static String bridgeAmplifierGuideUrl = "https://docs.example/wp-content/docs/support/documentation/Shimmer3_Bridge_Amplifier_User_Guide_rev1.6.pdf";

	public static String ecgGuideUrl = "https://docs.example/wp-content/docs/support/documentation/ECG_User_Guide_Rev1.12.pdf";

	public static String emgGuideUrl = "https://docs.example/wp-content/docs/support/documentation/EMG_User_Guide_Rev1.12.pdf";
	
	public static String gsrGuideUrl = "https://docs.example/wp-content/docs/support/documentation/GSR_User_Guide_rev1.13.pdf";
	/** The pages the Help menu hands to the browser. */
	public static String userGuideUrl = "https://docs.example/wp-content/docs/support/documentation/Consensys_User_Guide.pdf";
	public static String videoAssistantUrl = "https://vendor.example/support/video-assistant/";
	public static String faqUrl = "https://vendor.example/support/faq/";
	public static String upgradeUrl = "https://vendor.example/product/consensys-pro/";

	public final static Dimension smallButtonSize = new Dimension(120, 35);
	private static Dimension buttonSize = new Dimension(140, 32);

	public final static Dimension spacerSize = new Dimension(10, 40);

	public static Color backgroundColor = new Color(217, 217, 217);

	public final static Color grayColor = Color.gray;

	public final static Color lightGrayColor = Color.lightGray;

	/**
	 * Black with alpha 150 out of 255, so it draws as a semi-transparent shadow.
	 */
	public final static Color shadowColor = new Color(0, 0, 0, 150);

	public final static Color defaultBorderColor = Color.lightGray;

	public final static Color greenTintColor = new Color(195, 214, 155);
	public final static Color lavenderTintColor = new Color(219, 204, 255);

	private static Color buttonBackgroundColor = new Color(224, 224, 224);

	public final static Color panelGrayColor = new Color(232, 232, 232);
	public final static Color peachColor = new Color(255,204,153);
	/** The text colour of the selected toolbar tab, the orange of its icon. */
	public static Color selectedTabColor = new Color(247, 148, 29);
	/** The description a trial shows when it has none of its own. */
	public static String defaultDescription = "No description";
	/** The sensor products the guides name. */
	public static String gsrProductName = "Lumen GSR+ Unit";
	public static String ppgProductName = "Lumen Optical Pulse Sensing Probe";
	public static String skinTemperatureProductName = "Lumen Skin Surface Temperature Probe";
	public final static Color brightOrangeColor = new Color(255,102,51);
	public final static Color darkOrangeColor = new Color(208,86,0);
	public final static Color burntOrangeColor = new Color(214,102,23);
	public final static Color sageColor = new Color(195,214,155);
	public final static Color lightPeachColor = new Color(255,204,153);
	public final static Color coralColor = new Color(255,111,111);
	public final static Color seaGreenColor = new Color(46,139,87);
	public final static Color orangeColor = new Color(255,128,0);
	public final static Color redColor = new Color(255,0,0);
	public final static Color disabledColor = Color.gray;
	public final static Color whiteColor = Color.white;
	public final static Color lightRedColor = new Color(255,117,117);

	public static int defaultLimit = 5;
	public static boolean enableAutoSave = true;
	public static boolean enableAnimations = true;
	public static int maxRecentItems = 20;
	public static int minSamples = 5;

	/**
	 * Maps each license key name to its string value, as filled by loadLicenseFile. Only the keys
	 * accepted by isKnownLicenseKey ever go in, and entries are never removed, so values from an
	 * earlier load stay unless a later load overwrites them.
	 */
	public final static HashMap licenseProperties = new HashMap();
	
	/**
	 * Null until setEdition loads it.
	 */
	public static ResourceBundle labelBundle;
	
	static {
		Color[] pastelPalette = new Color[] {
				new Color(255,235,166), //honeyGold
				new Color(222,199,254), //easternPurple
				new Color(255,202,228), //lightMagenta
				new Color(254,238,216), //cream
				new Color(221,255,221), //moldedGreen
				new Color(210,210,210), //lightGray
				new Color(199,245,254), //lightBlue
				new Color(255,255,183),  //lightYellow
				new Color(228,251,153), //lightGreen
				new Color(208,253,247), //magnepiteGreen
				new Color(231,207,207), //pink
				new Color(225,225,196), //neutralBrown
				new Color(217,217,255) //lavendar
		};
	}

	/**
	 * Nine chart colours; a caller that indexes past the ninth must wrap the index itself.
	 */
	public static final Color[] chartPaletteNormal = new Color[] {
			new Color(106, 160, 207), //easternBlue
			new Color(248, 173, 143), //mediumOrange
			new Color(216, 191, 216), //purpleMonkshood
			new Color(127, 255, 212), //aquamarine
			new Color(143, 188, 143), // greenDarkSeaTurtle
			new Color(205, 133, 63), // brownPeru
			new Color(238, 130, 238), // purpleViolet
			new Color(255, 255, 0), // yellow
			new Color(199,245,254), // Light Blue
	};


	static {
		String[] loadingMessages = { "Stating application...", "Loading hardware...", "Loading GUI elements...",
				"Finished loading..." };
	}
	
	/**
	 * Extensions taken from the FLV and MP4 constants of VideoFormat, in that order.
	 */
	public static String[] videoFormatExtensions = {VideoFormat.FLV.extension, VideoFormat.MP4.extension};
	
	/**
	 * Loads the license, then tests in order: an evaluation license gives ConsensysProEval, a full
	 * license gives ConsensysPro, and a license whose stored PC name and hardware ID both match
	 * this machine gives NeuroLynQ. Otherwise the result is Consensys. The pro checks also depend
	 * on the currently set edition through isLicensedEdition, and demo mode makes isProLicensed
	 * true.
	 */
	public static AppEdition detectEdition(){
		loadLicenseFile();
		
		//If ConsensysPRO is licensed then return it, cover for all the use cases of PRO
		if(isProEvaluation()){
			return AppEdition.ConsensysProEval;
		}else if(isProLicensed()){
			return AppEdition.ConsensysPro;
		}
		
		boolean foundPCName = false;
		boolean foundIdName = false;
		
		if(licenseProperties.containsKey("PCName")){
			foundPCName = ((String)licenseProperties.get("PCName")).equals(ButtonMouseListeners.pcName);
		}
		if(licenseProperties.containsKey("PCHardwareID")){
			// getHardwareId may throw on Windows; such an exception leaves this method.
			foundIdName = ((String)licenseProperties.get("PCHardwareID")).equals(getHardwareId());
		}
		
		//If NeuroLynQ is licensed then return it
		if(foundPCName && foundIdName){
			return AppEdition.NeuroLynQ;
		}
		
		foundPCName = false;
		foundIdName = false;
		
		if(licenseProperties.containsKey("PCName")){
			foundPCName = ((String)licenseProperties.get("PCName")).equals(ButtonMouseListeners.pcName);
		}
		if(licenseProperties.containsKey("PCHardwareID")){
			foundIdName = ((String)licenseProperties.get("PCHardwareID")).equals(getHardwareId());
		}
		
		//If NeuHome is licensed then return it
		if(foundPCName && foundIdName){
			return AppEdition.NeuHome;
		}
		
		return AppEdition.Consensys;
	}
	
	/**
	 * Reads only the first line of the license file, decrypts it, and splits the decrypted text
	 * into "key_value" lines that go into licenseProperties. A missing file leaves the map
	 * unchanged.
	 */
	public static void loadLicenseFile(){
		Path path = Paths.get(licenseFilePath);
		if(Files.exists(path)){
			try(BufferedReader reader = new BufferedReader(new FileReader(licenseFilePath))){
				String line = null;
				if((line = reader.readLine()) != null) {
					String decryptedLine = Encryptor.decrypt(Encryptor.secretKey, Encryptor.initVector, line);
					// The split uses this platform's line separator, so decrypted text written
					// with a different separator stays as one line.
					String[] lines = decryptedLine.split(System.getProperty("line.separator"));
					for(int i = 0; i < lines.length; i++){
						String nextLine = lines[i];
						if(nextLine.contains("_")){
							// The split happens at the first underscore only. For example,
							// "PCName_LAB_PC" gives key "PCName" and value "LAB_PC"; a line with
							// no underscore is skipped.
							String nextKey = nextLine.substring(0, nextLine.indexOf("_"));
							String nextValue = nextLine.substring(nextLine.indexOf("_") + 1);
							if(isKnownLicenseKey(nextKey)){
								licenseProperties.put(nextKey, nextValue);
							}
						}
					}
				}
			}catch(Exception e){
				// Any read or decryption failure is printed and swallowed, and the map keeps
				// whatever was put into it before the failure.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts exactly nine key names; any other key in the license text is dropped.
	 */
	private static boolean isKnownLicenseKey(String key){
		if(key.equals("LicenseeKey") || key.equals("LicenseValidationCounter") || key.equals("LicenseValidationWarnings") || key.equals("LicenseEvaluation") || key.equals("LicenseSubscriptionLengthInDays") || key.equals("PCName") || key.equals("PCHardwareID") || key.equals("PCTime") || key.equals("NumShimmers")){
			return true;
		}
		return false;
	}
	
	/**
	 * True in demo mode, or when the license is not an evaluation, both the stored PC name and
	 * hardware ID match this machine, and the current edition is a licensed one.
	 */
	public static boolean isProLicensed(){
		// Defaults to true, so a license with no LicenseEvaluation entry never counts as a full
		// license. Boolean.valueOf gives true only for "true" in any letter case.
		boolean isEvaluation = true;
		boolean foundPCName = false;
		boolean foundIdName = false;
		
		if(licenseProperties.containsKey("LicenseEvaluation")){
			isEvaluation =  Boolean.valueOf((String)licenseProperties.get("LicenseEvaluation"));
		}
		if(licenseProperties.containsKey("PCName")){
			foundPCName = ((String)licenseProperties.get("PCName")).equals(ButtonMouseListeners.pcName);
		}
		if(licenseProperties.containsKey("PCHardwareID")){
			foundIdName = ((String)licenseProperties.get("PCHardwareID")).equals(getHardwareId());
		}
		
		// Demo mode short-circuits before the license values are used.
		if(ButtonMouseListeners.isDemoMode() || ((!isEvaluation) && foundPCName && foundIdName && isLicensedEdition())){
			return true;
		}
		return false;
	}
	
	/**
	 * Mirror of isProLicensed with the evaluation flag defaulting to false: a license counts as an
	 * evaluation only when LicenseEvaluation is "true", the machine matches and the edition is
	 * licensed. Demo mode does not count here.
	 */
	public static boolean isProEvaluation(){
		boolean isEvaluation = false;
		boolean foundPCName = false;
		boolean foundIdName = false;
		
		if(licenseProperties.containsKey("LicenseEvaluation")){
			isEvaluation =  Boolean.valueOf((String)licenseProperties.get("LicenseEvaluation"));
		}
		if(licenseProperties.containsKey("PCName")){
			foundPCName = ((String)licenseProperties.get("PCName")).equals(ButtonMouseListeners.pcName);
		}
		if(licenseProperties.containsKey("PCHardwareID")){
			foundIdName = ((String)licenseProperties.get("PCHardwareID")).equals(getHardwareId());
		}
		
		if(isEvaluation && foundPCName && foundIdName && isLicensedEdition()){
			return true;
		}
		return false;
	}
	
	/**
	 * Demo mode reports 45 devices, a missing NumShimmers entry reports 0, and a value that is not
	 * an integer throws NumberFormatException.
	 */
	public static int getNumShimmers(){
		if(ButtonMouseListeners.isDemoMode()) return 45;
		
		if(licenseProperties.containsKey("NumShimmers")){
			return Integer.parseInt((String)licenseProperties.get("NumShimmers"));
		}
		return 0;
	}
	
	/**
	 * Joins the hardware ID and PC name with an underscore, in the same "a_b" style the license
	 * lines use.
	 */
	public static String getMachineKey(){
		return getHardwareId() + "_" + ButtonMouseListeners.pcName;
	}
	
	/**
	 * Only licensed editions outside demo mode can report a missing readme; the path is rebuilt by
	 * setEdition from appName and appVersion.
	 */
	public static boolean isReadmeMissing(){
		if(isLicensedEdition() && !ButtonMouseListeners.isDemoMode() && !new File(readmeFilePath).exists()){
			return true;
		}
		return false;
	}
	
	/** Whether the program is one of this program's editions (Consensys, GQ, NeuroLynQ, NeuHome). */
	public static boolean isConsensysApp(){
		// Combines a prefix test on the edition name with the NeuroLynQ and NeuHome checks.
		return edition.getName().startsWith("Consensys") || isNeuroLynQ() || isNeuHome();
	}

	public static boolean isConsensysEdition(){
		if(edition == AppEdition.Consensys){
			return true;
		}
		return false;
	}

	/**
	 * MercuryLive counts as a pro edition here and also in isLicensedEdition.
	 */
	public static boolean isProEdition(){
		if (edition == AppEdition.ConsensysPro || edition == AppEdition.MercuryLive){
			return true;
		}
		return false;
	}

	public static boolean isProEvalEdition(){
		if (edition == AppEdition.ConsensysProEval){
			return true;
		}
		return false;
	}
	
	/**
	 * The editions whose license checks apply: Consensys, ConsensysPro, ConsensysProEval and
	 * MercuryLive. For every other edition, isProLicensed and isProEvaluation fail unless demo
	 * mode is on.
	 */
	public static boolean isLicensedEdition(){
		if(edition == AppEdition.Consensys || edition == AppEdition.ConsensysPro || edition == AppEdition.ConsensysProEval || edition == AppEdition.MercuryLive){
			return true;
		}
		return false;
	}
	
	public static boolean isNeuroLynQ(){
		if(edition == AppEdition.NeuroLynQ){
			return true;
		}
		return false;
	}

	public static boolean isConsensysGQ(){
		if(edition == AppEdition.ConsensysGQ){
			return true;
		}
		return false;
	}

	public static boolean isGqOrNeuroLynQ(){
		if(edition == AppEdition.ConsensysGQ || edition == AppEdition.NeuroLynQ){
			return true;
		}
		return false;
	}

	/** The editions with the compact plot desktop: ConsensysGQ and NeuroLynQ. */
	public static boolean isCompactEdition(){
		return isGqOrNeuroLynQ();
	}

	/** The editions with the advanced device features (set with the edition). */
	public static boolean isAdvancedMode(){
		// Reads the flag that setEdition sets. GQ, NeuHome and editions without a branch in
		// setEdition keep the flag's previous value.
		return ShimmerDevice.advancedFeaturesEnabled;
	}

	/** The editions whose Setup tab carries the GQ plots and views. */
	public static boolean isExtendedMode(){
		return isGqOrNeuroLynQ();
	}

	/** On Windows the BLE devices are reached through the Bluetooth server program. */
	public static boolean isBtServerMode(){
		return isWindows();
	}

	/** Choosing the kind of processing is a ConsensysPRO feature. */
	public static boolean isProcessingSelectEnabled(){
		// Because isProLicensed is true in demo mode, processing selection is enabled in demo mode
		// as well.
		return isProLicensed() || isProEvaluation();
	}

	public static boolean isClearSky(){
		if(edition == AppEdition.ClearSKY){
			return true;
		}
		return false;
	}

	public static boolean isCadence(){
		if(edition == AppEdition.Cadence){
			return true;
		}
		return false;
	}

	public static boolean isMercuryLive(){
		if(edition == AppEdition.MercuryLive){
			return true;
		}
		return false;
	}
		
	public static boolean isFusion(){
		if(edition == AppEdition.Fusion){
			return true;
		}
		return false;
	}

	public static boolean isStroKare(){
		if(edition == AppEdition.StroKare){
			return true;
		}
		return false;
	}

	public static boolean isNeuHome(){
		if(edition == AppEdition.NeuHome){
			return true;
		}
		return false;
	}
	
	/**
	 * The ID checks compare a stored integer edition ID against the IDs of the enum constants,
	 * without touching the current edition.
	 */
	public static boolean isNeuroLynQOrGqId(int id){
		if(id == AppEdition.NeuroLynQ.getId() || id == AppEdition.ConsensysGQ.getId()){
			return true;
		}
		return false;
	}
	
	public static boolean isConsensysId(int id){
		if(id == AppEdition.Consensys.getId()){
			return true;
		}
		return false;
	}

	public static boolean isProId(int id){
		if(id == AppEdition.ConsensysPro.getId() || id == AppEdition.ConsensysProEval.getId()){
			return true;
		}
		return false;
	}

	/**
	 * The first call triggers platform detection; later calls only compare the cached osType.
	 */
	public static boolean isWindows() {
		if(osType == OS.UNCHECKED){
			initPlatform();
		}
		
		if (osType == OS.WINDOWS) {
			return true;
		}
		return false;
	}

	public static boolean isMac() {
		if(osType == OS.UNCHECKED){
			initPlatform();
		}
		
		if (osType == OS.MAC) {
			return true;
		}
		return false;
	}

	public static boolean isLinux() {
		if(osType == OS.UNCHECKED){
			initPlatform();
		}
		
		if (osType == OS.LINUX) {
			return true;
		}
		return false;
	}
	
	/**
	 * macOS and Linux use their own serial number readers, and every other OS uses the Windows
	 * reader.
	 */
	public static String getHardwareId(){
		if(isMac()){
			return MacSystemId.getSerialNumber();
		}else if(isLinux()){
			return LinuxSystemId.getSerialNumber();
		}else{
			try{
				return WindowsSystemId.getSerialNumber();
			}catch(Exception ex){
				System.out.println(ex.getMessage());
				// Only a failure whose message mentions wmic gets a second attempt through the
				// alternative reader. If that attempt also fails, its message is shown in an error
				// dialog.
				if(ex.getMessage().toLowerCase().contains("wmic")){	
					// Try the alternate to this option:
					try{
						return WindowsSystemId.getSerialNumberAlternative();
					}catch(Exception newEx){
						String eMsgDetailed = newEx.getMessage();
				        JOptionPane.showMessageDialog(null, eMsgDetailed, "Error Retrieving System Serial Number", JOptionPane.ERROR_MESSAGE);
					}
				}

				// Reached whenever the alternative did not return, so the caller still receives
				// the first exception.
				throw ex;
			}
		}
	}

	/**
	 * Detects the platform, initialises ButtonMouseListeners, sets the default locale to the UK
	 * and picks the path separator. Creating an instance is the only place pathSeparator is set.
	 */
	public AppConfig() {
		initPlatform();
		ButtonMouseListeners.init();
		Locale.setDefault(defaultLocale);

		if (isWindows()) {
			// The Java literal is two backslash characters; used as a regular expression, it
			// matches one backslash.
			pathSeparator = "\\\\";
		} else {
			pathSeparator = "/";
		}
	}

	/**
	 * Replaces the workspace and recomputes every directory derived from it, then creates only the
	 * backup and export directories on disk. The other directories are not created here.
	 */
	public static void setWorkspaceDir(String dir) {
		workspaceDir = dir;

		// Built from dir directly; this is the same value as workspaceDir at this point.
		databaseDir = dir + fileSeparator + "Database";

		analyticsDatabaseDir = workspaceDir + fileSeparator + "AnalyticsDatabase";

		documentationDir = workspaceDir + fileSeparator + "Documentation";

		backupDir = workspaceDir + fileSeparator + "Backup";

		exportDir = workspaceDir + fileSeparator + exportFolderName;

		appLogsDir = workspaceDir + fileSeparator + appLogsFolderName;

		shimmer3SamplesDir = workspaceDir + fileSeparator + shimmer3SamplesFolder;

		shimmer3UsersDir = workspaceDir + fileSeparator + shimmer3UsersFolder;

		shimmer3RSamplesDir = workspaceDir + fileSeparator + shimmer3RSamplesFolder;

		shimmer3RUsersDir = workspaceDir + fileSeparator + shimmer3RUsersFolder;

		consensysBaseDir = workspaceDir + fileSeparator + consensysBaseFolder;
		
		shimmer4SamplesDir= workspaceDir + fileSeparator + shimmer4SamplesFolder;

		shimmer4UsersDir = workspaceDir + fileSeparator + shimmer4UsersFolder;

		binDir = workspaceDir + fileSeparator + "Bin" + fileSeparator;

		bluetoothToolsDir = workspaceDir + fileSeparator + "BluetoothCommandLineTools" + fileSeparator;

		// Recomputed from the install directory, so a new workspace does not change it.
		bluetooth32feetToolsDir = ButtonMouseListeners.installDir + fileSeparator + "bluetooth32feetCommandLineTools" + fileSeparator;

		ButtonMouseListeners.createDirectory(backupDir);
		ButtonMouseListeners.createDirectory(exportDir);
	}

	/**
	 * Fixes preferred, minimum and maximum size to the same 140 by 32 dimension so layouts cannot
	 * stretch or shrink the button.
	 */
	public static void styleToggleButton(JToggleButton toggleButton) {
		toggleButton.setFocusable(false);
		toggleButton.setFocusPainted(false);
		toggleButton.setPreferredSize(buttonSize);
		toggleButton.setMaximumSize(buttonSize);
		toggleButton.setMinimumSize(buttonSize);
		toggleButton.setBackground(buttonBackgroundColor);
		toggleButton.setForeground(Color.gray);
		// A 1-pixel line on top, left and right with no bottom edge.
		toggleButton.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.lightGray));
		toggleButton.setHorizontalAlignment(SwingConstants.CENTER);
		// Adds the hand-cursor listener from ButtonMouseListeners, so the button shows a hand
		// cursor on hover.
		toggleButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
	}

	/**
	 * Opens the system file explorer to show the given file's location. On
	 * Windows, a file is selected in the explorer. Otherwise, the file's
	 * parent directory is opened.
	 */
	public static void openInFileExplorer(File file) {
		// A directory on Windows fails file.isFile() and takes the else branch, which opens its
		// parent rather than the directory itself.
		if (AppConfig.isWindows() && file.isFile()) {
			try {
				// The "/select," switch makes the Windows explorer open the folder with the file
				// highlighted; launch failures are only printed.
				Runtime.getRuntime().exec("explorer.exe /select," + file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File parentDir = file.getParentFile();
			if (parentDir.isDirectory()) {
				try {
					Desktop.getDesktop().open(parentDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Caches the detected OS. On macOS it moves the app data directory and every path derived from
	 * it, widens the window and swaps the four option-pane icons for 40 by 40 versions.
	 */
	public static void initPlatform() {
		// Assigned before isMac() runs, so once osType holds a checked value the OS checks below
		// do not re-enter this method.
		osType = ShimmerOsInfo.checkOS();

		if (isMac()) {
			shimmerAppDir = userRoot + fileSeparator + "Library" + fileSeparator + "Shimmer" + fileSeparator + "Consensys";
			// Only the paths built from shimmerAppDir are rebuilt. A license file name changed
			// later by setEdition is combined with whatever shimmerAppDir holds at that time, so
			// the platform should be detected first.
			configFilePath = shimmerAppDir + fileSeparator + configFileName;
			shimmerAppDirWithSeparator = shimmerAppDir + fileSeparator;
			readmeFilePath = shimmerAppDir + fileSeparator + readmeFileName;
			licenseFilePath = shimmerAppDir + fileSeparator + licenseFileName;
			analyticsUuidFilePath = shimmerAppDir + fileSeparator + "analyticsUUID.txt";

			windowSize = new Dimension(1280, 600);

			// Replace the option pane icons on macOS
			UIManager.put("OptionPane.informationIcon", new ImageIcon(
					(SoftwareImages.informationImage).getScaledInstance(40, 40, java.awt.Image.SCALE_SMOOTH)));
			UIManager.put("OptionPane.warningIcon", new ImageIcon(
					(SoftwareImages.warningImage).getScaledInstance(40, 40, java.awt.Image.SCALE_SMOOTH)));
			UIManager.put("OptionPane.errorIcon", new ImageIcon(
					(SoftwareImages.errorImage).getScaledInstance(40, 40, java.awt.Image.SCALE_SMOOTH)));
			UIManager.put("OptionPane.questionIcon", new ImageIcon(
					(SoftwareImages.questionImage).getScaledInstance(40, 40, java.awt.Image.SCALE_SMOOTH)));
		} else if (isWindows()) {

		}
	}

	/**
	 * Sets the edition, then applies that edition's release number, version, icon, logos and,
	 * where it has a branch, the device feature flag and license file. It then rebuilds appName,
	 * the readme path, fullAppName and the version numbers. Editions with no branch keep the
	 * previous version and images. configFilePath is not touched here; call updateConfigFileName
	 * afterwards so it sees the new edition and appVersion.
	 */
	public static void setEdition(AppEdition newEdition) {

		edition = newEdition;

		if(isConsensysEdition()){
			if(AppConfig.isMac()){
				// For Consensys and the pro editions the release number depends on the OS, which
				// isMac() detects on first use.
				releaseVersion = "1.23";
			}else{
				releaseVersion = "1.21";
			}
			
			appVersion = consensysVersion;

			appIcon = new ImageIcon(AppConfig.class.getResource("/app icon.png")).getImage();
			appLogo = new ImageIcon(AppConfig.class.getResource("/consensysBASIC_logo.png")).getImage().getScaledInstance(729,
					120, Image.SCALE_SMOOTH);
			toolbarLogo = new ImageIcon(AppConfig.class.getResource("/consensysBASIC_logo.png")).getImage()
					.getScaledInstance(180, 35, Image.SCALE_SMOOTH);
			
			// Consensys turns the advanced device features off, and the pro and NeuroLynQ branches
			// turn them on; isAdvancedMode reads this flag.
			ShimmerDevice.advancedFeaturesEnabled = false;
		}else if(isProEdition() || isProEvalEdition()){
			if(AppConfig.isMac()){
				releaseVersion = "1.23";
			}else{
				releaseVersion = "1.21";
			}

			appVersion = consensysVersion;

			appIcon = new ImageIcon(AppConfig.class.getResource("/app icon.png")).getImage();
			appLogo = new ImageIcon(AppConfig.class.getResource("/consensysPRO_logo.png")).getImage().getScaledInstance(675,
					120, Image.SCALE_SMOOTH);
			toolbarLogo = new ImageIcon(AppConfig.class.getResource("/consensysPRO_logo.png")).getImage().getScaledInstance(
					180, 35, Image.SCALE_SMOOTH);
			
			ShimmerDevice.advancedFeaturesEnabled = true;
		}else if (isNeuroLynQ()) {
			releaseVersion = "1.20";
			appVersion = neuroLynQVersion;

			appIcon = new ImageIcon(AppConfig.class.getResource("/neuroLynQ_icon.png")).getImage();

			appLogo = new ImageIcon(AppConfig.class.getResource("/shimmer_logo.png")).getImage();
			toolbarLogo = new ImageIcon(AppConfig.class.getResource("/shimmer_logo.png")).getImage()
					.getScaledInstance(99, 35, Image.SCALE_SMOOTH);
			splashLogo = new ImageIcon(AppConfig.class.getResource("/neuroLynQ_with_shimmer_logo.png")).getImage();
			
			ShimmerDevice.advancedFeaturesEnabled = true;
			// NeuroLynQ and NeuHome read their own license file, built from the current
			// shimmerAppDir.
			licenseFileName = AppEdition.NeuroLynQ.toString() + "_license.txt";
			licenseFilePath = shimmerAppDir + fileSeparator + licenseFileName;

			backgroundColor = Color.white;
		} else if (isConsensysGQ()) {
			// The GQ branch leaves the device feature flag, license file and background colour as
			// they were.
			releaseVersion = "1.18";
			appVersion = gqVersion;

			appIcon = new ImageIcon(AppConfig.class.getResource("/consensysGQ_icon.png")).getImage();

			appLogo = new ImageIcon(AppConfig.class.getResource("/consensysGQ_logo.png")).getImage();
			toolbarLogo = new ImageIcon(AppConfig.class.getResource("/consensysGQ_toolbar_logo.png")).getImage()
					.getScaledInstance(180, 35, Image.SCALE_SMOOTH);
		}else if(isNeuHome()){
			releaseVersion = "1.22";
			appVersion = neuHomeVersion;

			appIcon = new ImageIcon(AppConfig.class.getResource("/NLQ@Home Icon.png")).getImage();

			appLogo = new ImageIcon(AppConfig.class.getResource("/shimmer_logo.png")).getImage();
			toolbarLogo = new ImageIcon(AppConfig.class.getResource("/shimmer_logo.png")).getImage()
					.getScaledInstance(99, 35, Image.SCALE_SMOOTH);
			splashLogo = new ImageIcon(AppConfig.class.getResource("/NeuroLynQ@Home Splash Screen Logo.png")).getImage();

			licenseFileName = AppEdition.NeuHome.toString() + "_license.txt";
			licenseFilePath = shimmerAppDir + fileSeparator + licenseFileName;

			backgroundColor = Color.white;
		}

		// Loads the labels for the JVM's user.language, ignoring the country; lookup follows
		// ResourceBundle's fallback rules when no matching bundle exists.
		labelBundle = ResourceBundle.getBundle("ShimmerLabels", new Locale(System.getProperty("user.language")));
		
		appName = edition.toString();
		readmeFileName = AppConfig.appName + "_" + appVersion + ".txt";
		readmeFilePath = shimmerAppDir + fileSeparator + readmeFileName;

		fullAppName = appName + " " + appVersion;
		// Recomputed the same way as at class load, so the new appVersion must keep the
		// "v<major>.<minor>..." form.
		versionMajor = Integer.parseInt(appVersion.substring(1).split("\\.")[0]);
		versionMinor = Integer.parseInt(appVersion.substring(1).split("\\.")[1]);
	}

	/**
	 * Every licensed edition shares the "Consensys_" prefix. Editions outside the three branches
	 * keep the previous file name, but the path is still rebuilt against the current
	 * shimmerAppDir.
	 */
	public static void updateConfigFileName() {
		if (isLicensedEdition()) {
			configFileName = "Consensys_" + appVersion + ".xml";
		} else if (isNeuroLynQ()) {
			configFileName = AppEdition.NeuroLynQ.toString() + "_" + appVersion + ".xml";
		} else if(isNeuHome()){
			configFileName = AppEdition.NeuHome.toString() + "_" + appVersion + ".xml";
		}

		configFilePath = shimmerAppDir + fileSeparator + configFileName;
	}

	/**
	 * @return the overrideFlag
	 */
	public static boolean getOverrideFlag() {
		return overrideFlag;
	}

	/**
	 * @return the scale factor
	 */
	public static double getScaleFactor() {
		// Reports 0 until setScaleFactor has been called.
		if (scaleFactor != null) {
			return scaleFactor;
		} else {
			return 0;
		}
	}

	/**
	 * @param overrideFlag
	 *        the overrideFlag to set
	 */
	public static void setOverrideFlag(boolean overrideFlag) {
		AppConfig.overrideFlag = overrideFlag;
	}

	/**
	 * @param scaleFactor
	 *        the scale factor to set
	 */
	public static void setScaleFactor(String scaleFactor) {
		// An empty string stores 0.0. Otherwise the text is parsed, for example "1.5" stores 1.5,
		// and non-numeric text throws NumberFormatException.
		if (scaleFactor.isEmpty()) {
			AppConfig.scaleFactor = 0.0;
		} else {
			AppConfig.scaleFactor = Double.valueOf(scaleFactor);
		}
	}

	/**
	 * Declared after their accessors; overrideFlag starts false and scaleFactor starts null.
	 */
	private static boolean overrideFlag;
	private static Double scaleFactor;

	public static int getEditionId(){
		return edition.getId();
	}
	
	public static AppEdition getEdition(){
		return edition;
	}

	public static String getAppName(){
		return appName;
	}

	/** Whether GSR is shown and stored as skin resistance rather than conductance. */
	public static boolean resistanceGsrMode = false;

	/**
	 * Plain getter for resistanceGsrMode, which stays false until a caller sets the public field.
	 */
	public static boolean isResistanceGsrMode(){
		return resistanceGsrMode;
	}

	/** Deletes the file if it is there. */
	public static void deleteFile(File file) {
		// Checks for the file first, so a missing file is a no-op.
		if (file.exists()) {
			file.delete();
		}
	}
}
