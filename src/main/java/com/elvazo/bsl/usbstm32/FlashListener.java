package com.elvazo.bsl.usbstm32;

/**
 * Receives the events of one flash run of the programmer tool.
 */
public interface FlashListener {

	/**
	 * @param percent progress read from the tool's output
	 */
	void onProgress(int percent);

	/**
	 * @param line each output line of the tool
	 */
	void onMessage(String line);

	/**
	 * @param success true if the tool ended with exit code 0
	 */
	void onFinished(boolean success);
}
