/*
 * Tracks the wired docks and the multi-slot bases that the platform hardware scan finds, keeps a
 * map of the devices sitting in their slots, and runs batch jobs across them: firmware and
 * configuration writes, resets, LED and GPIO control, and SD card scan, copy and delete. Load,
 * reload and retry-setup requests go through a one-at-a-time queue. enqueueTask adds a request,
 * startNextTask submits a DockTaskRunner only while the state is READY, and DockTaskCallback sets
 * READY again and starts the next request. Each batch method replaces currentOperation with a
 * fresh DockJob, splits its targets into wired docks and base slots, and hands each group to its
 * dock or base. Progress comes back through processMsgFromCallback, which updates the job entries
 * or sdOperation and relays snapshots to listeners. checkOperationFinished resets the job once
 * every entry has reached a final status.
 */
package com.elvazo.managers.dock;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.binaryfile.ShimmerSDLog;
import com.elvazo.bootstraploader.BootstrapErrorCodes;
import com.elvazo.comms.errors.CommsErrorCodes;
import com.elvazo.comms.radioProtocol.CommsProtocolRadio;
import com.elvazo.comms.wiredProtocol.WiredProtocolErrorCodes;
import com.elvazo.comms.wiredProtocol.WiredProtocolException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.BufferUtils;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.ShimmerShell;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.radio.DockedDeviceVariant;
import com.elvazo.driverUtilities.ConnectionStates;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilities.DockRequest;
import com.elvazo.driverUtilities.GpioState;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.FirmwareInfo;
import com.elvazo.exceptions.ErrorCodes;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.managerPlatformHw.MsgPlatformHwManager;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.managers.devices.ShimmerDeviceManager;
import com.elvazo.progress.DeviceEntry;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.FileEntry;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.JobType;
import com.elvazo.progress.SessionProgress;
import com.elvazo.progress.TransferProgress;
import com.elvazo.progress.TransferState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public final class DockManager extends ShimmerDriver
{
    /**
     * Devices in dock slots, keyed by device uniqueId. refreshDockedShimmers clears the map and
     * rebuilds it from streaming docks and bases, so an entry put here any other way lasts only
     * until the next refresh.
     */
    private ConcurrentSkipListMap<String, ShimmerDevice> dockedShimmers = new ConcurrentSkipListMap<>();
    /**
     * Dock objects keyed by dockId. syncDocks only ever puts WiredDockDevice objects here, but
     * readers such as getDocks still filter by type.
     */
    private ConcurrentSkipListMap<String, DockedShimmerBase> docks = new ConcurrentSkipListMap<>();
    /**
     * Base objects keyed by dockId. syncDocks creates one for each scanned entry of kind BASE15 or
     * BASE6.
     */
    private ConcurrentSkipListMap<String, DockManager2> bases = new ConcurrentSkipListMap<>();
    /**
     * The batch job in progress. Each batch method replaces it, and checkOperationFinished resets
     * it to a NONE job. Callback handlers update an item only when the callback key is present in
     * its items map, so messages for other keys change nothing.
     */
    private DockJob currentOperation = new DockJob(JobType.NONE);
    /**
     * Progress of the SD copy or delete. It starts null. copySdFiles always replaces it, and
     * deleteSdFiles creates it or replaces it only when the current one is per-session.
     */
    public TransferProgress sdOperation;
    private List pendingDocksList = new ArrayList();
    /**
     * Files the docks report as copied, appended on message 107. copySdFiles clears it at the
     * start of each copy, and getSessionFiles returns this same list.
     */
    private List sessionFiles = new ArrayList();
    /**
     * Records of the last copySdFiles call. On message 108 they are matched against a failed
     * session so that its already copied local files can be deleted.
     */
    private List sdFilesToCopy = new ArrayList();
    /**
     * Files of the last delete, stored by reference rather than copied. Message 113 searches them
     * for the sessions of a slot whose clear failed.
     */
    private List pendingSdFiles = new ArrayList();
    /**
     * Collects every session key that a dock reports on message 108.
     */
    private Set affectedSessions = new HashSet();
    /**
     * Static so that the static findDrivePathForDevice can reach it. Each constructor call
     * overwrites it, so the last manager built is the one used.
     */
    private static PlatformHwManager platformHwManager = null;

    /**
     * Auto-read settings handed to each dock or base as it is set up in syncDocks. The constructor
     * sets autoRead and autoReadPending to false, and turns the other three on when the listeners
     * are unrestricted.
     */
    private boolean autoRead = false;
    private boolean autoReadBases = false;
    private boolean autoReadDocks = true;
    private boolean autoReadPending = false;
    private boolean autoReadAll = false;
    /**
     * Field initialisers run before the constructor body, so the logger is built while autoReadAll
     * is still false. A later change to autoReadAll in the constructor does not reach it.
     */
    public DebugLogger logger = new DebugLogger(this.getClass().getSimpleName(), autoReadAll);
    /**
     * Passed to setBaseAutoRead for each newly created ready base. Nothing in this class changes
     * it from false.
     */
    public boolean basesEnabled = false;
    /**
     * Read by setDockAutoRead. setAutoReadDocks writes it, so docks created later follow the last
     * setting.
     */
    public boolean docksEnabled = false;
    private boolean docksStreaming = false;
    /**
     * Lets message 91 go out on the first syncDocks call only.
     */
    private boolean firstRun = true;
    /**
     * Set when a base SD card is accessed on macOS. While it is true, syncDocks does not restart
     * auto-read on the bases; syncDockedShimmers clears it.
     */
    private boolean resetPending = false;
    /**
     * The names are crossed over. pathSeparator takes AppConfig.fileSeparator and joins folder
     * names in findLogFiles, while fileNameSeparator takes AppConfig.pathSeparator and is used as
     * the split regex on file names in the copy messages.
     */
    private final static String pathSeparator = AppConfig.fileSeparator;
    private final static String fileNameSeparator = AppConfig.pathSeparator; //used for parsing file names

    /**
     * The constructor registers these code-to-text maps with ShimmerException, so error codes from
     * the dock, bootloader, wired protocol, comms, request, callback and platform layers all
     * resolve to messages.
     */
    private static List allMsgCodeMaps = Arrays.asList(DockErrorMessages.errorMessages, BootstrapErrorCodes.errorMessages, WiredProtocolErrorCodes.mMapOfMsgCodes, CommsErrorCodes.errorMessages, DockRequest.mMapOfMsgCodes, CallbackMessage.errorMessages, MsgPlatformHwManager.mMapOfMsgCodes);

    /**
     * Passes the static dockTypes list, which holds both DOCKS and BASES, so syncDocks handles
     * both kinds.
     */
    public DockManager(PlatformHwManager manager)
    {
       this(manager, dockTypes);
    }

    /**
     * All instance field initialisers run before this body, whatever their position in the file.
     * That includes state set to NONE, the executor and the task runner, so setState(READY) at the
     * end is what first lets queued tasks run.
     */
    private DockManager(PlatformHwManager manager, List dockTypesList)
    {
        this.setThreadName(this.getClass().getSimpleName());
        // dockTypes is static, so this assignment affects every DockManager instance.
        dockTypes = dockTypesList;
        platformHwManager = manager;
        ShimmerException.registerErrorMaps(allMsgCodeMaps);

        // When unrestricted, docks, bases and the all flag are turned on. When restricted, they
        // keep their field defaults: docks on, bases off, all off.
        autoReadDocks = !ButtonMouseListeners.isRestricted()? true : autoReadDocks;
        autoReadBases = !ButtonMouseListeners.isRestricted()? true : autoReadBases;
        autoReadAll = !ButtonMouseListeners.isRestricted()? true : autoReadAll;
        autoRead = false;
        autoReadPending = false;

        // Until this line the state is NONE. enqueueTask queues requests without starting them
        // while the state is anything other than READY.
        setState(ConnectionStates.STATE_READY);
    }

    /**
     * syncDocks checks this list before handling bases and before handling docks. A type missing
     * from it is neither removed nor created.
     */
    private static List dockTypes = Arrays.asList(DockLocation.DOCKS, DockLocation.BASES);

    /**
     * setState resets this to IDLE whenever the state becomes READY or NONE.
     */
    public int taskStage = TaskStage.IDLE;
    /**
     * The request the runner reads when it starts. startNextTask takes it from the queue, and
     * onTaskFinished clears it.
     */
    public DockRequest currentTask = null;
    /**
     * FIFO of DockRequest objects. Only startNextTask removes entries, one at a time.
     */
    private LinkedList taskQueue = new LinkedList();
    private DockTaskRunner taskRunner = new DockTaskRunner(this);
    private ConnectionStates state = ConnectionStates.STATE_NONE;
    private DockTaskCallback taskCallback = new DockTaskCallback(this);
    /**
     * Runner submissions go here. The completion callback runs on the thread that completes the
     * future, because it is registered with directExecutor.
     */
    private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(5));

    /**
     * The runner then calls syncDocks with a copy of PlatformHwManager.mMapOfDocks, the docks from
     * the last platform scan.
     */
    public final void loadDocks()
    {
        enqueueTask(new DockRequest(DeviceTask.DOCK_MANAGER_LOAD));
    }

    //Synchronized and replaces if exists
    private synchronized void syncDocks(TreeMap deviceTreeMap)
    {
        // Works in three passes over a copy of the scan. First, docks and bases missing from the
        // scan are removed. Second, scan entries already represented by an existing object are
        // dropped from the copy. Third, an object is built for every entry left, after any old
        // object with the same id is shut down. Afterwards auto-read is re-enabled, and messages
        // 91 and 93 are sent as their flags require. created records whether anything was removed
        // or built.
        boolean created = false;
        // iterator.remove below acts on this copy only, so the caller's map stays whole.
        TreeMap<String, DeviceDockInfo> mapCopy = new TreeMap<>();
        mapCopy.putAll(deviceTreeMap);

        //Remove irrelevant devices first
        if(dockTypes.contains(DockLocation.BASES))
        {
            // Removing from bases while iterating its values is allowed, because
            // ConcurrentSkipListMap iterators are weakly consistent. Each removeDevice call waits
            // one second, so N stale bases cost N seconds.
            for (DockManager2 smartbase : bases.values())
            {
                if (!mapCopy.containsKey(smartbase.dockId))
                {
                    removeDevice(smartbase.dockId);
                    created = true;
                }
            }
        }

        if(dockTypes.contains(DockLocation.DOCKS))
        {
            for (DockedShimmerBase clientDock : docks.values())
            {
                // A SHIMMER3R dock with autoConnect set is kept even when the scan no longer lists
                // it. The cast to WiredDockDevice is reached only after the dockType check passes,
                // thanks to && short-circuiting.
                if (mapCopy.containsKey(clientDock.dockId) == false && !(clientDock.dockType == DeviceKind.SHIMMER3R && ((WiredDockDevice) clientDock).autoConnect))
                {
                    removeDevice(clientDock.dockId);
                    created = true;
                }
            }
        }


        // Second pass. Each entry that matches an existing object closely enough is dropped here,
        // so the create pass leaves that object alone.
        Iterator iterator = mapCopy.entrySet().iterator();
        while (iterator.hasNext())
        {
            DockedShimmerBase clientDock;
            DockManager2 smartbase;
            Map.Entry pair = (Map.Entry) iterator.next();
            String key = (String) pair.getKey();
            DeviceDockInfo deviceDockInfo = (DeviceDockInfo) pair.getValue();

            smartbase = bases.get(key);
            clientDock = docks.get(key);

            // For each of the five port and path fields, the test passes when the existing base
            // has a value or the scan entry has none. The entry is dropped only if all five pass.
            // So a base is rebuilt only when the scan brings a field the base lacks. A value that
            // differs but is non-empty on both sides still counts as the same.
            if (smartbase != null) //If the device is in the maps
            {
                //Same dongle object when every port that is set on the new info is also set on the existing base
                if ((smartbase.portName != null && !smartbase.portName.isEmpty() || deviceDockInfo.portName == null || deviceDockInfo.portName.isEmpty())
                        && (smartbase.uartPortName != null && !smartbase.uartPortName.isEmpty() || deviceDockInfo.uartPortName == null || deviceDockInfo.uartPortName.isEmpty())
                        && (smartbase.comPort != null && !smartbase.comPort.isEmpty() || deviceDockInfo.comPort == null || deviceDockInfo.comPort.isEmpty())
                        && (smartbase.macAddress != null && !smartbase.macAddress.isEmpty() || deviceDockInfo.macAddress == null || deviceDockInfo.macAddress.isEmpty())
                        && (smartbase.sdCardPath != null && !smartbase.sdCardPath.isEmpty() || deviceDockInfo.sdCardPath == null || deviceDockInfo.sdCardPath.isEmpty()))
                {
                    iterator.remove(); //Already in the maps
                }
            } //end if(key in maps)
            else if (clientDock != null)
            {
                // SHIMMER3R docks compare only macAddress and sdCardPath, using isDifferent. If
                // neither changed, the entry is dropped. If one changed and autoConnect is set,
                // the existing dock is updated in place and the entry is dropped. If one changed
                // and autoConnect is off, the entry stays and the create pass replaces the dock.
                if (clientDock.dockType == DeviceKind.SHIMMER3R)
                {
                    if (isDifferent(clientDock.macAddress, deviceDockInfo.macAddress)
                            || isDifferent(clientDock.sdCardPath, deviceDockInfo.sdCardPath))
                    {
                        if (((WiredDockDevice) clientDock).autoConnect)
                        {
                            WiredDockDevice smartDock = (WiredDockDevice) clientDock;
                            smartDock.applyConfig(deviceDockInfo);
                            smartDock.updateUartFlag(deviceDockInfo);
                            iterator.remove();
                        }
                    }
                    else
                    {
                        iterator.remove();
                    }
                }
                else if ((clientDock.comPort != null && !clientDock.comPort.isEmpty() || deviceDockInfo.comPort == null || deviceDockInfo.comPort.isEmpty())
                        && (clientDock.macAddress != null && !clientDock.macAddress.isEmpty() || deviceDockInfo.macAddress == null || deviceDockInfo.macAddress.isEmpty())
                        && (clientDock.sdCardPath != null && !clientDock.sdCardPath.isEmpty() || deviceDockInfo.sdCardPath == null || deviceDockInfo.sdCardPath.isEmpty()))
                {
                    // Other dock kinds use the same rule as bases (an entry is dropped when every
                    // field set on it is also set on the existing dock), over three fields:
                    // comPort, macAddress and sdCardPath.
                    iterator.remove(); //Already in the map
                }
            }
        }

        //Create bases and client docks
        for (DeviceDockInfo deviceDockInfo : mapCopy.values())
        {
            //dock base
            if (deviceDockInfo.kind == DeviceKind.BASE15 || deviceDockInfo.kind == DeviceKind.BASE6)
            {
                // Only kinds BASE15 and BASE6 become bases. The client-dock branch below takes
                // BASICDOCK, SHIMMER3R and VERISENSE, and any other kind is passed over.
                if(dockTypes.contains(DockLocation.BASES))
                {
                    // Set before the readiness check, so message 93 goes out even when the new
                    // base turns out not ready.
                    created = true;
                    //shut down the existing base if the key already exists
                    DockManager2 smartbase = bases.get(deviceDockInfo.dockId);
                    // An existing base with the same id is shut down and removed before its
                    // replacement is put under that id.
                    if (smartbase != null)
                    {
                        smartbase.shutdown();
                        bases.remove(smartbase.dockId);
                    }
                    smartbase = new DockManager2(deviceDockInfo);
                    smartbase.logPrefix = deviceDockInfo.logPrefix;
                    bases.put(smartbase.dockId, smartbase);
                    // A base that is not ready stays in bases without createMspbsl or auto-read.
                    // setupDock, through retrySetupDock, later starts its session if it has become
                    // ready, or removes it.
                    if(smartbase.isReady())
                    {
                        setWaitForData(smartbase);
                        try
                        {
                            smartbase.createMspbsl();
                            // Streaming mode uses autoRead, which is always false after
                            // construction. The connection uses autoReadBases, and the sync flag
                            // uses autoReadPending.
                            smartbase.setStreamingMode(this.autoRead);
                            smartbase.setConnected(this.autoReadBases);
                            smartbase.setSyncFlag(this.autoReadPending);
                            smartbase.connected = true;

                            // New bases take basesEnabled, false unless set from outside. The
                            // setAutoReadAllBases(true) call after the loop still enables them
                            // all, unless resetPending is set.
                            setBaseAutoRead(smartbase, this.basesEnabled);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
            //client dock
            else if (deviceDockInfo.kind == DeviceKind.BASICDOCK ||
                    deviceDockInfo.kind == DeviceKind.SHIMMER3R ||
                    deviceDockInfo.kind == DeviceKind.VERISENSE)
            {
                // All three client kinds become WiredDockDevice objects, with the same shutdown
                // and replace step as bases.
                if(dockTypes.contains(DockLocation.DOCKS))
                {
                    created = true;
                    DockedShimmerBase existingDock = docks.get(deviceDockInfo.dockId);
                    if (existingDock != null)
                    {
                        existingDock.shutdown();
                        docks.remove(existingDock.dockId);
                    }
                    WiredDockDevice clientDock = new WiredDockDevice(deviceDockInfo); //point to a newly created object
                    clientDock.logPrefix = deviceDockInfo.logPrefix;
                    docks.put(clientDock.dockId, clientDock);

                    // A ready dock is set up the same way as a base, with autoReadDocks for the
                    // connection. setDockAutoRead then applies the current docksEnabled value.
                    if (clientDock.isReady())
                    {
                        setWaitForData(clientDock);
                        try
                        {
                            clientDock.createMspbsl();
                            clientDock.setStreamingMode(this.autoRead);
                            clientDock.setConnected(this.autoReadDocks);
                            clientDock.setSyncFlag(this.autoReadPending);
                            clientDock.connected = true;

                            setDockAutoRead(clientDock);
                        }
                        catch (Exception ex)
                        {
                        }

                    }
                    else if (clientDock.isShimmer3R())
                    {
                        //Create connection to shimmer in case of uart only.
                        clientDock.updateUartFlag(deviceDockInfo);
                        // A uart-only SHIMMER3R gets no dock connection, only its UART. A
                        // ShimmerShell for its slot is created, marked docked and uart-connected,
                        // set as the dock's current device, and the dock is set streaming and
                        // READY; the auto-read below reads the device over the UART.
                        if (clientDock.uartOnly)
                        {
                            setWaitForData(clientDock);
                            clientDock.createMspbsl();

                            ShimmerDevice shimmer = new ShimmerShell(clientDock.dockId, clientDock.slotNumber);
                            shimmer.setDocked(true);
                            shimmer.uartDocked = true;
                            shimmer.setUartConnected(true);
                            shimmer.setHardwareVersion(10);
                            shimmer.infoMem.setType(10);
                            clientDock.currentDevice = shimmer;
                            clientDock.setStreaming(true);
                            clientDock.setState(ConnectionStates.STATE_READY);
                        }
                    }


                } //endif
            }
        }

        // setAutoReadDocks(true) sets docksEnabled and calls onReset on every wired dock,
        // including ones this call left unchanged.
        if (dockTypes.contains(DockLocation.DOCKS))
        {
            setAutoReadDocks(true);
        }

        if (dockTypes.contains(DockLocation.BASES))
        {
            // resetPending is set by accessSdCard on macOS. It stays set until syncDockedShimmers
            // runs, and until then the bases' auto-read is not restarted here.
            if(!resetPending)
            {
                this.setAutoReadAllBases(true);
            }
        }

        //Sent once, on the first load
        if (firstRun)
        {
            firstRun = false;
            this.sendMessage(new CallbackMessage(91));
        }
        //Send a call if there was a change
        if (created)
        {
            this.sendMessage(new CallbackMessage(93));
        }
    }

    /**
     * null and surrounding whitespace count as empty. Examples: null against "  " compares "" with
     * "" and returns false; "AB" against "AB " returns false; "AB" against "AC" returns true.
     */
    private static boolean isDifferent(String str1, String str2)
    {
        if (str1 == null)
        {
            str1 = "";
        }
        str1 = str1.trim();
        if (str2 == null)
        {
            str2 = "";
        }
        str2 = str2.trim();
        if (!str1.equals(str2))
        {
            return true;
        }
        return false;
    }

    /**
     * The runner answers this with resetAndSync. Every dock and base is removed and rebuilt from
     * the scan, whether it changed or not.
     */
    public final void reloadDocks()
    {
        enqueueTask(new DockRequest(DeviceTask.DOCK_MANAGER_RELOAD));
    }

    /**
     * clearDockedShimmers empties bases and docks first, so the first two passes of syncDocks find
     * nothing and every scanned entry is created anew.
     */
    private void resetAndSync(TreeMap mapCopy)
    {
        clearDockedShimmers();
        syncDocks(mapCopy);
    }

    /**
     * Shuts down and removes every base and dock, paying removeDevices' single one-second wait,
     * and then empties the device map.
     */
    private void clearDockedShimmers()
    {
        List deviceKeys = getAllKeys();
        removeDevices(deviceKeys);
        dockedShimmers.clear();
    }

    /**
     * Docks are shut down before shutdownNow, which interrupts a running task and returns the
     * queued ones without running them.
     */
    public final void shutdown()
    {
        //Remove callbacks and shutdown all threads
        clearDockedShimmers();
        this.executor.shutdownNow();
    } //stop


    //Destroy the clientDock and smartbase
    private void removeDevice(String key)
    {
        // Even a single key goes through removeDevices, so it pays the full one-second wait.
        List keys = new ArrayList();
        keys.add(key);
        removeDevices(keys);
    }

    private void removeDevices(List keys)
    {
        // A snapshot of bases plus wired docks, so a key may name either kind. Removal has two
        // phases: every matching object is shut down first, then after the wait it is taken out of
        // its map. Keys matching nothing are skipped in both phases.
        ConcurrentSkipListMap<String, DockedShimmerBase> devices = getAllDevicesMap();

        for (String key : (List<String>) keys)
        {
            DockedShimmerBase dock = devices.get(key);
            if (dock != null)
            {
                dock.onStart();
                dock.shutdown();
                removeSetWaitForData(dock);
            }
        }


        //Make sure no more sensor data is coming in before we close messages.
        try
        {
            // The wait happens even when no key matched, and it blocks the calling thread, whether
            // that is the task runner or a caller of shutdown.
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
            // An interrupt, such as one from shutdownNow, cuts the wait short. Thread.sleep clears
            // the interrupt flag when it throws, and the removal below still runs.
            ex.printStackTrace();
        }


        for (String key : (List<String>) keys)
        {
            DockedShimmerBase dock = devices.get(key);
            if (dock != null)
            {
                // The map is chosen by runtime type. The snapshot puts docks after bases, so if a
                // key named both, the dock is found and only docks loses the key.
                if (dock instanceof DockManager2)
                {
                    bases.remove(key);
                }
                else if (dock instanceof WiredDockDevice)
                {
                    docks.remove(key);
                }
            }
        }
    }


    //------------------ HARDWARE CONFIGURATION ------------------//


    public final void setAutoReadAllBases(boolean enable)
    {
        // Unlike setAutoReadDocks, no flag is stored, so bases created later take basesEnabled
        // instead of this value.
        for (DockManager2 smartbase : bases.values())
        {
            setBaseAutoRead(smartbase, enable);
        }
    }

    /**
     * Keys that name no base are skipped.
     */
    public final void setAutoReadBases(List keys, boolean enable)
    {
        for (String key : (List<String>) keys)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                setBaseAutoRead(smartbase, enable);
            }
        }
    }

    /**
     * isBusy follows enable. Only enabling calls onReset; disabling just clears isBusy. If onReset
     * fails, the failure is logged and isBusy stays true.
     */
    private void setBaseAutoRead(DockManager2 smartbase, boolean enable)
    {
        smartbase.isBusy = enable;
        if (enable)
        {
            try
            {
                smartbase.onReset();
            }
            catch (Exception ex)
            {
                logger.log("enabling smartdock auto-read fail " + ex.getMessage());
            }
        }
    }

    /**
     * The flag is stored before the loop so that setDockAutoRead reads the new value. Docks built
     * later by syncDocks take it too.
     */
    public final void setAutoReadDocks(boolean enable)
    {
        this.docksEnabled = enable;
        for (DockedShimmerBase dd : docks.values())
        {
            if (dd instanceof WiredDockDevice)
            {
                setDockAutoRead(dd);
            }
        }
    }

    /**
     * Mirrors setBaseAutoRead, but reads docksEnabled, and an onReset failure is dropped without
     * logging.
     */
    private void setDockAutoRead(DockedShimmerBase dd)
    {
        dd.isBusy = this.docksEnabled;
        if (this.docksEnabled)
        {
            try
            {
                dd.onReset();
            }
            catch (Exception ex)
            {
            }

        }
    }

    /**
     * Turns dock auto-read on, then resumes callbacks on every base and marks the device in each
     * base's active slot for refresh.
     */
    public final void reloadAll()
    {
        setAutoReadDocks(true);
        syncDockedShimmers(new ArrayList(bases.keySet()));
    }

    /**
     * Turns dock auto-read off, and pauses every base while queueing a disconnect of all its
     * slots.
     */
    public final void stopAutoRead(boolean killConnection)
    {
        setAutoReadDocks(false);
        stopDockedBases(new ArrayList(bases.keySet()), false);
    }

    /**
     * Callbacks are paused before disconnecting. sync selects an immediate disconnect request;
     * otherwise the disconnect is queued. A failure on one base is printed and the loop goes on to
     * the next.
     */
    private void stopDockedBases(List keys, boolean sync)
    {
        for (String key : (List<String>) keys)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                try
                {
                    //Pause callbacks
                    smartbase.pauseCallbacks();

                    // The batch methods pass true here, so slots are disconnected before they act
                    // on the hardware.
                    if (sync) //Immediate disconnects
                    {
                        smartbase.requestDisconnectAllSlots();
                    }
                    else
                    {
                        smartbase.queueDisconnectAllSlots();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Pauses callbacks only. Slots stay connected, unlike stopDockedBases.
     */
    public final void stopBases(List keys)
    {

        for (String key : (List<String>) keys)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.pauseCallbacks();
            }
        }
    }

    /**
     * Clears resetPending so the next syncDocks restarts base auto-read. Keys that name no base
     * are passed over.
     */
    public final void syncDockedShimmers(List keys)
    {
        resetPending = false;
        for (String key : (List<String>) keys)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.resumeCallbacks();
            }
            if (smartbase != null)
            {
                // The device key is built as the base id, a dot, and the active slot as two
                // digits. For example, base "dockA.01" with activeSlot 3 gives "dockA.01.03".
                key = smartbase.dockId; //Use dock Id instead of device Id
                key = key + "." + String.format("%02d", smartbase.activeSlot);

                if (dockedShimmers.containsKey(key))
                {
                    ShimmerDevice shimmer = dockedShimmers.get(key);
                    if (shimmer != null)
                    {
                        shimmer.setRefreshNeeded(true);
                    }
                }
            }
        }
    }

    //---------------- HARDWARE CONFIGURATION METHODS END ----------------//


    //------------------ FIRMWARE UPDATE ------------------//

    public final void setDocksEnabled(boolean enable)
    {
        // Stores the flag and forwards it to updateBootloader on every wired dock.
        docksStreaming = enable;
        for (DockedShimmerBase dock : docks.values())
        {
            if (dock instanceof WiredDockDevice)
            {
                dock.updateBootloader(enable);
            }
        }
    }

    public final void programFirmware(List docIds, FirmwareInfo info, boolean mapFlag, boolean saveFlag, int threads)
    {
        // Ids have the form label.dockNumber.slot, and docIds is emptied as the work is handed
        // out, so the caller's list ends empty. Every id must be a key in dockedShimmers, since
        // its device's getInfo is called directly.
        currentOperation = new DockJob(JobType.FW_WRITE_SHIMMER);

        //Save the entries for the operation
        for (String key : (List<String>) docIds)
        {
            ShimmerDevice device = getDockedShimmer(key);
            DeviceEntry entry = new DeviceEntry(device.getInfo());
            currentOperation.items.put(key, entry);
        }
        currentOperation.recountTotal();

        //Reset all progress
        for (ShimmerDevice device : dockedShimmers.values())
        {
            device.progressValue = 0;
            device.progressPercent = 0.0F;
            device.statusText = "";
        }

        HashMap idsToCalibs = new HashMap();
        HashMap sdcardMap = new HashMap();
        // When fwIdentifier is -1 this block is skipped: every target gets a null calibration
        // buffer and no SD config.
        if (info.fwIdentifier != -1)
        {
            for (String key : (List<String>) docIds)
            {
                ShimmerDevice dock = getDockedShimmer(key);
                ShimmerDevice shim = dock.getInfo();
                // The info object takes the new firmware's version fields before its calibration
                // data is read.
                shim.updateFromPacket(new DevicePacket(info.hwVersion, info.fwIdentifier, info.fwVersionMajor, info.fwVersionMinor, info.fwVersionInternal));
                byte[] cal = null;
                // saveFlag wins over mapFlag. With neither flag set, calibration is rebuilt for
                // AdvancedPcDevice targets only.
                if (saveFlag)
                {
                    cal = BufferUtils.newOnesBuffer(384);
                    cal[231] = (byte) 0xaa;
                }
                else if (mapFlag)
                {
                    // When mapping, an AdvancedPcDevice gives its existing dump (type 9) only if
                    // it has one, an ExgSensorDevice generates one, and a DockedDeviceVariant gets
                    // none.
                    if (shim instanceof AdvancedPcDevice)
                    {
                        AdvancedPcDevice shimmer = (AdvancedPcDevice) shim;
                        shimmer.setCalibDumpType(9);
                        if (shimmer.hasCalibDump())
                        {
                            cal = shimmer.getCalibrationDump();
                        }
                    }
                    else if (shim instanceof ExgSensorDevice)
                    {
                        ExgSensorDevice shimmer = (ExgSensorDevice) shim;
                        cal = shimmer.generateCalibDump(true);
                    }
                    else if (shim instanceof DockedDeviceVariant)
                    {
                    }
                }
                else //not mapping
                {
                    // The SD config is recorded only when the info memory reports an SD card and
                    // the device holds a config, keyed like idsToCalibs.
                    if (shim instanceof AdvancedPcDevice)
                    {
                        AdvancedPcDevice shimmer = (AdvancedPcDevice) shim;
                        shimmer.resetCalibDump();
                        shimmer.buildCalibDump();
                        cal = shimmer.getCalibrationDump();
                        if (shimmer.infoMem.hasSdCard())
                        {
                            if (shimmer.hasSdConfig())
                            {
                                sdcardMap.put(dock.uniqueId, shimmer.getSdConfig());
                            }
                        }
                    }
                }
                // Keyed by the docked device's uniqueId, which is also the dockedShimmers key that
                // docIds holds, so the lookups below match.
                if (cal != null)
                {
                    idsToCalibs.put(dock.uniqueId, cal);
                }
            }
        }

        //split it up by wired and wireless (Docks and Bases)
        for (int i = docIds.size() - 1; i >= 0; i--)
        {
            // The loop runs backwards, so removing index i does not shift entries not yet visited.
            // Wired dock ids have three parts with a BASICDOCK or SHIMMER3R label first, and the
            // first two parts make the dock key.
            String deviceId = (String) docIds.get(i);
            String[] parts = deviceId.split("\\.");
            if ((parts.length == 3) && (parts[0].equals(DeviceKind.BASICDOCK.getLabel()) || parts[0].equals(DeviceKind.SHIMMER3R.getLabel())))
            {
                String dockKey = parts[0] + "." + parts[1];
                byte[] cal = null;
                if (idsToCalibs.containsKey(deviceId))
                {
                    cal = (byte[]) idsToCalibs.get(deviceId);
                }
                // Each wired dock is sent the whole sdcardMap, not just its own entry, together
                // with its device's calibration or null.
                this.logger.log(deviceId + " - FW programming = placing on queue");
                ((WiredDockDevice) docks.get(dockKey)).programFirmware(info.file.getAbsolutePath(), cal, sdcardMap, threads);
                docIds.remove(i);
            }
        }

        // The ids left are base slots, grouped per base. The last id starts a group, and every
        // other id with the same first two parts joins it and is removed. For example,
        // ["A.01.03","B.01.02","A.01.01"] first gives slots [1,3] for "A.01", then [2] for "B.01".
        while (docIds.size() > 0)
        {
            String deviceId = (String) docIds.get(docIds.size() - 1);
            String[] parts = deviceId.split("\\."); //split the device[0,1] from the slot[2]
            String dockKey = parts[0] + "." + parts[1]; //make the smartBase Key from the first two parts
            List slots = new ArrayList();
            // Every remaining id must have three dot-separated parts with a numeric third part.
            slots.add(Integer.parseInt(parts[2])); //Add the slot to the corresponding slots list
            docIds.remove(docIds.size() - 1); //Remove that index since we reached it
            int end = docIds.size() - 1;
            this.logger.log(deviceId + " - FW programming = placing on queue");
            for (int i = end; i >= 0; i--) //Work from the next index to the start (reverse)
            {
                deviceId = (String) docIds.get(i); //get next device
                String subs[] = deviceId.split("\\.");
                if (parts[0].equals(subs[0]) && parts[1].equals(subs[1])) //if -||- is the same as the dock
                {
                    this.logger.log(deviceId + " - FW programming = placing on queue");
                    slots.add(Integer.parseInt(subs[2]));
                    docIds.remove(i); //Remove that from the dock list
                }
            }

            //Reverse list
            List rslots = Lists.reverse(slots);

            DockManager2 smartbase = bases.get(dockKey);
            try
            {
                // The base gets the full calibration and SD-config maps keyed by device id. If
                // dockKey names no base, the exception is caught here and logged, and the next
                // group still runs.
                smartbase.startFirmwareWrite(rslots, info.file.getAbsolutePath(), idsToCalibs, sdcardMap, threads);
            }
            catch (Exception ex)
            {
                this.logger.log("Program Shimmer fail - " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public final void programDocks(List keys, FirmwareInfo info)
    {
        // Entries are keyed by dock id. Keys that name no base get an entry but no work.
        currentOperation = new DockJob(JobType.FW_WRITE_DOCK);
        for (String key : (List<String>) keys)
        {
            currentOperation.items.put(key, new DeviceEntry(key));
        }
        currentOperation.recountTotal();

        for (String k : (List<String>) keys)
        {
            DockManager2 smartbase = bases.get(k);
            if (smartbase != null)
            {
                // Both hardware revision fields are zeroed before the write.
                smartbase.hwRevisionMinor = 0;
                smartbase.hwRevision = 0.0F;

                try
                {
                    smartbase.pauseCallbacks();
                    smartbase.setStreaming(false);
                    // Removing keys while iterating is allowed on this concurrent map. Matching is
                    // by substring of the base id. With streaming off, refreshDockedShimmers skips
                    // this base, so its slot devices stay out of the map until message 35 resumes
                    // it.
                    for (String key : dockedShimmers.keySet())
                    {
                        if (key.contains(smartbase.dockId))
                        {
                            dockedShimmers.remove(key);
                        }
                    }
                    smartbase.writeDockFirmware(info.file.getAbsolutePath());
                }
                catch (Exception ex)
                {
                    this.logger.log("Program Dock fail - " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void setGpioState(List docIds, GpioState newPinStates, boolean sync)
    {
        // The GPIO, reset, LED and identify methods share one pattern. A job is recorded for the
        // ids; with sync, bases are paused and disconnected first; the command goes to each base;
        // and syncDockedShimmers resumes them afterwards. Ids that name no base, including wired
        // docks, are skipped.
        currentOperation = new DockJob(DeviceTask.SET_GPIO_STATE, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.setGpioState(newPinStates);
            }
        }

        if (sync) //reconnect after
        {
            syncDockedShimmers(docIds);
        }

    }

    public final void resetShimmers(List docIds, boolean sync)
    {
        // Messages 56, 57 and 58 update this job only when their request task is
        // SHIMMER_RESET_ALL. A success refreshes the device map.
        currentOperation = new DockJob(DeviceTask.SHIMMER_RESET_ALL, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.resetAllShimmers();
            }
        }

        if (sync)
        {
            syncDockedShimmers(docIds);
        }
    }

    public final void resetDocksViaFw(List docIds, boolean sync)
    {
        // Same pattern as setGpioState. The reset goes through the base's firmware.
        currentOperation = new DockJob(DeviceTask.DOCK_RESET_VIA_FW, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.resetDockViaFirmware();
            }
        }

        if (sync)
        {
            syncDockedShimmers(docIds);
        }
    }

    public final void resetDocksViaBsl(List docIds, boolean sync)
    {
        // Same pattern as setGpioState. The reset goes through the base's bootstrap loader.
        currentOperation = new DockJob(DeviceTask.DOCK_RESET_VIA_BSL, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.resetDockViaBsl();
            }
        }

        if (sync)
        {
            syncDockedShimmers(docIds);
        }
    }

    public final void resetShimmer(String dockId)
    {
        // An unknown id returns with the job left unchanged.
        ShimmerDevice dev = getDockedShimmer(dockId);
        if (dev != null)
        {
            currentOperation = new DockJob(DeviceTask.SHIMMER_RESET_SINGLE, dev.dockId);
            try
            {
                // Wired docks are checked before bases. A dock id in neither map does nothing, and
                // failures are printed.
                if (docks.containsKey(dev.dockId))
                {
                    ((WiredDockDevice) docks.get(dev.dockId)).resetSingleDevice();
                }
                else if (bases.containsKey(dev.dockId))
                {
                    bases.get(dev.dockId).resetShimmerSingle(dev.slotNumber);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
    }

    public final void setIndicatorLeds(List docIds, IdentifyPattern mode, int onTime, int offTime, boolean sync)
    {
        // offTime does not reach the base. The sequence is chosen from mode and the base's
        // versionMajor.
        currentOperation = new DockJob(DeviceTask.SET_INDICATOR_LEDS_STATE, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.setIndicatorLedsState(IdentifyPatternHelper.getLedSequence(mode, smartbase.versionMajor), onTime, 1); // the pattern once, each step onTime ms
            }
        }

        if (sync)
        {
            syncDockedShimmers(docIds);
        }
    }

    public final void identifyDock(List docIds, boolean sync)
    {
        // Every listed base runs the SWING pattern with the fixed arguments 50 and 3.
        currentOperation = new DockJob(DeviceTask.PERFORM_IDENTIFY_DOCK, docIds);

        if (sync) //stop and disconnect first
        {
            stopDockedBases(docIds, true);
        }

        for (String key : (List<String>) docIds)
        {
            DockManager2 smartbase = bases.get(key);
            if (smartbase != null)
            {
                smartbase.performIdentifyDock(IdentifyPattern.SWING, 50, 3);
            }
        }

        if (sync)
        {
            syncDockedShimmers(docIds);
        }
    }

    public final void identifySlot(String deviceId)
    {
        // The id must be a docked device, since its dockId is read directly. Only bases act; a
        // wired dock id leaves just the new job.
        ShimmerDevice dock = getDockedShimmer(deviceId);
        currentOperation = new DockJob(DeviceTask.PERFORM_IDENTIFY_SLOT, dock.dockId);

        DockManager2 smartbase = bases.get(dock.dockId);
        if (smartbase != null)
        {
            smartbase.performIdentifySlot(dock.slotNumber, 10, 2);
        }
    }

    //------------------ GPIO CONTROL END ------------------//



    public final void accessSdCard(String deviceId)
    {
        // Ids not in dockedShimmers are ignored.
        if (dockedShimmers.containsKey(deviceId))
        {
            ShimmerDevice device = getDockedShimmer(deviceId);
            currentOperation = new DockJob(DeviceTask.ACCESS_SD_CARD, device.dockId);
            WiredDockDevice smartDock;
            DockManager2 smartBase;
            if (device.deviceKind == DeviceKind.BASICDOCK || device.deviceKind == DeviceKind.SHIMMER3R)
            {
                smartDock = getDocks().get(device.dockId);
                if (smartDock != null)
                {
                    // No hardware request is made for a wired dock. The dock is told to send
                    // message 56 and then 57 with an ACCESS_SD_CARD request.
                    // processMsgFromCallback treats that pair as start and success when the task
                    // matches the current job, which is set just above.
                    DockRequest task = new DockRequest(DeviceTask.ACCESS_SD_CARD);
                    CallbackMessage cb = new CallbackMessage(56, smartDock.dockId, task);
                    smartDock.sendCallBackMsg(cb.messageType, cb);
                    cb = new CallbackMessage(57, smartDock.dockId, task);
                    smartDock.sendCallBackMsg(cb.messageType, cb);
                }
            }
            else if (device.deviceKind == DeviceKind.BASE15 || device.deviceKind == DeviceKind.BASE6)
            {
                smartBase = bases.get(device.dockId);
                if (smartBase != null)
                {
                    // On macOS, resetPending keeps the next syncDocks from restarting base
                    // auto-read until syncDockedShimmers runs.
                    if (AppConfig.isMac())
                    {
                        resetPending = true;
                    }
                    smartBase.accessSdCard(device.slotNumber);
                }
            }
        }
    }

    public final void writeConfigBoard(List keys, HashMap hashMap)
    {
        // keys holds ShimmerDevice objects here, not strings, and must not be empty. The first
        // device's version chooses the write for the whole batch.
        ShimmerDevice device = (ShimmerDevice) keys.get(0);
        if (device.isVersionAtLeast(1, 0, 6, 0) && !device.isVersionAtLeast(1, 0, 7, 13))
        {
            writeExpBrdMemory(keys, 0, hashMap);
        }
        else
        {
            writeDaughterCardId(keys, 0, hashMap);
        }
    }

    public final void writeExpBrdMemory(List keys, int offset, HashMap hashMap)
    {
        writeToDocks(DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY, keys, offset, hashMap);
    }

    private void writeDaughterCardId(List docIds, int offset, HashMap hashMap)
    {
        writeToDocks(DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID, docIds, 0, hashMap);
    }

    private void writeToDocks(DeviceTask task, List keys, int offset, HashMap files)
    {
        // hashMap maps device uniqueId to the bytes for that device. A device with no entry gets
        // null.
        currentOperation = new DockJob(task, keys, (byte) 0);

        // takeBasicDocks removes the wired devices from keys, which is the caller's list, so the
        // base loop below sees only base devices.
        List<WiredDockDevice> basicDocks = takeBasicDocks(keys);
        for (WiredDockDevice dock : basicDocks)
        {

            this.logger.log(dock.currentDevice.uniqueId + " - " + task.toString() + " = placing on queue");
            byte[] cal = (byte[]) files.get(dock.currentDevice.uniqueId);
            if (task == DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY)
            {
                dock.writeExpBrdMemory(offset, cal);
            }
            else if (task == DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID)
            {
                dock.writeDaughterCardId(offset, cal);
            }
        }

        //Map into dock slots
        HashMap dockSlots = groupSlotsByDock(keys);
        // The base for each group must exist and hold a device in every listed slot, since both
        // are read directly while logging.
        List docks = new ArrayList(dockSlots.keySet());
        for (Object g : docks)
        {
            String k = (String) g;
            DockManager2 smartBase = bases.get(k);

            //Log
            List slots = (List) dockSlots.get(k);
            for (Object s : slots)
            {
                Integer i = (Integer) s;
                ShimmerDevice d = smartBase.getDeviceById(i);
                this.logger.log(d.uniqueId + " - " + task.toString() + " = placing on queue");
            }
            if (task == DeviceTask.SHIMMER_WRITE_EXP_BRD_MEMORY)
            {
                smartBase.writeExpBrdMemory(slots, offset, files);
            }
            else if (task == DeviceTask.SHIMMER_WRITE_DAUGHTER_CARD_ID)
            {
                smartBase.writeDaughterCardId(slots, offset, files);
            }
        }
    }

    private List takeBasicDocks(List keys)
    {
        // The loop goes backwards so removals keep the unvisited indexes valid. One dock is added
        // per matching device.
        List basicDocks = new ArrayList();
        for (int i = keys.size() - 1; i >= 0; i--)
        {
            ShimmerDevice device = (ShimmerDevice) keys.get(i);
            String deviceId = device.uniqueId;
            String[] parts = deviceId.split("\\.");
            if ((parts.length == 3) && (parts[0].equals(DeviceKind.BASICDOCK.getLabel()) || parts[0].equals(DeviceKind.SHIMMER3R.getLabel())))
            {
                String dockKey = parts[0] + "." + parts[1];
                basicDocks.add((WiredDockDevice) docks.get(dockKey));
                keys.remove(i);
            }
        }
        return basicDocks;
    }

    private static HashMap groupSlotsByDock(List keys)
    {
        // Two passes: one empty list per dock id, then each device's slot added once. Each list is
        // then sorted. For example, devices at (D1,3), (D1,1), (D2,2) and (D1,3) give D1 → [1,3]
        // and D2 → [2].
        HashMap smartBaseSlots = new HashMap();
        //Map dockids to lists
        for (Object o : keys)
        {
            ShimmerDevice device = (ShimmerDevice) o;
            String dockId = device.dockId;
            if (smartBaseSlots.containsKey(dockId) == false)
            {
                smartBaseSlots.put(dockId, new ArrayList());
            }
        }

        //Sort the slots into the array
        for (Object o : keys)
        {
            ShimmerDevice device = (ShimmerDevice) o;
            String dockId = device.dockId;
            int slot = device.slotNumber;

            List ids = (List) smartBaseSlots.get(dockId);
            // contains boxes slot to an Integer and compares it by equals, so a repeated slot is
            // added only once.
            if (ids.contains(slot) == false)
            {
                ids.add(slot);
            }
        }

        //Sort slots
        Collection values = smartBaseSlots.values();
        for (Object o : values)
        {
            List slots = (List) o;
            Collections.sort(slots);
        }
        return smartBaseSlots;
    }



    //------------------ FIRMWARE UPDATE END ------------------//

    //----------------- MULTI DOCKING STATION -----------------//

    public final void scanSdCards()
    {
        // Every docked device except ShimmerShell placeholders gets an entry keyed by its
        // uniqueId. Then onStop is called on every base and wired dock, not only on those with
        // entries.
        currentOperation = new DockJob(JobType.SD_SCAN);
        for (ShimmerDevice device : dockedShimmers.values())
        {
            if (!(device instanceof ShimmerShell)) // an empty slot has no card to scan
            {
                currentOperation.items.put(device.uniqueId, new DeviceEntry(device.getInfo()));
            }
        }
        currentOperation.recountTotal();

        // A snapshot of bases plus wired docks, so a dock added while the loop runs is not
        // reached.
        ConcurrentSkipListMap devices = getAllDevicesMap();

        for (Object o : devices.values())
        {
            DockedShimmerBase dock = (DockedShimmerBase) o;
            dock.onStop();
        }
    }

    public final void deleteSdFiles(List files)
    {
        // A null list does nothing at all.
        if (files != null)
        {
            // A per-session progress object is replaced on each call. The replacement made here
            // does not set perSession. When one exists that is not per-session, it is kept as it
            // is and these files are not added to it.
            if (sdOperation == null)
            {
                sdOperation = new TransferProgress(TransferState.SD_DELETE);
                sdOperation.startDelete(files);
                sdOperation.perSession = true;
            }
            else if (sdOperation.perSession)
            {
                sdOperation = new TransferProgress(TransferState.SD_DELETE);
                sdOperation.startDelete(files);
            }

            // The caller's list is stored, not copied, so addPendingSdFilesList also adds to that
            // list.
            this.pendingSdFiles = files;

            ConcurrentSkipListMap devices = getAllDevicesMap();
            Collection dockedBases = devices.values();
            for (Object o : dockedBases)
            {
                DockedShimmerBase dock = (DockedShimmerBase) o;
                // Each dock or base gets only the files DockLogger.filterByDockId picks for it. An
                // empty subset is skipped, and one dock's failure does not stop the others.
                List fileList = DockLogger.filterByDockId(files, dock.dockId);
                if (fileList.size() != 0)
                {
                    try
                    {
                        dock.applyList(fileList);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }


    public final void startSdScan(List docIds)
    {
        // Every id must be a docked device, since getInfo is called on its lookup directly. docIds
        // is emptied as the work is handed out.
        currentOperation = new DockJob(JobType.SD_SCAN);
        for (String key : (List<String>) docIds)
        {
            currentOperation.items.put(key, new DeviceEntry(getDockedShimmer(key).getInfo()));
        }
        currentOperation.recountTotal();

        // Wired ids stop their dock with onStop. This check compares SHIMMER3R's toString where
        // programFirmware compares its label.
        for (int i = docIds.size() - 1; i >= 0; i--)
        {
            String deviceId = (String) docIds.get(i);
            String[] parts = deviceId.split("\\.");
            if ((parts.length == 3) && (parts[0].equals(DeviceKind.BASICDOCK.getLabel()) || parts[0].equals(DeviceKind.SHIMMER3R.toString())))
            {
                String dockKey = parts[0] + "." + parts[1];
                docks.get(dockKey).onStop();
                this.logger.log("SD card scan begun for " + deviceId);
                docIds.remove(i);
            }
        }

        // Base slots are grouped exactly as in programFirmware, and each base receives its slot
        // list in input order.
        while (docIds.size() > 0)
        {
            String deviceId = (String) docIds.get(docIds.size() - 1);
            String[] parts = deviceId.split("\\."); //split the device[0,1] from the slot[2]
            String dockKey = parts[0] + "." + parts[1]; //make the smartBase Key from the first two parts
            List slots = new ArrayList();
            slots.add(Integer.parseInt(parts[2])); //Add the slot to the corresponding slots list
            docIds.remove(docIds.size() - 1); //Remove that index since we reached it
            int end = docIds.size() - 1;
            this.logger.log("SD card scan begun for " + deviceId);
            for (int i = end; i >= 0; i--) //Work from the next index to the start (reverse)
            {
                deviceId = (String) docIds.get(i); //get next device
                String subs[] = deviceId.split("\\.");
                if (parts[0].equals(subs[0]) && parts[1].equals(subs[1])) //if -||- is the same as the dock
                {
                    this.logger.log("SD card scan begun for " + deviceId);
                    slots.add(Integer.parseInt(subs[2]));
                    docIds.remove(i); //Remove that from the dock list
                }
            }

            //Reverse list
            List rslots = Lists.reverse(slots);

            DockManager2 smartbase = bases.get(dockKey);
            try
            {
                smartbase.scanSdCards(rslots);
            }
            catch (Exception ex)
            {
                this.logger.log("Scan SD cards Fail - " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public final void copySdFiles(List files, String localPath)
    {
        //Setup the operation
        sdOperation = new TransferProgress(TransferState.SD_COPY);
        // The progress object is always replaced, and its files are kept in sdFilesToCopy for the
        // failure handling on message 108.
        sdOperation.startCopy(files);
        sdFilesToCopy = files;

        //Group the records by dock and then by slot
        List devices = files;
        // Records are grouped into dockId → (slot → records), with both levels sorted by key. For
        // example, records (D1,2), (D1,1) and (D2,1) give D1 → {1:[r], 2:[r]} and D2 → {1:[r]}.
        TreeMap deviceTreeMap = new TreeMap();
        for (LogRecord r : (List<LogRecord>) devices)
        {
            if (deviceTreeMap.get(r.dockId) != null)
            {
                TreeMap slotTreeMap = (TreeMap) deviceTreeMap.get(r.dockId);
                if (slotTreeMap.get(r.slot) != null)
                {
                    List recs = (List) slotTreeMap.get(r.slot);
                    recs.add(r);
                    slotTreeMap.put(r.slot, recs);
                }
                else
                {
                    List rs = new ArrayList();
                    rs.add(r);
                    slotTreeMap.put(r.slot, rs);
                }
                deviceTreeMap.put(r.dockId, slotTreeMap);
            }
            else
            {
                TreeMap slotMap = new TreeMap();
                if (slotMap.get(r.slot) != null)
                {
                    List recs = (List) slotMap.get(r.slot);
                    recs.add(r);
                    slotMap.put(r.slot, recs);
                }
                else
                {
                    List rs = new ArrayList();
                    rs.add(r);
                    slotMap.put(r.slot, rs);
                }
                deviceTreeMap.put(r.dockId, slotMap);
            }
        }

        // Cleared so that message 107 collects only the files of this copy.
        sessionFiles.clear();

        ConcurrentSkipListMap devices2 = getAllDevicesMap();

        Set dockedBases = deviceTreeMap.keySet();
        for (Object o : dockedBases)
        {
            // A dock id missing from the snapshot is skipped, and its records are not sent to any
            // dock.
            DockedShimmerBase dock = (DockedShimmerBase) devices2.get(o);
            if (dock != null)
            {
                TreeMap slotMap = (TreeMap) deviceTreeMap.get(o);
                dock.applyMap(slotMap, localPath);

            }

        }
    }

    public final void writeConfig(List shimmers)
    {
        // Only devices currently docked get an entry. shimmers is the caller's list and is emptied
        // below.
        currentOperation = new DockJob(JobType.CONFIG_WRITE);
        for (Object o : shimmers)
        {
            ShimmerDevice shimmer = (ShimmerDevice) o;
            ShimmerDevice dockedDevice = getDockedShimmer(shimmer.uniqueId);
            if (dockedDevice != null)
            {
                currentOperation.items.put(shimmer.uniqueId, new DeviceEntry(dockedDevice.getInfo()));
            }
        }
        currentOperation.recountTotal();

        //Wired configuration
        Map wired = getDocks();

        //Wired
        ShimmerDevice shimmerDevice;
        // The loop runs backwards over wired devices. Any failure, including a dock key missing
        // from the snapshot, is logged, and the device is removed from the list either way.
        for (int i = shimmers.size() - 1; i >= 0; i--)
        {
            shimmerDevice = (ShimmerDevice) shimmers.get(i);
            String deviceId = shimmerDevice.uniqueId;
            String[] parts = deviceId.split("\\.");
            if ((parts.length == 3) && (parts[0].equals(DeviceKind.BASICDOCK.getLabel()) || parts[0].equals(DeviceKind.SHIMMER3R.toString())))
            {
                String dockKey = parts[0] + "." + parts[1];

                WiredDockDevice dock = (WiredDockDevice) wired.get(dockKey);
                try
                {
                    // Info-memory type 5 takes writeConfig, and every other type takes
                    // writeInfoMem.
                    if (shimmerDevice.infoMem.type != 5)
                    {
                        this.logger.log(deviceId + " - InfoMem Configuration Write = BEGUN");
                        dock.writeInfoMem(shimmerDevice);
                    }
                    else
                    {
                        dock.writeConfig(shimmerDevice);
                    }
                }
                catch (Exception ex)
                {
                    this.logger.log("configure fail - " + ex.getMessage());
                    ex.printStackTrace();
                }
                shimmers.remove(i);
            }
        }

        //Wireless
        while (shimmers.size() > 0)
        {
            shimmerDevice = (ShimmerDevice) shimmers.get(shimmers.size() - 1);
            String deviceId = shimmerDevice.uniqueId;
            String[] parts = deviceId.split("\\."); //split the device[0,1] from the slot[2]
            String dockKey = parts[0] + "." + parts[1]; //make the smartBase Key from the first two parts
            List<ShimmerDevice> slots = new ArrayList();
            slots.add((ShimmerDevice) shimmers.get(shimmers.size() - 1)); //Add the slot to the corresponding slots list
            shimmers.remove(shimmers.size() - 1); //Remove that index since we reached it
            int end = shimmers.size() - 1;
            this.logger.log(deviceId + " - InfoMem Configuration Write = BEGUN");
            for (int i = end; i >= 0; i--) //Work from the next index to the start (reverse)
            {
                shimmerDevice = (ShimmerDevice) shimmers.get(i);
                deviceId = shimmerDevice.uniqueId; //get next device
                String subs[] = deviceId.split("\\.");
                if (parts[0].equals(subs[0]) && parts[1].equals(subs[1])) //if -||- is the same as the dock
                {
                    this.logger.log(deviceId + " - InfoMem Configuration Write = BEGUN");
                    slots.add((ShimmerDevice) shimmers.get(i));
                    shimmers.remove(i); //Remove that from the dock list
                }
            }

            //Reverse list
            List<ShimmerDevice> rslots = Lists.reverse(slots);

            // The base's devices are grouped and put back in input order, as in programFirmware.
            DockManager2 dock = bases.get(dockKey);
            ShimmerDevice slot = rslots.get(0);
            try
            {
                // Only the first device of the group is checked. If its type is 5, nothing is
                // written for that base.
                if (slot.infoMem.type != 5)
                {
                    this.logger.log(dockKey + " - InfoMem Configuration Write = BEGUN");
                    dock.startInfoMemWrite(rslots);
                }
            }
            catch (Exception ex)
            {
                this.logger.log("configure fail - " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    //---------------- MULTI DOCKING STATION END ----------------//

    //GETTER METHODS

    public final WiredDockDevice getDock(String deviceId)
    {
        // Returns null when the id is missing.
        DockedShimmerBase smartdock = docks.get(deviceId);
        if (smartdock instanceof WiredDockDevice)
        {
            return (WiredDockDevice) smartdock;
        }
        return null;
    }

    public final DockManager2 getBase(String deviceId)
    {
        DockedShimmerBase smartbase = bases.get(deviceId);
        if (smartbase instanceof DockManager2)
        {
            return (DockManager2) smartbase;
        }
        return null;
    }

    public final ShimmerDevice getDockedShimmer(String key)
    {
        // An empty key is logged and still looked up. A null key also reaches get, which throws
        // NullPointerException on a ConcurrentSkipListMap.
        if (key == null || key.isEmpty())
        {
            logger.log("getDockedShimmer - key is null/empty");
        }

        // A miss returns null after the map's keys are logged.
        ShimmerDevice shimmer = dockedShimmers.get(key);
        if (shimmer == null)
        {
            this.logger.log(key + " - getDockedShimmer - Docked Shimmer Not Found");
            this.logger.log("mMapOfDockedShimmers contains: " + dockedShimmers.keySet().toString());
        }
        return shimmer;
    }

    public final ConcurrentSkipListMap getDockedShimmers()
    {
        // The live map: refreshDockedShimmers replaces its contents in place.
        return dockedShimmers;
    }

    public final List getDockedShimmerList()
    {
        // Refreshes first, then returns a copy, so the caller's list does not change with later
        // refreshes.
        refreshDockedShimmers();
        return new ArrayList(dockedShimmers.values());
    }

    public final ShimmerDevice getShimmerByName(String deviceName)
    {
        // Returns the first match in key order, or null.
        for (ShimmerDevice d : dockedShimmers.values())
        {
            if (d.getName().equals(deviceName))
            {
                return d;
            }
        }
        return null;
    }

    public final List<ShimmerDevice> refreshDockedShimmers()
    {
        // The map is cleared before it is rebuilt, so other threads reading during the refresh can
        // see it empty or partly filled.
        dockedShimmers.clear();

        ConcurrentSkipListMap<String, WiredDockDevice> docks = getDocks();
        Collection values = docks.values();
        for (Object value : values)
        {
            WiredDockDevice smartDock = (WiredDockDevice) value;
            // Only streaming wired docks count, and a device with an empty uniqueId is left out.
            if (smartDock.isStreaming)
            {
                ShimmerDevice dock = smartDock.currentDevice;
                if (!dock.uniqueId.isEmpty())
                {
                    dockedShimmers.put(dock.uniqueId, dock); //Map the key to the shimmer
                }
            }
        }

        Collection smartbases = bases.values();
        for (Object base : smartbases)
        {
            DockManager2 dongle = (DockManager2) base;
            if (dongle.isStreaming)
            {
                // Slots run from 1 to protocolVersion inclusive. For example, a protocolVersion of
                // 6 gives slots 1 to 6.
                for (int slot = 1; slot < dongle.protocolVersion + 1; slot++)
                {
                    ShimmerDevice shimmer = dongle.getDeviceById(slot);
                    if (shimmer != null)
                    {
                        // The base's id is written onto the device. The device is added only if
                        // its uniqueId contains that id.
                        shimmer.dockId = dongle.dockId;
                        //ensure that the key contains the dock id
                        if (shimmer.uniqueId.contains(dongle.dockId))
                        {
                            dockedShimmers.put(shimmer.uniqueId, shimmer);
                        }
                    }
                    else //Create a shell device if nothing is there
                    {
                        // An empty slot gets a ShimmerShell placeholder, so every slot of a
                        // streaming base has an entry.
                        shimmer = new ShimmerShell(dongle.dockId, slot);
                        dockedShimmers.put(shimmer.uniqueId, shimmer);
                    }
                }
            }
        }
        Iterator<ShimmerDevice> iterator = dockedShimmers.values().iterator();
        while (iterator.hasNext())
        {
            ShimmerDevice ds = iterator.next();
            // Entries whose dockId equals "Default.01" are dropped from the result.
            if (ds.dockId.equals("Default.01"))
            {
                iterator.remove();
            }
        }
        // notify wakes one thread waiting on the map's monitor. Java requires the lock to be held
        // for that call.
        synchronized (dockedShimmers)
        {
            dockedShimmers.notify();
        }
        // The returned list is a copy of the values.
        return new ArrayList(dockedShimmers.values());
    }

    public final ConcurrentSkipListMap getBases()
    {
        // The live map, not a copy.
        return bases;
    }

    public final List getBaseKeys()
    {
        List keys = new ArrayList(bases.keySet());
        return keys;
    }

    /**
     * This returns a new map holding only WiredDockDevice docks, and changing it does not
     * change docks.
     */
    public final ConcurrentSkipListMap<String, WiredDockDevice> getDocks()
    {
        // A shallow copy: it holds the same dock objects as docks.
        ConcurrentSkipListMap<String, WiredDockDevice> wiredMap = new ConcurrentSkipListMap<>();
        Set<Map.Entry<String, DockedShimmerBase>> values = docks.entrySet();
        for (Object value : values)
        {
            Map.Entry<String, DockedShimmerBase> pair = (Map.Entry) value;
            if (pair.getValue() instanceof WiredDockDevice)
            {
                wiredMap.put(pair.getKey(), (WiredDockDevice) pair.getValue());
            }
        }
        return wiredMap;
    }

    private List getAllKeys()
    {
        // Keys of bases and wired docks together.
        ConcurrentSkipListMap devices = getAllDevicesMap();
        List keys = new ArrayList(devices.keySet());
        return keys;
    }


    public final List getAllFiles()
    {
        // Concatenates each dock's and each base's getSensorList, bases first, then in key order.
        List fileList = new ArrayList();
        ConcurrentSkipListMap devices = getAllDevicesMap();
        for (Object o : devices.values())
        {
            DockedShimmerBase dock = (DockedShimmerBase) o;
            fileList.addAll(dock.getSensorList());
        }
        return fileList;
    }

    private boolean isAllDone()
    {
        // True only when every dock and base has pendingFlag set. With no docks or bases it
        // returns true. Messages 107 and 108 use it to choose between 301 and 300.
        ConcurrentSkipListMap devices = getAllDevicesMap();
        for (Object o : devices.values())
        {
            DockedShimmerBase dock = (DockedShimmerBase) o;
            if (!dock.pendingFlag)
            {
                return false;
            }
        }
        return true;
    }

    public final void cancelAllBases()
    {
        // Marking CANCELLING makes checkOperationFinished end the job as CANCELLED. Only bases are
        // told to stop their firmware writes.
        currentOperation.status = ItemStatus.CANCELLING;
        for (DockManager2 m : bases.values())
        {
            m.stopFirmwareWrite();
        }
    }

    public final void finishAllBases()
    {
        // Also called when message 50 reports a failed configuration, so one failure stops the
        // info-memory writes still pending on every base.
        currentOperation.status = ItemStatus.CANCELLING;
        for (DockManager2 m : bases.values())
        {
            m.stopInfoMemWrite();
        }
    }

    public final void abortAllBases()
    {
        // Stops SD scans on bases only. Wired docks carry on.
        currentOperation.status = ItemStatus.CANCELLING;
        Collection values = bases.values();
        for (Object value : values)
        {
            DockManager2 base = (DockManager2) value;
            base.stopSdScan();
        }
    }

    public final void addPendingSdFilesList(List files)
    {
        // Adds to the current list, which may be the caller's list stored by deleteSdFiles.
        pendingSdFiles.addAll(files);
    }

    public final void clearPendingSdFiles()
    {
        // A fresh list, so a list stored earlier by deleteSdFiles is left untouched.
        pendingSdFiles = new ArrayList();
    }

    public final List getPendingSdFiles()
    {
        // The live list, not a copy.
        return pendingSdFiles;
    }

    //------------------ CALLBACK HANDLING ------------------//

    @Override
    protected final void processMsgFromCallback(CallbackMessage2 objectClusterMessage)
    {
        // Dispatches on msgId. A payload that is not a CallbackMessage leaves cb as an empty
        // CallbackMessage(0). Ids are tested in order and most branches return; any id not listed
        // here leads to no action.
        int messageId = objectClusterMessage.msgId;
        CallbackMessage cb = new CallbackMessage(0);

        if (objectClusterMessage.payload instanceof CallbackMessage)
        {
            cb = (CallbackMessage) objectClusterMessage.payload;
        }

        // A docked device that reboots (a Shimmer3R after its DFU flash) is looked for again:
        // the platform is scanned and the docks synced, which gives its dock the ports back.
        if (messageId == MsgPlatformHwManager.MSG_ID_DEVICEINFO_CHANGE_IN_SYSTEM_SETTINGS_DETECTED)
        {
            try
            {
                // Only ExecutionException is caught. loadDocks is queued even after a failed scan
                // and then syncs with whatever mMapOfDocks holds.
                platformHwManager.initialise(false, false);
            }
            catch (ExecutionException e)
            {
                logger.log("Platform scan failed: " + e);
            }
            loadDocks();
            return;
        }

        //Overall messages
        if (messageId == 94)
        {
            // Messages 94, 45, 44, 100 and 125 are relayed to listeners without changing any
            // state.
            this.sendMessage(cb); //Relay to our listeners
            return;
        }

        if (messageId == 40)
        {
            // The refresh runs before relaying, so listeners that read the map see the new state.
            refreshDockedShimmers();
            this.sendMessage(cb);
            return;
        }

        if (messageId == 41)
        {
            // The device's name is copied into the message unless the slot holds only a
            // placeholder.
            ShimmerDevice shimmer = getDockedShimmer(cb.key);

            if (shimmer != null && !(shimmer instanceof ShimmerShell))
            {
                cb.name = shimmer.getName();
            }

            // Every device in the manager's map with the same uniqueId is detached. If its dockId
            // contains the SHIMMER3R text it is undocked, otherwise unmounted, and then its dock
            // id, slot and uniqueId are cleared.
            Collection devices = ShimmerDeviceManager.getMapOfShimmers().values();
            for (Object d : devices)
            {
                ShimmerDevice device = (ShimmerDevice) d;
                if (device != null && shimmer != null)
                {
                    if (device.uniqueId.equals(shimmer.uniqueId))
                    {
                        if (device.dockId.contains(DeviceKind.SHIMMER3R.toString()))
                        {
                            device.setDocked(false);
                        }
                        else
                        {
                            device.setMounted(false);
                        }
                        device.dockId = "";
                        device.slotNumber = -1;
                        device.uniqueId = "";
                        device.clearState();
                    }
                }
            }

            refreshDockedShimmers();
            this.sendMessage(cb);
            return;
        }

        if (messageId == 45)
        {
            this.sendMessage(cb); //Relay message, but no refresh
            return;
        }

        if (objectClusterMessage.msgId == 44)
        {
            this.sendMessage(cb);
            return;
        }

        if (messageId == 100)
        {
            this.sendMessage(cb);
            return;
        }

        if (messageId == 125)
        {
            this.sendMessage(cb);
            return;
        }

        // The refresh runs first, so that getDockedShimmer can see a device that has just arrived.
        // Progress is sent only when the device is found.
        if (messageId == 46)
        {
            refreshDockedShimmers();
            DeviceEntry entry = (DeviceEntry) currentOperation.items.get(cb.key);
            ShimmerDevice shimmer = getDockedShimmer(cb.key);
            if (shimmer != null)
            {
                shimmer.setActive(true);
                if (entry != null)
                {
                    entry.copyFromJob(shimmer);
                }
                sendOperationProgress();
            }
            this.sendMessage(cb);
            return;
        }

        if (messageId == 47)
        {
            // Messages 47 and 48 are handled the same way: log, mark the device inactive, refresh
            // and relay.
            logMessage(cb);
            ShimmerDevice shimmer = getDockedShimmer(cb.key);
            if (shimmer != null)
            {
                shimmer.setActive(false);
            }
            refreshDockedShimmers();
            this.sendMessage(cb);
            return;
        }

        if (messageId == 48)
        {
            logMessage(cb);
            ShimmerDevice shimmer = getDockedShimmer(cb.key);
            if (shimmer != null)
            {
                shimmer.setActive(false);
            }
            refreshDockedShimmers();
            this.sendMessage(cb);
            return;
        }

        if (messageId == 31)
        {
            // Only job progress is sent out, not the message itself. The entry is updated from the
            // message's time and data.
            if (currentOperation.items.containsKey(cb.key))
            {
                DeviceEntry entry = (DeviceEntry) currentOperation.items.get(cb.key);
                ShimmerDevice device = getDockedShimmer(cb.key);
                entry.copyFromJob(device);
                entry.status = ItemStatus.INPROGRESS;
                entry.update(System.currentTimeMillis(), cb);
                sendOperationProgress();
            }
            refreshDockedShimmers();
            return;
        }


        //Warning message, apply new progress status if for a retried shimmer
        if (messageId == 34)
        {
            if (currentOperation.items.containsKey(cb.key))
            {
                DeviceEntry entry = (DeviceEntry) currentOperation.items.get(cb.key);
                ShimmerDevice device = getDockedShimmer(cb.key);
                entry.copyFromJob(device);
                entry.status = ItemStatus.INPROGRESS;
                // Each warning appends the message's fileName to the entry name, so repeated
                // warnings pile up in the name.
                entry.name += cb.fileName;
                sendOperationProgress();
            }
            refreshDockedShimmers();
            return;
        }

        //FW MESSAGES
        if (messageId == 30)
        {
            // Messages 30 and 32 close one device's firmware entry with success or failure.
            logger.log(cb.key + " - FW programming = SUCCESS");
            markSuccess(cb);
            return;
        }

        if (messageId == 32)
        {
            logger.log(cb.key + " - FW programming = FAIL");
            markFailed(cb);
            return;
        }

        if (messageId == 35)
        {
            // Only a dock firmware job resumes the base that programDocks paused, and the refresh
            // puts its slot devices back in the map.
            if (currentOperation.jobType == JobType.FW_WRITE_DOCK)
            {
                DockManager2 base = bases.get(cb.dockId);
                base.resumeCallbacks();
                refreshDockedShimmers();
            }
            this.logger.log(cb.dockId + " - FW programming = FINISHED");
            checkOperationFinished();
            return;
        }

        if (messageId == 51)
        {
            // Message 51 marks a firmware entry as in progress.
            markInProgress(cb);
            return;
        }

        //CONFIGURE MESSAGES
        if (messageId == 49)
        {
            logger.log(cb.key + " - Config = SUCCESS");
            // Follow-up work on success applies only to devices reporting isConfigurable. A
            // DockedDeviceVariant has its radio protocol reset only when it has a radio with a
            // port.
            ShimmerDevice shimmer = getDockedShimmer(cb.key);
            if (shimmer != null && shimmer.isConfigurable())
            {
                if (shimmer instanceof AdvancedPcDevice)
                {
                    AdvancedPcDevice s = (AdvancedPcDevice) shimmer;
                    s.onConfigWritten();
                }
                else if (shimmer instanceof DockedDeviceVariant)
                {
                    DockedDeviceVariant s = (DockedDeviceVariant) shimmer;
                    if (s.radio != null && s.radio.commPort != null)
                    {
                        CommsProtocolRadio radio = s.radio;
                        radio.protocol.reset();
                    }
                }
            }
            markSuccess(cb);
            return;
        }

        if (messageId == 50)
        {
            // After marking the failure, the info-memory writes still pending on all bases are
            // stopped as well.
            markFailed(cb);
            finishAllBases();
            return;
        }

        if (messageId == 53)
        {
            // Message 53 is one base's info-memory write finishing. The job is closed once every
            // entry is final.
            this.logger.log(cb.dockId + " - InfoMem Configuring = FINISHED");
            checkOperationFinished();
            return;
        }

        if (messageId == 56)
        {
            // Messages 56, 57 and 58 act only when the request's task equals the current job's
            // task, so replies for any other job are ignored.
            if (cb.request instanceof DockRequest)
            {
                DockRequest task = (DockRequest) cb.request;
                if (task.task == currentOperation.dockType)
                {
                    this.logger.log(cb.dockId + " - " + task.task + " = STARTED");
                    markInProgress(cb);
                }
            }
            return;
        }

        if (messageId == 58)
        {
            if (cb.request instanceof DockRequest)
            {
                DockRequest task = (DockRequest) cb.request;
                if (task.task == currentOperation.dockType)
                {
                    this.logger.log(cb.dockId + " - " + task.task + " = FAILED");
                    markFailed(cb);
                    checkOperationFinished();
                }
            }
            return;
        }

        if (messageId == 57)
        {
            if (cb.request instanceof DockRequest)
            {
                DockRequest task = (DockRequest) cb.request;
                if (task.task == currentOperation.dockType)
                {
                    this.logger.log(cb.dockId + " - " + task.task + " = SUCCESS");

                    // The two reset tasks refresh the device map before the entry is marked
                    // successful.
                    if (task.task == DeviceTask.SHIMMER_RESET_ALL || task.task == DeviceTask.SHIMMER_RESET_SINGLE)
                    {
                        refreshDockedShimmers();
                    }
                    markSuccess(cb);
                    checkOperationFinished();
                }
            }
            return;
        }

        //SD MESSAGES
        if (messageId == 101)
        {
            // Messages 101 to 104 follow one SD scan: start, per-device success, failure, and one
            // dock finishing.
            markInProgress(cb);
            return;
        }

        if (messageId == 102)
        {
            // A successful scan refreshes the map after the entry is marked.
            logger.log(cb.key + " - SD Scan = SUCCESS");
            markSuccess(cb);
            refreshDockedShimmers();
            return;
        }

        if (messageId == 103)
        {
            // A failed scan entry takes FAIL_WITH_WARNING or FAIL_OUTRIGHT according to the error
            // code.
            markFailed(cb);
            return;
        }

        if (messageId == 104)
        {
            // The job is closed once every entry is final.
            logger.log(cb.dockId + " - SD Scan = FINISHED");
            checkOperationFinished();
            return;
        }

        if (messageId == 202)
        {
            logger.log(cb.key + " - CANCELLED");

            // Dock-level requests are indexed by dock id, and others by device key.
            String indexKey = cb.key;
            if (cb.request instanceof DockRequest)
            {
                indexKey = cb.dockId;
            }

            if (currentOperation.items.containsKey(indexKey))
            {
                if (dockedShimmers.containsKey(cb.key))
                {
                    ((DeviceEntry) currentOperation.items.get(cb.key)).copyFromJob(getDockedShimmer(cb.key));
                }
                ((DeviceEntry) currentOperation.items.get(indexKey)).status = ItemStatus.CANCELLED;
                ((DeviceEntry) currentOperation.items.get(indexKey)).setFromRecord(cb);
                // entry and e are the same object, so done is set to its own total.
                DeviceEntry entry = ((DeviceEntry) currentOperation.items.get(indexKey));
                DeviceEntry e = ((DeviceEntry) currentOperation.items.get(indexKey));
                entry.done = e.total;
                ((ProgressBase) currentOperation.items.get(indexKey)).update(System.currentTimeMillis(), 100.0);
                currentOperation.recordItem(indexKey, false);
                sendOperationProgress();
            }
            logMessage(cb);
            return;
        }


        //Copy operation messages
        if (messageId == 106)
        {
            // Message 106 is the start of one file copy. The session key is the third-to-last
            // piece of the file name plus the session number. For example, a name that splits into
            // r, dev7, s and f with session 2 gives "dev7.2".
            String fileName = cb.fileName;
            int session = cb.sessionNumber;
            String[] pieces;
            String key, sessionKey;

            logger.log("Start Copy File " + fileName);
            logger.log("Start Copy File, Session " + session);

            //Format session File name
            pieces = fileName.split(fileNameSeparator);

            key = pieces[pieces.length-3];
            sessionKey = key + "." + session;

            // Only the first move to COPYING sends a snapshot (message 300), so later files of the
            // same session do not repeat it.
            if (sdOperation.items.containsKey(sessionKey))
            {
                ProgressBase session2 = (SessionProgress) sdOperation.items.get(sessionKey);
                if (session2.status != ItemStatus.COPYING)
                {
                    session2.status = ItemStatus.COPYING;
                    this.sendCallBackMsg(new CallbackMessage2(300, sdOperation.getSnapshot()));
                }
            }
            return;

        }

        if (messageId == 105)
        {
            SessionProgress session1;
            String fileName = cb.fileName;
            int session = cb.sessionNumber;
            String[] pieces;
            String key, sessionKey;

            logger.log("Copy File Update " + fileName);
            logger.log("Copy File Update, Session " + session);

            //Format session File name
            pieces = fileName.split(fileNameSeparator);

            key = pieces[pieces.length-3];
            sessionKey = key + "." + session;

            // Message 105 closes one file. The file is set to 100% and SUCCESS, the session
            // records the copy, and a weighted successful step is added before the snapshot goes
            // out.
            if (sdOperation.items.containsKey(sessionKey))
            {
                session1 = (SessionProgress) sdOperation.items.get(sessionKey);

                ProgressBase file = (FileEntry) session1.files.get(fileName);
                file.update(System.currentTimeMillis(), 100.0);
                file.status = ItemStatus.SUCCESS;
                session1.updateCopy(fileName, System.currentTimeMillis());
                sdOperation.addStepWeighted(sessionKey, true);
                this.sendCallBackMsg(new CallbackMessage2(300, sdOperation.getSnapshot()));
            }
            return;
        }

        if (messageId == 107)
        {
            // Message 107 is one dock finishing its copy. A dock missing from the snapshot adds no
            // files.
            String key = cb.dockId;

            TreeMap copiedFiles;
            DockedShimmerBase dock = getAllDevicesMap().get(key);
            if (dock != null)
            {
                copiedFiles = dock.copiedFilesBySlot;
            }
            else
            {
                copiedFiles = new TreeMap();
            }

            // Each slot's copied files are appended to sessionFiles for getSessionFiles.
            for (Object slot : copiedFiles.keySet())
            {
                this.sessionFiles.addAll((Collection) copiedFiles.get(slot));
            }

            CallbackMessage2 msg;
            // The final snapshot (message 301) goes out only when every dock has pendingFlag set;
            // otherwise a progress snapshot (message 300) is sent.
            if (isAllDone())
            {
                msg = new CallbackMessage2(301, sdOperation.getSnapshot());
            }
            else
            {
                msg = new CallbackMessage2(300, sdOperation.getSnapshot());
            }
            this.sendCallBackMsg(msg);

            return;
        }

        if (messageId == 108)
        {
            // Message 108 is a failed file. Every session key the dock holds in dockedIds is
            // treated as affected, not only the session of the failed file.
            String key = cb.dockId;

            Set fileKeys;
            DockedShimmerBase dock = getAllDevicesMap().get(key);
            if (dock != null)
            {
                fileKeys = dock.dockedIds;
            }
            else
            {
                fileKeys = new HashSet();
            }

            this.affectedSessions.addAll(fileKeys);
            for (Object into : fileKeys)
            {
                logger.log("SESSION AFFECTED!!! = " + (String) into);

            }

            String fileName = cb.fileName;

            String[] pieces = fileName.split(AppConfig.pathSeparator);
            // The session name is the second-to-last piece of the path, up to its first "-". For
            // example, "abc-2" gives "abc".
            String sessionName = pieces[pieces.length - 2].substring(0, pieces[pieces.length - 2].indexOf("-"));

            logger.log("File Failed!!! = " + fileName);

            for (Object key5 : fileKeys)
            {
                String sessionKey = (String) key5;

                // The last dot-separated part is the session id, and the rest are joined without
                // dots. For example, "A.01.4" gives deviceKey "A01" and sessionId 4.
                String[] sessionParse = sessionKey.split("\\."); //separates deviceKEY from the session id key
                int sessionId = Integer.valueOf(sessionParse[sessionParse.length - 1]); //retrieves the last value, which is the session id number
                String deviceKey = "";

                for (int i = 0; i < sessionParse.length - 1; i++)
                {
                    deviceKey += sessionParse[i];
                }

                //Delete the partially copied files of the affected session
                for (LogRecord s : (List<LogRecord>) sdFilesToCopy)
                {
                    // A record's local file is deleted only if device, session number and session
                    // name all match. Records without a localPath are skipped.
                    if (s.deviceId.equals(deviceKey))
                    {
                        if (s.sessionNumber == sessionId)
                        {
                            if (s.sessionName.equals(sessionName))
                            {
                                if(s.localPath != null)
                                {
                                    File failedFile = new File(s.localPath);
                                    if (failedFile.exists()) {
                                        failedFile.delete();
                                    }
                                }
                            }
                        }
                    }
                }

                // The session is marked failed with a weighted failed step. A final snapshot
                // follows when every dock has pendingFlag set.
                if (sdOperation.items.containsKey(sessionKey))
                {
                    SessionProgress data = (SessionProgress) sdOperation.items.get(sessionKey);
                    data.markCopyFailed(cb, fileName);

                    sdOperation.addStepWeighted(sessionKey, false);
                    this.sendCallBackMsg(new CallbackMessage2(300, sdOperation.getSnapshot()));
                    if(isAllDone())
                    {
                        this.sendCallBackMsg(new CallbackMessage2(301, sdOperation.getSnapshot()));
                    }
                }

            }

            logMessage(cb);

            return;
        }

        if (messageId == 112)
        {
            // Message 112 updates one slot's progress and sends a snapshot.
            sdOperation.updateSlotProgress(cb.dockId, cb.slot, System.currentTimeMillis());
            this.sendCallBackMsg(new CallbackMessage2(300, sdOperation.getSnapshot()));
            return;
        }

        if (messageId == 114)
        {
            this.logger.log("GETTING THE MESSAGE IN DOCK MANAGER!!");
            // Message 114 sends the final snapshot only when every dock and base has retryFlag
            // set. With no docks or bases, it is sent at once.
            boolean complete = true;
            ConcurrentSkipListMap devices = getAllDevicesMap();

            for (Object o : devices.values())
            {
                DockedShimmerBase dock = (DockedShimmerBase) o;
                if (!dock.retryFlag)
                {
                    complete = false;
                    break;
                }
            }

            if (complete)
            {
                this.sendCallBackMsg(new CallbackMessage2(301, sdOperation.getSnapshot()));
            }
            return;
        }

        if (messageId == 113)
        {
            // Message 113 reports a failed clear on one slot. The failed sessions are collected
            // from pendingSdFiles as deviceId.sessionNumber, and the set counts a session with
            // several files only once.
            Set failSessions = new HashSet();

            //Retrieve the sessions of the failed slot
            String key = cb.dockId;
            int slot = cb.slot;
            logger.log("CLEAR HAS FAILED!! DOCK = " + key);
            logger.log("CLEAR HAS FAILED!! SLOT = " + slot);

            for (LogRecord l : (List<LogRecord>) pendingSdFiles)
            {
                if (l.dockId.equals(key) && l.slot == slot)
                {
                    failSessions.add(l.deviceId + "." + l.sessionNumber);
                }
            }

            for (Object o : failSessions)
            {
                String session = (String) o;
                if (sdOperation.items.containsKey(session))
                {
                    SessionProgress data = (SessionProgress) sdOperation.items.get(session);

                    data.markFailed();
                    // Per-session progress adds a flat failed step, and any other progress adds a
                    // weighted one.
                    if (!sdOperation.perSession)
                    {
                        sdOperation.addStepWeighted(session, false);
                    }
                    else
                    {
                        sdOperation.addStepFlat(session, false);
                    }

                    this.sendCallBackMsg(new CallbackMessage2(300, sdOperation.getSnapshot()));
                }
            }
        }
    }

    private void sendMessage(CallbackMessage cb)
    {
        // Every relay to listeners is wrapped in message 1003.
        sendCallBackMsg(new CallbackMessage2(1003, cb));
    }

    private void sendOperationProgress()
    {
        // Job snapshots go out as message 200 on channel 1003.
        sendCallBackMsg(1003, new CallbackMessage2(200, currentOperation.getSnapshot()));
    }

    private void checkOperationFinished()
    {
        // An entry counts as finished when it is SUCCESS, FAIL_OUTRIGHT, FAIL_WITH_WARNING or
        // CANCELLED. A job with no entries is finished at once.
        boolean allFinished = true;
        String key;
        DeviceEntry entry;
        //Check if all items are finished
        for (Object o : currentOperation.items.keySet())
        {
            key = (String) o;
            entry = (DeviceEntry) currentOperation.items.get(key);
            if (entry.status != ItemStatus.SUCCESS &&
                    entry.status != ItemStatus.FAIL_OUTRIGHT &&
                    entry.status != ItemStatus.FAIL_WITH_WARNING &&
                    entry.status != ItemStatus.CANCELLED)
            {

                allFinished = false;
                break;
            }
        }

        if (allFinished)
        {
            this.logger.log("Operation = ALL FINISHED");
            // A job cancelled while running ends CANCELLED, and any other ends FINISHED.
            if (currentOperation.status == ItemStatus.CANCELLING)
            {
                currentOperation.status = ItemStatus.CANCELLED;
            }
            else
            {
                currentOperation.status = ItemStatus.FINISHED;
            }
            this.sendCallBackMsg(1003, new CallbackMessage2(201, currentOperation.getSnapshot()));
            // After the final message 201, the job is reset to NONE, so later callbacks find no
            // items and change nothing.
            currentOperation = new DockJob(JobType.NONE);
        }
    }

    private void markInProgress(CallbackMessage cb)
    {
        // A job that is cancelling keeps that status. Otherwise it becomes INPROGRESS.
        if (currentOperation.status != ItemStatus.CANCELLING)
        {
            currentOperation.status = ItemStatus.INPROGRESS;
        }

        // Dock-level requests use the dock id as the entry key. Device data is still copied from
        // the device key when that device is docked.
        String key = cb.key;
        if (cb.request instanceof DockRequest)
        {
            key = cb.dockId;
        }

        if (currentOperation.items.containsKey(key))
        {
            if (dockedShimmers.containsKey(cb.key))
            {
                ((DeviceEntry) currentOperation.items.get(cb.key)).copyFromJob(getDockedShimmer(cb.key));
            }
            ((DeviceEntry) currentOperation.items.get(key)).status = ItemStatus.INPROGRESS;
            ((DeviceEntry) currentOperation.items.get(key)).total = 100.0;
            ((ProgressBase) currentOperation.items.get(key)).update(System.currentTimeMillis(), 0.0);
            sendOperationProgress();
        }
    }

    private void markSuccess(CallbackMessage cb)
    {
        // Same key rules as markInProgress. The entry is set to its full total and 100%, and
        // counted as a success.
        if (currentOperation.status != ItemStatus.CANCELLING)
        {
            currentOperation.status = ItemStatus.INPROGRESS;
        }

        String key = cb.key;
        if (cb.request instanceof DockRequest)
        {
            key = cb.dockId;
        }

        if (currentOperation.items.containsKey(key))
        {
            if (dockedShimmers.containsKey(cb.key))
            {
                ((DeviceEntry) currentOperation.items.get(cb.key)).copyFromJob(getDockedShimmer(cb.key));
            }
            ((DeviceEntry) currentOperation.items.get(key)).status = ItemStatus.SUCCESS;
            ((DeviceEntry) currentOperation.items.get(key)).done = ((DeviceEntry) currentOperation.items.get(key)).total;
            ((ProgressBase) currentOperation.items.get(key)).update(System.currentTimeMillis(), 100.0);
            currentOperation.recordItem(key, true);
            sendOperationProgress();
        }
    }

    private void markFailed(CallbackMessage cb)
    {
        // Same key rules as markInProgress. The description is logged even when the job has no
        // matching entry.
        if (currentOperation.status != ItemStatus.CANCELLING)
        {
            currentOperation.status = ItemStatus.INPROGRESS;
        }

        String key = cb.key;
        if (cb.request instanceof DockRequest)
        {
            key = cb.dockId;
        }

        if (currentOperation.items.containsKey(key))
        {
            if (dockedShimmers.containsKey(cb.key))
            {
                ((DeviceEntry) currentOperation.items.get(cb.key)).copyFromJob(getDockedShimmer(cb.key));
            }
            // ErrorCodes.WARNING gives FAIL_WITH_WARNING, and any other code gives FAIL_OUTRIGHT.
            // Either way the entry is set to its full total and counted as failed.
            if (cb.errorCode == ErrorCodes.WARNING)
            {
                ((DeviceEntry) currentOperation.items.get(key)).status = ItemStatus.FAIL_WITH_WARNING;
            }
            else
            {
                ((DeviceEntry) currentOperation.items.get(key)).status = ItemStatus.FAIL_OUTRIGHT;
            }
            ((DeviceEntry) currentOperation.items.get(key)).done = ((DeviceEntry) currentOperation.items.get(key)).total;
            ((ProgressBase) currentOperation.items.get(key)).update(System.currentTimeMillis(), 100.0);
            ((DeviceEntry) currentOperation.items.get(key)).setFromRecord(cb);
            currentOperation.recordItem(key, false);
            sendOperationProgress();
        }
        logMessage(cb);
    }

    private void logMessage(CallbackMessage cb)
    {

        // An empty description is not logged.
        String description = cb.getDescription();
        if (!description.isEmpty())
        {
            this.logger.log(description);
        }
    }

    //------------------ CALLBACK HANDLING END ------------------//


    public final List getSessionFiles()
    {
        // The live list that copySdFiles clears and message 107 fills.
        return sessionFiles;
    }


    //Walks <path>/<shimmerName>/<entry>/data/<date_session>/<folder>/<file> and reads the SD log headers
    public final List findLogFiles(String path, String shimmerName)
    {
        // logFiles gathers every file found, but only records, one for each file whose SD header
        // loads, is returned.
        List logFiles = new ArrayList();
        List records = new ArrayList();

        String single = path + pathSeparator + shimmerName;
        File root = new File(single);
        // path plus shimmerName must name an existing directory, since the result of list() is
        // looped over directly.
        String dir[] = root.list();

        for(String f : dir)
        {
            if(new File(single + pathSeparator + f).isDirectory() == true)
            {
                File sdSession = new File(single + pathSeparator + f + pathSeparator + "data");
                if(sdSession.exists())
                {
                    ArrayList<String> sessionDates = new ArrayList();
                    ArrayList<String> sessionNames = new ArrayList();
                    ArrayList<String> folderNames = new ArrayList();
                    File sessionQuery[] = sdSession.listFiles();
                    for (File fs : sessionQuery)
                    {
                        if (fs.isDirectory())
                        {
                            String deviceNameLabel = fs.getName();

                            // The folder name is split at its last underscore. For example,
                            // "a_b_c" gives date "a_b" and name "c". With no underscore, i stays
                            // 0, the date is empty and the name loses its first character.
                            int i = 0;
                            char[] name = deviceNameLabel.toCharArray();

                            //Split into 2 parts at the last underscore
                            for (int p = name.length - 1; p >= 0; p--)
                            {
                                if (name[p] == '_') {
                                    i = p;
                                    p = -1;
                                }
                            }

                            char[] sptl = new char[i];
                            char[] spts = new char[name.length - i - 1];

                            System.arraycopy(name, 0, sptl, 0, sptl.length);
                            System.arraycopy(name, i + 1, spts, 0, spts.length);

                            String[] splits = new String[2];
                            splits[0] = new String(sptl);
                            splits[1] = new String(spts);
                            sessionDates.add(splits[0]);
                            sessionNames.add(splits[1]);

                            // The date, name and folder lists only grow, and each record takes
                            // their last elements, which are the current folder's values.
                            File sessionQuery2[] = fs.listFiles();
                            for(File ff : sessionQuery2)
                            {
                                if (ff.isDirectory())
                                {
                                    folderNames.add(ff.getName());
                                    File folderFiles[] = ff.listFiles();
                                    for (File logFile : folderFiles)
                                    {
                                        if (logFile.isFile())
                                        {
                                            logFiles.add(logFile);
                                            logger.log(logFile.getAbsolutePath());
                                            try
                                            {
                                                // A file whose header fails to load is skipped. Any
                                                // exception is printed, and the walk goes on to the
                                                // next file.
                                                ShimmerSDLog tempLog = new ShimmerSDLog(logFile.getAbsolutePath(), folderNames.get(folderNames.size() - 1));

                                                if (tempLog.loadSdHeader())
                                                {
                                                    tempLog.closeFile();
                                                    LogRecord r2 = new LogRecord();

                                                    DockLogger.populateRecord(r2, tempLog, logFile,
                                                            sessionDates.get(sessionDates.size() - 1),
                                                            folderNames.get(folderNames.size() - 1),
                                                            sessionNames.get(sessionNames.size() - 1));
                                                    System.out.println("absolute path: " +  logFile.getAbsolutePath());

                                                    // The record's local path is its source path, since
                                                    // the file already sits on local disk.
                                                    r2.localPath = r2.sourcePath;
                                                    records.add(r2);
                                                }
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } //end for
                }
                else
                {
                    logger.log(sdSession.getAbsolutePath() + " LOG FILE DOES NOT EXIST");
                }

            }

        }

        return records;
    }

    public final void removeShimmer(String deviceName)
    {
        // An empty name does nothing.
        if (!deviceName.isEmpty())
        {
            ConcurrentSkipListMap<String, WiredDockDevice> wired = getDocks();
            for (WiredDockDevice smartDock : wired.values())
            {
                // Wired docks are searched first. Only the first match is reset, and the method
                // returns.
                if (smartDock.currentDevice.getName().equals(deviceName))
                {
                    smartDock.currentDevice = smartDock.resetDevice(smartDock.currentDevice);
                    return;
                }
            }

            // Among base slots, the first device with that name is removed from its slot. Null
            // slot entries are skipped.
            for (DockManager2 smartbase : bases.values())
            {
                for (Object o : smartbase.getMapOfDockedDevices().values())
                {
                    ShimmerDevice shimmer = (ShimmerDevice) o;
                    if (shimmer == null)
                    {
                        System.out.println("DockManager.removeShimmer() - shimmerDevive == null");
                        continue;
                    }
                    if (shimmer.getName().equals(deviceName))
                    {
                        smartbase.removeDeviceInSlot(shimmer.slotNumber);
                        return;
                    }
                }
            }
        }
    }

    public static void setDocksVerbose(boolean verbose)
    {
        // Static; it applies to all dock objects through DockedShimmerBase.
        DockedShimmerBase.setVerbose(verbose);
    }

    public final List getIdleDockIds()
    {
        // Wired dock ids come first, then base ids, taking only those that are not streaming.
        List list = new ArrayList();
        list.addAll(getDockIdsByStreamingState(false));
        list.addAll(getBaseIdsByStreamingState(false));
        return list;
    }

    public final boolean hasIdleDocks()
    {
        if (!getIdleDockIds().isEmpty())
        {
            return true;
        }
        return false;
    }

    public final List getDockIdsByStreamingState(boolean streaming)
    {
        // Works on a snapshot of the wired docks.
        ConcurrentSkipListMap<String, WiredDockDevice> wired = getDocks();
        List list = new ArrayList();
        for (DockedShimmerBase dock : wired.values())
        {
            if (dock.isStreaming == streaming)
            {
                list.add(dock.dockId);
            }
        }
        return list;
    }

    public final List getBaseIdsByStreamingState(boolean streaming)
    {
        // Works on the live bases map.
        List list = new ArrayList();
        if (bases != null)
        {
            for (DockedShimmerBase base : bases.values())
            {
                if (base.isStreaming == streaming)
                {
                    list.add(base.dockId);
                }
            }
        }
        return list;
    }

    private List getDocksWithUnsupportedFirmware()
    {
        // Base ids come first, then wired dock ids.
        List list = new ArrayList();
        for (DockManager2 smartbase : bases.values())
        {
            if (!smartbase.isDockFirmwareSupported())
            {
                list.add(smartbase.dockId);
            }
        }
        for (WiredDockDevice smartDock : getDocks().values())
        {
            if (!smartDock.isDockFirmwareSupported())
            {
                list.add(smartDock.dockId);
            }
        }
        return list;
    }

    public final boolean hasDocksWithUnsupportedFirmware()
    {
        if (!getDocksWithUnsupportedFirmware().isEmpty())
        {
            return true;
        }
        return false;
    }

    private List getDocksWithUnsupportedHardware()
    {
        // Base ids come first, then wired dock ids.
        List list = new ArrayList();
        for (DockManager2 smartbase : bases.values())
        {
            if (!smartbase.isHardwareSupported())
            {
                list.add(smartbase.dockId);
            }
        }
        for (WiredDockDevice smartDock : getDocks().values())
        {
            if (!smartDock.isHardwareSupported())
            {
                list.add(smartDock.dockId);
            }
        }
        return list;
    }

    public final boolean hasDocksWithUnsupportedHardware()
    {
        if (!getDocksWithUnsupportedHardware().isEmpty())
        {
            return true;
        }
        return false;
    }

    public final void retrySetupDock(String dockId)
    {
        // Queued like loadDocks; the runner calls setupDock with this id.
        enqueueTask(new DockRequest(DeviceTask.DOCK_MANAGER_RETRY_SETUP_DOCK, dockId));
    }

    final void setupDock(String dockId)
    {
        try
        {
            // Runs on the task runner. An unknown id returns quietly.
            DockedShimmerBase dock = getAllDevicesMap().get(dockId);
            if (dock == null)
            {
                return;
            }
            // A ready dock starts its session. One that is still not ready is removed, which waits
            // one second.
            if (dock.isReady())
            {
                dock.startSession();
                return;
            }
            // Only WiredProtocolException is caught and logged. Other exceptions reach the task
            // callback's onFailure.
            removeDevice(dockId);
        }
        catch (WiredProtocolException ex)
        {
            logger.log(ex.getFormattedMessage());
        }
    }

    public final void retrySetupDocks(List dockIds)
    {
        // The runner calls setupDocks, which tries each id in turn.
        enqueueTask(new DockRequest(DeviceTask.DOCK_MANAGER_RETRY_SETUP_DOCKS, dockIds));
    }

    private void setupDocks(List dockIds)
    {
        // Each id is set up on its own, but an exception other than WiredProtocolException ends
        // the loop.
        for (String dockId : (List<String>) dockIds)
        {
            setupDock(dockId);
        }
    }

    public static String findDrivePathForDevice(String deviceId)
    {
        // Returns null until a manager has been constructed.
        if (platformHwManager != null)
        {
            return platformHwManager.findDrivePathForDevice(deviceId);
        }
        return null;
    }

    public final ConcurrentSkipListMap<String, DockedShimmerBase> getAllDevicesMap()
    {
        // A new map on every call. Wired docks are put last, so they replace a base with the same
        // key.
        ConcurrentSkipListMap<String, DockedShimmerBase> devices = new ConcurrentSkipListMap<>();
        devices.putAll(bases);
        devices.putAll(getDocks());
        return devices;
    }

    private void enqueueTask(DockRequest task)
    {
        // While the state is not READY, the request just waits. onTaskFinished later drains the
        // queue.
        taskQueue.add(task);
        if (state == ConnectionStates.STATE_READY)
        {
            processNextTask();
        }
    }

    private void startNextTask()
    {
        // A current task that was left set is reused before a new one is taken from the queue.
        if (currentTask == null && taskQueue.size() > 0)
        {
            currentTask = (DockRequest) taskQueue.pollFirst();
        }
        if (currentTask != null && state == ConnectionStates.STATE_READY)
        {
            // The runner reads currentTask when it starts, and the callback runs on the thread
            // that completes the future.
            Futures.addCallback(executor.submit(taskRunner), taskCallback, MoreExecutors.directExecutor());
        }
    }

    private void onTaskFinished(boolean success, WiredProtocolException ex)
    {
        // ex is never null on failure, because onFailure always builds one.
        if (currentTask != null && !success)
        {
            logger.log("FAILED " + currentTask.task + " " + ex.errorMessage);
        }
        // The current task is cleared before READY is set, so processNextTask can take the next
        // queued request.
        currentTask = null;
        setState(ConnectionStates.STATE_READY);
        processNextTask();
    }

    private void processNextTask()
    {
        // Runs only when READY and the queue is not empty.
        if (state == ConnectionStates.STATE_READY && hasPendingTasks())
        {
            startNextTask();
        }
    }

    private boolean hasPendingTasks()
    {
        if (taskQueue.size() > 0)
        {
            return true;
        }
        return false;
    }

    public final void setState(ConnectionStates newState)
    {
        // READY and NONE both reset taskStage to IDLE.
        if (newState == ConnectionStates.STATE_READY
                || newState == ConnectionStates.STATE_NONE)
        {
            taskStage = TaskStage.IDLE;
        }
        state = newState;
    }

    public final boolean isBusy()
    {
        // True only while a task runs, because the runner sets BUSY when it starts.
        if (state == ConnectionStates.STATE_BUSY)
        {
            return true;
        }
        return false;
    }

    public final List getAllStatusLists()
    {
        // Base lists come first, then every dock's list.
        List list = new ArrayList();
        for (DockManager2 smartbase : bases.values())
        {
            list.addAll(smartbase.getStatusList());
        }
        for (DockedShimmerBase dock : docks.values())
        {
            list.addAll(dock.getStatusList());
        }
        return list;
    }

    /**
     * Runs the manager's current task on its executor: loading syncs the docks the platform scan
     * found, reloading rebuilds them all, the retry tasks set the given docks up again.
     */
    static final class DockTaskRunner implements java.util.concurrent.Callable
    {
        /**
         * Reads manager.currentTask each time it runs, so the one runner instance serves every
         * task.
         */
        private final DockManager manager;

        DockTaskRunner(DockManager manager)
        {
            this.manager = manager;
        }

        @Override
        public Object call()
        {
            // BUSY is set on the executor thread, so requests queued from here on wait until
            // onTaskFinished.
            manager.setState(ConnectionStates.STATE_BUSY);
            DockRequest task = manager.currentTask;
            // A copy of the docks found by the last platform scan. syncDocks copies it again
            // before changing anything.
            TreeMap found = new TreeMap(PlatformHwManager.mMapOfDocks);
            if (task.task == DeviceTask.DOCK_MANAGER_LOAD)
            {
                manager.syncDocks(found);
            }
            else if (task.task == DeviceTask.DOCK_MANAGER_RELOAD)
            {
                manager.resetAndSync(found);
            }
            else if (task.task == DeviceTask.DOCK_MANAGER_RETRY_SETUP_DOCK)
            {
                manager.setupDock((String) task.target);
            }
            else if (task.task == DeviceTask.DOCK_MANAGER_RETRY_SETUP_DOCKS)
            {
                manager.setupDocks((List) task.target);
            }
            // Unknown task types do nothing and still succeed. An exception thrown above goes to
            // the callback's onFailure.
            return Boolean.TRUE;
        }
    }

    /** Ends the current task and starts the next one. */
    static final class DockTaskCallback implements com.google.common.util.concurrent.FutureCallback
    {
        /**
         * Shared by every submission. It forwards the result to the manager, which clears the task
         * and starts the next one.
         */
        private final DockManager manager;

        DockTaskCallback(DockManager manager)
        {
            this.manager = manager;
        }

        @Override
        public void onSuccess(Object result)
        {
            // A success ends the task without logging.
            manager.onTaskFinished(true, null);
        }

        @Override
        public void onFailure(Throwable t)
        {
            // Any other Throwable is wrapped in a new WiredProtocolException with fixed codes.
            WiredProtocolException ex = t instanceof WiredProtocolException ? (WiredProtocolException) t
                    : new WiredProtocolException("DockManager", -1, 3020, 3020);
            // Whichever way ex was made, errorMessage is overwritten with the Throwable's string
            // form for the failure log.
            ex.errorMessage = String.valueOf(t);
            manager.onTaskFinished(false, ex);
        }
    }
}
