package com.elvazo.gui;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driverUtilitiesClosed.HoverEffects;
import com.elvazo.gui.gqTab.DialogNumberOfShimmerGQsLogging;
import com.elvazo.gui.gqTab.GqRespondentIdDialog;
import com.elvazo.gui.panels.ConfigPanel;
import com.elvazo.gui.panels.NavigationPanel;
import com.elvazo.gui.progressImport.AddSessionsPanel;
import com.elvazo.gui.progressImport.ImportDataPanel;
import com.elvazo.gui.progressImport.ScanSdPanel;
import com.elvazo.settings.SettingItem;
import com.elvazo.updates.DriverInitializer;
import com.elvazo.updates.UpdateManager;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

	/**
	 * These paths are read from the label bundle once, when the class loads.
	 */
	private static String turnOnSensorImagePath = AppConfig.labelBundle.getString("TURN_ON_SENSOR_IMG_PATH");
	private static String putOnFingerBandImagePath = AppConfig.labelBundle.getString("PUT_ON_FINGER_BAND_IMG_PATH");
	private static String trialCompletedImagePath = AppConfig.labelBundle.getString("TRIAL_COMPLETED");
	
	public final JPanel getCardPanel() {
		return cardPanel;
	}
	
	/**
	 * Does nothing until a session listener is set.
	 */
	public static void setVisibleState(Boolean visibleStateBoolean) {
		if (sessionListener != null) {
			sessionListener.setVisibleState(visibleStateBoolean);
		}
	}

	public JButton notificationsButton;

	public Image bellGreyImage;
	public static Image upToDateIcon;

	public DockManager dockManager;

	private ProgressConfigureHolder progressConfigureHolder;
	
	public DialogProgressConfigure configureProgressDialog;
	
	public DialogProgressBtPairUnpair pairingDialog;

	private ImportDataPanel importCard;

	public ScanSdPanel importPanel;

	public AddSessionsPanel addSessionsCard;

	public DeviceListPanel deviceListPanel;

	public SensorGuideDialog sensorOnePanel;

	public SensorGuideDialog gsrGuide;

	public SensorGuideDialog extraGuide;

	GqRespondentIdDialog gqLoggingTable;

	public CardHolderPanel processCardHolder;

	public CardHolderPanel scanCardHolder;

	public CardHolderPanel syncCardHolder;

	public ProcessDataConfigurePanel processConfigurePanel;

	public ProcessDataProgressPanel processProgressPanel;

	public SyncBtDataProgressPanel syncProgressPanel;

	public ProcessDataSelectPanel processSelectPanel;

	private JPanel cardPanel;

	public NavigationPanel navigationPanel;

	private JLabel notificationBadgeLabel;

	private JLabel elapsedTimeLabel;

	private transient Timer refreshTimer;

	public static SettingItem updateStateCheckBoxSetting = new SettingItem("JCheckBox", "", null);
	public static SettingItem secondCheckBoxSetting = new SettingItem("JCheckBox", "", null);
	public static SettingItem thirdCheckBoxSetting = new SettingItem("JCheckBox", "", null);
	public static SettingItem fourthCheckBoxSetting = new SettingItem("JCheckBox", "", null);
	public static SettingItem firstExtraSetting;
	public static SettingItem secondExtraSetting;
	public static SettingItem thirdExtraSetting;
	public static LinkedHashMap settingsMap;
	public static SettingItem fourthExtraSetting;

	NotificationsPanel dockTimer;
	static HashMap componentMap;

	private static boolean componentsReady;

	public static boolean debugEnabled;

	private ConfigPanel configDialogHelper;

	private DialogNumberOfShimmerGQsLogging gqLoggingDialog;

	public DataLogDialog dataLogDialog;

	private void initDialogsAndPanels() {
		// A TreeMap orders stages by the natural order of ProgressStage, not by the order of the
		// put calls.
		TreeMap importStages = new TreeMap<>();
		// Compact import with debug skips the ADD OR REMOVE SESSIONS stage, so the import stage is
		// labelled "2" instead of "3".
		if (AppConfig.isCompactImportMode() && debugEnabled) {
			importStages.put(ProgressStage.SCAN, new ProgressStageCard(new JPanel(), "1", "SCANNING SD CARDS"));
			importStages.put(ProgressStage.IMPORT, new ProgressStageCard(new JPanel(), "2", "IMPORTING/DELETING SESSIONS"));
		} else {
			importStages.put(ProgressStage.SCAN, new ProgressStageCard(new JPanel(), "1", "SCANNING SD CARDS"));
			importStages.put(ProgressStage.SESSIONS, new ProgressStageCard(new JPanel(), "2", "ADD OR REMOVE SESSIONS"));
			importStages.put(ProgressStage.IMPORT, new ProgressStageCard(new JPanel(), "3", "IMPORTING/DELETING SESSIONS"));
		}
		TreeMap processStages = new TreeMap<>();
		// The select stage exists only when processing select is enabled. The CHANNELS and PROCESS
		// labels stay "2" and "3" either way.
		if (AppConfig.isProcessingSelectEnabled()) {
			processStages.put(ProgressStage.NONE, new ProgressStageCard(new JPanel(), "1", "SELECT PROCESSING OPTION"));
		}
		processStages.put(ProgressStage.CHANNELS, new ProgressStageCard(new JPanel(), "2", "SELECT SIGNALS TO PROCESS"));
		processStages.put(ProgressStage.PROCESS, new ProgressStageCard(new JPanel(), "3", "APPLY PROCESSING"));
		gqLoggingDialog = new DialogNumberOfShimmerGQsLogging(this);
		dataLogDialog = new DataLogDialog(this, dockManager);
		progressConfigureHolder = new ProgressConfigureHolder(this);
		configureProgressDialog = new DialogProgressConfigure(this);
		pairingDialog = new DialogProgressBtPairUnpair(this);
		deviceListPanel = new DeviceListPanel(this);
		String guideHint = "Press the VIEW GUIDE button below to view the device's user guide which illustrates recommended electrode placement and tips for signal acquisition.";
		// If a guide constructor throws IOException, it is printed and the guides not yet created
		// stay null while setup continues.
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
		processSelectPanel = new ProcessDataSelectPanel(this, processStages);
		processConfigurePanel = new ProcessDataConfigurePanel(this, processStages);
		processProgressPanel = new ProcessDataProgressPanel(this, processStages);
		syncProgressPanel = new SyncBtDataProgressPanel(this, processStages);
		scanCardHolder = new CardHolderPanel(this);
		importPanel = new ScanSdPanel(this, scanCardHolder, importStages);
		addSessionsCard = new AddSessionsPanel(this, scanCardHolder, importStages);
		importCard = new ImportDataPanel(this, scanCardHolder, importStages);
		// All three import panels get the same pair of linked panels.
		importPanel.setLinkedPanels(addSessionsCard, importCard);
		addSessionsCard.setLinkedPanels(addSessionsCard, importCard);
		importCard.setLinkedPanels(addSessionsCard, importCard);
		// The second argument is the layout constraint naming each card.
		scanCardHolder.cardPanel.add(importPanel, "Scan SD Panel");
		scanCardHolder.cardPanel.add(addSessionsCard, "Add Sessions Card");
		scanCardHolder.cardPanel.add(importCard, "Import Data Card");
		processCardHolder = new CardHolderPanel(this);
		// The select card is added under the same condition as the NONE stage, so cards and stages
		// stay in step.
		if (AppConfig.isProcessingSelectEnabled()) {
			processCardHolder.cardPanel.add(processSelectPanel, "ProcessData Select Card");
		}
		processCardHolder.cardPanel.add(processConfigurePanel, "ProcessData Configure Card");
		processCardHolder.cardPanel.add(processProgressPanel, "ProcessData Progress Card");
		syncCardHolder = new CardHolderPanel(this);
		syncCardHolder.cardPanel.add(syncProgressPanel, "SyncBTData Progress Card");
	}
	
	/**
	 * Builds the guided setup sequence. The order of the list comes from the add calls at the end,
	 * not from the step labels or the numeric arguments.
	 */
	private static ArrayList createSetupSteps() {
		ArrayList steps = new ArrayList();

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

		// Label "Step 4" is absent. Position in this list is the sequence the steps run in.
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

	public static LinkedHashMap newUpdates;

	public final void refreshUpdateNotifications(){
		
		// Key 3 is dropped once per request: the flag is cleared here, so later refreshes keep any
		// new key-3 entry until clearNotificationEntry is set again.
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
			
			// Key 0 holds the "All up to date!" placeholder. Without it, entries already exist and
			// the badge shows componentMap size plus all available updates, not only the new ones.
			if(!(componentMap.containsKey(0))){
				notificationBadgeLabel.setVisible(showNotificationBadge);
				// With the badge turned off, the bell switches to the grey image scaled to 28x28
				// instead of showing a count.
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
				if(newUpdates.keySet().size()>0){
					// Real updates arrived while the placeholder was showing, so the placeholder
					// is removed before counting.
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
			// Nothing to show: hide the badge and store the placeholder under key 0, which the
			// next refresh uses to detect this state.
			notificationBadgeLabel.setVisible(false);
			NotificationItem  component = new NotificationItem("All up to date!",upToDateIcon,null,null);
			componentMap.put(0, component);
			
			dockTimer.statusLabel.setText("No updates found.");
		}
		//Set label
		int valueCount = 0;
		// The placeholder under key 0 is not a notification, so it is left out of the count.
		// Example: keys {0, 3} and 2 available updates give valueCount 1 and the tooltip "3
		// Notifications".
		if (componentMap.containsKey(0)){
			valueCount  = componentMap.size()-1;
		} else {
			valueCount = componentMap.size();
		}
		
		// This block runs after the branches above and overwrites the status text they set.
		if(DriverInitializer.availableUpdates!=null){
			notificationsButton.setToolTipText(String.valueOf(valueCount +DriverInitializer.availableUpdates.keySet().size()) + " Notifications");
			
			if ((valueCount +DriverInitializer.availableUpdates.keySet().size() == 0)){
				dockTimer.statusLabel.setText("No updates found.");
			}else{
				String nums= String.valueOf(valueCount+DriverInitializer.availableUpdates.keySet().size());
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
	
	TreeMap sortedMap;
	UpdateCatalog sensorDeviceDriver;
	public static UpdateManager deviceConfig=null;
	private static boolean showNotificationBadge=true;
	public static boolean clearNotificationEntry=false;
	
	@SuppressWarnings("unchecked")
	public final void showUpdateDialog(Boolean saveState){

		deviceListPanel.showUpdates(sortedMap, sensorDeviceDriver,saveState);
		
		if(saveState){
			//update device map
			sensorDeviceDriver.entries.clear();
			sensorDeviceDriver.entries.putAll(sortedMap);
			for(String name:(Set<String>) sensorDeviceDriver.entries.keySet()){
				if (!((UpdateEntry) sensorDeviceDriver.entries.get(name)).ignored){
					((UpdateEntry) sensorDeviceDriver.entries.get(name)).acknowledged=true;
				}
			}
			
			// Boolean.parseBoolean yields true only for "true" in any case; null or any other text
			// saves false.
			deviceConfig.saveUpdateState(sensorDeviceDriver, Boolean.parseBoolean(updateStateCheckBoxSetting.value));
		}
		// The dialog is shown whether or not the state was saved.
		deviceListPanel.setVisible(true);
	}

	@SuppressWarnings("unchecked")
	public final void openApplicationUpdate(){
		// The browser opens once for each notification whose title contains "Application Update",
		// always with the link of the first catalog entry.
		for(Integer keyIn:(Set<Integer>) componentMap.keySet()){
			if(((NotificationItem) componentMap.get(keyIn)).title.contains("Application Update")){
				try {
					UpdateEntry driver = (UpdateEntry) sensorDeviceDriver.entries.get(sensorDeviceDriver.entries.firstKey());
					String webLink = driver.webLink;
					// Only the text before the first marker is used as the link: "a<splitMe>b"
					// opens "a".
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
    
	private static JSeparator createSeparator() {
    	// Orientation 1 is SwingConstants.VERTICAL.
    	JSeparator separator = new JSeparator(1);
    	
		// The same 1x40 size is set as size, preferred and maximum so layouts cannot stretch the
		// separator.
		separator.setSize(new Dimension(1,40));
		separator.setPreferredSize(new Dimension(1,40));
		separator.setMaximumSize(new Dimension(1,40));
		separator.setForeground(Color.lightGray);
    	return separator;
    }

	private JToggleButton recordButton;
	
	JButton enableWebcamButton;

	/**
	 * Each call adds this panel as an action listener. Styling one button twice makes it fire
	 * actionPerformed twice.
	 */
	private void styleButton(AbstractButton button) {
    	
    	Dimension buttonDimension = new Dimension();
    	// Fixed 160x50 minimum and preferred size so the buttons line up.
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
    
	final void showRespondentIdDialog() {
		// The table is refreshed before it is shown so it reflects the current state. Otherwise
		// only a warning is shown.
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
     * Navigation uses b while the recording, webcam, elapsed-time and config controls use !b, so
     * the two groups are never visible together.
     */
    private void setControlsVisible(boolean b) {
    	setNavigationVisible(b);

		boolean sessionVisibility = !b;
		ConsensysMainPanel n = ConsensysMainPanel.this;
		// Null checks allow these fields to be unassigned when visibility changes.
		if (n.recordButton != null)     n.recordButton.setVisible(sessionVisibility);
		if (n.enableWebcamButton != null)     n.enableWebcamButton.setVisible(sessionVisibility);

		boolean deviceSettingsVisibility = !b;
		ConsensysMainPanel n1 = ConsensysMainPanel.this;

		if (n1.elapsedTimeLabel != null)        n1.elapsedTimeLabel.setVisible(deviceSettingsVisibility);
		if (n1.configDialogHelper != null)      n1.configDialogHelper.setVisible(deviceSettingsVisibility);
	}
	
	private void setNavigationVisible(boolean visible) {
		navigationPanel.setVisible(visible);
	}
	
	/**
	 * Shows a warning and returns null when there are no trials. Otherwise it returns the dialog
	 * only if at least one session id was selected, and null otherwise.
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

		// The selection is read as soon as setVisible returns.
		boolean sessionIdsSelected = sd.getSelectedSessionIds() != null && !sd.getSelectedSessionIds().isEmpty();
		
		if (sessionIdsSelected) {
			return sd;
		}

		return null;
	}
	
}
