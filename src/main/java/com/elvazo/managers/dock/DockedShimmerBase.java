/*
 * Reads and prepares devices seated in a wired dock's slots, runs queued dock commands, and reads,
 * copies and deletes log files on the devices' SD cards. Commands go into commandQueue;
 * dispatchNextCommand moves the head into activeCommand and, in STATE_READY, hands the shared
 * DockRunnable to the executor, which passes the request's task to the subclass's handleResult,
 * while waitForCommand polls the same fields to block until a request has been taken and has
 * finished. Per-slot readers fill a ShimmerDevice over wiredProtocol and mostly turn failures into
 * callback messages rather than throws. processDockedDevice prepares the SD card and loads or
 * builds the calibration file, and checked exceptions are rethrown unchecked through sneakyThrow.
 */
package com.elvazo.managers.dock;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.bootstraploader.BootstrapLoaderDriver;
import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.bsl.bootstm32.BootStm32;
import com.elvazo.bsl.msp430.MSPBSL_Main;
import com.elvazo.comms.wiredProtocol.BatteryCommands;
import com.elvazo.comms.wiredProtocol.BinaryProtocol;
import com.elvazo.comms.wiredProtocol.BluetoothCommands;
import com.elvazo.comms.wiredProtocol.DeviceInfoCommands;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.comms.wiredProtocol.SettingsCommands;
import com.elvazo.comms.wiredProtocol.WiredProtocolException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ExgConfigOptionDetails;
import com.elvazo.constants.DockTypeBits;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DeviceConfigBase;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.bluetooth.BtVersionInfo;
import com.elvazo.driver.calibration.CalibrationDetails;
import com.elvazo.driver.calibration.CalibrationSource;
import com.elvazo.driver.calibration.SensorCalibrationKey;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.svreg.Svreg;
import com.elvazo.driverUtilities.BtRadioMode;
import com.elvazo.driverUtilities.ConnectionStates;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilities.DockRequest;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilities.SdCardSpace;
import com.elvazo.driverUtilities.SensorSettings;
import com.elvazo.driverUtilities.SensorSettingsFlag;
import com.elvazo.driverUtilities.SensorSettingsIndex;
import com.elvazo.driverUtilities.ShimmerBattStatusDetails;
import com.elvazo.managers.devices.ShimmerDeviceManager;
import com.elvazo.sensors.accel.AccelRangeTables;
import com.elvazo.sensors.gyro.GyroTables;
import com.elvazo.sensors.mag.MagTables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Subclasses supply byte access to sensor memory, command sending, result handling, tracking of
 * submitted futures and the lifecycle hooks; this class keeps the queue, the slot map and the
 * per-slot reading steps built on them.
 */
public abstract class DockedShimmerBase extends ShimmerDriver {
	
	// ---------------- Start of state data items -------------------
	
	public ConnectionStates state = ConnectionStates.STATE_NONE;
	
	/**
	 * Maps a slot number to the ShimmerDevice in it, as getDeviceById reads it with an int key;
	 * resetDockedDevices swaps in a new map, so a map obtained earlier from getMapOfDockedDevices
	 * or getDockedDevices no longer sees later changes.
	 */
	protected TreeMap dockedDevices = new TreeMap();
	protected static final String logTag = AppConfig.fileSeparator;
	
	public boolean connected = false;
	public boolean isStreaming = false;
	public boolean isBusy = false;

	private boolean bootloaderFlag = false;
	
	private static boolean verbose = false;
	protected boolean streamingMode = false;
	public boolean enabled = true;
	
	/**
	 * Both loggers take the value of enabled at construction, which is true; setConnected switches
	 * them afterwards.
	 */
	public DockLogger log = new DockLogger(this.getClass().getSimpleName(), enabled);
	public DebugLogger delayHelper = new DebugLogger(this.getClass().getSimpleName(), enabled);

	protected boolean dockingFlag = false;
	protected boolean linked = false;
	protected boolean busy = false;
	protected boolean dockedFlag = false;
	protected boolean sendingFlag = false;
	protected boolean readyFlag = false;
	protected boolean pendingFlag = true;
	protected boolean retryFlag = true;

	/**
	 * Replaced by a new instance on each startBootloader and setLogIndex call, so a reference kept
	 * elsewhere can point at a closed session.
	 */
	public transient BootstrapLoaderDriver bootloader;
	public transient BinaryProtocol wiredProtocol;
	public int protocolVersion = 1;
	public String comPort;
	public String macAddress;
	public String sdCardPath;

	public String dockId;
	public String deviceName;
	public String logPrefix = "";
	public String serialNumber = "";
	public String configFile = "";
	public DeviceKind dockType = DeviceKind.UNKOWN;
	public Set dockedIds = new HashSet();
	/** the dock was found by the platform scan */
	public boolean detectedFlag = false;
	protected boolean scanPending = false;
	protected boolean deleteRequested = false;
	protected boolean sdTaskCancelled = false;
	protected boolean autoReadEnabled = false;
	// ---------------- End of state data items -------------------
	
	// ---------------- Start of DockTask items -------------------
	public int dockState = DockConstants.DEFAULT_STATE;
	/**
	 * The request taken from the queue and not yet finished; waitForCommand takes its return to
	 * null as the sign that the request completed.
	 */
	public DockRequest activeCommand = null;
	public LinkedList commandQueue = new LinkedList();
	public List pendingList = new ArrayList();
	/**
	 * Both maps hold lists of LogRecord; getUnmatchedSensors reports the records in sensorsByKey
	 * whose file name appears nowhere in sensorsByType.
	 */
	public TreeMap sensorsByKey = new TreeMap();
	public TreeMap sensorsByType = new TreeMap();
	public String extraInfo = "";
	/**
	 * Cached calibration bytes keyed by a device's calibrationKey, read by processCalibration.
	 */
	protected HashMap calibrationMap = null;
	/**
	 * startBootloader picks the bootloader kind from this value; the starting -1 selects the MSP
	 * bootloader.
	 */
	protected int lastCommand = -1;
	protected Timer timer = null;
	protected TimerTask timerTask = null;
	protected ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));
	/**
	 * One Callable serves every submission, and it reads activeCommand when it runs rather than
	 * holding a request of its own.
	 */
	private DockRunnable dockTask = new DockRunnable(this);
	/**
	 * Volatile because dispatchNextCommand sets it on the caller's thread while DockRunnable
	 * clears it on an executor thread; while it equals activeCommand the request is not submitted
	 * again.
	 */
	volatile DockRequest submittedCommand = null;
	/**
	 * Unlike submittedCommand this is not cleared when the run ends, so waitForCommand can still
	 * see a submission that finished between two of its polls.
	 */
	volatile DockRequest lastSubmittedCommand = null;
	
	/**
	 * The end address is inclusive: callers pass start + length - 1, so start 16 with 32 bytes
	 * gives end 47.
	 */
	protected abstract byte[] readSensorBytes(int startingAddress, int endAddress, int numBytes);
	protected abstract void writeSensorBytes(int startingAddress, int endAddress, byte[] values);
	
	public DockedShimmerBase(int numThreads) {
		super();
		// The pool size bounds how many DockRunnable calls can run at once.
		executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(numThreads));
	}
	
	/**
	 * Cancels the task before the timer and nulls both, so a second call finds nothing left to
	 * cancel; purge drops cancelled tasks from the timer's queue.
	 */
	public final void cancelTimers() {
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Returns the same instance it was given, after clearing its dock state and sending message
	 * type 45 for its dock and slot.
	 */
	public final ShimmerDevice resetDevice(ShimmerDevice shimmerDevice) {
		shimmerDevice.resetDockState();
		CallbackMessage msg = new CallbackMessage(45, shimmerDevice.dockId, shimmerDevice.slotNumber);
		sendCallBackMsg(msg.messageType, msg);
		return shimmerDevice;
	}
	
	protected abstract void onConnect();
	protected abstract void onDisconnect();
	
	/**
	 * READY and NONE also put dockState back to its default before the new state is stored;
	 * message type 100 with slot -1 carries the state for the whole dock.
	 */
	public final void setState(ConnectionStates newState) {
		if(newState == ConnectionStates.STATE_READY || newState == ConnectionStates.STATE_NONE) {
			dockState = DockConstants.DEFAULT_STATE;
		}
		state = newState;
		CallbackMessage msg = new CallbackMessage(100, dockId, -1);
		msg.state = state;
		sendCallBackMsg(msg.messageType, msg);
	}

	public abstract boolean isReady();
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onReset() throws WiredProtocolException;
	
	/**
	 * Counts only requests still waiting in the queue; one already taken into activeCommand is
	 * reported by hasActiveCommand.
	 */
	public final boolean hasPendingCommands() {
		if(commandQueue.size() > 0) {
			return true;
		}
		return false;
	}

	public final boolean hasActiveCommand() {
		if(activeCommand != null) {
			return true;
		}
		return false;
	}

	/**
	 * The returned device can be a different object from the argument, so callers must keep the
	 * return value. After GET_DEVICE_INFO the packet decides the class: an IEEE 802.15.4 device
	 * becomes an ExgSensorDevice, hardware version 58 goes through
	 * ShimmerDeviceManager.createDockedDevice, and versions 3 and 10 take the manager's registered
	 * instance or a new AdvancedPcDevice; any other version keeps the passed object. For example
	 * version 10 with an unknown MAC builds a new AdvancedPcDevice on the same slot and MAC and
	 * applies the packet to it again.
	 */
	public final ShimmerDevice identifyDevice(ShimmerDevice device, int index) {
		if( !device.identified ) {
			try {
				byte[] response = wiredProtocol.sendAndReceive(DeviceInfoCommands.GET_DEVICE_INFO, 7022, null);
				// A reply shorter than 7 bytes is treated as a failed exchange before DevicePacket
				// parses it.
				if(response.length < 7) {
					throw new DockException(wiredProtocol.dockId, wiredProtocol.dockIndex, 7022, 7014);
				}
				DevicePacket dockDevice = new DevicePacket(response);
				device.updateFromPacket(dockDevice);
				device.slotNumber = index;
				
				if(dockDevice.usesIeee802154()) {
					// A device that already has the right class keeps its object and only takes
					// the packet's values again.
					if( !(device instanceof ExgSensorDevice) ) {
						device = new ExgSensorDevice(dockId, device.slotNumber, device.macId, ConnectionType.DOCK);
					}
					device.updateFromPacket(dockDevice);
				}
				else if( dockDevice.hardwareVersion != 3 && dockDevice.hardwareVersion != 10 ) {
					if(dockDevice.hardwareVersion == 58) {
						if( !(device instanceof Svreg) ) {
							device = ShimmerDeviceManager.createDockedDevice(dockId, device.slotNumber, device.macId, ConnectionType.DOCK);
						}
						device.updateFromPacket(dockDevice);
					}
				}
				else if( !(device instanceof AdvancedPcDevice) ) {
					// A device the manager already knows is reused and moved to this dock and
					// slot; this packet's values are not applied to that instance here.
					if(ShimmerDeviceManager.getDevice(device.macId) != null) {
						device = ShimmerDeviceManager.getDevice(device.macId);
						device.setDocked(true);
						device.updateDockIdAndIndex(dockId, index);
					}
					else {
						device = new AdvancedPcDevice(dockId, device.slotNumber, device.macId, ConnectionType.DOCK);
						device.updateFromPacket(dockDevice);
					}
				}
				// Set only on the success path, so a failed identification is tried again on the
				// next call.
				device.identified = true;
			}
			catch (ExecutionException ex) {
				// Failure lets the device react through onIdentifyFailed and sends message type 47
				// filled from the exception.
				device.onIdentifyFailed();
				CallbackMessage msg = new CallbackMessage(47, this.dockId, device.slotNumber);
				DockLogger.fillMessage((DockException) ex, msg);
				log.info(msg.message);
				sendCallBackMsg(msg.messageType, msg);
			}
		}
		// It answered in the slot (readMacAndDock), so it is docked; the import dialog reads this.
		device.setDocked(true);
		return device;
	}
	
	/**
	 * Acts only when the packet reports SD support and a card is present; a device without SD
	 * support gets both SD flags cleared, and one with support but no card is left unchanged. An
	 * empty or null sdCardPath marks an SD error and skips the card work. Otherwise two
	 * independent steps run: the autorun.inf check, then loading or building the calibration file.
	 */
	public final void processDockedDevice(ShimmerDevice shimmerDevice) {
		if( shimmerDevice.devicePacket.isSdCardSupported() ) {
			if( shimmerDevice.sdCardSpace.isPresent() ) {
				if(AppConfig.isMac() || AppConfig.isLinux()) {
					// On Mac and Linux the drive path is looked up from the dock id on every call;
					// on other platforms sdCardPath keeps whatever value it was given before.
					sdCardPath = DockManager.findDrivePathForDevice(dockId);
					System.out.println("Dock ID: "+dockId);
				}
				
				if(hasDockIdentity() ) {
					try {
						log.info("autorun.inf creation check begun");
						String drivePath = sdCardPath;
						ShimmerDevice dockDevice = shimmerDevice;
						
						if( dockDevice.devicePacket.isSdCardSupported() ) {
							if( !hasDockIdentity() ) {
								throw new DockException("autorun.inf creation - Drive not found");
							}
							if( !Files.exists(Paths.get(drivePath)) ) {
								throw new DockException("autorun.inf creation - Drive doesn't exist");
							}
							File file = new File(drivePath);
			
							// Replaces the device's card space with one measured on the mounted
							// drive, whose sizes are logged next.
							dockDevice.sdCardSpace = new SdCardSpace(file);
							log.info("SD Card, TotalSpace =  " + dockDevice.sdCardSpace.getTotalSpace() + " UsedSpace =  " + dockDevice.sdCardSpace.getUsedSpace() + " UsuableSpace =  " + dockDevice.sdCardSpace.getUsableSpace() + " FreeSpace =  " + dockDevice.sdCardSpace.getFreeSpace());
							File autorunPath = new File(drivePath+"/autorun.inf");
							if(!Files.exists(autorunPath.toPath()) ) {
								// autorun.inf is created with mkdir, so it becomes a directory; a
								// false return is reported as a probably write-protected drive.
								if( autorunPath.mkdir() ) {
									log.info(autorunPath + " creation - Success");
								} else {
									throw new DockException(autorunPath + " creation - Fail (drive write protected?)");
								}
							} else {
								log.info(autorunPath + " creation - Already exists");
							}
						}
						log.info("autorun.inf creation check finished");
						// Both flags are cleared only when the check runs to the end; a throw from
						// it sets the error flag in the catch below.
						shimmerDevice.setSdCardWriteProtected(false);
						shimmerDevice.setSdCardError(false);
					}
					catch (ExecutionException ex) {
						shimmerDevice.setSdCardError(true);
						log.info(ex.getMessage());
					}
					try {
						String drivePath = sdCardPath;
						ShimmerDevice calibDevice = shimmerDevice;
						
						if( calibDevice.devicePacket.isSdCardSupported() && calibDevice.isCalibrationSupported()) {
							try {
								// The file name comes from calibrationPath, so one file per device
								// MAC under Calibration/.
								Path calibrationPath = Paths.get(calibrationPath(drivePath, calibDevice));
								if(!Files.exists(calibrationPath)) {
									if( calibDevice.devicePacket.isSdCardSupported() && calibDevice.isCalibrationSupported() ) {
										Path stccal = Paths.get(calibrationPath(drivePath, calibDevice));
										System.out.println("Check calib path: "+stccal);
										if( !Files.exists(stccal) ) {
											String calibPath = drivePath + "/Calibration/";
											File calibDir = new File(calibPath);
											// listFiles returns null when the folder is missing or
											// not a directory, which skips the loop and still
											// saves a dump below.
											File[] calibFiles = calibDir.listFiles(new CalibrationFileFilter());
											if( calibFiles != null) {
												for(File file: calibFiles) {
													// Merges the calibration-file keys of the three
													// sensor tables; a key present in more than one
													// table keeps the value of the table added last.
													HashMap<String, Object> calibMap = new HashMap<String, Object>();
													calibMap.putAll(AccelRangeTables.mapOfCalibFileKeys);
													calibMap.putAll(GyroTables.mapOfCalibFileKeys);
													calibMap.putAll(MagTables.mapOfCalibFileKeys);
													
													for (String key: calibMap.keySet()) {
														// A file name containing several keys is parsed once
														// for each matching key, into the channel of that
														// key's sensor and range.
														if(file.getName().contains(key)) {
															SensorCalibrationKey sensor = (SensorCalibrationKey)calibMap.get(key);
															TreeMap sensorMap = calibDevice.getCalibrationMaps();
															if(sensor != null) {
																TreeMap channelMap = (TreeMap)sensorMap.get(sensor.sensorId);
																if(channelMap != null) {
																	parseCalibrationFile(channelMap, sensor, file);
																}
															}
														}
													}
												}
											}
											// The dump is written whatever the folder held, so a
											// device without per-sensor files still gets a calib_
											// file built from its current maps.
											saveCalibration(drivePath, calibDevice, calibDevice.getCalibrationDump());
										}
									}
								}
								else {
									// An existing calib_ file wins over the per-sensor files: its
									// bytes are loaded into the device as a file dump.
									byte[] data = Files.readAllBytes(calibrationPath);
									calibDevice.parseCalibrationDump(data, CalibrationSource.FILE_DUMP);
								}
							}
							catch(IOException ex) {
								// The DockException raised here is caught by the outer handler and
								// only logged, so processDockedDevice does not fail on calibration
								// problems.
								throw new DockException("Calibration file not found");
							}
						}
					}
					catch (DockException ex) {
						log.info(ex.getMessage());
					}
				}
				else {
					shimmerDevice.setSdCardError(true);
				}
			}
		}
		else {
			shimmerDevice.setSdCardWriteProtected(false);
			shimmerDevice.setSdCardError(false);
		}
	}
	
	/**
	 * Nothing is read when the channel map has no entry for the key's range. Each value line picks
	 * its coefficient by the first name in b0..r22 that the line contains, and a later line for
	 * the same name overwrites the earlier one. A group is applied only when all its members were
	 * found: three offsets, three sensitivities or nine alignment terms, so a file with just b0
	 * and b1 leaves the offset vector as it was.
	 */
	private static void parseCalibrationFile(TreeMap channelMap, SensorCalibrationKey sensor, File file) {
		CalibrationDetails channel = (CalibrationDetails)channelMap.get(sensor.rangeId);
		if(channel != null) {
			BufferedReader reader = null;
			double b0, b1, b2, k0, k1, k2, r00, r01, r02, r10, r11, r12, r20, r21, r22;
			b0 = b1 = b2 = k0 = k1 = k2 = r00 = r01 = r02 = r10 = r11 = r12 = r20 = r21 = r22 = Double.NaN;
			try {
				reader = new BufferedReader(new FileReader(file));
				
				while(reader.ready()) {
					String line = reader.readLine();
					
			    	System.out.println("File Read "+line);
	
					double vv = parseCalibrationValue(line);
					// NaN is the marker parseCalibrationValue returns for a line without " = ", and
					// such a line is skipped.
					if(!Double.isNaN(vv)) 
					{
						if (line.contains("b0")) b0 = vv;
						else if (line.contains("b1")) b1 = vv;
						else if (line.contains("b2")) b2 = vv;
						else if (line.contains("k0")) k0 = vv;
						else if (line.contains("k1")) k1 = vv;
						else if (line.contains("k2")) k2 = vv;
						else if (line.contains("r00")) r00 = vv;
						else if (line.contains("r01")) r01 = vv;
						else if (line.contains("r02")) r02 = vv;
						else if (line.contains("r10")) r10 = vv;
						else if (line.contains("r11")) r11 = vv;
						else if (line.contains("r12")) r12 = vv;
						else if (line.contains("r20")) r20 = vv;
						else if (line.contains("r21")) r21 = vv;
						else if (line.contains("r22")) r22 = vv;
					}
				}
				
				if(!Double.isNaN(b0) && !Double.isNaN(b1) && !Double.isNaN(b2)){						
						channel.setOffsetVector(b0, b1, b2);}
				if(!Double.isNaN(k0) && !Double.isNaN(k1) && !Double.isNaN(k2)){						
					channel.setSensitivity(k0, k1, k2);}
				if(!Double.isNaN(r00) && !Double.isNaN(r01) && !Double.isNaN(r02) &&
				   !Double.isNaN(r10) && !Double.isNaN(r11) && !Double.isNaN(r12) &&
				   !Double.isNaN(r20) && !Double.isNaN(r21) && !Double.isNaN(r22)){						
						channel.setAlignmentMatrix(r00, r01, r02, r10, r11, r12, r20, r21, r22);
					}
				}
			catch(IOException ex) {
				// Read failures become a DockException carrying the original message and stack,
				// thrown unchecked to the caller.
				DockException dex = new DockException("Calibration file parsing error");
				
				dex.setErrorDetails(ex.getMessage(), ex.getStackTrace());
				throw sneakyThrow(dex);
				}
			finally {
				try {
					if(reader != null) {
						reader.close();
					}
				}
				catch(IOException ex) {
					// A failure while closing is reported the same way from the finally block, and
					// takes the place of an exception already on its way out.
					DockException dex = new DockException("Calibration file closing error");
					dex.setErrorDetails(ex.getMessage(), ex.getStackTrace());
					throw sneakyThrow(dex);
				}
			}
		}
	}
		
	private static double parseCalibrationValue(String line) {
		// Example: "b0 = 2048.5" splits into ["b0", "2048.5"] and gives 2048.5. "b0=2048.5" has no
		// spaced separator and gives the NaN marker. Non-numeric text after " = " throws
		// NumberFormatException.
		String[] split = line.split(" = ");

		double value = Double.NaN;
		// Only the second piece is used, so "b0 = 1 = 2" gives 1.0.
		if(split.length > 1) {
			value = Double.parseDouble(split[1]);
		}
		return value;
	}
	
	/**
	 * Does nothing unless the device reports both SD and calibration support.
	 */
	public static void saveCalibration(String drivePath, ShimmerDevice shimmerDevice, byte[] data) {
		if(shimmerDevice.devicePacket.isSdCardSupported() && shimmerDevice.isCalibrationSupported()) {
			writeCalibrationFile(drivePath, shimmerDevice, data);
		}
	}
	
	/**
	 * Creates Calibration/ when missing and deletes any previous file first, so the new bytes
	 * never append to old ones.
	 */
	private static void writeCalibrationFile(String drivePath, ShimmerDevice shimmerDevice, byte[] data) {
		// make dirs inside SD card if not exist 
		File calibrationDir = new File(drivePath + "/Calibration/");
        if(!Files.exists(calibrationDir.toPath())) {
        	calibrationDir.mkdirs();
        }
        // delete old file if any
        File file = new File(calibrationPath(drivePath, shimmerDevice));
        if(Files.exists(file.toPath())) {
        	file.delete();
        }
        // now write calibration data into new file
        FileOutputStream fos = null;
        try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			// throwCalibrationError always throws, so the write below is not reached without an
			// open stream.
			throwCalibrationError(file, shimmerDevice.dockId, shimmerDevice.slotNumber, 3027, 3080, DockTypeBits.SDCARD);
		}
        try {
			fos.write(data);
			fos.close();
		} catch (IOException ex) {
			try {
				fos.close();
			} catch (IOException closeEx) {
				// the write error below is the one reported
			}
			// The stream is closed before the error is raised; a failure of that close is dropped.
			throwCalibrationError(file, shimmerDevice.dockId, shimmerDevice.slotNumber, 3028, 3081, DockTypeBits.SDCARD);
		}
	}
	
	/**
	 * For example drive "/media/SD" and a file-name MAC of "a1b2" give
	 * "/media/SD/Calibration/calib_A1B2", with no extension.
	 */
	private static String calibrationPath(String drivePath, ShimmerDevice shimmerDevice) {
		return drivePath + "/Calibration/calib_" + shimmerDevice.getMacIdForFileName().toUpperCase(); 
	}
	
	/**
	 * Both callers pass the device's dockId as mac; the absolute file path is attached to the
	 * exception before it is thrown unchecked.
	 */
	private static void throwCalibrationError(File file, String mac, int index, int errorCode, int alertCode, int dockType) {
		DockException ex = new DockException(mac, index, errorCode, alertCode, dockType);
		ex.filePath = file.getAbsolutePath();
		throw sneakyThrow(ex);
	}
	
	public final void logError(DockException ex) {
		// Exceptions with an empty log message are not written to the log.
		String msg = ex.getLogMessage();
		if( !msg.isEmpty() ) {
			log.info(msg);
		}
	}

	protected abstract void sendCommand(DockRequest req);
	protected abstract boolean handleResult(DeviceTask tsk);
	protected abstract void trackFuture(ListenableFuture future);
	
	// ---------------- End of DockTask items ---------------------
	
	public abstract void applyList(List sensorKeys);
	public abstract void applyMap(TreeMap sensorMap, String selectedDeviceKey);
	public abstract List getSensorList();
	public abstract List getSensorsFor(String mac);
	protected abstract void onDeviceDocked(ShimmerDevice shimmerDevice);
	
	public abstract void startSession() throws WiredProtocolException;
	
	public final void clearDockedIds() {
		dockedIds.clear();
	}
	
	/**
	 * Message type 94 reports the new streaming flag together with the current connection state.
	 */
	public final void setStreaming(boolean streaming) {
		isStreaming = streaming;
		CallbackMessage msg = new CallbackMessage(94, dockId, -1);
		msg.state = state;
		sendCallBackMsg(msg.messageType, msg);
	}
	
	/**
	 * Static, so it applies to every dock; in syncSensorData it makes an ExG device take the
	 * manager's stored configuration.
	 */
	public static void setVerbose(boolean verboseMode) {
		verbose = verboseMode;
	}
	
	/**
	 * Acts only on an MSP bootloader. The mode is changed only while the bootloader is not
	 * connected, and bootloaderFlag takes the mode actually in effect, so a request made while
	 * connected leaves the flag at the old mode.
	 */
	public final void updateBootloader(boolean bslMode) {
		if ((bootloader instanceof MSPBSL_Main) && (bootloader != null)) {
			MSPBSL_Main mspBootloader = (MSPBSL_Main) bootloader;
			if(!bootloader.isConnected()) {
				mspBootloader.setBslMode(bslMode);
			}
			bootloaderFlag = mspBootloader.getBslMode();
		}
	}

	/**
	 * Closes any existing bootloader's port, printing and then ignoring a failure, before building
	 * a new one. lastCommand 10 or 58 selects BootStm32 at 460800 baud on comPort; any other
	 * value, the starting -1 included, selects the MSP bootloader at 115200. The new bootloader
	 * takes its connected flag from streamingMode and is registered through setWaitForData.
	 */
	public final void startBootloader() {
		if(bootloader != null) {
			try {
				// declares the checked exception for the catch below
				if (false) {
					throw (BootstrapLoaderException) null;
				}
				bootloader.closePort(dockId);
			} catch (BootstrapLoaderException e) {
				e.printStackTrace();
			}
		}
		
		if(lastCommand != 10 && lastCommand != 58)
		{
			createMspbsl();
		}
		else
		{
			bootloader = new BootStm32(460800, comPort);
		}
		
		bootloader.setConnected(streamingMode);
		setWaitForData(bootloader);
	}
	
	private void createMspbsl() {
		// The nine boolean flags are passed to the MSP bootloader constructor as they stand.
		bootloader = new MSPBSL_Main(115200, true, true,
				true, true, true, true, true, false, true, comPort);
	}
	
	// CAREFUL - changes bootloader session every call of this
	protected final void setLogIndex(int logIndex) {
		createMspbsl();
		
		if(bootloader != null) {
			// The port name is the dock id plus a two-digit slot index, so dock "D1" and index 3
			// give "D1.03".
			bootloader.openPort(dockId + "." + String.format("%02d", logIndex));
		}
	}

	/**
	 * Runs until a device's config is marked read. For hardware versions 3, 10, 57, 56, 9 and 58
	 * it reads the config block and parses it; AdvancedPcDevice and Svreg are done at once, while
	 * an ExG device may first have a stored configuration written over it and is then read back. A
	 * device of another class under those versions keeps ok false and is retried on the next call.
	 * Version 5 is passed to onDeviceDocked and marked read without a memory read, and other
	 * versions are left unread.
	 */
	public final void syncSensorData(ShimmerDevice device, int index) {
		if( !device.isConfigRead() ) {
			try {
				int hardwareId = device.devicePacket.hardwareVersion;
				if( hardwareId == 3 ||
					hardwareId == 10 ||
					hardwareId == 57 ||
					hardwareId == 56 ||
					hardwareId == 9 ||
					hardwareId == 58 ) {
					DeviceConfigBase config = device.getDeviceConfig();
					// Without a config description the device is left unread, so the next call
					// tries again.
					if(config == null) {
						device.setConfigRead(false);
					}
					else {
						int startAddress = config.startAddress;
						int valueLength = config.getLength();
						int mtu = device.getMaxBlockSize();
						boolean ok = false;
						List addShimmerList = new ArrayList();
						try {
							// declares the checked exception for the catch below
							if (false) {
								throw (ExecutionException) null;
							}
							// The block spans config.startAddress to startAddress + length - 1,
							// matching the inclusive end readSensorBytes expects.
							byte[] values = readSensorBytes(startAddress, startAddress + valueLength - 1, valueLength);
							device.parseConfigBytes(values);
							if(device instanceof AdvancedPcDevice || device instanceof Svreg) {
								ok = true;
							}
							else if(device instanceof ExgSensorDevice) {
								ExgSensorDevice exgDevice = (ExgSensorDevice)device;
								ShimmerDevice compDevice = ShimmerDeviceManager.getDevice(device.getMacId());
								// With verbose set, the configuration the manager holds for this
								// MAC is written to the device, and the override options are not
								// consulted.
								if(verbose && compDevice != null) {
									writeSensorBytes(startAddress, startAddress + valueLength - 1, compDevice.generateConfigBytes(true));
								}
								else if(ExgConfigOptionDetails.overrideEnabled && !ExgConfigOptionDetails.overrideKey.isEmpty() && !ExgConfigOptionDetails.overridePath.isEmpty()) {
									// A ready manager configuration is preferred; otherwise the
									// first entry that ExgConfigOptionDetails.findMatching returns
									// for this device is written, and nothing is written when the
									// list is empty.
									if (compDevice != null && compDevice.isConfigReady())
									{
										writeSensorBytes(startAddress, startAddress + valueLength - 1, compDevice.generateConfigBytes(true));
									}
									else
									{
										addShimmerList = ExgConfigOptionDetails.findMatching(Arrays.asList(new ExgSensorDevice[] { exgDevice }));
										exgDevice.generateConfigBytes(true);

										if (addShimmerList.size() > 0) {
											writeSensorBytes(startAddress, startAddress + valueLength - 1, ((ExgSensorDevice) addShimmerList.get(0)).generateConfigBytes(true));
										}
									}
								}
								// Read back so the device object reflects what memory now holds,
								// whichever branch wrote to it.
								values = readSensorBytes(startAddress, startAddress + valueLength - 1, valueLength);
								device.parseConfigBytes(values);
								ok = true;
							}
						}
						catch(ExecutionException ex) {
							ok = false;
							throw ex;
						}
						finally {
							if(device instanceof ExgSensorDevice) {
								ExgSensorDevice exgDevice = (ExgSensorDevice)device;
								// When an override entry was used, the read-back config must match
								// it; on a mismatch the option list is restored and the config
								// stays unread, so it is retried next time.
								if(addShimmerList.size() > 0) {
									if(exgDevice.matchesConfig((ExgSensorDevice)addShimmerList.get(0))) {
										ok = true;
									}
									else {
										ExgConfigOptionDetails.restore(addShimmerList);
										ok = false;
									}
								}
							}
							device.setConfigRead(ok);
						}
					}
				}
				else {
					if( device.devicePacket.hardwareVersion == 5 ) {
						onDeviceDocked(device);
						device.setConfigRead(true);
					}
				}
			}
			catch(ExecutionException ex) {
				// A failed exchange is reported as message type 47 for this slot instead of being
				// rethrown.
				CallbackMessage msg = new CallbackMessage(47, dockId, index);
				DockLogger.fillMessage((DockException) ex, msg);
				sendCallBackMsg(msg.messageType, msg);
			}
		}
	}
	
	/**
	 * A clock that is not configured, or whose date string contains 1970, is set up by reading the
	 * config time and then reading the clock again; the second step runs only when the first read
	 * succeeded. Each failure sends message type 47 and leaves rtcConfigured false. Devices
	 * without a clock get zero times and an empty date string.
	 */
	public final void readTimestamps(ShimmerDevice device, int index) {
		if( device.isRtcSupported() ) {
			boolean ok = true;
			
			try {
				device.setRealTimeClock( wiredProtocol.readRealTimeClock() );
			}
			catch(ExecutionException ex) {
				CallbackMessage msg = new CallbackMessage(47, dockId, index);
				DockLogger.fillMessage((DockException) ex, msg);
				sendCallBackMsg(msg.messageType, msg);
				device.rtcConfigured = false;
				ok = false;
			}
			
			if( (!device.rtcConfigured || device.rtcDateString.contains("1970")) && ok ) {
				try {
					// declares the checked exception for the catch below
					if (false) {
						throw (ExecutionException) null;
					}
					device.configTime = wiredProtocol.readConfigTime();
					device.rtcConfigured = true;
				}
				catch(ExecutionException ex) {
					CallbackMessage msg = new CallbackMessage(47, dockId, index);
					DockLogger.fillMessage((DockException) ex, msg);
					sendCallBackMsg(msg.messageType, msg);
					device.rtcConfigured = false;
					ok = false;
				}
				if(ok) {
					try {
						device.setRealTimeClock( wiredProtocol.readRealTimeClock() );
					}
					catch(ExecutionException ex) {
						CallbackMessage msg = new CallbackMessage(47, dockId, index);
						DockLogger.fillMessage((DockException) ex, msg);
						sendCallBackMsg(msg.messageType, msg);
						device.rtcConfigured = false;
					}
				}
			}
		}
		else {
			device.configTime = 0L;
			device.initialRtcTime = 0L;
			device.rtcDateString = "";
		}
	}
	
	/**
	 * Reads the firmware version once per device; a failure clears the stored version and leaves
	 * firmwareRead false, so the next call retries.
	 */
	public final void readFirmware(ShimmerDevice dockDevice, int index) {
		if( !dockDevice.firmwareRead ) {
			try {
				// declares the checked exception for the catch below
				if (false) {
					throw (ExecutionException) null;
				}
				dockDevice.setFirmwareVersion( wiredProtocol.readFirmwareVersion() );
				dockDevice.firmwareRead = true;
			}
			catch (ExecutionException ex) {
				dockDevice.clearFirmwareVersion();
				
				CallbackMessage msg = new CallbackMessage(47, dockId, index);
				DockLogger.fillMessage((DockException) ex, msg);
				log.info(msg.message);
				sendCallBackMsg(msg.messageType, msg);
			}
		}
	}

	/**
	 * Unlike the other readers this has no read-once flag and queries the battery on every call; a
	 * reply shorter than 3 bytes counts as a failure and clears the stored details.
	 */
	public final void readBattery(ShimmerDevice dockDevice, int index) {
		try {
			byte[] response = wiredProtocol.sendAndReceive(BatteryCommands.GET_BATTERY, 7023, null);
			if(response.length < 3) {
				throw new DockException(wiredProtocol.dockId, wiredProtocol.dockIndex, 7023, 7014);
			}
			dockDevice.setBattStatusDetails( new ShimmerBattStatusDetails(response) );
		}
		catch (ExecutionException ex) {
			dockDevice.clearBattStatusDetails();
			
			CallbackMessage msg = new CallbackMessage(47, dockId, index);
			DockLogger.fillMessage((DockException) ex, msg);
			log.info(msg.message);
			sendCallBackMsg(msg.messageType, msg);
		}
	}
	
	/**
	 * Tries readMacId twice: a null or empty answer moves on to the next try, and a throw on the
	 * second try is rethrown unchecked, so two empty answers leave dockMAC empty. A device without
	 * a MAC takes the read one and is replaced by the manager's instance for that MAC when there
	 * is one. A device whose stored MAC differs from the read one, an empty read included, is
	 * reset and raises a DockException.
	 */
	public final ShimmerDevice readMacAndDock(ShimmerDevice device, int index) throws WiredProtocolException {
		String dockMAC = "";
		
		int errCount = 0;
		
		int errMax = 2;
		while(errCount < errMax) {
			try {
				// declares the checked exception for the catch below
				if (false) {
					throw (DockException) null;
				}
				dockMAC = wiredProtocol.readMacId();
				if(dockMAC != null && !dockMAC.isEmpty()) {
					break;
				}
			}
			catch (DockException ex) {
				// With errMax 2, a throw at errCount 0 is retried, and a throw at errCount 1 is
				// the last one and goes to the caller.
				if(errCount == errMax - 1) {
					throw sneakyThrow(ex);
				}
			}
			++errCount;
		}
		String currentMac = device.macId;
		if( currentMac.isEmpty() ) {
			device.setMacId(dockMAC);
			
			Set set = dockedDevices.keySet();
			Set s = ShimmerDeviceManager.getAllDevices().keySet();
			Collection mapDevices = dockedDevices.values();
			System.err.println("MAC ID of shimmerDevice just docked in - "+dockId+":"+dockMAC);
			if(dockType != DeviceKind.BASICDOCK) {
				System.err.println("keySet - "+dockId+".mMapofShimmersDocked:"+set+"\n            with values: "+mapDevices);
			}
			System.err.println("keySet - ShimmerDeviceManager.mMapOfAllShimmerDevices:"+s);

			ShimmerDevice existingMappedDevice = ShimmerDeviceManager.getDevice(dockMAC);
			if(existingMappedDevice != null)
			{
				// The registered instance takes over this dock and slot; an ExG device also gets
				// dock state 1.
				device = existingMappedDevice;
				existingMappedDevice.setDockIdAndIndex(dockId, index);
				if(device instanceof ExgSensorDevice) {
					((ExgSensorDevice)device).setDockState((byte)1);
				}
			}
			device.resetDockState();
		}
		else {
			if( !currentMac.equals(dockMAC) ) {
				resetDevice(device);
				DockException ex = new DockException(dockId, index, 7021, 7017);
				// The mismatch exception carries "0" as its extraInfo after resetDevice has
				// already sent its callback.
				ex.extraInfo = "0";
				throw sneakyThrow(ex);
			}
		}
		return device;
	}
	
	/**
	 * Read once per device that supports it; any exception is swallowed and leaves
	 * sensorSettingsRead false, so the next call reads again.
	 */
	public final void readSensorSettings(ShimmerDevice shimmerDevice) {
		if(!shimmerDevice.sensorSettingsRead && shimmerDevice.isSensorSettingsSupported()) {
			try {
				byte[] values = wiredProtocol.readMemory(SettingsCommands.SENSOR_CONFIG, 2016, 16, 7029);
				SensorSettings settings = shimmerDevice.sensorSettings;
				settings.rawBytes = values;
				// The index constants count from 1, hence the -1 to reach the array position.
				settings.firstByte = settings.rawBytes[SensorSettingsIndex.FIRST_BYTE - 1] & 0xff;
				settings.secondByte = settings.rawBytes[SensorSettingsIndex.SECOND_BYTE - 1] & 0xff;
				// The low two bits of the config byte choose the radio mode by enum value; a value
				// matching none of the three listed modes becomes NONE_ENABLED.
				int radioMode = settings.rawBytes[SensorSettingsIndex.CONFIG_BYTE - 1] & 3;
				if(radioMode == BtRadioMode.BT_CLASSIC_BLE_ENABLED.getValue()) {
					settings.radioMode = BtRadioMode.BT_CLASSIC_BLE_ENABLED;
				} else if(radioMode == BtRadioMode.BT_CLASSIC_ENABLED.getValue()) {
					settings.radioMode = BtRadioMode.BT_CLASSIC_ENABLED;
				} else if(radioMode == BtRadioMode.BLE_ENABLED.getValue()) {
					settings.radioMode = BtRadioMode.BLE_ENABLED;
				} else {
					settings.radioMode = BtRadioMode.NONE_ENABLED;
				}
				settings.highSpeed = (settings.rawBytes[SensorSettingsIndex.CONFIG_BYTE - 1] & SensorSettingsFlag.HIGH_SPEED.getMask()) != 0;
				log.info("Read Sensor Settings - " + shimmerDevice.getMacId() + " - " + shimmerDevice.sensorSettings.describe());
				shimmerDevice.sensorSettingsRead = true;
			}
			catch (Exception ex) {
				// failures are ignored
			}
		}
	}

	/**
	 * Tries at most three times with a one-second pause between tries; an empty reply counts as a
	 * failure. Only the third failure sends message type 47, and a success returns at once and
	 * marks the version read.
	 */
	public final void readBtVersion(ShimmerDevice device, int index) {
		if( !device.btVersionRead && device instanceof ShimmerBluetoothDevice) {
			ShimmerBluetoothDevice btDevice = (ShimmerBluetoothDevice) device;
			if( btDevice.devicePacket.isBluetoothSupported() ) {
				int attempt = 1;
				while(attempt <= 3) {
					try {
						byte[] response = wiredProtocol.sendAndReceive(BluetoothCommands.GET_BT_VERSION, 7037, null);
						if(response.length == 0) {
							throw new DockException(wiredProtocol.dockId, wiredProtocol.dockIndex, 7037, 7014);
						}
						BtVersionInfo btVersion = new BtVersionInfo();
						btVersion.parse(response);
						btDevice.setBtVersion(btVersion);
						btDevice.btVersionRead = true;
						return;
					}
					catch(ExecutionException ex) {
						log.info("readBtVer attempt " + attempt + "/" + 3 + " failed");
						if(attempt == 3) {
							CallbackMessage msg = new CallbackMessage(47, dockId, index);
							DockLogger.fillMessage((DockException) ex, msg);
							log.info(msg.message);
							sendCallBackMsg(msg.messageType, msg);
						}
						else {
							delayHelper.sleep(1000L);
						}
						++attempt;
					}
				}
			}
		}
	}
    
    /**
     * Blocks in two phases, each polling every 100 ms for at most 99 checks, about ten seconds.
     * First it waits until a request with this commandId is active or has been submitted, then
     * until activeCommand is empty. Requests are matched by commandId, so another request with the
     * same id also satisfies the first phase. A timeout in either phase throws a DockException
     * carrying the command's error code.
     */
    protected final void waitForCommand(DockRequest req) {
    	int maxAttempts = 100;
    	boolean commanded = false;
    	
    	// Cleared before sending so that an earlier submission with the same commandId is not
    	// taken for this one.
    	lastSubmittedCommand = null;
    	sendCommand(req);
    	
    	int attempt = 0;
    	while(true) {
    		delayHelper.sleep(100L);
    		if(++attempt >= maxAttempts) {
    			break;
    		}
    		DockRequest submitted = lastSubmittedCommand;
    		if((activeCommand != null && activeCommand.commandId == req.commandId)
    				|| (submitted != null && submitted.commandId == req.commandId)) {
    			commanded = true;
    			break;
    		}
    	}
    	if(commanded) {
    		boolean done = false;
    		int waitAttempt = 0;
    		while(true) {
    			delayHelper.sleep(100L);
    			if(++waitAttempt >= maxAttempts) {
    				break;
    			}
    			// Waits for the slot to empty of any request, not only this one, so a request
    			// queued behind it that becomes active keeps the wait going.
    			if(activeCommand == null) {
    				done = true;
    				break;
    			}
    		}
    		if(!done) {
    			commanded = false;
    		}
    	}
    	if(!commanded) {
    		log.info("TIMEOUT FAIL " + req.commandId);
    		throw sneakyThrow(new DockException(dockId, req.dockIndex, DockRequest.getErrorCode(req.commandId), 3054));
    	}
    }
	
	/**
	 * A queued command is taken only when none is active. It is submitted only in STATE_READY, and
	 * not again while its earlier submission is still running.
	 */
	/** Files copied from each slot's SD card by the last copy, by slot. */
	public TreeMap copiedFilesBySlot = new TreeMap();

	/**
	 * Returns the live map, not a copy.
	 */
	public final TreeMap getMapOfDockedDevices() {
		return dockedDevices;
	}

	/** The firmware of the dock itself is one the program works with. */
	public boolean isDockFirmwareSupported() {
		return true;
	}

	public boolean isHardwareSupported() {
		return true;
	}

	/** The status text of each docked device. */
	public final List getStatusList() {
		// Slots mapped to null are skipped, so the list can be shorter than the map.
		List list = new ArrayList();
		for (Object device : dockedDevices.values()) {
			if (device != null) {
				list.add(((ShimmerDevice) device).statusText);
			}
		}
		return list;
	}

	/**
	 * The log files on the SD card now at sdCardPath, laid out data/DATE_SESSION/FOLDER/FILE, as
	 * records of the device in slot.
	 */
	protected final List scanSdCard(ShimmerDevice device, int slot) {
		// The session folder name splits at its last '_' into trial and session: "123_4" gives
		// trial "123", session "4" and a start time of 123000 ms. A name without '_' is used whole
		// for both fields. Missing or unreadable folders yield empty lists rather than errors.
		List records = new ArrayList();
		File[] sessions = new File(sdCardPath, "data").listFiles(File::isDirectory);
		for (File session : sessions == null ? new File[0] : sessions) {
			int cut = session.getName().lastIndexOf('_');
			File[] folders = session.listFiles(File::isDirectory);
			for (File folder : folders == null ? new File[0] : folders) {
				File[] files = folder.listFiles(File::isFile);
				for (File file : files == null ? new File[0] : files) {
					LogRecord r = new LogRecord();
					r.dockId = dockId;
					r.slot = slot;
					r.macId = device.macId;
					r.deviceId = device.uniqueId;
					r.trialName = cut > 0 ? session.getName().substring(0, cut) : session.getName();
					r.sessionName = session.getName().substring(cut + 1);
					// the session folder starts with the logging's start in Unix seconds
					if (r.trialName.matches("\\d+")) r.startTime = Long.parseLong(r.trialName) * 1000;
					r.folderId = folder.getName();
					r.fileLocation = folder.getName();
					r.fileName = file.getName();
					r.fileSize = file.length();
					r.sourcePath = file.getAbsolutePath();
					// The card-relative path, such as data/123_4/F/x, is what copySdFiles and
					// deleteSdFiles resolve against sdCardPath again.
					r.originalPath = new File(sdCardPath).toPath().relativize(file.toPath()).toString();
					// The import matches a record to its session by the header's config time.
					com.elvazo.binaryfile.ShimmerSDLog header = new com.elvazo.binaryfile.ShimmerSDLog(file.getAbsolutePath(), folder.getName());
					// the device as the import names it (its folder's name before the last '-'), which the sessions card shows
					r.deviceName = header.getDeviceName();
					// When the header does not load, the header fields keep their defaults;
					// configTimeString is still built from configTime either way.
					if (header.loadSdHeader()) {
						r.configTime = (int) header.configTime;
						r.samplingRate = header.getSamplingRate();
						r.enabledSensors = header.getEnabledSensors();
						r.derivedSensors = header.derivedSensors;
						r.shimmerVersion = header.versionInfo.hardwareVersion;
						r.firmwareId = header.versionInfo.firmwareIdentifier;
						r.firmwareVersionMajor = header.versionInfo.firmwareMajor;
						r.firmwareVersionMinor = header.versionInfo.firmwareMinor;
						r.duration = header.getElapsedTimeMs();
						header.closeFile();
					}
					r.configTimeString = String.valueOf(r.configTime);
					records.add(r);
				}
			}
		}
		return records;
	}

	/**
	 * Copies the records' files from the SD card now at sdCardPath to localPath/MAC/dockId.NN/,
	 * keeping their place on the card; 106 before and 105 after each file, 108 when one fails.
	 * Returns the local paths copied.
	 */
	protected final List copySdFiles(List records, String localPath) {
		// A failed file sends its error message and the loop moves on, so the returned list holds
		// only the files that arrived. Localpath "/out", MAC "AB", dock "D" and slot 3 place
		// data/123_4/F/x at /out/AB/D.03/data/123_4/F/x. Each copied record also gets its
		// localPath set.
		List copied = new ArrayList();
		for (Object o : records) {
			LogRecord r = (LogRecord) o;
			CallbackMessage msg = new CallbackMessage(106, dockId, r.slot);
			msg.fileName = r.sourcePath;
			msg.sessionNumber = r.sessionNumber;
			sendCallBackMsg(msg.messageType, msg);
			File destination = new File(localPath + File.separator + r.macId + File.separator + dockId + "."
					+ String.format("%02d", r.slot), r.originalPath);
			try {
				destination.getParentFile().mkdirs();
				copyFile(new File(sdCardPath, r.originalPath), destination);
				r.localPath = destination.getAbsolutePath();
				copied.add(r.localPath);
				msg = new CallbackMessage(105, dockId, r.slot);
			} catch (Exception e) {
				msg = new CallbackMessage(108, dockId, r.slot);
				msg.message = String.valueOf(e);
			}
			msg.fileName = r.sourcePath;
			msg.sessionNumber = r.sessionNumber;
			sendCallBackMsg(msg.messageType, msg);
		}
		return copied;
	}

	/** Deletes the records' files from the SD card now at sdCardPath. */
	protected final void deleteSdFiles(List records) throws IOException {
		// Files already gone are ignored; the first other I/O failure stops the loop and leaves
		// later records on the card.
		for (Object o : records) {
			Files.deleteIfExists(new File(sdCardPath, ((LogRecord) o).originalPath).toPath());
		}
	}

	/** The records by slot. */
	static TreeMap groupBySlot(List records) {
		// Slots come out in ascending order, and records keep their input order within each slot.
		TreeMap bySlot = new TreeMap();
		for (Object o : records) {
			LogRecord r = (LogRecord) o;
			if (!bySlot.containsKey(r.slot)) {
				bySlot.put(r.slot, new ArrayList());
			}
			((List) bySlot.get(r.slot)).add(r);
		}
		return bySlot;
	}

	/** The dock answered discovery with its MAC (as the base's isIdentified). */
	public final boolean isConnected() {
		// Depends only on macAddress; the connected field is not consulted.
		return macAddress != null && !macAddress.isEmpty();
	}

	/** The device's UART port is known (as the base's hasPortNames); it opens on first use. */
	public final boolean isOpen() {
		return comPort != null && !comPort.isEmpty();
	}

	/** Puts the request at the head of the queue. */
	protected final void sendPriorityCommand(DockRequest req) {
		// Goes ahead of every queued request but does not displace an active one, since
		// dispatchNextCommand takes from the queue only when nothing is active.
		commandQueue.addFirst(req);
		dispatchNextCommand();
	}

	/** Marks the running SD task cancelled and drops the queued commands. */
	protected final void stopAllTasks() {
		// Only the queue is emptied; the active request, if any, is left in place.
		sdTaskCancelled = true;
		commandQueue.clear();
	}

	protected final void resetScanState() {
		scanPending = false;
		// sensorsByKey is kept, so until sensorsByType is filled again getUnmatchedSensors reports
		// every record in sensorsByKey.
		sensorsByType.clear();
	}

	/** Starts the queue that takes the callbacks of this dock's drivers. */
	protected final void initialiseManager() {
		startConsumerThreadIfNull();
	}

	/** Restarts the device in the active slot through the bootloader's reset lines. */
	protected final void resetShimmer(int slot) throws WiredProtocolException {
		// Builds a fresh bootloader first; only the MSP kind gets a reset call on port dockId.NN,
		// and the port is closed afterwards either way.
		startBootloader();
		if (bootloader instanceof MSPBSL_Main) {
			((MSPBSL_Main) bootloader).resetViaBsl(dockId + "." + String.format("%02d", slot));
		}
		bootloader.closePort(dockId);
	}

	/**
	 * With queue [A, B], nothing active and state READY, A becomes active and is submitted. A
	 * second call while A runs finds A already submitted and does nothing, and B waits. Outside
	 * READY, A still moves into activeCommand but is submitted only by a later call made in READY.
	 */
	protected final void dispatchNextCommand() {
		if(activeCommand == null && commandQueue.size() > 0) {
			activeCommand = (DockRequest)commandQueue.pollFirst();
		}
		if(activeCommand != null && activeCommand != submittedCommand && state == ConnectionStates.STATE_READY) {
			submittedCommand = activeCommand;
			lastSubmittedCommand = activeCommand;
			trackFuture( executor.submit(dockTask) );
		}
	}
	
	public final void writeCalibrationPacket(ShimmerDevice shimmerDevice, String address, String index, byte[] data) {
		if(bootloader != null) {
			bootloader.writePacket(address, index, data);
		}
		// Waits up to 5000 ms for the device to answer a MAC read, then pauses a further 5 or 6
		// seconds depending on the platform.
		this.waitForBootUp(index, shimmerDevice.slotNumber, 5000);
		delayHelper.sleep( getTimeoutMs() );
		
		// Only hardware version 10 has the packet bytes written back into config memory; other
		// devices go straight to saving cached calibration.
		if(shimmerDevice.devicePacket.hardwareVersion == 10) {
			processCalibration(shimmerDevice, data, shimmerDevice.getDeviceConfig());
		}
		else {
			processCalibration(shimmerDevice, null, null);
		}
	}
	
	// Writes the config bytes if given, then stores any cached calibration data on the SD card.
	public final void processCalibration(ShimmerDevice shimmerDevice, byte[] data, DeviceConfigBase config) {
		if(config != null && data != null && data.length > 0) {
			try {
				// declares the checked exception for the catch below
				if (false) {
					throw (ExecutionException) null;
				}
				// The written range ends at startAddress + length - 1, the same inclusive span
				// syncSensorData reads.
				writeSensorBytes(config.startAddress, config.startAddress + config.getLength() - 1, data);
			}
			catch(ExecutionException ex) {
				ex.printStackTrace();
				throw sneakyThrow(new DockException(shimmerDevice.dockId, shimmerDevice.slotNumber, 3024, 3062));
			}
		}
		// When the cache has no bytes for the device's calibrationKey, no file is written.
		byte[] calibrationData = (byte[])calibrationMap.get(shimmerDevice.calibrationKey);
		if(calibrationData != null) {
			writeCalibrationFile(sdCardPath, shimmerDevice, calibrationData);
		}
	}

	protected final void waitForBootUp(String fullPacketName, int index, int timeLimit) {
		int attempt = 0;
		// One MAC read per 500 ms, rounded up: 5000 ms gives 10 tries and 1200 ms gives 3.
		int maxAttempts = (int)Math.ceil(timeLimit / 500.0);
		
		while(true) {
			try {
				// declares the checked exception for the catch below
				if (false) {
					throw (DockException) null;
				}
				wiredProtocol.readMacId();
				return;
			}
			catch(DockException ex) {
				log.error("MAC Read fail");
				if(++attempt < maxAttempts) {
					delayHelper.sleep(500L);
					continue;
				}
				// The packet name only labels the log line; the thrown exception carries the dock,
				// slot and codes.
				String message = "TIMEOUT WAIT FOR BOOT UP FAIL:\t" + fullPacketName;
				log.error(message);
				throw sneakyThrow(new DockException(dockId, index, 3024, 3101));
			}
		}
	}
	
	public ShimmerDevice getDeviceById(int id) {
		return (ShimmerDevice) dockedDevices.get(id);
	}
	
	public TreeMap getDockedDevices() {
		return dockedDevices;
	}
	
    public final void resetDockedDevices() {
    	dockedDevices = new TreeMap();
    }

	public static int getTimeoutMs() {
		// 6000 ms on Mac and Linux, 5000 ms on other platforms.
		return (AppConfig.isMac() || AppConfig.isLinux()) ? 6000 : 5000 ;
	}

	/**
	 * Synchronized on the dock, so copies for one dock run one at a time. Files.copy without
	 * REPLACE_EXISTING fails when the destination already exists, and that failure, like the
	 * checks here, is thrown unchecked to the caller.
	 */
	protected final synchronized void copyFile(File source, File destination) {
		try {
			System.out.println(this.getClass().getSimpleName()+"\t"+dockId+"\tCopying: "+source.toPath());
			if (!source.exists() && !source.isDirectory()) {
				System.out.println("File doesn't exist anymore");
				throw new IOException();
			}
			
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			
			if (!destination.exists() && !destination.isDirectory()) {
				System.out.println("File not copied");
				throw new IOException();
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public final void onDeviceRemoved(CallbackMessage2 obj) {
		// The payload must be a CallbackMessage; the original wrapper, not the payload, is
		// forwarded.
		CallbackMessage msg = (CallbackMessage)obj.payload;
		log.info(msg.sourceId + " - In Callback, DEVICE REMOVED");
		sendCallBackMsg(obj);
	}

	/**
	 * A dock id containing the SHIMMER3R or VERISENSE kind name needs only a MAC; any other dock
	 * needs both a port and a MAC.
	 */
	protected final boolean isIdentified() {
		boolean ok = true;
		// case check with mac
		if(dockId.contains(DeviceKind.SHIMMER3R.toString()) || dockId.contains(DeviceKind.VERISENSE.toString())) {	
			if(macAddress == null || macAddress.isEmpty()) {
				ok = false;
			}
		}
		// or case check with port
		else {
			if(comPort == null || comPort.isEmpty() || macAddress == null || macAddress.isEmpty()) {
				ok = false;
			}
		}
		return ok;
	}
	
	/**
	 * True exactly when sdCardPath is non-empty; processDockedDevice relies on it before touching
	 * the card.
	 */
	protected final boolean hasDockIdentity() {
		boolean ok = true;
		if(sdCardPath == null || sdCardPath.isEmpty()) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Sets enabled and passes it to both loggers; connection state is not touched.
	 */
	public void setConnected(boolean enabled) {
		this.enabled = enabled;
		log.setEnabled(enabled);
		delayHelper.setEnabled(enabled);
	}
	
	public final void setSyncFlag(boolean enable) {
		// The second flag is passed as true on every call.
		wiredProtocol.setFlags(enable, true);
	}

	public void setStreamingMode(boolean streamingMode) {
		// Applied to a bootloader that already exists; startBootloader applies it to each new one.
		this.streamingMode = streamingMode;
		if(bootloader != null) {
			bootloader.setConnected(streamingMode);
		}
	}
	
	/**
	 * Matching is by file name alone, across all lists in sensorsByType; a record listed twice in
	 * sensorsByKey is reported twice.
	 */
	public final List getUnmatchedSensors() {
		List unmatchedSensors = new ArrayList();

		for (Iterator i = sensorsByKey.values().iterator(); i.hasNext();) {
			List logs = (List) i.next();
			for (Iterator j = logs.iterator(); j.hasNext();) {
				boolean found = false;
				LogRecord logRecord = (LogRecord) j.next();
				for (Iterator k = sensorsByType.values().iterator(); k.hasNext();) {
					List logged = (List) k.next();
					for (Iterator l = logged.iterator(); l.hasNext();) {
						LogRecord existingRecord = (LogRecord) l.next();
						if (logRecord.fileName.equals(existingRecord.fileName)) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					unmatchedSensors.add(logRecord);
				}
			}
		}
		return unmatchedSensors;
	}
	
	/**
	 * Cancels timers, runs the two hooks, empties mQueue, interrupts running executor tasks with
	 * shutdownNow, removes the wait-for-data registrations and then stops the consumer thread.
	 */
	public final void shutdown() {
		cancelTimers();
		onConnect();
		onDisconnect();
		mQueue.clear();
		executor.shutdownNow();
		removeSetWaitForDataAll();
		stopConsumerThread();
	}
	
	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The generic cast lets T be inferred as an unchecked type at each call, so callers write
		// throw sneakyThrow(ex) and the compiler treats that path as ending.
		throw (T) thrown;
	}
	

	/** Runs the active command on the dock's executor. */
	static final class DockRunnable implements java.util.concurrent.Callable {
		private final DockedShimmerBase dock;

		DockRunnable(DockedShimmerBase dock) {
			this.dock = dock;
		}

		@Override
		public Object call() {
			// Captured once, so the finally block compares against the request this run started
			// with.
			DockRequest req = dock.activeCommand;
			try {
				return dock.handleResult(req.task);
			}
			finally {
				// Cleared only while it still names this request, so a later submission made
				// meanwhile is not wiped out.
				if(dock.submittedCommand == req) {
					dock.submittedCommand = null;
				}
			}
		}
	}
}
