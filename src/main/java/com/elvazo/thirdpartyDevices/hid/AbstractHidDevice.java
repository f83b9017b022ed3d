/*
 * Base for devices that are polled rather than streamed. startStreaming creates a timer whose
 * HidReadTask calls processData and hands results to a DataHandler, which is also told of every
 * state change. stopTimer ends polling, and connect calls it as well.
 */
package com.elvazo.thirdpartyDevices.hid;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.elvazo.state.DeviceState;
import com.elvazo.driver.DataHandler;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;

import java.util.Timer;

public abstract class AbstractHidDevice extends ShimmerDevice {
	
    protected HIDDevice hidDevice = null;
    protected HIDDeviceInfo hidDeviceInfo = null;
    
    /**
     * Created in startStreaming and kept transient; null means no polling is running.
     */
    private transient Timer pollTimer;
    private int pollIntervalMs = 5000;

    protected DataHandler dataHandler = new DataHandler(this);

    public AbstractHidDevice(){
        autoStart = false;
    }

    /**
     * A rate of zero shortens the poll interval to 19 ms.
     */
    public final void setSamplingRate(double freq) {
        // Any other rate leaves the interval as it was, 5000 ms by default, and the interval is
        // only read when startStreaming creates the timer.
        if(freq == 0){
            pollIntervalMs = 19;
        }
    	super.applySamplingRate(freq);
    }

    @Override
    public final void connect(){
        stopTimer();
        changeState(DeviceState.CONNECTED);
    }

    @Override
	public final void startStreaming() {
		super.startStreaming();
		// An existing timer is kept, so a second call schedules no second task. The first poll
		// comes after 10 ms, then one every pollIntervalMs.
		if (pollTimer == null) {
			pollTimer = new Timer("PlatformManager_ReadOsDevices");
			pollTimer.schedule(new HidReadTask(this), 10, pollIntervalMs);
		}
		
		dataHandler.prepare();
		changeState(DeviceState.STREAMING);
	}

    @Override
	public final boolean changeState(DeviceState s) {
		final boolean result = super.changeState(s);
		dataHandler.onStateChanged(s, result);
		return result;
	}
	
	public final void resetData() {
		dataHandler.reset();
	}
	
	@Override
	protected final void handleData(DataPacket dataPacket) {
		dataHandler.onData(dataPacket);
	}
	
	protected final void stopTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			// A cancelled Timer cannot schedule again, so the field is cleared and the next
			// startStreaming builds a new one.
			pollTimer = null;
		}
	}

}
