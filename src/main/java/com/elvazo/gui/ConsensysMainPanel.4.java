package com.elvazo.gui;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.gui.config.ConfigDialogHelper;
import com.elvazo.gui.gqTab.DialogNumberOfShimmerGQsLogging;
import com.elvazo.gui.gqTab.GqLoggingTable;
import com.elvazo.gui.gqTab.GqPanel;
import com.elvazo.gui.gqTab.GqTabState;
import com.elvazo.gui.gqTab.RespondentTable;
import com.elvazo.managers.device.ShimmerDeviceManager;
import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.span.SpanState;
import com.elvazo.treeTable.device.ShimmerNode;
import com.elvazo.session.Trial;
import com.elvazo.widgets.CheckBoxHolder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener{

	public static LinkedHashMap cardRegistry = new LinkedHashMap<>();

	public String currentCard = "Home Card";

	/**Record Button         */
	private JToggleButton recordButton;

	public JButton homeButton;

	public JButton notificationsButton ;

	public Image homeIcon ;
	
	public Image bluetoothIconActive ;
	public Image analyticsIcon ;

	public static CardController cardController;

	public DockManager dockManager;
	public CardLayoutHelper cardLayoutHelper = new CardLayoutHelper();
	
	public static PanelConfigure configurePanel;
	
	public  LiveDataCard liveDataCard;
	public GqPanel gqPanel;	
	public GqListener gqListener;
	private ConfigDialogHelper configDialogHelper;
	private DialogNumberOfShimmerGQsLogging gqLoggingDialog;
	public DialogProgressBtPairUnpair pairingDialog;
	
	public DeviceListPanel deviceListPanel;
	GqLoggingTable gqLoggingTable;
	
	//Control variables for new GQ logging
	public static boolean flagNine = false;
	public static boolean databaseFailed=false;
	
	public static CheckBoxHolder checkBoxFive = new CheckBoxHolder("JCheckBox","",null);
	public static CheckBoxHolder accelCheckBox = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxEight = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxNine = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxTen = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxEleven = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxTwelve = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxState = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxFourteen = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder checkBoxFifteen = new CheckBoxHolder("JCheckBox","", null);
	public static CheckBoxHolder bluetoothCheckBox;
	public static LinkedHashMap checkBoxMap ;
	public static CheckBoxHolder radioSixteen ;
	public static CheckBoxHolder lowPowerCheckBox ;
	public static CheckBoxHolder checkBoxSixteen ;
	public static CheckBoxHolder dbCheckBox ;
	public static CheckBoxHolder textFieldTwo ;
	public static CheckBoxHolder loggingSetting ;
	public static CheckBoxHolder comboBoxOne ;
	public static CheckBoxHolder comboBoxTwo ;
	public static CheckBoxHolder comboBoxThree ;
	public static CheckBoxHolder comboBoxFour ;

	public static DbTable dbTable;
	
	static DebugLogger logger;

	final void startRecording() {
		if(isTrialReady()) { //check if trial is created or loaded
			setRecordState(true);

			if(DatabaseManager.isTrialDatabaseLoaded()) { //no more dialogs and webcam checks, if db exists already
				refreshSessionState();  
				resetForNewTrial();  
				tryStartGqLogging();
			}
			else {//confirm dialog: ask user to continue without webcam if he has enabled one but is not ready.
				// Read before tryStartGqLogging, so the later store and finish steps use the
				// pending state from before any dialog opened.
				boolean recordPending = hasSessions();

				boolean gqLoggingOpened = tryStartGqLogging();
				// When the GQ logging dialog opened, none of the webcam, respondent or finish
				// steps run for this call, and the device dialog at the end is skipped.
				boolean proceedWithTrial = !gqLoggingOpened; //if the trial proceeds
				if(!gqLoggingOpened) { //start the trial
					boolean showWebcamDialog = false;
					// The webcam prompt appears only for the first session of a trial (index 0 or
					// less) that has no recorded data yet.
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
						// showOptionDialog returns -1 when the dialog is closed without a choice,
						// so a close counts as Cancel (2). Choosing "Proceed without Webcam" maps
						// to 0 and leaves proceedWithTrial unchanged.
						AnswerInt = AnswerInt < 0 ? 2 : options[AnswerInt].equals("Cancel") ? 2 :
							options[AnswerInt].equals("Proceed without Webcam") ? 0 : AnswerInt;		
						if(AnswerInt==2) {
							proceedWithTrial =false;
						}
					}
					if(proceedWithTrial) {
						if (WebcamSettings.webcamCheckBox.isSelected() && !flagNine) {
							showRespondentIdDialog();

						  // Respondents are stored only when the logging table is empty and a
						  // recording was pending. Any rows in the table stop the trial from
						  // proceeding.
						  if(gqLoggingTable.getRowCount()==0) {
								//store respondents
								if(recordPending) {
									storeRespondents();
									//optionally start recording
									setRecordingState(WebcamSettings.webcamOptionBox.isSelected());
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

				if(proceedWithTrial) {
					if(currentCard.equals("ManageData Card") || currentCard.equals("Analytics Panel")) {
						showCard("GQ Card");
					}
					gqLoggingDialog.refreshDevices(ShimmerDeviceManager.getDeviceMap());

					Collection<ShimmerDevice> shimmerDevices = ShimmerDeviceManager.getDeviceMap().values();
					boolean showDialogIfDevicesArePresent  = false;
					// One device that is disconnected or not streaming is enough to open the
					// dialog. An empty device map never opens it.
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

			// Runs on every path of the trial-ready branch, so the RECORD listener added at the
			// start is registered only while this method runs.
			setRecordState(false);
		}else {
			JOptionPane.showMessageDialog(null,"The trial was not created neither loaded. Please select or create a trial to record data to the pc.","No trial",JOptionPane.INFORMATION_MESSAGE);

		}
	}

	/**
	 * With a pending recording, the database stays open and recording resumes. Otherwise the trial
	 * database is closed.
	 */
	private void finishTrial(boolean recordPending) {
		if (recordPending) {
			ConsensysSessionManager.beginRecording();
			afterRecordSaved();
			return;
		}
		try {
			// Cleared before the close so that only this attempt's outcome affects GQ logging
			// availability.
			databaseFailed=false;
		    closeTrialDatabase();
		} catch (SQLiteException sqlEx) {
			sqlEx.printStackTrace();
			reportDatabaseError();
		}
	}

	private void afterRecordSaved() {
		super.resumeSession();
		refreshPanels();
		startGqRecording();
	}

	private void reportDatabaseError() {
		setRecordState(false);
		refreshRecordToggle();
		JOptionPane.showMessageDialog(null, "There was a problem loading the database. Therefore, data will not be inserted in the database","Database error",JOptionPane.ERROR_MESSAGE);
	}

	public static void logRecordStopped() {
		   logger.log((Object) "Record stopped");
	}


	public final void stopStreaming() {
		gqPanel.streamHandler.stopStreaming();
	}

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

	public final void setRecordState(boolean recording) { 
		if(recording) {
			addListener(ControlKind.RECORD);
		}else {
			removeListener(ControlKind.RECORD);
		}
	}

	public final void refreshRecordToggle() {
		// Without a pro license, the record button is left as it is.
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
		// When the span map or device list is null, the readiness check is skipped and only the
		// streaming state decides.
		if(getSpanMap() != null && getDeviceList() != null) { //skip these conditions if there are no nodes.
			boolean isReady = getSpanMap().keySet().size() > 0 && getDeviceList().keySet().size() > 0 && isTrialReady();

			if(!isReady) {
				recordButton.setEnabled(false);
				repaintRecordToggle();
				return;
			}
		}
		// If no span is streaming, the enabled state set earlier is kept.
		if(anyDeviceStreaming() ) { 
			recordButton.setEnabled(true);
		}
		repaintRecordToggle();
	}

	public final void repaintRecordToggle() { 
		recordButton.repaint();
		recordButton.revalidate();
	}

	private boolean tryStartGqLogging() {
		// A failed database, no connected device or flagNine hides the dialog and returns false,
		// so the caller treats GQ logging as not opened.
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
         * Returns false for an empty device map.
         */
        private boolean anyDeviceConnected() {
		//update devices info
		Collection<ShimmerDevice> shimmerDevices = (Collection<ShimmerDevice>) ShimmerDeviceManager.getDeviceMap().values(); 

		boolean showDialog = false;
		for (ShimmerDevice shimmerDevice : shimmerDevices) {
			if (shimmerDevice.isConnected()) {
				showDialog = true;
				break;
			}
		}
		return showDialog;
	}

	public static boolean anyGqChecked() {
		
		Collection<ShimmerNode> nodes = (Collection<ShimmerNode>) RespondentTable.shimmerNodes.values();
		
		for(ShimmerNode node : nodes) {
			// Null entries are skipped, and the first docked node returns true.
			if(node!=null)
			if(node.docked) return true;
		}
		return false;
	}

	public final boolean confirmSaveTrial() {
		DatabaseManager.getInstance();
		// No prompt appears when data was recorded or a recording is pending.
		if(DatabaseManager.hasRecordedData()) 
            return false;
            
        if(ConsensysSessionManager.recordingPending) 
			return false;

		int dialogButton = JOptionPane.YES_NO_OPTION;
		boolean gqFlag = GqTabState.flag;
		int dialogResult = JOptionPane.showConfirmDialog(null,"No data was recorded for the previous trial!\n\nDo you want to save that trial?", "Save Trial?", dialogButton);
		// showConfirmDialog returns 0 for Yes, so No or closing the dialog (-1) both return true.
		return dialogResult != 0;
	}

	public static void deleteTrialDatabase() {
		// An empty trial closes the whole database (argument true). A trial with data closes only
		// that trial.
		if(DatabaseManager.getInstance().isTrialEmpty(trialName)) {
			DatabaseManager.getInstance().closeDatabase(true);
        } else {
            DatabaseManager.getInstance().closeTrial(trialName);
        }
    }

    static boolean isDatabaseOpen() {
		DatabaseManager.getInstance();
		// True only when the database reports recorded data.
		return DatabaseManager.hasRecordedData();
    }
	
	public static boolean hasStoredData() {
		if(AppConfig.isProLicensed()) {
			List<Integer> respondentIds = DatabaseManager.getInstance().getRespondentIds();
			// True once at least one respondent id exists, whichever license branch runs.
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

	public final void resetForNewTrial() { 
		// Set for the duration of the reset. If a step below throws, it stays true.
		refreshing = true; //table is being refreshed.
		if(recordButton != null) recordButton.setEnabled(false); //set record button grey
		
		if(gqPanel != null) gqPanel.clear(); 

		resetLiveData();
		stopTimer("GQ_timer");
		setTreeTablesFrozen(false);

		// The card reset runs before refreshRecordToggle, so the toggle reflects the cleared
		// state.
		cardController.reset();

			
		refreshRecordToggle();

		// Applied after the toggle refresh, using the database state at the end of the reset.
		if(gqPanel != null) gqPanel.setDatabaseReady(DatabaseManager.isTrialDatabaseLoaded());
		refreshing = false; //table is updated.
	}

	public final void refreshGqPanel() {
		if(gqPanel != null) gqPanel.clear();
		refreshTable();
    }

	private boolean anyDeviceStreaming() { 
		ConcurrentSkipListMap spanMap = getSpanMap();

		// A null or empty span map counts as not streaming.
		if(spanMap == null || spanMap.isEmpty()) {
			return false;
		}

		Collection<SpanManager> spans = spanMap.values();
		for (SpanManager span : spans) {
			if(span.spanState == SpanState.STREAMING) return true;
		}
		return false;
	}

	public final void refreshPanels() {
		if (configDialogHelper != null) {
			configDialogHelper.applyTrialSettings(ConsensysSessionManager.trialInfo, ConsensysSessionManager.trialName, currentRespondents());
		}
		if (gqPanel != null) {
			gqPanel.reload();
			gqPanel.setDatabaseReady(DatabaseManager.isTrialDatabaseLoaded());
		}
		// The GQ tab table is refreshed here only in debug mode.
		if (SpanManager2.debugMode && cardController != null) {
			cardController.gqTabPanel.refreshTable();
		}
	}

	static void checkDatabaseVersion() { 
		logger.log((Object) "Check DB Version BEGIN");
		TreeMap map = sessionManager.getSessionMap();
		if(map.size() != 0) {
			boolean compatibleVersions = true;
			for (Object value : map.values()) {
				Trial session = (Trial) value;
				String appVersion = AppConfig.appVersion;
				String dbVersion = session.dbVersion;
				if(dbVersion == null) {
					compatibleVersions = false;
				} else {
					//compare the second version component of the app and the database
					String[] appParts = appVersion.replace("v", ".").split("\\.");
					String[] dbParts = dbVersion.replace("v", ".").split("\\.");
					// Only index 1 of each split version is compared, and the database passes when
					// its number there is at least the app's. For example "v2.3.1" becomes
					// ".2.3.1" and splits to "", "2", "3", "1", so 2 is compared; without a
					// leading v, "2.3.1" yields 3. A version with no dot or a non-numeric part at
					// index 1 throws here.
					compatibleVersions = Integer.parseInt(appParts[1]) <= Integer.parseInt(dbParts[1]);
				}
				if(!compatibleVersions) {
					// The first incompatible trial ends the scan, so the warning below is shown at
					// most once.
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

}
