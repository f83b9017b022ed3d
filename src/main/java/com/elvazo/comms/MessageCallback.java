/*
 * Callback that receives one text message at a time.
 */
package com.elvazo.comms;

public interface MessageCallback {
	void onMessage(final String message);
}
