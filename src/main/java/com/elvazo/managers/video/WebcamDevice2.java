/*
 * Wraps a live camera as a device: initSource builds a WebcamVideoSource for the stored index and
 * name and marks it CONNECTED, and startStreaming creates the source if needed, attaches a
 * StreamRecorder and a WebcamListener, starts capture and then the audio line. The move to
 * STREAMING is left to the listener through startPending. Recording is toggled by attaching or
 * detaching a FileRecorder processor on the same source. The frame rate is held in a field that is
 * pushed to both the source and the parent.
 */
package com.elvazo.managers.video;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.DataPacket;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.state.DeviceState;
import com.elvazo.video.sources.FileRecorder;
import com.elvazo.video.sources.OverlayChannels;
import com.elvazo.video.sources.StreamRecorder;
import com.elvazo.video.recording.TraceOverlay;
import com.elvazo.video.recording.WebcamVideoSource;

import java.util.List;

/**Live webcam device with optional recording.
 */
public class WebcamDevice2 extends WebcamDevice {

	/**Record the video?*/
	private boolean recording = false;
	
	/**Record as soon as the video is connected*/
	private boolean autoRecord = false;
	
	/**Recorder*/
	private FileRecorder recorder2;
	
	public WebcamDevice2() {
	}
	
	/**
	 * Shared by the public constructors; the same string becomes both the device name and the
	 * device type.
	 */
	private WebcamDevice2(int cameraIndex, String deviceName){
		setDeviceIndex(cameraIndex);
		setDeviceName(deviceName);
		setDeviceType(deviceName);
	}
	
	public WebcamDevice2(int cameraIndex, String deviceName, String deviceMixerName){
		this(cameraIndex, deviceName);
		setMixerName(deviceMixerName);
	}
	
	public WebcamDevice2(int cameraIndex, String deviceName, String deviceMixerName, boolean autoRecord){
		this(cameraIndex, deviceName);
		setMixerName(deviceMixerName);
		this.autoRecord = autoRecord;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		setFrameRate(frameRate);
	}

	@Override 
	protected void applyConfig(DataPacket devicePacket){
	}
	
	@Override
	public void initSource() throws ShimmerException{
		super.initSource();
		
		// Each call builds a fresh source, replacing any earlier one, sized from frameWidth and
		// frameHeight.
		webcamSource = new WebcamVideoSource(deviceIndex, deviceName);
		webcamSource.setImageSize(frameWidth, frameHeight);
		setFrameRate(frameRate);
		
		changeState(DeviceState.CONNECTED);
	}
	
	@Override
	public void startStreaming() {
		// Returning early while streaming keeps a second StreamRecorder and listener from being
		// added to the running source.
		if(state==DeviceState.STREAMING){
			return;
		}
		super.startStreaming();
		
		startPending = true;
		
		if(webcamSource==null){
			try {
				initSource();
			} catch (ShimmerException e) {
				reportError(e);
				changeState(DeviceState.CONNECTION_FAILED);
				return;
			}
		}
		
		webcamSource.setDeviceIndex(getDeviceIndex());
		webcamSource.addProcessor(new StreamRecorder(webcamSource, autoRecord));
		webcamSource.addListener(new WebcamListener(this));
		try {
			webcamSource.start();
		} catch (ShimmerException e) {
			reportError(e);
			// A failed start does not return, so the audio line is still tried; an audio failure
			// is only reported and leaves the state as it is.
			changeState(DeviceState.CONNECTION_FAILED);
		}
		
		try {
			startAudioLine();
		} catch (ShimmerException e) {
			reportError(e);
		}
	}
	
	public boolean isRecordingEnabled() {
		return recording;
	}
	
	/**
	 * 
	 * @param isRecording
	 */
	public void setRecording(boolean isRecording) {
		if(webcamSource!=null){
			this.recording = isRecording;
			if(recording){
				// Any earlier FileRecorder is detached first, so at most one created here stays
				// attached; with no source the call changes nothing, not even the flag.
				if (recorder2 != null) {
					webcamSource.removeListener(recorder2.listener);
					webcamSource.processors.remove(recorder2);
				}
				recorder2 = new FileRecorder(webcamSource);
				webcamSource.addProcessor(recorder2);
			} else if (recorder2 != null) {
				webcamSource.removeListener(recorder2.listener);
				webcamSource.processors.remove(recorder2);
			}
		}
	}

	
	/**
	 * 
	 * @param frameRate
	 */
	public void setFrameRate(int frameRate){		
		this.frameRate = frameRate;
		
		if(webcamSource!=null){
			webcamSource.setFrameRate(frameRate);
		}
		
		//apply to WebcamDevice stuff
		super.applyFrameRate(frameRate);
	}
	
	/**
	 * @param frameRate
	 */
	@Override
	public void applyFrameRate(double frameRate) {
		// The cast truncates, so 29.97 becomes 29.
		setFrameRate((int)frameRate);
	}

	public void applyPlotSettings(int t, int r){
		if(webcamSource!=null){
			webcamSource.setProcessorSize(t, r);
			for (ConfigChannel channel : (List<ConfigChannel>) OverlayChannels.channelList) {
				getPlot().addChannel(channel);
			}
		}
	}
	
	public WebcamVideoSource getVideoSource(){
		return webcamSource;
	}
	
	public TraceOverlay getPlot(){
		if(webcamSource==null){
			return null;
		}
		else {
			// Without an overlay, applyPlotSettings(0, 100) sets one up first; null comes back
			// when there is no source.
			if(webcamSource.overlay==null){
				applyPlotSettings(0, 100);
			}
		}
		return (TraceOverlay)webcamSource.overlay;
	}
	
	@Override
	public WebcamVideoSource getWebcamSource() {
		return webcamSource;
	}
}
