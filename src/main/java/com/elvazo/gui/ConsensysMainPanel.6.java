package com.elvazo.gui;

import com.elvazo.algorithms.gsr.GsrAlgorithm;
import com.elvazo.state.DeviceState;
import com.elvazo.comms.RequestItem;
import com.elvazo.components.ComponentSetting;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.consensysApi.Abstract.ConsensysFeature;
import com.elvazo.database.DatabaseManager;
import com.elvazo.database.SingleTrialShimmerBTDatabase;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.driverUtilities.BoardInfo;
import com.elvazo.driverUtilities.BtComPortEntry;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.gui.gqTab.GqLoggingTable;
import com.elvazo.gui.gqTab.GqPanel;
import com.elvazo.gui.gqTab.GqPlotConfig;
import com.elvazo.gui.gqTab.GqView;
import com.elvazo.gui.progressImport.ImportCard;
import com.elvazo.gui.progressImport.ImportPanel;
import com.elvazo.gui.progressImport.SessionProgressPanel;
import com.elvazo.managers.connected.ConnectedDeviceManager;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.managers.devices.DeviceRegistry;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.managers.dock.MultiDockManager;
import com.elvazo.managers.playback.PlaybackManager;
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
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/* Class for managing the main consensys UI and interface to the application */
public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

    //card names
    public static LinkedHashMap cardRegistry = new LinkedHashMap();

    /**
     * Card names are compared as exact strings ("Home Card", "Setup Card", "Configure Panel",
     * "Calibrate Panel"). A name that differs by even one character stops matching without any
     * error.
     */
    public String currentCard = "Home Card";

    public static final String dongleImagePath = com.elvazo.consensys.common.AppConfig.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");

    //top pane
    public JButton analyticsButton, homeButton, helpButton;
    public Image homeIconQ,analyticsIconActive, bellGreyImage;

    //components
    public static CardController cardController;

    public CardLayoutHelper cardLayoutHelper = new CardLayoutHelper();

    public static PanelConfigure configurePanel;
    public static ExportDataPanel dataManager;
    public LiveDataCard liveDataCard;
    public CalibratePanel calibratePanel;
    public GqPanel gqPanel;


    public GqListener gqListener;
    private GqPlotConfig gqPlotConfig;
    public DataLogDialog dataLogDialog;
    public DialogProgressConfigure configureProgressDialog;
    private ImportCard importCard;
    public ImportPanel importPanel;
    public SessionProgressPanel addSessionsCard;
    public static DeviceListPanel2 deviceListPanel2;
    GqLoggingTable gqLoggingTable;
    public ScanCardHolder scanCardHolder;

    public FilterPanel filterPanel;
    public SyncPanel syncPanel;
    public static ShimmerDeviceHolder shimmerDevice;

    public static boolean autoUpdateEnabled = true;

    /**
     * Consumed and cleared by the first CONFIG_WRITE job that finishes while a GQ panel exists.
     */
    public static boolean flagTwo = false;


    //card checkboxes
    public static ComponentSetting accelCheckBox = new ComponentSetting("JCheckBox","",null), radioTwo,
            ppgCheckBox,  dongleCheckBox, loggingSetting;


    DockTimer dockTimer;

    static HashMap componentMap;
    public static LinkedHashMap newUpdates;

    static DebugLogger logger;

    /**
     * Set by both onDockReady and onDockFailed, and never cleared here, so the GQ listener attach
     * can happen at most once.
     */
    private boolean dockInitialised;
    private JButton dockResetButton ;


    /**
     * A null map does nothing, and an id missing from the map is skipped. Passing the same id
     * twice reports that device twice.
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

        // Dock managers are looked up before multi dock managers. A name found in neither, or a
        // missing gqListener, leaves the event unhandled.
        if (dockRegistry.getDockManagers().containsKey(deviceName)) {

            DockManager dockManager = (DockManager) dockRegistry.getDockManagers().get(deviceName);
            notifyGqListener(dockManager);

        }else if(dockRegistry.getMultiDockManagers().containsKey(deviceName))  {

            MultiDockManager multiDockManager = (MultiDockManager) dockRegistry.getMultiDockManagers().get(deviceName);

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

        onSensorConnected(device);

        // The import and session lists are updated only on the Setup or Home card while the scan
        // holder is visible. A card name containing "SD" takes precedence over one containing
        // "Session".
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

        if (currentCard.equals("Configure Panel")) {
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

        // An ExgSensorDevice reaches the GQ view only when both the GQ panel and the view exist,
        // but the logging table is updated in every case.
        if (device instanceof ExgSensorDevice) {
            if (gqPanel != null) {
                if (cardController.gqView != null) {
                    cardController.gqView.addDevice((ExgSensorDevice) device);
                }
            }
            updateGqLogging();
        }

        // In the Pro edition the GQ view is refreshed on every device update.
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

        // If no slot matches the key, no selection changes, but both listeners below still receive
        // the new index.
        if ((currentSlotView = cardController.findSlot(slotKey)) != null) {
            currentSlotView.setSlot(newIndex);
            for (SlotItem slotItem : (Collection<SlotItem>) currentSlotView.items.values()) {

                // Selection is by key equality, so each item whose key matches is selected and
                // every other item is deselected.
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
                // After the one-time attach in onDockReady this listener is the same object as
                // gqListener, so it receives the index twice unless either has been reassigned
                // since.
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

        // Slots are updated both before and after the one-time attach, so they are refreshed again
        // once the listener is in the view.
        updateConnectedSlots();

        // Runs only once: dockInitialised is set after this block, and onDockFailed also sets it,
        // so once a failure has been reported a later ready call skips the listener attach. The
        // sleep blocks the calling thread for half a second, and an interrupt is only printed, so
        // the attach still goes ahead.
        if (!dockInitialised) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (gqPanel != null) {
                cardController.gqView.listener = gqListener;

                // The panel ends up holding only the listener. Swing needs revalidate and repaint
                // after its children change, or the new listener may not be laid out or drawn.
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

        // Marked as initialised even on failure, so a later onDockReady will not attach the
        // gqListener to the GQ view.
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

    private void  refreshLiveDataFlag(){

        if (liveDataCard != null) {
            liveDataCard.setLiveDataEnabled(true);
        }

    }

    @Override
    public final void onDockMessage(String s) {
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
        importCard.setDevices(deviceMap);
    }


    @Override
    public final void onDockJobProgress(DockJob dockJob) {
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
                // While the scan holder is visible, the import panel receives every job update
                // whatever card the holder is showing.
                importPanel.updateJob(dockJob);

            }
        }

        // Only dock jobs are logged, split by whether every step has completed.
        if (dockJob.jobType == JobType.DOCK_JOB) {
            if (dockJob.completedSteps == dockJob.totalSteps) {
                logger.log("DOCK_JOB progress, " + dockJob.dockType);
            } else {
                logger.log("DOCK_JOB started, " + dockJob.dockType);
            }

        }
    }

    @Override
    public final void onDockJobFinished(DockJob dockJob) {

        if (scanCardHolder != null) {
            if (scanCardHolder.isVisible()) {
                //update the SD panel...
                List importItems = dockJob.items;
                if (AppConfig.isConsensysEdition()) {
                    // The Consensys edition shows every item, and the Pro edition shows only the
                    // filtered subset. In Pro, step 0 also refreshes the item list.
                    importPanel.setItems(importItems);
                } else if (AppConfig.isProEdition()) {
                    List subItems = ImportManager.filterItems(importItems, 9);
                    importPanel.setItems(subItems);
                    if (dockJob.stepIndex == 0){
                        importPanel.refreshItems();
                    }
                }
            }
        }
        if (dockJob.jobType == JobType.DOCK_JOB) {
            setTitle("");
            logger.log("DOCK_JOB finished, " + dockJob.dockType);
            // Entries are visited in the key-set order of dockJob.entries.
            for (String key : (Set<String>) dockJob.entries.keySet()) {
                DeviceEntry deviceEntry = (DeviceEntry) dockJob.entries.get(key);
                // Only entries that reached a final status (cancelled, failed outright or success)
                // are marked done. Each such entry also sets the busy flag and deactivates the
                // gqListener. Entries with any other status are left as they are.
                if ((deviceEntry.status == ItemStatus.CANCELLED) ||
                        (deviceEntry.status == ItemStatus.FAIL_OUTRIGHT) ||
                        (deviceEntry.status == ItemStatus.SUCCESS)) {
                    cardController.markDone(key, Boolean.TRUE);
                    CardController.setBusy(true);
                    if (gqListener != null)
                        gqListener.setActive(false);
                }
            }

            // Handled per entry, so several entries can each open a browser window or show their
            // own warning. An entry with errors always warns. An entry with no errors and no path
            // found in either registry shows nothing.
            if (dockJob.dockType == DeviceTask.ACCESS_SD_CARD) {

                for (String key : (Set<String>) dockJob.entries.keySet()) {
                    //if no errors, open file browser
                    DeviceEntry deviceEntry = (DeviceEntry) dockJob.entries.get(key);
                    if (deviceEntry.errors.size() == 0) {
                        String drivePath = null;
                        //get the drive path...
                        if (dockRegistry.getMultiDockManagers().containsKey(key)) {
                            drivePath = ((MultiDockManager) dockRegistry.getMultiDockManagers().get(key)).sdCardPath;
                        } else if (dockRegistry.getDockManagers().containsKey(key)) {
                            drivePath = ((DockManager) dockRegistry.getDockManagers().get(key)).sdCardPath;
                        }
                        if (drivePath != null){
                            try{
                                // Any exception from opening the drive, not only IOException,
                                // gives the same warning.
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
            refreshGqTab();

            if (gqPanel != null) {
                // flagTwo is one-shot. After a config write with it set, the GQ view is reset and
                // every connected ExgSensorDevice is added to the active trial database. It is
                // cleared even when there are no devices or no database is open.
                if (flagTwo) {
                    gqPanel.resetView();
                    gqPanel.refreshView();
                    if (hasDevices()) {
                        for (SensorDevice device : (Collection<SensorDevice>) ConnectedDeviceManager.getDevices().values()) {
                            if (device instanceof ExgSensorDevice) {
                                ExgSensorDevice exgSensorDevice = (ExgSensorDevice) device;
                                // Locale.ENGLISH keeps the lower-cased key the same whatever the
                                // default locale. A Turkish locale, for example, would turn "I"
                                // into a dotless "ı".
                                String deviceTaskKey = device.getDeviceLabel().toLowerCase(Locale.ENGLISH);
                                String address = exgSensorDevice.address;
                                // The database is looked up per device. If none is open under
                                // activeDbName, the devices are skipped without notice.
                                SingleTrialShimmerBTDatabase shimmerDatabase = DatabaseManager.getInstance().getTrialDatabase(activeDbName);
                                //if database open,
                                if ( shimmerDatabase != null) {
                                    shimmerDatabase.addDevice(deviceTaskKey, address);
                                }
                            }
                        }
                    }
                    flagTwo = false;
                }
            }
        } else if (dockJob.jobType == JobType.FW_WRITE_SHIMMER) {
            // The firmware write refreshes the slots only from the second step on; step 0 leaves
            // them unchanged.
            if (dockJob.stepIndex > 0){
                updateConnectedSlots();
            }
        }
    }

    @Override
    public final void onTransferProgress(TransferProgress transferProgress) {
        if (importCard != null) {
            logger.log("pnlProgressImport.isVisible(): " + importCard.isVisible());
            // While the import card is hidden, the progress is not kept. The Consensys edition
            // reloads all cards instead, and other editions do nothing.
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


        if(liveDataCard!= null){

            liveDataCard.refreshSummary();

        }

        if (com.elvazo.consensys.common.AppConfig.isNeuLynQ()) {

            // Wired entries are merged into the dock map, so a wired entry replaces a dock entry
            // with the same key. The TreeMap hands the bridge its entries in key order.
            TreeMap wirelessDevices = collectDockDevices();
            wirelessDevices.putAll(collectWiredDevices());

            // Prints each port name with its toggle flag before the set is handed to the bridge.
            for (Object comEntry : wirelessDevices.values()) {
                System.out.println(((BtComPortEntry) comEntry).portName + " : " + ((BtComPortEntry) comEntry).toggleComPort);
            }

            bridge.setDevices(wirelessDevices.values());

        }
        // The same edition check as above; the mode is switched after the bridge has received its
        // devices.
        if (com.elvazo.consensys.common.AppConfig.isNeuLynQ()) {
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
        if (configureProgressDialog.isVisible()) {
            configureProgressDialog.showMessage(content);
        }

        if (com.elvazo.consensys.common.AppConfig.isNeuLynQ()) {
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
        if (liveDataCard != null) {
            liveDataCard.updateDeviceStatus(deviceLabel, address, deviceState, devicePacketType, daughterCardId, fwVersion, newFw, newExp, dataStatus, multiHr, lostTimestamp, gsrError, ppgError, usingEcgCalibration, firstDataValid, wideBand, chargePercent,
                    boardInfo, hrVal, sampleCount, rawValue);
        }


        if (deviceState == DeviceState.CONNECTED) {

            deviceRegistry.getDevice(deviceLabel);

            //checks for an aggregator
            if (activeFeatures.contains(ConsensysFeature.RESULT_AGGREGATOR)) {

                String agName = GsrAlgorithm.ALGORITHM_NAME;

                //look for a registered device that supports the algorithm
                boolean isConnectedDevice = false;
                // Stops at the first device that supports the algorithm; one match is enough.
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

        // The dialog is shown only when all three hold: the connection was lost, the app runs in
        // Bluetooth server mode, and the licence manager reports it is not connected.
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
        if (liveDataCard != null) {
            liveDataCard.removeDevice(id);
        }
        if (com.elvazo.consensys.common.AppConfig.isNeuLynQ()) {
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
        if (configureProgressDialog != null) {
            if (configureProgressDialog.isVisible()) {
                configureProgressDialog.updateRequest(requestItem);
            }
        }
        // Only a request with progress code 100 touches calibration. The task result is cleared
        // only while the calibration task is not yet completed.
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
        // Filter and sync results are dropped when their panel is hidden. Events always reach the
        // data manager, and reach the GQ panel only in the Pro edition.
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
            dataManager.showEvents(results);

        } else if (results.processType == ProcessType.PROCESSING_AGGREGATOR) {
            dataManager.showAggregate(results);
        }
    }

    @Override
    public final void onStatusDone() {
       refreshGqLogging();
    }

    @Override
    public final void onPlotChanged(ViewType listener, String id, boolean autoscale) {
        if (listener == ViewType.LIVE_DATA) {
            if (liveDataCard != null) liveDataCard.refreshPlot();
        } else if (listener == ViewType.WEBCAM) {
            // Webcam plot changes are forwarded only when a plot configuration exists; other view
            // types are ignored.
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
            // Hiding group metrics pauses them, while closing them in onPlotClosed closes them.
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
        if(cardController != null) {
            if (cardController.gqView != null) {
                // firstLoad is cleared and the data set before the view is marked ready and
                // updated, so the update sees the new series.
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
        // While playback is still active a pause resets the card controller. Otherwise it
        // refreshes the GQ tab, the same as a stop.
        if (PlaybackManager.isPlaybackActive()) {
            cardController.reset();
        } else {
            refreshGqTab();
        }
    }

    @Override
    public final void onDataPackets(DataPacket[] dataPackets) {
        if (cardController != null) {
            if (cardController.gqView != null) {
                cardController.gqView.addDataPackets(dataPackets);
            }
        }
    }

    @Override
    public final void onExgDevice(ExgSensorDevice device) {
        if (gqPanel != null) {

            // The GQ tab is rebuilt only when the session is not in connected-only mode. Both the
            // device label and its secondary id are then refreshed before the device is added to
            // the panel.
            if (!ConsensysSessionManager.connectedOnly) {
                refreshGqTab();
            }
            refreshDevices(device.getDeviceLabel(),device.secondaryId);
            // The device is added to the GQ panel after its connection state has been refreshed.
            gqPanel.addDevice(device);
        }


        // The logging table takes the device only while it is visible.
        if (gqLoggingTable != null) {
            if(gqLoggingTable.isVisible()) {
                gqLoggingTable.addDevice(device);
            }
        }
    }

    @Override
    public final void onSensorsRegistered(String deviceLabel,String address,String primaryId) {

        if (gqPanel != null) {
            gqPanel.registerSensors(deviceLabel,address,primaryId);
        }
        if (cardController != null) {
            if(cardController.gqView != null) {
                GqView.updateDevice(deviceLabel);
            }
            refreshGqTab();
        }

        // Refreshed with the label and the address as ids, so a device keyed by either is
        // reported.
        refreshDevices(deviceLabel,address);
    }

    @Override
    public final void onDeviceFlagged(String deviceName) {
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
        if (cardController != null) {
            // The open state is read once, so every field passed with it describes the same
            // moment.
            boolean databaseOpen = DatabaseManager.isOpen();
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
}
