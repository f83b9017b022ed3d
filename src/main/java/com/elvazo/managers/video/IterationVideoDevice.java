package com.elvazo.managers.video;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.DeviceDefaults;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.video.VideoCallbackMessage;
import com.elvazo.video.recording.FileVideoSource;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Video source with overridden playback method and additional methods to set times
 *  and jump to times in the video.
 */
public final class IterationVideoDevice extends WebcamDevice {

	/**flag to indicate which Iteration is being played back*/
	public int currentIteration = -1;

	/**Iteration to be opened once the running playback has stopped*/
	public int pendingIteration = -1;

	/**Frame number to be used once the running playback has stopped*/
	public int pendingSecond = -1;
	
	/**Timestamp to seek to once the running playback has stopped*/
	public long pendingTimestamp = -1;
	
	/**Counter*/
	private int retryCount = 0;
	
	/**iteration times*/
	private HashMap iterationTimes = null;	// iteration number -> {start, end}
	
	/**
	 * Uses DeviceDefaults.DEFAULT_DEVICE_PACKET as the configuration.
	 */
	public IterationVideoDevice(){
		this(DeviceDefaults.DEFAULT_DEVICE_PACKET);
	}
	
	/**
	 * @param deviceConfig configuration for the device
	 */
	public IterationVideoDevice(DevicePacket deviceConfig) {
		super(deviceConfig);
		
		// Start at the first iteration
		currentIteration  = 1;
		
		setPlaybackDevice(true);
	}
	
	@Override 
	protected void applyConfig(DataPacket devicePacket){
	}
	
	/**
	 * This sets up and starts the video player.
	 */
	@Override
	public void startStreaming(){
		super.startStreaming();
		
		if(playback!=null || (playback!=null&&playback.isRunning())){
			try {
				playback.stop();
			} catch (ShimmerException e1) {
				reportError(e1);
			}
			playback = null;
		}
		
		// Set on every call, before any new player is created and started, so the first
		// stream-start callback can see it.
		startPending = true;
		
		// A new player is created and started for the current file path; an existing one is
		// released after the stop above.
		if(playback==null){
				playback = new FileVideoSource();
				playback.setSourcePath(getVideoFilePath());
				setPreviewEnabled(previewEnabled);
				playback.addListener(new PlaybackListener(this));
				playback.setFrameRate(frameRate);
				playback.setMuted(muted);
				
				try {
					playback.start();
				} catch (ShimmerException e) {
					reportError(e);
				}
		}
		
		// Muting is applied again on every call.
		playback.setMuted(muted);
		
}
	
	@Override
	public boolean isAudioActive() {
		return playback.isAudioOpen();
	}

	@Override
	public boolean isAudioSupported() {
		return FileVideoSource.hasAudio();
		
	}

	@Override
	protected void stopAudioLine() {
		if(playback!=null){
			playback.onStop();
		}
	}
	
	/**
	 * 
	 * @param timeStamp
	 * @param frameNumber
	 * @param timeStampMs
	 */
	public void updateIteration(long timeStamp, int frameNumber, long timeStampMs){
		// Without iteration times no iteration can be resolved, so the call only logs and returns.
		if(iterationTimes==null || iterationTimes.size()<=0){
			printLogMessage("mapOfIterationStartEndTimes is empty");
			return;
		}
		
		// Gives -1 when the timestamp lies in no range; openIteration then opens nothing.
		int newIteration = getIteration(timeStamp);
		
		if(newIteration!=currentIteration){
			if(playback!=null && playback.isRunning()){
				//Cannot open video while running so it must wait until playback has stopped
				pendingIteration = newIteration;
				pendingSecond = frameNumber;
				pendingTimestamp = timeStampMs;
				
				stopPlayback();

			}	
			else {
				//Video can be closed and new video started immediately
				openIteration(newIteration,frameNumber,timeStampMs);
			}
		}
		else {
			if(playback!=null){
				//check to see if video needs to jump forward
				long frameTime = playback.getCurrentTimestamp();
				// Seeks only when the player's timestamp and the requested one differ by more than
				// 1e6, so small drift does not cause repeated seeks.
				if(Math.abs(frameTime-timeStampMs)>1e6){
					seekTo(timeStampMs);
				}
			}
			else {
				//open the video (will automatically start playing at the desired timestamp)
				openIteration(newIteration,frameNumber,timeStampMs);
			}
		}
	}
	
	/**
	 * 
	 * @param newIteration
	 * @param frameNumber
	 * @param timeStampMs
	 */
	private void openIteration(int newIteration, int frameNumber, long timeStampMs){

		// Updated before any file check, so it changes even when no video ends up being opened.
		currentIteration = newIteration;
		boolean exists;
		String videoPath;

		// Iterations are numbered from 1; -1 (no match) and 0 open nothing.
		if(currentIteration>0){
			videoPath = WebcamManager.buildFileName(currentIteration, deviceName);
			File file;
			
			try {
				// If resolving fails, the unresolved path from buildFileName is checked instead.
				videoPath = FileVideoSource.resolveSourceFile(videoPath);
			} catch (ShimmerException e) {
				e.printStackTrace();
			}

			file = new File(videoPath);
			exists = file.exists();

			if(exists){
				setVideoFilePath(videoPath);
				// Must come before seekTo, because seekTo uses the player that startStreaming
				// creates.
				startStreaming();	
				seekTo(timeStampMs);
			}
		}
	}
	
	/**
	 * 
	 * @param timeStamp
	 */
	public void seekTo(long timeStamp){
		playback.seekToTimestamp(timeStamp);
	}
	
	/**
	 * 
	 * @param r
	 */
	public void setPlaybackSpeed(int r){
		playback.setSpeed(r);
	}
	
	public void setIterationTimes(HashMap iterationTimes) {
		this.iterationTimes = iterationTimes;
	}
	
	/**
	 * 
	 * @param muted
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
		if (playback != null) {
			playback.setMuted(muted);
		}
	}
	
	/**
	 * 
	 * @param isPaused
	 */
	public void setPaused(boolean isPaused) {
		if (playback != null) {
			// Logs and notifies only when the state actually changes, so repeating the same value
			// sends no message.
			boolean isPausedTemp = isPaused();
			if (isPaused != isPausedTemp) {
				logger.logInfo("Setting isPaused state: " + isPaused);
				playback.paused = isPaused;
				sendCallBackMsg(new VideoCallbackMessage(10007, uniqueId, isPaused));
			}
		}
	}

	/**
	 * 
	 * @return
	 */
	public boolean isPaused() {
		if (playback != null)
			return playback.paused;
		// With no player the device reports itself as not paused.
		return false;
	}

	
	/**
	 * 
	 * @param timeStamp
	 * @return
	 */
	private int getIteration(long timeStamp){
		// Returns the first entry whose closed range [start, end] holds the timestamp. HashMap
		// order is unspecified, so with {1:[0,1000], 2:[1000,2000]} a timestamp of 1000 may give 1
		// or 2. Keys must be Integer and values Double[] of at least two items.
		int iteration = -1;
		
		if(iterationTimes==null || iterationTimes.size()<=0){
			return iteration;
		}

		Iterator it = iterationTimes.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();

			int iterationTemp = (Integer) entry.getKey();
			double start = ((Double[]) entry.getValue())[0];
			double end = ((Double[]) entry.getValue())[1];

			// Now when we find the correct iteration break
			if(timeStamp>= start && timeStamp<=end){
				iteration = iterationTemp;
				break;
			}
		}

		return iteration;
	}

}
