package com.elvazo.gui;

import static com.elvazo.consensys.common.AppConfig.labelBundle;

import com.amazonaws.services.s3.transfer.Transfer.TransferState;
import com.elvazo.demographics.AlgorithmProgressPanel;
import com.elvazo.demographics.DemographicsUiFactory;
import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.config.ConfigOption;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.DeviceSortKey;
import com.elvazo.consensys.common.RadioIdComparator;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.consensysApi.Abstract.DeviceAction;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.DeviceDescriptor;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.BtComPortEntry;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.managers.bluetoothManagerPc.PairingEntry;
import com.elvazo.managers.bluetoothManagerPc.PairingState;
import com.elvazo.neuhome.DialogShimmerPairWithHint;
import com.elvazo.neuhome.HintMode;
import com.elvazo.neuhome.ImageMode;
import com.elvazo.neuhome.StepDialog;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.StageInfo;
import com.elvazo.states.ConnectionState;
import com.elvazo.verisense.communication.SyncPayload;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

// Main Consensys panel: device discovery and pairing, analytics and algorithm progress callbacks,
// data transfer callbacks and the Verisense sync dialog.
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener  {
    public static LinkedHashMap cardRegistry = new LinkedHashMap<>();
    public static final String opticalSensorImagePath = labelBundle.getString("PUT_ON_OPTICAL_SENSOR_IMG_PATH");
    private static String pairGetSensorImagePath = labelBundle.getString("PAIR_GET_SENSOR_IMG_PATH");

    public JButton primaryButton;
    public JButton secondaryButton;
    
	public Image homeIconY;
	
	public static DataManager dataManager = null;
	
	
	public DemographicsUiFactory analyticsPanel;
	
	public CalibratePanel calibratePanel;
	
	public DialogProgressBtPairUnpair pairingDialog;
	public AlgorithmProgressPanel algorithmProcess;
    
    public static boolean autoUpdateEnabled = true;

    
    public static ConfigOption checkBoxState = new ConfigOption("JCheckBox", "", null);
    public static ConfigOption radioTwo = null;
    public static ConfigOption pairPanel = null; 

    public static ConfigOption parsePanel = null;

    static DebugLogger logger;
    public static boolean debugEnabled;
    
    public static boolean discoveryDone;

    
    @Override
    public final void onDevicesFound(boolean pairingStartSuccess, List<ShimmerDevice> shimmerDevices){
    	// sort shimmer DEVICE according to BtRadioIds
    	Collections.sort(shimmerDevices, new RadioIdComparator(DeviceSortKey.BT_RADIO_ID));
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
    	// Natural String order, so MAC addresses are listed lexicographically.
    	Collections.sort(devices);
        postDeviceList(devices, isConnected);
        super.onDeviceListChanged(devices, isConnected);
    }

    private void postDeviceList(final List<String> devices, final boolean isConnected) {
            // Device list updates are queued onto the Swing event thread because these callbacks
            // may arrive on other threads.
            SwingUtilities.invokeLater(new DeviceListUpdateTask(this, devices, isConnected));
    }


    @Override
    public final void onPairingProgress(final PairingState state) {
        if (AppConfig.isNeuHome()) {
            double total = 0.0;
            double current = 0;
            String deviceName="";
            boolean failed=false;
            // Any item that fails outright marks the whole pairing as failed. deviceName ends up
            // as the name of the last item visited.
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
                NeuHomeWizard.resetPairing();
                String[] options = {labelBundle.getString("Retry"),  labelBundle.getString("ManualPairing")};
                int n = JOptionPane.showOptionDialog(null, labelBundle.getString("NoShimmer3DeviceFound") + labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                // Option index 1 is ManualPairing. Closing the dialog returns -1, so it falls
                // through like Retry.
                if (n == 1) showManualPairingStep();
            }
            // The percentage spans all items, e.g. 3 of 4 steps done gives 75. With no items,
            // 0.0/0.0 is NaN and the int cast turns it into 0.
            int progressInt = (int) ((current / total) * 100);
            // The device name is only passed on at exactly 100 with no failure, with colons
            // stripped. Every other call passes null.
            if (progressInt == 100 && !failed) {
                logger.log("Pairing to " + deviceName + " completed");
                deviceName = deviceName.replace(":","");
                NeuHomeWizard.updatePairingProgress(progressInt,failed, deviceName);
            } else {
                NeuHomeWizard.updatePairingProgress(progressInt,failed, null);
            }
        } else {
            if (pairingDialog != null) {
                pairingDialog.onProgress(state);
            }
        }
    }

    private static void showManualPairingStep() {
        // Fixed as step 6 of the wizard, with an image and no hint.
        StepDialog manual_pairing = new StepDialog(labelBundle.getString("Step") + " 6", labelBundle.getString("ManualPairSensorGetSensorName"),6, false, false,false, HintMode.NULL , ImageMode.IMAGE, pairGetSensorImagePath  , false);
        NeuHomeWizard.showStep(manual_pairing);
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
        allds:
        for (String key : allDevices.keySet()) {
            BtComPortEntry name = allDevices.get(key);

            // Find the supported device in the list of devices
            dd: for (DeviceKind kind : SupportedDevices.kinds) {
                // Supported kinds are collected before the paired check, so an already paired
                // Shimmer still reaches shimmer3List. Only unpairedDevices skips it.
                if (name.kind == kind) {
                    shimmer3List.add(name);
                    break dd;
                }
            }
            for (BtComPortEntry existing : existingDevices.values()) {
                // Paired status here is decided by name. The NeuHome path further down matches by
                // address instead.
                if (name.name.equals(existing.name)) {
                    continue allds;
                }
            }
            unpairedDevices.put(key, name);
        }
        String result = "Total Found = " + allDevices.size() + " Unpaired = " + unpairedDevices.size() + "\n";
        for (BtComPortEntry device : allDevices.values()) {
            for (BtComPortEntry existingDevice : existingDevices.values()) {
                if (device.name.equals(existingDevice.name)) {
                    result += device.name + "(Paired),";
                }
            }
        }
        for (BtComPortEntry btComPortEntry : unpairedDevices.values()) {
            result += btComPortEntry.name + ",";
        }
        if (AppConfig.isNeuHome()) {
            Boolean singleDeviceConnection = false;
            ShimmerDevice device = null;
            if (shimmer3List.size() <=0) {
                NeuHomeWizard.resetPairing();
                String[] options = {labelBundle.getString("Retry"), labelBundle.getString("ManualPairing")};
                int n = JOptionPane.showOptionDialog(null, labelBundle.getString("NoShimmer3DeviceFound") + labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (n == 1) showManualPairingStep();
            } else { // one or more devices found
                // A single supported device is chosen without asking. singleDeviceConnection stays
                // false in that case.
                Object shimmerName = shimmer3List.get(0).name;
                Object[] possibleValues = new Object[shimmer3List.size()];
                int iterator = 0;
                for (BtComPortEntry possibleValue : shimmer3List) {
                    possibleValues[iterator] = possibleValue.name;
                    iterator++;
                }
                if (shimmer3List.size() > 1) {
                    // multiple shimmers detected, let the user pick one
                    shimmerName = JOptionPane.showInputDialog(null, new DialogShimmerPairWithHint(labelBundle.getString("MultipleShimmerDevicesDetected")), labelBundle.getString("PleaseSelectShimmerDevice"), JOptionPane.PLAIN_MESSAGE, null, possibleValues, "");
                    singleDeviceConnection = true;
                }
                // The selection dialog returns null when cancelled, which resets the wizard.
                if (shimmerName == null) {
                    NeuHomeWizard.resetPairing();
                } else {
                    // Keeps only entries whose name equals the choice. If several share that name,
                    // the device is built from the last one.
                    Iterator<BtComPortEntry> it = shimmer3List.iterator();
                    while (it.hasNext()) {
                        BtComPortEntry pair = it.next();
                        if (!pair.name.equals(shimmerName)) {
                            it.remove();
                        } else {
                            device = new AdvancedPcDevice(pair.name, 0);
                            DevicePacket dev = new DevicePacket(3, 0, 0, 0, 0);
                            device.setDevicePacket(dev);
                            device.setBluetoothAddress(pair.address);
                        }
                    }
                }
            }
            // Scanning is switched off on every NeuHome path, including no device found and a
            // cancelled choice.
            NeuHomeWizard.setScanning(false);
            if (device != null) { // time is right to pair
                // check if the device is paired with the system
                ArrayList<ShimmerDevice> deviceList = new ArrayList<>();
                deviceList.add(device);
                boolean nameExists = false;
                for (BtComPortEntry btComPortEntry : existingDevices.values()){
                    BtComPortEntry pair = btComPortEntry;
                    // The existing entry's address is compared against the MAC with colons
                    // removed, so it only matches when stored without colons.
                    if (pair.address.equals(device.getMacAddress().replace(":",""))) {
                        nameExists = true;
                        singleDeviceConnection = true;
                        break;
                    }
                }
                // An unknown address is registered as a new device. A known one goes to
                // maintenance with the full paired list.
                if (!nameExists) { // trial new setup
                    registerNewDevice(device.getMacAddress().replace(":",""));
                } else {// maintenance case on device
                    String shimmerIdentifier = device.getShimmerName() + "-" +  device.getBtRadioId();
                    if (!singleDeviceConnection) {
                        int a = JOptionPane.showConfirmDialog(null,new DialogShimmerPairWithHint(labelBundle.getString("DoesYourDeviceHasBTRadioID") + device.getBtRadioId() + "?"), "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (a == JOptionPane.YES_OPTION) {
                            NeuHomeWizard.updatePairingProgress(100,false, device.getMacAddress().replace(":",""));
                            NeuHomeWizard.startMaintenance(existingDevices.values()); // maintenance activities
                        } else if (a == JOptionPane.NO_OPTION){
                            NeuHomeWizard.resetPairing();
                            String[] options = {labelBundle.getString("Retry"),  labelBundle.getString("ManualPairing")};
                            int n = JOptionPane.showOptionDialog(null, labelBundle.getString("PleasePowerCycleYourDevice"), labelBundle.getString("PairingFail"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            if (n == 1) showManualPairingStep();
                        } else if (a == JOptionPane.CLOSED_OPTION){
                            NeuHomeWizard.resetPairing();// reset the pairing initiate/pairing stage
                        }
                    } else {
                        NeuHomeWizard.updatePairingProgress(100,false, device.getMacAddress().replace(":",""));
                        NeuHomeWizard.startMaintenance(existingDevices.values()); // maintenance activities
                    }
                }

            }
        } else {
            JOptionPane.showMessageDialog(null,
                    result, "Bluetooth Device Discovery - IN DEVEL", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public final void onScanStarted() {
        // Display the dialog
        if (!AppConfig.isNeuHome()) {
            // The message dialog is modal, so the scan in super.onScanStarted only begins after
            // the user clicks OK, as the message text asks.
            JOptionPane.showMessageDialog(null,
                    "Starting scan, click ok and wait approx. 10 seconds...", "Bluetooth Device Discovery - IN DEVEL", JOptionPane.INFORMATION_MESSAGE);
        }
        super.onScanStarted();
    }



    @Override
    public final void onStop(){
        SettingsDefaults.restoreDefaults();
    }

    @Override
    public final void onAnalyticsDbStart(){        
        try{
            SwingUtilities.invokeLater(new AnalyticsDbStartTask(this));
        }catch(Exception e){
            logger.log("Database manager (Analytics DB) failed to be created");
        }
    }

    
    @Override
    public final void onAlgorithmStart(MultiStageProgress progress) {
    	// The panel is created on the calling thread, before any task is posted, so updateProgress
    	// below and later onAlgorithmUpdate calls find it non-null.
    	algorithmProcess = new AlgorithmProgressPanel("Process Algorithm", "", this);
    	String[] currentStages = new String[progress.getStages().size()];
    	 
    	int count = 0;
    	for(StageInfo stage : progress.getStages().values()) {
    		currentStages[count] = stage.getName();
    		count++;
    	}
    	SwingUtilities.invokeLater(new AlgorithmStagesTask(this, currentStages));
    	algorithmProcess.updateProgress(progress);
    }

    @Override
    public final void onAlgorithmUpdate(MultiStageProgress progress) {
    	
    	// Clears the analytics table only on an update where the group-level stage reports exactly
    	// 0.0 progress, before that stage adds its data. Several updates at 0.0 clear it each
    	// time.
    	if (progress.getCurrentStage().equals("Group-level GSR Z-Score")
    			&& progress.getStages().get("Group-level GSR Z-Score").getProgress() == 0.0) {
    		this.analyticsPanel.dataModel.clear();
    	}
    	
    	algorithmProcess.updateProgress(progress);
    
    }

    @Override
    public final void onAlgorithmResult(MultiStageProgress progress) {
    	 SwingUtilities.invokeLater(new AlgorithmResultTask(this, progress));		
    }

    
    @Override
    public final void onSeriesData(ProgressCollection deltaList) {
    	// Checks the inherited currentProgress rather than deltaList. Series data is forwarded
    	// only during these three stages and dropped otherwise.
    	if (currentProgress.getCurrentStage().equals("Device-level GSR Z-Score") || currentProgress.getCurrentStage().equals("Group-level GSR Z-Score") || currentProgress.getCurrentStage().equals("GSR Peak Count")) {    		
        	 SwingUtilities.invokeLater(new SeriesDataTask(this, deltaList));
    	}
    }

    @Override
    public final void onAlgorithmStop(MultiStageProgress progress) {
    	// The panel is always marked cancelled. The UI stop task is posted only for the three GSR
    	// stages.
    	algorithmProcess.markCancelled();
    	
    	if ((progress.getCurrentStage().equals("Device-level GSR Z-Score") || progress.getCurrentStage().equals("Group-level GSR Z-Score") || progress.getCurrentStage().equals("GSR Peak Count")))
    		SwingUtilities.invokeLater(new AlgorithmStopTask(this));		
    }

    // analytics callbacks
    @Override
    public final void onDataAdded(HashMap parsedData) {    	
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
        NeuHomeWizard.handleDisconnected();
    }

    @Override
    public final void notifyCallbackListener(CallbackMessage2 msg) {
        SwingUtilities.invokeLater(new CallbackMessageTask(this, msg));
    }


    @Override
    public final void onTransferCompleted(CallbackMessage2 callback){
    	// The UI task is posted for every callback. The downloader is shut down only when the
    	// payload is a completed TransferState and the download dialog was not cancelled.
    	SwingUtilities.invokeLater(new TransferUpdateTask(this, callback));
    	if(callback.payload instanceof TransferState) {
    		TransferState state = (TransferState) callback.payload;
    		if(state.equals(TransferState.Completed) &&
    				!DialogS3Download.cancelled) {
    			try {
					// A failed shutdown is only printed, so stopDataManager still runs.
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
    	try {
			s3Download.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	stopDataManager();
    }
    
    @Override
    public final void onStreamStopped(){
        NeuHomeWizard.handleStreamStopped();
    }

    @Override
    public final void onSessionClosed(){
        // The session is stopped before it is cleared.
        dataSession.stopSession();
        dataSession.clearSession();
        NeuHomeWizard.handleSessionClosed();
    }
    
    @Override
    public final void onCleanup() {
    	this.resetForNewTrial();	
    }

    

	/**
	 * Returns the shared static manager, which is null until assigned.
	 */
	public static DataManager getDeviceManager() {
		return dataManager;
	}


	@Override
	public final void onDeviceEvent(CallbackMessage2 cb) {

		// Check the event type
		if (cb.msgId == 0) {
			DeviceDescriptor dev = (DeviceDescriptor) cb.payload;
			if (dev.connectionState == ConnectionState.CONNECTING) {
			} else if (dev.connectionState == ConnectionState.CONNECTED) {

			} else if (dev.connectionState == ConnectionState.DISCONNECTED || dev.connectionState == ConnectionState.CONNECTION_LOST) {
			}
		} else if (cb.msgId == 1) {
			DeviceDescriptor dev = (DeviceDescriptor) cb.payload;
			int deviceType = dev.deviceType;
		} else if (cb.msgId == 2) {
			DataPacket packet = (DataPacket) cb.payload;

			// Packets are dropped while no calibration panel is open.
			if (calibratePanel != null) {
				calibratePanel.onDataPacket(packet);
			}
		}

	}

	@Override
	public final DeviceAction chooseAction() {
		// Option order must match the case indexes below. Closing the dialog returns CLOSED_OPTION
		// (-1), which maps to CANCELLED.
		String[] options = {"Start Streaming", "Start Syncing", "Delete Memory"};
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

    private JDialog progressDialog;
    private JLabel progressLabel;
    private JButton dockResetButton;
    private JProgressBar progressBar;

	@Override
	public final void onSyncPayload(DeviceDescriptor device) {

		// The dialog is built once and reused for every payload until Done is pressed. The Done
		// handler nulls the fields, so the next sync builds a fresh dialog.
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
            // Enabled by onSyncCompleted, so the dialog cannot be dismissed mid-sync through this
            // button.
            this.dockResetButton.setEnabled(false); // Disabled until the sync completes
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

        // Double.toString always shows a fraction, e.g. index 12 becomes "Payload Index : 12.0".
        final String progressText = "Payload Index : " + Double.toString(((SyncPayload) device.userData).payloadIndex) + ", Transfer Rate (bytes/s) : " + Double.toString(((SyncPayload) device.userData).transferRate);

        // Skipped once Done has nulled the label, so late payloads do not touch a disposed dialog.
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
            // The HTML wrapper lets JLabel break the text onto several lines.
            SwingUtilities.invokeLater(() -> this.progressLabel.setText("<html>Sync Completed. Proceeding with file parsing.<br>Binary File can be found in:<br>" + syncPath + "</html>"));
			if (this.dockResetButton != null) SwingUtilities.invokeLater(() -> this.dockResetButton.setEnabled(true));
			// The bar switches from spinning to a full 100 to mark completion.
			if (this.progressBar != null) SwingUtilities.invokeLater(() -> {
				this.progressBar.setIndeterminate(false); // Stop the spinning bar
            	this.progressBar.setValue(100); // Set to 100% to indicate done
			});
        }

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
			// The parser runs with the java.exe bundled under FileParser in the working directory,
			// not the system Java.
			File javaExe = new File(userDir, "FileParser/jre1.8.0_141/bin/java.exe");
			File jar = new File(userDir, "FileParser/VerisenseFileParserPC.jar");
			// The binary path is passed as one argument, with no shell parsing.
			ProcessBuilder pb = new ProcessBuilder(javaExe.getAbsolutePath(), "-jar", jar.getAbsolutePath(), parserArg);
			pb.directory(userDir);
			Process process = pb.start();
			// Separate threads drain stdout and stderr so neither pipe fills up and stalls the
			// parser process. Because they run independently, lines from the two streams can
			// interleave, and the exit-code line may appear before the last output lines.
			Thread stdoutThread = new Thread(() -> pipeToArea(process.getInputStream(), logArea));
			Thread stderrThread = new Thread(() -> pipeToArea(process.getErrorStream(), logArea));
			stdoutThread.start();
			stderrThread.start();
			// Waits on its own thread so the caller is not blocked until the parser exits.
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
		// try-with-resources closes the reader and the process stream once the stream ends.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// A per-iteration copy is needed because the lambda can only capture an
				// effectively final variable.
				String finalLine = line;
				SwingUtilities.invokeLater(() -> {
					area.append(finalLine + "\n");
					// Moving the caret to the end keeps the newest output in view.
					area.setCaretPosition(area.getDocument().getLength());
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
