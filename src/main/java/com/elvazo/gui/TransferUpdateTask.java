package com.elvazo.gui;

import com.elvazo.driver.CallbackMessage2;

/** Shows the state of the S3 transfer in the title bar. */
class TransferUpdateTask implements Runnable {

	private final CallbackMessage2 callback;

	TransferUpdateTask(ConsensysMainPanel main, CallbackMessage2 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ConsensysMainPanel.setTitleText("S3 transfer: " + callback.payload);
	}
}
