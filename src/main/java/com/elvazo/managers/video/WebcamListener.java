/*
 * Turns source events into state changes on one WebcamDevice2. The first frame after a start marks
 * it STREAMING and hands over the preview container, and a stop marks it DISCONNECTED. An error
 * stops audio and recording, reports the error and marks CONNECTION_FAILED. Frames pass through
 * unchanged.
 */
package com.elvazo.managers.video;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.state.DeviceState;
import com.elvazo.video.FrameFilter;

import java.awt.Container;

/**Listener for webcam streams. Takes actions
 * whenever the webcam is updated.
 */
final class WebcamListener implements FrameFilter{
	private WebcamDevice2 device;
	
	WebcamListener(WebcamDevice2 device){
		this.device = device;
	}

	@Override
	public void onStopping(){
	}
	
	@Override
	public void onFirstFrame(){
		// Clearing the flag means only the first frame after startStreaming does this.
		if(device.startPending==true){
			device.startPending=false;
			device.changeState(DeviceState.STREAMING);
			Container container = device.getPreviewContainer();
			if(container != null)
				device.notifyContainerReady(container);
		}
	}

	@Override
	public void onStopped(){
		device.changeState(DeviceState.DISCONNECTED);
	}

	@Override
	public void onError(ShimmerException e1){
		device.stopAudioLine();
		if(device.isRecording()){
			device.stopRecording();
		}
		
		device.reportError(e1);
		device.changeState(DeviceState.CONNECTION_FAILED);
	}

	@Override
	public Object processFrame(Object frame, long systemTimeMillis, long videoTimestamp, long systemTimeNanos){
		return frame;
	}

}
