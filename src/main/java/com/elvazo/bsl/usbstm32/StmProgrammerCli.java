package com.elvazo.bsl.usbstm32;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Runs the STM32 programmer command-line tool: lists the devices in DFU mode and flashes an image,
 * passing the tool's output lines and progress to a FlashListener.
 */
public final class StmProgrammerCli extends ShimmerDriver {

	private static final Pattern PERCENT = Pattern.compile("(\\d{1,3})%");

	/**
	 * Path of the tool
	 */
	private final String executable;

	/**
	 * The running flash, null when none
	 */
	private Process process = null;

	public StmProgrammerCli(String executable) {
		this.executable = executable;
		setThreadName(getClass().getSimpleName());
	}

	/**
	 * Runs the tool's USB listing and reads each "Device Index" / "Serial number" pair.
	 */
	@SneakyThrows
	public List<DfuDevice> listDevices() {
		Process list = new ProcessBuilder(executable, "-l", "usb").redirectErrorStream(true).start();
		List<DfuDevice> devices = new ArrayList<DfuDevice>();
		String port = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(list.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (line.contains("Device Index")) {
					port = value;
				} else if (line.contains("Serial number") && port != null) {
					devices.add(new DfuDevice(port, value));
					port = null;
				}
			}
		}
		list.waitFor();
		return devices;
	}

	/**
	 * Starts the tool with the given arguments (split at spaces) and returns; a thread passes each
	 * output line, each percentage and the end (exit code 0 = success) to the listener.
	 * @param macAddress not used by the tool
	 * @param name device name, names the reading thread
	 */
	@SneakyThrows
	public void flash(String arguments, String macAddress, String name, FlashListener listener) {
		List<String> command = new ArrayList<String>();
		command.add(executable);
		command.addAll(Arrays.asList(arguments.trim().split(" +")));
		final Process flash = new ProcessBuilder(command).redirectErrorStream(true).start();
		process = flash;
		Thread reader = new Thread(() -> {
			boolean ok = false;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(flash.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					listener.onMessage(line);
					Matcher m = PERCENT.matcher(line);
					if (m.find()) {
						listener.onProgress(Integer.parseInt(m.group(1)));
					}
				}
				ok = flash.waitFor() == 0;
			} catch (Exception e) {
				listener.onMessage("Error: " + e);
			} finally {
				listener.onFinished(ok);
			}
		}, "StmProgrammerCli-" + name);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Stops a flash still running.
	 */
	public void close() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
