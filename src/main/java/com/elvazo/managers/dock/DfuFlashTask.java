/*
 * Flashes firmware to a docked device over USB DFU as a Callable whose result is "1" on success.
 * Unless uartOnly is set, it first resets the device into DFU mode through the wired protocol. It
 * then locates the programmer CLI, picks the DFU device whose serial number matches
 * driver.logPrefix, and starts an asynchronous flash. FlashProgressListener reports back through a
 * shared latch, error reference and success flag. After a successful flash it waits for the
 * reboot, calls createMspbsl and processes calibration, updating dockState, autoConnect, uartOnly,
 * macAddress and sdCardPath on the driver along the way.
 */
package com.elvazo.managers.dock;

import com.elvazo.bsl.usbstm32.DfuDevice;
import com.elvazo.bsl.usbstm32.StmProgrammerCli;
import com.elvazo.comms.wiredProtocol.BinaryProtocol;
import com.elvazo.comms.wiredProtocol.DockCommands;
import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.DeviceConfigBase;
import com.elvazo.driverUtilities.ConnectionStates;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import lombok.SneakyThrows;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Flashes firmware to a docked device in DFU mode using the STM32CubeProgrammer command line tool.
 * A latch is used to wait for the flash to finish with a time out instead of a busy wait.
 */
final class DfuFlashTask implements Callable {
	/**
	 * Package-private so that FlashProgressListener can log and build errors through owner.driver.
	 */
	final WiredDockDevice driver;
	
	DfuFlashTask(WiredDockDevice driver) {
		this.driver = driver;
	}

	@SneakyThrows
	private String flashFirmware() {
			driver.dockState = DockState.FLASHING;
			driver.setState(ConnectionStates.STATE_BUSY);
			driver.send(51);
			String tabDeviceName = driver.currentDevice.displayName;

			// Set for the whole flash and reset to false in the finally block, whatever the
			// outcome.
			driver.autoConnect = true;
			
			StmProgrammerCli usbProgrammer = null;
			DeviceConfigBase deviceConfig = driver.currentDevice.getDeviceConfig();
			
			try {
				if (!driver.uartOnly) {
					BinaryProtocol binaryProtocol = driver.wiredProtocol;
					binaryProtocol.sendCommand(DockCommands.DFU_RESET, new byte[]{0x05}, 7038);
					driver.cancelTimers();
					driver.onConnect();
					// Wait for up to 10 seconds for the device to enter DFU mode
					boolean autoResetInDfuMode = PlatformHwManager.waitForDfuMode(driver.logPrefix, 10000, 500);
					if (!autoResetInDfuMode) {
						driver.delayHelper.log(tabDeviceName + " - Device failed to enter DFU mode within 10 seconds.");
						throw new DockException(driver.dockId, driver.currentDevice.slotNumber, 3024, 3200);
					} else {
						driver.delayHelper.log(tabDeviceName + " - Device is in DFU mode now!");
					}
					// A fixed 20 s pause once DFU mode has been seen, before the CLI is located.
					driver.delayHelper.sleep(20000L);
				}
				
				// The setting stm32.programmer names the CLI; else the one in the working directory
				// is preferred. The bundled resource is the fallback, and only that fallback
				// switches to the Mac binary.
				String pathToExe = System.getProperty("stm32.programmer", System.getProperty("user.dir") + AppConfig.fileSeparator + "STM32CubeProgrammer/binary/STM32_Programmer_CLI.exe");

				// Example: with no property set and no CLI in the working directory, a bundled
				// resource that is a plain file is used by its path. One packed in a jar is copied
				// to a temporary file, marked executable and deleted on exit. If neither exists,
				// the original path is passed on unchanged.
				File exePath = new File(pathToExe);
				java.net.URL bundled = StmProgrammerCli.class.getResource(AppConfig.isMac() ? "/STM32CubeProgrammerMac/bin/STM32_Programmer_CLI" : "/STM32CubeProgrammer/binary/STM32_Programmer_CLI.exe");
				if (!exePath.exists() && bundled != null) {
					if ("file".equals(bundled.getProtocol())) {
						pathToExe = new File(bundled.toURI()).getPath();
					} else {
						File tmpExe = File.createTempFile("STM32_Programmer_CLI", AppConfig.isMac() ? "" : ".exe");
						tmpExe.deleteOnExit();
						try (java.io.InputStream in = bundled.openStream()) {
							java.nio.file.Files.copy(in, tmpExe.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						}
						tmpExe.setExecutable(true);
						pathToExe = tmpExe.getPath();
					}
				}
				
				usbProgrammer = new StmProgrammerCli(pathToExe);
				// Registered with the driver for data; closeProgrammer removes it in finally.
				driver.setWaitForData(usbProgrammer);
				
		        List<DfuDevice> deviceList = usbProgrammer.listDevices();
				if (deviceList.isEmpty()) {
					driver.delayHelper.log(tabDeviceName + " - " + "No DFU devices found.");
					throw new DockException(driver.dockId, driver.currentDevice.slotNumber, 3024, 3203);
				}

				//If a device is connected to both UART and USB at the same time, check the serial number before attempting to program
				DfuDevice usbCommDevice = null;
				// Case-insensitive and the first match wins. Example: serial "abc123" matches a
				// logPrefix of "ABC123". A null logPrefix matches nothing.
				for(int i = 0; i < deviceList.size(); i++ ) {
					String deviceSerialNumber = deviceList.get(i).getSerialNumber();
					if (driver.logPrefix != null && deviceSerialNumber != null && deviceSerialNumber.toUpperCase().equals(driver.logPrefix.toUpperCase())) {
						usbCommDevice = deviceList.get(i);
						break;
					}
				}
				
				if (usbCommDevice == null) {
					driver.delayHelper.log(tabDeviceName + " - " + "No matching DFU device found for serial number: " + driver.logPrefix);
					throw new DockException(driver.dockId, driver.currentDevice.slotNumber, 3024, 3203);
				}

				driver.macAddress = null;
				driver.sdCardPath = null;

				CountDownLatch latch = new CountDownLatch(1);
				AtomicReference<DockException> asyncError = new AtomicReference<>(null);
				AtomicBoolean success = new AtomicBoolean(false);

				String usbComPort = usbCommDevice.getPort();
				StringBuilder arguments = new StringBuilder();
				// Example result: "-c port=USB1 -w <deviceName> -v -g 0x08000000", which writes,
				// verifies and then starts at that address.
				arguments.append("-c port=").append(usbComPort)
						 .append(" -w ").append(driver.deviceName)
						 .append(" -v -g 0x08000000");

				driver.delayHelper.log(tabDeviceName + " - " + "Flashing " + driver.deviceName + " to " + usbComPort);

				usbProgrammer.flash(arguments.toString(), driver.macAddress, driver.currentDevice.displayName, new FlashProgressListener(DfuFlashTask.this, tabDeviceName, asyncError, latch, success));
				
				// You need to wait for the duration of the flash of the firmware
				long timeoutMs = 40000; // 40 secs
				long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
				boolean interrupted = false;
				long remaining;

				// Wait until latch opens OR we run out time
				while ((remaining = deadline - System.nanoTime()) > 0L) {
				  try {
				    if (latch.await(remaining, TimeUnit.NANOSECONDS)) {
				      break;
				    }
				  } catch (InterruptedException ie) {
				    interrupted = true;
				    // Continue; our deadline is tracked by nanoTime().
				  }
				}
				if (interrupted) {
				  Thread.currentThread().interrupt();
				}
				
				//Check failure
			    Throwable t = asyncError.get();
			    if (t != null) {
			      if (t instanceof DockException) {
			        throw (DockException) t;
			      }
			      throw new ExecutionException(t);
			    }
			    // success stays false after a timeout, and the interrupted flag then chooses
			    // between the two error codes.
			    if (!success.get()) {
			      // If flash reported failure or we timed out, decide what to throw:
			      if (interrupted) {
			        DockException tEx = new DockException(driver.dockId, driver.currentDevice.slotNumber, 
			        		3024, 3206);
			        tEx.errorMessage = "DFU interrupted";
			        throw tEx;
			      } else {
			        DockException tex = new DockException(driver.dockId, driver.currentDevice.slotNumber, 
			        		3024, 3202);
			        tex.errorMessage = "DFU timeout";
			        throw tex;
			      }
			    }
			    
			    boolean didReset = driver.waitForAddress(60000, 500);
				if (!didReset) {
					driver.delayHelper.log(tabDeviceName + " - Device failed to reboot to application mode within 60 seconds.");
					throw new DockException(driver.dockId, driver.currentDevice.slotNumber, 3024, 3201);
				}
				
				driver.delayHelper.log(tabDeviceName + " - Shimmer3R has booted");
				
				// Cleared after a successful flash, so the next flash resets the device through
				// the wired protocol again.
				driver.uartOnly = false;
				driver.delayHelper.sleep(10000L);
				driver.createMspbsl();
				driver.delayHelper.sleep(5000L);
				driver.waitForBootUp(tabDeviceName, driver.currentDevice.slotNumber, 15000);
				driver.processCalibration(driver.currentDevice, driver.pendingBytes, deviceConfig);
				return "1";
			} catch (ExecutionException e) {
				DockException ee = (DockException) e;
	            System.err.println(ee.getFormattedMessage());
	            ee.setSource(driver.dockId, driver.currentDevice.slotNumber);
	            ee.failedCommand = "1";
	            throw ee;
			} finally {
				closeProgrammer(usbProgrammer);
				driver.autoConnect = false;
			}

	}

	private void closeProgrammer(StmProgrammerCli usbProgrammer) {
		if (usbProgrammer != null) {
			driver.removeSetWaitForData(usbProgrammer);
			usbProgrammer.close();
		}
	}

	@Override
	public Object call() {
		return flashFirmware();
	}
}
