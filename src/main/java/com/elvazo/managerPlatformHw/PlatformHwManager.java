package com.elvazo.managerPlatformHw;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;

import java.util.concurrent.ExecutionException;

/**
 * Finds the docks, radios and serial ports attached to this computer and tells the drivers
 * waiting for it. Minimal so far: it lists no hardware, and initialise only reports that it is
 * initialised.
 */
public class PlatformHwManager extends ShimmerDriver {

	private final boolean loggingEnabled;

	public PlatformHwManager(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
		logger.setEnabled(loggingEnabled);
		setThreadName(getClass().getSimpleName());
	}

	public void initialise(boolean emulated, boolean notify) throws ExecutionException {
		logger.log("Initialised: no hardware listed");
		if (notify) {
			sendCallBackMsg(MsgPlatformHwManager.MSG_ID_DEVICEINFO_PLATFORM_MANAGER_INITIALISED, this);
		}
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
