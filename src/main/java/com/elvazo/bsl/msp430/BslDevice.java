package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderException;

/**
 * Command set of a target's bootstrap loader, as MSPBSL_Main drives it.
 */
public abstract class BslDevice {

	/**
	 * Debug output of the transport
	 */
	public boolean debugMode = false;

	/**
	 * Version read by readVersion, e.g. "00.07.04.05"
	 */
	public String bslVersion = "";

	/**
	 * Sends the default (erased) password, which unlocks the protected commands
	 */
	public abstract void unlockWithDefaultPassword() throws BootstrapLoaderException;

	/**
	 * Mass erase of the target's flash
	 */
	public abstract void eraseCheck() throws BootstrapLoaderException;

	/**
	 * Reads the BSL version into bslVersion
	 */
	public abstract void readVersion() throws BootstrapLoaderException;

	/**
	 * Writes length bytes of data from startingAddress on
	 */
	public abstract void programData(byte[] data, int startingAddress, int length) throws BootstrapLoaderException;

	public abstract void setTestState(boolean state);

	public abstract SerialBslPort getPort();
}
