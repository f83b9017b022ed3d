package com.elvazo.gui;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.session.ConnectionType;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Loads a trial for playback off the event thread: the trial's devices join the session as
 * playback devices; then, on the event thread, the loading bar goes and the window switches to
 * playback.
 */
class PlaybackLoader extends SwingWorker<Void, Void> {

	private final ConsensysMainPanel main;
	private final String trialName;
	private final List<ShimmerDevice> devices;

	PlaybackLoader(ConsensysMainPanel main, String trialName, int session, ConnectionType source, List<String> addresses, List<ShimmerDevice> devices) {
		this.main = main;
		this.trialName = trialName;
		this.devices = devices;
	}

	@Override
	protected Void doInBackground() {
		for (ShimmerDevice device : devices) {
			device.setPlaybackDevice(true);
			main.getDeviceMap().put(device.getMacAddress(), device);
		}
		ConsensysSessionManager.playbackInProgress = true;
		return null;
	}

	@Override
	protected void done() {
		com.elvazo.gui.playback.PlaybackPanel.setLoading(false);
		main.startPlaybackMode(trialName);
	}
}
