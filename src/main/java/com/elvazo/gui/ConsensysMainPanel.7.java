package com.elvazo.gui;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.resultAggregator.AggregatorChannels;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.events.StatusUpdate;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.gui.gqTab.FusionStatsPanel;
import com.elvazo.gui.gqTab.GqDebug;
import com.elvazo.gui.gqTab.GqPanel;
import com.elvazo.gui.gqTab.GqPlotCard;
import com.elvazo.gui.gqTab.ResponsePanel;
import com.elvazo.managers.span.SpanManager;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamDevice;
import com.elvazo.managers.video.WebcamDevice2;
import com.elvazo.plot.ConfigChannel;
import com.elvazo.plot.PlotFrame;
import com.elvazo.plot.PlotSeries;
import com.elvazo.session.ConnectionType;
import com.elvazo.treeTable.device.ShimmerNode;
import com.elvazo.video.VideoMode;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentSkipListMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Main panel of the GUI. It takes session callbacks from ConsensysSessionManager and passes data,
 * status, timers, playback and webcam selection on to the cards and panels.
 */
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

	public String currentCard = "Home Card";  // The current card or 'screen'
	public static final String dongleImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");
	public static final String gsrOnlyMessage = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PUT_ON_SENSORS_GSR_ONLY");
	JButton enableWebcamButton;
	public JButton notificationsButton;
	public Image bellColourImage;

	public Image homeIconO;
	public Image homeIcon;
	public Image homeIcon1;
	public Image homeIcon2;
	public Image homeIcon3;
	public Image hideHomeImage;
	public Image bellGreyImage;


	public static Dimension iconSize = new Dimension(38,34);

	public static CardController cardController;
	public static PanelConfigure configurePanel;
	public static TrialDataManager dataManager;
	public LiveDataCard liveDataCard;
	public com.elvazo.gui.gqTab.GqPanel gqPanel;
	private com.elvazo.gui.gqTab.PlotConfigPanel gqPlotConfig;
	public DataLogDialog dataLogDialog;
	com.elvazo.gui.gqTab.GqLoggingTable gqLoggingTable;
	public com.elvazo.gui.playback.PlaybackPanel aboutPanel2;
	public static boolean autoTrialEnabled=true;
	public static boolean flagNine = false;
	private JLabel elapsedTimeLabel;
	
	private transient Timer refreshTimer;
	private int timerDelayTwo = 1000;
	private int timerDelay = 1000;
	long gqStartTime = 0;
	protected transient Timer sdTimer;
	public long lastUpdateTwo = 0;

	private transient Timer blinkTimer;
	public long dbStartTime = 0;

	public static com.elvazo.settings.GuiSetting checkBoxOne = new com.elvazo.settings.GuiSetting("JCheckBox", "", null);
	public static com.elvazo.settings.GuiSetting accelCheckBox = new com.elvazo.settings.GuiSetting("JCheckBox", "", null);
	public static com.elvazo.settings.GuiSetting checkBoxFifteen = new com.elvazo.settings.GuiSetting("JCheckBox", "", null);
	public static com.elvazo.settings.GuiSetting ppgCheckBox;
	public static com.elvazo.settings.GuiSetting displayModeSetting;
	public static com.elvazo.settings.GuiSetting bluetoothCheckBox;
	public static com.elvazo.settings.GuiSetting gpsCheckBox;
	public static com.elvazo.settings.GuiSetting dongleCheckBox;
	public static com.elvazo.settings.GuiSetting lowPowerCheckBox;
	public static com.elvazo.settings.GuiSetting checkBoxSixteen;
	public static com.elvazo.settings.GuiSetting dbCheckBox;
	public static com.elvazo.settings.GuiSetting comboBoxThree;
	public static MainFrame dbTable;
	
	static DebugLogger logger;
	private boolean closing;
	private Set itemSet;

	@Override
	public final void onDataObject(Object o) {
		// Every data object goes to the plot card. The GQ panel gets it only while currentCard
		// equals "GQ Card" exactly.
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
			if (aggregatedPayload.getObjectName().contains("Fusion_Response")) {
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
				String objName = packet.getObjectName();
				if (objName.contains("Fusion_Response")) {
					statsPanel.setAous(fusionResponseAOUS);
					statsPanel.setGsrKOhms(fusionResponseGSRkOhms);
					statsPanel.setGsrMicroSiemens(fusionResponseGSRuS);
				}
				double responseRate = 0;
				// When the aggregator sends no individual ratio (NaN), the rate is rebuilt as a
				// percentage of successful responses. For example, 3 of 4 gives 75.0. With zero
				// total responses it stays 0 instead of dividing by zero.
				if (Double.isNaN(indivAggRatio)) {
					if (totalResponses > 0) {
						responseRate = ((double) successResponses/totalResponses)*100;
					}
				} else {
					// A supplied ratio is passed on unchanged and is not scaled to a percentage.
					responseRate = indivAggRatio;
				}
				statsPanel.setResponseRate(successResponses,totalResponses,responseRate);
			}
		}

		if(com.elvazo.consensys.common.AppConfig.isProLicensed() || com.elvazo.consensys.common.AppConfig.isProEvaluation()) {
			// The aggregator plot is created on the first response; later responses are added to it
			if(getPlotManager().getPlotFrame("Aggregator_Fusion_Response")==null && gqDevices.size()>0){
				getPlotManager().addPlotFrame("Aggregator_Fusion_Response");
				PlotFrame plotFrameIn = getPlotManager().getPlotFrame("Aggregator_Fusion_Response");
				ConcurrentSkipListMap<String,PlotSeries> localSeriesMap = new ConcurrentSkipListMap<String,PlotSeries>();

				ConfigChannel channelQ = new ConfigChannel("Aggregator_Fusion_Response",AggregatorChannels.FUSION_RESPONSE);
				ConfigChannel channelO = new ConfigChannel("Aggregator_Fusion_Response",AggregatorChannels.TOTAL_RESPONSES);
				ConfigChannel channelP = new ConfigChannel("Aggregator_Fusion_Response", AggregatorChannels.SUCCESS_RESPONSES);

				PlotSeries tempSeries = new PlotSeries("Aggregator_Fusion_Response", "Aggregator_Fusion_Response", 256);
				tempSeries.channels.add(channelQ);
				tempSeries.channels.add(channelO);
				tempSeries.channels.add(channelP);

				localSeriesMap.put("Aggregator_Fusion_Response", tempSeries);
				plotFrameIn.setSeriesMap(localSeriesMap); 
			} else {
				PlotFrame PF = getPlotManager().getPlotFrame("Aggregator_Fusion_Response");


				// A plotter failure is printed and swallowed, so one bad packet does not end the
				// response callback.
				try {
					PF.getPlotter().addData(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	private void startGqRecording() {		
		// The timer starts before the recording flags are set and the tree tables frozen. The card
		// controller is told last, once that state is in place.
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

	private void startTimerTask(long startTime, String timerName) {
		long startTimeIn = startTime;
		String timerNameIn = timerName;
		// The GQ and DB timers are stopped and rebuilt on every start, so their start time resets.
		// The SD timer is created only when absent, so a repeated start keeps the existing
		// lastUpdateTwo.
		if (timerNameIn.equals("GQ_timer")) {
			if(refreshTimer != null) {
				stopTimer("GQ_timer");
			}
			if (refreshTimer==null) {
				gqStartTime = startTimeIn;
				refreshTimer = new Timer("Consensys_TimerTrial");
				// The first tick comes after timerDelay ms and later ticks every timerDelayTwo ms.
				// Both are 1000, so it ticks once a second, starting one second in.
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
	
	public final void stopTimer(String name) {
		String nameIn = name;
		if (nameIn.equals("GQ_timer")) {
			// A cancelled java.util.Timer cannot be scheduled again. The field is nulled so that
			// startTimerTask builds a new one. Unknown timer names are ignored.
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
				// Only the SD and DB labels are reset here. The GQ elapsed time is reset through
				// setElapsedTime.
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
		// Does nothing until the elapsed-time label exists. The text comes from
		// DebugLogger.formatElapsedTime.
		if (elapsedTimeLabel != null) {
			String timeAsString = DebugLogger.formatElapsedTime(milliseconds);
			elapsedTimeLabel.setText(timeAsString);
			boolean debugEnabled = GqDebug.enabled;
		}
	}
	
	public final void resetElapsedTime() {
		setElapsedTime(0);
	}
	
	private static void setTreeTablesFrozen(boolean frozen) {
		boolean isFrozen = frozen;
		// The static flag is set before the icons refresh, so each node redraws in the new frozen
		// state.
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
		if (cardController != null) {
			if (cardController.gqPlotCard != null) {
				cardController.gqPlotCard.appendLog(message);
			}
		}
		// The record toggle is refreshed after every log message, whether or not a plot card took
		// it.
		refreshRecordToggle();
	}

	@Override
	public final void showMessageLater(final String message) {
		// invokeLater queues the dialog on the Swing event dispatch thread, so this may be called
		// from any thread.
		SwingUtilities.invokeLater(new ShowMessageRunnable(this, message));
	}

	final void checkUnresponsiveSpans(final String name) {
		final String spanName = name;
		if (ignoreSpans) {
			return;
		}

		Collection<SpanManager> spans = getSpanManagers().values();
		for (final SpanManager span : spans) {
			SpanManager spanIn = span;
			String spanNameIn = spanName;

			// Each span that is not responding gets its own dialog, shown after switching to the
			// setup card. Only the first option, "Reset Span", resets. Cancel, or closing the
			// dialog (which returns -1), leaves the span as it is.
			if (!spanIn.isResponding()) {
				switchCard("Setup Card");
				
				Object[] options = {"Reset Span", "Cancel"};
				int choice = JOptionPane.showOptionDialog(
						dbTable, spanNameIn + " has stopped responding - press Reset to try and recover it. \n\nIf the problem persists, please unplug the Span's USB connector and plug it back in.", "Warning",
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
		closing = true;
		disposeLauncher();
	}
	
	
	@Override
	public final void onConnectionChanged(final boolean connected) {
		final boolean connOrDis = connected;
		
		if (AppConfig.isGqOrNeuroLynQ()) {
			// On connect, trials and respondents are reloaded from the database. A SQLiteException
			// is reported and the rest of the setup is skipped. Respondents are stored and the
			// recording state applied only when no trial is loaded and nothing has been logged
			// yet.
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

			// This runs on both connect and disconnect and leaves the record state off.
			refreshRecordToggle();
			setRecordState(false);
		}
	}
	
	@Override
	public final void refreshViews() {
		refreshRecordToggle();
		setRecordState(false);
	}
	
	
	public final void addListener(BackgroundTask listener) {
		BackgroundTask taskIn = listener;
		// The busy cursor stays up while any background task is registered. It is hidden only when
		// the set empties. Because this is a Set, a task added twice needs only one removal.
		itemSet.add(taskIn);
		((MainFrame) dbTable).showBusyCursor();
	}

	
	public final void removeListener(BackgroundTask listener) {
		BackgroundTask taskIn = listener;
		itemSet.remove(taskIn);
		if (itemSet.isEmpty()) {
			((MainFrame) dbTable).hideBusyCursor();
		}
	}
	
	public final void updateWebcamButton() {
		// The webcam button is enabled only while a device streams, a trial is running, video
		// recording is selected in preferences and no database insertion is active.
		boolean allowed = anyDeviceStreaming() && isTrialInProgress() && ConsensysPreferences.videoRecordingCheckBox.isSelected() && !DatabaseManager.isInsertionActive();
		enableWebcamButton.setEnabled(allowed);
	}
	

	@Override
	public final void refreshPanels2() {
		refreshGqTab();
	}
	
	/**
	 * Always returns false.
	 */
	public static boolean isTrialSupported() {
		return false;
	}
	
	public final void startPlayback(String trialNameIn, int numberRespondents, ConnectionType type) {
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
			// Devices are flagged as playback devices as soon as they are read. This happens
			// before the compatibility and busy checks below, which may abort.
			for (ShimmerDevice shimmerDevice : disabledDevicesInTrial) {
				ShimmerDevice device = shimmerDevice;
				device.setPlaybackDevice(true);
			}
		}
		
		List<ShimmerDevice> deviceList = disabledDevicesInTrial;
		
		if (AppConfig.isGqOrNeuroLynQ()) {
			// For a session that is not fresh, the current reset-on-playback setting is saved and
			// then forced to true.
			boolean freshSession = isFreshSession();
			if (!freshSession) {
				savedResetOnPlayback = resetOnPlayback;
				resetOnPlayback = true;
			}
		}
		
		if (AppConfig.isGqOrNeuroLynQ()) {
			// In GQ mode every device in the trial must be an ExgSensorDevice or an
			// IterationVideoDevice. A single device of any other type aborts playback.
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
			int deviceCount = getLiveDevices().size();
			if (deviceCount > 0) {
				JOptionPane.showMessageDialog(null,
						"Please disconnect from all Live Data devices before this feature is available.",
						"Application busy",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		
		// With no database instance the list stays empty, so this warning is shown instead of
		// loading.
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
		setControlsVisible(true);
		if (AppConfig.isGqOrNeuroLynQ()) {
			if (gqPanel != null) {
				gqPanel.setPlaybackMode(true);
				gqPanel.refreshLayout();
				switchCard("GQ Card");
				logger.log((Object) "EVENT BUTTON PRESSED: PLAYBACK START");
				logger.log((Object) "Playback started");
				
				// A null trial description falls back to the default. useDefaultDescription()
				// forces the default even when a description is stored.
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
			// Markers are shown only for trials that have responses.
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
				getPlotManager().resetPlots();
				getPlotManager().repaintPlots();
			}
		}
		
		if (aboutPanel2 != null) {
			aboutPanel2.startPlayback();
		}
	}
	
	@Override
	public final void stopPlayback() {
		logger.log((Object) "EVENT BUTTON PRESSED: PLAYBACK STOP");
		// If the base stop fails, the message is shown and the method returns. Controls stay
		// visible and the current card is unchanged.
		try {
			super.stopPlayback();
		} catch (ShimmerException e) {
			JOptionPane.showMessageDialog(
					null,
					"Failed to stop playback, please try again.\n" + e.getMessage(),
					"Playback operation fail", JOptionPane.WARNING_MESSAGE);
			return;
		}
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
			getPlotManager().resetPlots();
			getPlotManager().repaintPlots();
		}
		switchCard("ManageData Card");
	}
	
	@Override
	public final void onPlaybackSeek(boolean isPlaying, double seek, double totalTrialTime) {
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
		final JLabel webcamLabel = LiveDataCard.createIconLabel((ImageIcon) LiveDataCard.icons.get(IconKey.ADD_WEBCAM_GREY), "Enable Webcam", enable);

		webcamLabel.addMouseListener(new WebcamLabelMouseListener(webcamLabel, cMain, enable));
		return webcamLabel;
	}
	
	private static void chooseWebcam(final ConsensysSessionManager cMain) {
		final ConsensysSessionManager cMainIn = cMain;
		Set all = getWebcams().keySet();
		Collection<String> videoDevices = all;
		String selectedVideoDeviceName;
		int result = JOptionPane.CANCEL_OPTION;
		
		if (videoDevices.size() > 0) {
			String[] videoDeviceNames = videoDevices.toArray(new String[videoDevices.size()]);
			String[] audioDeviceNames = com.elvazo.managers.video.WebcamManager.getAudioDeviceNames().toArray(new String[0]);

			final PanelWebcamAndAudioSourceSelect selectAudioSourcePanel = new PanelWebcamAndAudioSourceSelect(videoDeviceNames, audioDeviceNames);

			final JButton butStart = new JButton("   Ok   ");
			butStart.setPreferredSize(new Dimension(75, 25));
			butStart.addActionListener(new OkButtonActionListener(butStart));
			butStart.addMouseListener(new OkButtonMouseListener(butStart));
			
			final JButton butCancel = new JButton("Cancel");
			butCancel.setPreferredSize(new Dimension(75, 25));
			butCancel.addActionListener(new CancelButtonActionListener(butCancel));

			// With custom option objects, showOptionDialog returns the index of the chosen button,
			// so 0 (YES_OPTION) means "Ok" and closing the dialog returns -1. With no webcam,
			// result stays CANCEL_OPTION and nothing is enabled.
			Object[] array = { butStart, butCancel };
			result = JOptionPane.showOptionDialog(null, selectAudioSourcePanel, "Choose webcam and audio source", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, array, null);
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
			// The choices are read from static state on PanelWebcamAndAudioSourceSelect after the
			// panel is closed. A null or empty video name enables nothing, while the audio name is
			// passed on as it is.
			selectedVideoDeviceName = PanelWebcamAndAudioSourceSelect.getSelectedVideoDevice();
			String selectedAudioDeviceName = PanelWebcamAndAudioSourceSelect.getSelectedAudioDevice();

			if (selectedVideoDeviceName != null && !selectedVideoDeviceName.isEmpty()) {
				consensysMain.enableWebcam(selectedVideoDeviceName, selectedAudioDeviceName, true);
			}
		}
	}
	
	private static int chooseAudioSource(String webcamName) {
		List<String> audioSourceList = com.elvazo.managers.video.WebcamManager.getAudioDeviceNames();
		// The webcam name is set before any dialog is shown. "Scan for Audio source" recurses
		// until a source is found or the user continues without audio. The selection is left in
		// PanelWebcamAndAudioSourceSelect for the caller, and the return value is always 0.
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
	
	public static String selectWebcam(String message) {
		List<String> temp  = com.elvazo.managers.video.WebcamManager.getAudioDeviceNames();
		String selectedDeviceName = "";
		
		// Returns "" when the list is empty, and null if the input dialog is cancelled.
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
		// Only trials with video add anything, so the list can come back empty. Stored names use
		// underscores, which become spaces before lookup; for example, "Cam_1" becomes "Cam 1".
		// When the recorded audio source is absent, the user picks one and the panel's current
		// selections are used instead.
		if (trialHasVideo(trialName, selectedAttempt)) {
			videoCams = getTrialVideoDevices(trialName, selectedAttempt);
			if (!videoCams.isEmpty()) {
				for (WebcamDevice selectedVideoDevice : videoCams) {
					if (selectedVideoDevice != null) {
						WebcamDevice vDev = selectedVideoDevice;
						String videoDeviceName = vDev.deviceName.replaceAll("_", " ");
						String audioDeviceName = vDev.getAudioDeviceName().replaceAll("_", " ");
						if (!isAudioSourceAvailable(audioDeviceName)) {
							chooseAudioSource(videoDeviceName);
							String selectedVideoSourceName = PanelWebcamAndAudioSourceSelect.getSelectedVideoDevice();
							String selectedAudioSourceName = PanelWebcamAndAudioSourceSelect.getSelectedAudioDevice();
							list.add(new WebcamDevice2(0, selectedVideoSourceName, selectedAudioSourceName));
						} else {
							list.add(new WebcamDevice2(0, videoDeviceName, audioDeviceName));
						}
					} else {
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
	
		// "Scan for Webcam" runs the whole collection again for this trial and appends to the same
		// list. Repeated scans can therefore repeat the prompt. Any other choice adds nothing.
		if (choise == JOptionPane.YES_OPTION) {
			collectDevices(trialName, selectedAttempt, videoList);
		}
	}
	
	@Override	
	public final void refreshGqCard() {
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

		ButtonMouseListeners.saveImage(null, null, "png", bufferedImage);
	}
	
	
	@Override
	public final void onLiveDataChanged(boolean liveDataEnabled) {
		// The licensed edition refreshes the live card, GQ builds ignore the change, and any other
		// build reports an error.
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
		// The plot map is pushed to the GQ panel before the plot mode changes.
		if (cardController != null) {
			if (cardController.gqPlotCard != null) {
				refreshPlotMap();
				cardController.gqPlotCard.setPlotMode(enabled);
			}
		}
		
		if (gqPanel != null) {
			// Plots are cleared before channels are shown again. A true flag shows all channels,
			// and false shows only the selected ones.
			gqPanel.clearPlots();
			if (enabled) {
				gqPanel.showAllChannels();
			} else {
				gqPanel.showSelectedChannels();
			}
		}
	}
	/**
	 * Copies the static plot series map from GqPlotCard into the GQ panel. Does nothing when there
	 * is no panel.
	 */
	private void refreshPlotMap() {
		GqPlotCard plotCard = cardController.gqPlotCard;
		LinkedHashMap b = GqPlotCard.getPlotSeriesMap();
		LinkedHashMap newPlotSeries = b;
		if(gqPanel!=null){
			gqPanel.setPlotSeries(newPlotSeries);
		}
	}
}
