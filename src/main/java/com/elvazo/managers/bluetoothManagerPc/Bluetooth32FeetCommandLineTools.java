package com.elvazo.managers.bluetoothManagerPc;

import com.elvazo.consensys.common.AppConfig;

/**
 * The 32Feet pairing tool, another program, taking one device address a line. Its path: setting
 * shimmer.bluetooth32FeetTool, else Bluetooth32FeetCommandLineTools.exe in
 * AppConfig.bluetooth32feetToolsDir.
 */
public class Bluetooth32FeetCommandLineTools extends BluetoothCommandLineTools {

	public Bluetooth32FeetCommandLineTools() {
		super(System.getProperty("shimmer.bluetooth32FeetTool", AppConfig.bluetooth32feetToolsDir + "Bluetooth32FeetCommandLineTools.exe"));
	}
}
