package com.elvazo.driver;

/**
 * Receives the messages a manager sends to the processes registered with it.
 */
public interface CallbackProcess {

	void processCallback(CallbackMessage message);
}
