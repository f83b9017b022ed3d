package com.elvazo.managers.bluetoothManagerPc;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands last sent to the pairing tools.
 */
public class CommandListDriver {

	public final List commands;

	public CommandListDriver(List commands) {
		this.commands = new ArrayList(commands);
	}
}
