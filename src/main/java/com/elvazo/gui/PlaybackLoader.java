package com.elvazo.gui;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamManager;
import com.elvazo.session.ConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Loads a trial for playback off the event thread: the session's samples are read from the trial
 * database, a packet a row in time order, and the trial's devices join the session as playback
 * devices (a webcam's video from the trial's folder). Then, on the event thread, the loading bar
 * goes, the window switches to playback with a plot of each device's channels and a window of
 * each webcam's video, and the packets
 * are played at the pace they were recorded until the playback stops.
 */
class PlaybackLoader extends SwingWorker<Void, Void> {

	private final ConsensysMainPanel main;
	private final String trialName;
	private final int session;
	private final ConnectionType source;
	private final List<ShimmerDevice> devices;
	private final List<DataPacket> packets = new ArrayList<DataPacket>();
	/** The channels of each device but the webcams, by the name its packets carry. */
	private final Map<String, List<ChannelDetails>> plots = new LinkedHashMap<String, List<ChannelDetails>>();

	PlaybackLoader(ConsensysMainPanel main, String trialName, int session, ConnectionType source, List<String> addresses, List<ShimmerDevice> devices) {
		this.main = main;
		this.trialName = trialName;
		this.session = session;
		this.source = source;
		this.devices = devices;
	}

	@Override
	protected Void doInBackground() throws Exception {
		WebcamManager.setOutputFolder(DatabaseManager.getInstance().getTrialFolderPath(trialName));
		WebcamManager.setSessionName(WebcamManager.buildSessionName(trialName, session));
		DatabaseHandler h = DatabaseManager.getInstance().newDatabaseHandler(trialName);
		h.open();
		for (Object name : h.getMacAddressesForSession(session, source)) {
			readDevice(h, (String) name);
		}
		h.close();
		Collections.sort(packets, new Comparator<DataPacket>() {
			@Override
			public int compare(DataPacket a, DataPacket b) {
				return Double.compare(a.timestamp, b.timestamp);
			}
		});
		for (ShimmerDevice device : devices) {
			device.setPlaybackDevice(true);
			if (device instanceof IterationVideoDevice) {
				main.addPlaybackVideo((IterationVideoDevice) device);
			} else {
				main.getDeviceMap().put(device.getMacAddress(), device);
			}
		}
		ConsensysSessionManager.playbackInProgress = true;
		return null;
	}

	/**
	 * Reads the rows of each recording (iteration) of the device in the session; the first column
	 * named a timestamp times them. A webcam's recordings span the times its video is played for.
	 */
	private void readDevice(DatabaseHandler h, String name) throws Exception {
		List<String> columns = new ArrayList<String>(h.getDataRowsForDevice(name, source, CalibrationType.CAL));
		columns.remove("Id");
		String time = null;
		List<ChannelDetails> channels = new ArrayList<ChannelDetails>();
		for (String column : columns) {
			if (time == null && column.toLowerCase().contains("timestamp")) {
				time = column;
			} else channels.add(new ChannelDetails(column, column, "", Collections.singletonList(CalibrationType.CAL)));
		}
		List ranges = h.getBtIterationRanges(name, session);
		List starts = (List) ranges.get(0);
		List ends = (List) ranges.get(1);
		HashMap iterationTimes = new HashMap();
		for (int i = 0; i < starts.size(); i++) {
			// A recording holds the rows from Id_Data_Start to Id_Data_End; one still open (no end) runs to
			// the last row. Row ids start at 1: a recording begun in an empty table starts at 0.
			int start = Math.max(1, (Integer) starts.get(i));
			int end = (Integer) ends.get(i);
			if (end < start) {
				end = h.getLastIdBtCalibrated(name);
			}
			HashMap rows = h.getBtDataRows(name, columns, start, end);
			double[] times = (double[]) rows.get(time);
			for (int row = 0; row <= end - start; row++) {
				DataPacket packet = new DataPacket(name);
				packet.timestamp = times[row];
				for (String column : columns) {
					packet.addData(column, CalibrationType.CAL, "", ((double[]) rows.get(column))[row]);
				}
				packets.add(packet);
			}
			if (times.length > 0) {
				iterationTimes.put(i + 1, new Double[] { times[0], times[times.length - 1] });
			}
		}
		boolean webcam = false;
		for (ShimmerDevice device : devices) {
			if (device instanceof IterationVideoDevice && device.uniqueId.equals(name)) {
				((IterationVideoDevice) device).setIterationTimes(iterationTimes);
				webcam = true;
			}
		}
		if (!webcam) {
			plots.put(name, channels);
		}
	}

	@Override
	protected void done() {
		com.elvazo.gui.playback.PlaybackPanel.setLoading(false);
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		main.startPlaybackMode(trialName);
		for (ShimmerDevice device : devices) {
			if (device instanceof IterationVideoDevice) {
				main.getPlotManager().registerWebcam((IterationVideoDevice) device);
			}
		}
		if (main.liveDataCard != null) {
			for (Map.Entry<String, List<ChannelDetails>> plot : plots.entrySet()) {
				main.liveDataCard.plotChannels(plot.getKey(), plot.getValue());
			}
		}
		// Tiled once the card shown for playback is laid out.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				main.getPlotManager().tileFrames();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "Playback " + trialName).start();
	}

	/**
	 * Hands the packets to the session at the pace they were recorded, while the playback lasts; at
	 * the end of the trial the footer shows it paused at its end and the window is told it stopped.
	 */
	private void play() {
		if (packets.isEmpty()) {
			return;
		}
		final double first = packets.get(0).timestamp;
		final double total = (packets.get(packets.size() - 1).timestamp - first) / 1000.0;
		long begin = System.currentTimeMillis();
		int shown = -1;
		for (DataPacket packet : packets) {
			long wait = (long) (packet.timestamp - first) - (System.currentTimeMillis() - begin);
			try {
				if (wait > 0) {
					Thread.sleep(wait);
				}
			} catch (InterruptedException e) {
				return;
			}
			if (!ConsensysSessionManager.playbackInProgress) {
				return;
			}
			main.playbackPacket(packet);
			final double seek = (packet.timestamp - first) / 1000.0;
			if ((int) seek != shown) {
				shown = (int) seek;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						main.onPlaybackTime(seek, total, seek);
					}
				});
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				main.onPlaybackSeek(false, total, total);
				main.onPlaybackStopped();
			}
		});
	}
}
