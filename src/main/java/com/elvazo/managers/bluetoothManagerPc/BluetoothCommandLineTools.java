package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackProcess;
import com.elvazo.driver.DeviceBase;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pairing tool, another program: started once, it takes its commands on its input, one a
 * line: a device's address to pair, or "bt4 " and the address (and name) of a Bluetooth 4 device.
 * Its path: setting shimmer.bluetooth.tool, else BluetoothCommandLineTools.exe in
 * AppConfig.bluetoothToolsDir.
 */
public class BluetoothCommandLineTools implements CallbackProcess {

	protected final String toolPath;
	private Process process;
	private Writer input;

	public BluetoothCommandLineTools() {
		this(System.getProperty("shimmer.bluetooth.tool", AppConfig.bluetoothToolsDir + "BluetoothCommandLineTools.exe"));
	}

	protected BluetoothCommandLineTools(String toolPath) {
		this.toolPath = toolPath;
	}

	public synchronized void start() {
		if (process != null && process.isAlive()) {
			return;
		}
		try {
			process = new ProcessBuilder(toolPath).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Bluetooth tool " + toolPath + " not started: " + e.getMessage());
			process = null;
		}
	}

	/** Ends the tool's input and waits up to 5 s for it to finish. */
	public synchronized void stop() {
		if (process != null) {
			try {
				input.close();
				process.waitFor(5, TimeUnit.SECONDS);
			} catch (IOException | InterruptedException e) {
				process.destroy();
			}
			process = null;
		}
	}

	public void sendCommands(List commands) {
		send("", commands);
	}

	public void sendBt4Commands(List commands) {
		send("bt4 ", commands);
	}

	public void sendBt4Devices(List devices) {
		StringBuilder lines = new StringBuilder();
		for (Object device : devices) {
			lines.append("bt4 ").append(((DeviceBase) device).getMacAddress()).append(' ').append(((DeviceBase) device).deviceName).append('\n');
		}
		write(lines.toString());
	}

	private void send(String prefix, List commands) {
		StringBuilder lines = new StringBuilder();
		for (Object command : commands) {
			lines.append(prefix).append(command).append('\n');
		}
		write(lines.toString());
	}

	private synchronized void write(String lines) {
		start();
		if (process != null) {
			try {
				input.write(lines);
				input.flush();
			} catch (IOException e) {
				System.err.println("Bluetooth tool " + toolPath + ": " + e.getMessage());
			}
		}
	}

	/** The tool acts only on the commands sent to it. */
	@Override
	public void processCallback(CallbackMessage message) {
	}
}
