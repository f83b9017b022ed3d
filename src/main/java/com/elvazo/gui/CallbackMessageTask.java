package com.elvazo.gui;

import com.elvazo.driver.CallbackMessage2;

/** Hands a session message to the device event handler on the event thread. */
class CallbackMessageTask implements Runnable {

	private final ConsensysMainPanel main;
	private final CallbackMessage2 msg;

	CallbackMessageTask(ConsensysMainPanel main, CallbackMessage2 msg) {
		this.main = main;
		this.msg = msg;
	}

	@Override
	public void run() {
		main.onDeviceEvent(msg);
	}
}
